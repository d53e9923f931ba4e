package com.meltevel.util;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.meltevel.network.ServerApi;

class TaskThread extends Thread {

	final TaskStarter starter;
	private final long second;
	private final String fullId;
	private final int adId;
	private final int step;
	private final String adName;
	private final Context context;
	private final String packageName;

	TaskThread(final TaskStarter starter, final long second, final String fullId,
			final int adId, final int step, final String adName,
			final Context context, final String packageName) {
		super();
		this.starter = starter;
		this.second = second;
		this.fullId = fullId;
		this.adId = adId;
		this.step = step;
		this.adName = adName;
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		boolean isNoactive = false;
		long elapsed = 0;
		long timeout;
		if (second > 1) {
			// 超时时间 90s + 本次体验时间
			timeout = 90 * 1000L + second * 1000;
		} else {
			timeout = 60 * 1000L;
		}

		boolean isFinished = false;
		long usedMillis = 0L;
		while (!isFinished) {
			if (elapsed > timeout) {
				Logger.debug("AdTaskUtil", "任务已超时! timeout=" + timeout);
				TaskStarter.runningTasks.remove(fullId);
				break;
			} else if (usedMillis > (second * 1000)) {// 已经完成任务 开始上报
				isFinished = true;
				Logger.debug("AdTaskUtil", "任务已经完成");
				int resCode = ServerApi.reportProgress(adId, step, 2);
				if (resCode == 0) {// 成功上报
					AppPrefs.markTaskDone(adId, step);
					Bundle bundle = new Bundle();
					bundle.putInt("adId", adId);
					bundle.putInt("setp", step);
					bundle.putString("adName", adName);
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = 0;
					if (second > 3) {// 提交
						starter.handler.sendMessage(msg);
					}
					Notification notification = NotificationHelper
							.buildTaskDoneNotification(
									TaskStarter.appContext, adId, adName);
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					NotificationHelper.postNotification(TaskStarter.appContext,
							notification, adId, 4);
				} else {
					Logger.debug("AdTaskUtil", "上报完成任务失败 resCode=" + resCode);

				}
				TaskStarter.runningTasks.remove(fullId);
			} else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 小米5.0以上统计方法
			if (Build.BRAND.equals("Xiaomi") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				usedMillis = usedMillis + 500L;
				if (usedMillis > (second * 1000)) {
					boolean isRunning = DeviceUtil.isPackageInstalled(
							this.context, packageName);
					if (isRunning) {
						DeviceUtil.launchApp(this.context, packageName);
						Logger.debug("AdTaskUtil", "Xiaomi 完成体验时长打开app");
					} else {
						Logger.debug("AdTaskUtil", "Xiaomi APP被卸载");
						elapsed=elapsed+timeout+10;
					}
				}
				Logger.debug("AdTaskUtil",
						"已经完成体验时长=" + (usedMillis / 1000) + "#剩余:"
								+ ((second * 1000) / 1000));
			} else {
				boolean isRunning = DeviceUtil.isTopApp(this.context,
						packageName);
				if (isRunning) {
					usedMillis = usedMillis + 500L;
					Logger.debug("AdTaskUtil",
							"已经完成体验时长=" + (usedMillis / 1000) + "#剩余:"
									+ ((second * 1000) / 1000));
					isNoactive=false;
				} else if(!isNoactive){
					Bundle bundle = new Bundle();
					bundle.putInt("adId", adId);
					bundle.putInt("setp", step);
					bundle.putString("adName", adName);
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = 1;
					if (second > 3) {// 提交
						starter.handler.sendMessage(msg);
					}
					Logger.debug("AdTaskUtil",
							"还差一点点就完成体验时长了，请打开再体验一会!");
					isNoactive=true;
				}
			}
			elapsed =elapsed+ 500L;
		}
	}
}
