package com.meltevel.util;

import android.app.Notification;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class TaskHandler extends Handler {

	final TaskStarter starter;

	TaskHandler(final TaskStarter starter) {
		super();
		this.starter = starter;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {// 任务已完成
			Bundle b = msg.getData();
			int adId = b.getInt("adId");
			String adName = b.getString("adName");
			Toast.makeText(TaskStarter.appContext, "已经完成体验时长",
					Toast.LENGTH_LONG).show();
			Notification notification = NotificationHelper
					.buildTaskDoneNotification(TaskStarter.appContext, adId,
							adName);
			NotificationHelper.postNotification(TaskStarter.appContext,
					notification, adId, 4);
		} else if (msg.what == 1) {// 不到时长
			Toast.makeText(TaskStarter.appContext, "还差一点点就完成体验时长了，请打开再体验一会!",
					Toast.LENGTH_LONG).show();
			Logger.debug("AdTaskUtil", "还差一点点就完成体验时长了，请打开再体验一会!");
		} else if (msg.what == 3) {
			int second = msg.arg1;
			if (second > 30) {
				Toast.makeText(TaskStarter.appContext,
						"打开使用" + (second / 60) + "分钟以上才可以获得奖励哦！", Toast.LENGTH_LONG)
						.show();
				Logger.debug("AdTaskUtil", "打开使用" + (second / 60) + "分钟以上才可以获得奖励哦！");
			}

		}
		super.handleMessage(msg);
	}
}
