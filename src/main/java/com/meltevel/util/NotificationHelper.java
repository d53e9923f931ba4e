package com.meltevel.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.meltevel.R;
import com.meltevel.download.DownloadTask;
import com.meltevel.service.QService;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.Adler32;

public class NotificationHelper {
	public static Map notifications = new HashMap();

	/**
	 * 生成通知ID
	 */
	public static int notificationId(Context context, int taskId, int n) {
		String key = context.getPackageName() + "-" + taskId;
		Adler32 checksum = new Adler32();
		checksum.update(key.getBytes());
		int pre = (int) checksum.getValue();

		pre = ((pre < 0) ? Math.abs(pre) : pre) + (n * 100);
		pre = (pre < 0) ? Math.abs(pre) : pre;
		return pre;
	}
	
	public static Notification buildTaskDoneNotification(
			Context context, int taskId, String name) {
		String ticker, text;
		ticker = text = "任务已经完成，点击查看收入！";
		Notification n = new Notification(R.drawable.icon, ticker, System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent(context, QService.class);
		intent.putExtra("command", 3);
		intent.putExtra("", taskId);
		PendingIntent contentIntent = PendingIntent.getService(context, taskId,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		n.setLatestEventInfo(context, name, text, contentIntent);
        return n;
	}
	
	public static Notification buildDownloadingNotification(
			Context context, DownloadTask task) {
		String ticker = "";
		String text = ticker; 
		Notification n = new Notification(
				android.R.drawable.stat_sys_download, ticker, System.currentTimeMillis());
		n.setLatestEventInfo(context, task.getName(), text, null);
		return n;
	}
	
	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);
	}
	
	public static PendingIntent buildInstallPendingIntent(Context context,
	        String path, int taskId){
	    Intent install = new Intent("start_type");
	    install.putExtra("filePath", path);
	    install.putExtra("command", 1);
	    install.putExtra("", taskId);
	    return PendingIntent.getBroadcast(context, taskId, install,
	        PendingIntent.FLAG_CANCEL_CURRENT);
	}

	public static void showNotification(
			NotificationManager manager, Notification n, 
			boolean sound, boolean vibrate, int notificationId) {
		if (sound && vibrate) {
			n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		} else if (sound) {
			n.defaults = Notification.DEFAULT_SOUND;
		} else if (vibrate) {
			n.defaults = Notification.DEFAULT_VIBRATE;
		}
		manager.notify(notificationId, n);
	}
	
	public static void cancelNotification(Context context, int taskId) {
		if(context != null) {
			notifications.remove(taskId);
			getNotificationManager(context).cancel(NotificationHelper
					.notificationId(context, taskId, 2));
		}
	}

	public static void postNotification(Context context, 
			Notification notification, int taskId, int n) {
		showNotification(getNotificationManager(context), notification, 
				false, false, NotificationHelper.notificationId(context, 
						taskId, n));
	}

	public static Notification buildDownloadDoneNotification(Context context, 
			DownloadTask task) {
		String ticker = "";
		String text = "下载完成，请点击安装！";
		Notification n = new Notification(android.R.drawable.stat_sys_download_done,
				ticker, System.currentTimeMillis());
		PendingIntent contentIntent = buildInstallPendingIntent(context,
				task.getFullPath(), task.getTaskId());
		n.setLatestEventInfo(context, task.getName(), text, contentIntent);
		return n;
	}
	
	public static void cancelInstallNotification(Context context, int taskId) {
		if(context != null) {
			getNotificationManager(context).cancel(
					notificationId(context, taskId, 3));
		}
	}
	
	public static Notification buildAutoCancelNotification(
			Context context, DownloadTask task) {
		String ticker = "";
		String text = "";
		Notification n = new Notification(
				android.R.drawable.stat_sys_download_done,
				ticker, System.currentTimeMillis());
		PendingIntent contentIntent = buildInstallPendingIntent(
				context, task.getFullPath(), task.getTaskId());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.setLatestEventInfo(context, task.getName(), text, contentIntent);
		return n;
	}
	
	public static Notification buildDownloadErrorNotification(
			Context context, DownloadTask task) {
		String ticker = "文件下载错误";
		String text = ticker;
		Notification n = new Notification(
				android.R.drawable.stat_sys_download_done,
				ticker, System.currentTimeMillis());
		PendingIntent contentIntent = buildInstallPendingIntent(
				context, task.getFullPath(), task.getTaskId());
		n.setLatestEventInfo(context, task.getName(), text, contentIntent);
		n.flags = Notification.FLAG_AUTO_CANCEL;
		return n;
	}
}
