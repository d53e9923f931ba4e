package com.meltevel.download;

import android.app.Notification;
import android.os.Bundle;
import android.os.Message;

import com.meltevel.network.ServerApi;
import com.meltevel.util.DeviceUtil;
import com.meltevel.util.Logger;
import com.meltevel.util.NotificationHelper;

import java.text.NumberFormat;

class NotificationListener implements DownloadListener {
    final DownloadManager manager;

    NotificationListener(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStatusChanged(DownloadTask downloadTask, int downloadedSize, int code) {

        Notification notification = null;
        switch (code) {
            // 下载完成
            case 0:
                Logger.debug("DownloaderHelper", "下载完成 name=" + downloadTask.getName() + " fileSize=" + downloadTask.getFileSize() + "#downloadSize=" + downloadedSize);
                DownloadManager.downloadingTasks.remove(downloadTask.getTaskId());
                notification = NotificationHelper.buildDownloadDoneNotification(manager.context, downloadTask);
                NotificationHelper.notifications.put(downloadTask.getTaskId(), notification);
                DeviceUtil.installApk(manager.context, downloadTask.getFullPath());
                manager.handler.sendEmptyMessage(0);
                ServerApi.submitTaskStatus(downloadTask.getTaskId(), 3);
                break;
            // 文件已经存在
            case 4:
                Logger.debug("DownloaderHelper", "文件已经存在 name=" + downloadTask.getName() + " fileSize=" + downloadTask.getFileSize() + "#downloadSize=" + downloadedSize);
                DownloadManager.downloadingTasks.remove(downloadTask.getTaskId());
                notification = NotificationHelper.buildDownloadDoneNotification(manager.context, downloadTask);
                NotificationHelper.notifications.put(downloadTask.getTaskId(), notification);
                DeviceUtil.installApk(manager.context, downloadTask.getFullPath());
                manager.handler.sendEmptyMessage(0);
                break;
            // 正在下载
            case 2:
                notification = (Notification) NotificationHelper.notifications.get(downloadTask.getTaskId());
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(0);
                String percent = nf.format(100 * ((float) downloadedSize / downloadTask.getFileSize()));
                if (notification == null) {
                    notification = NotificationHelper.buildDownloadDoneNotification(manager.context, downloadTask);
                    NotificationHelper.notifications.put(downloadTask.getTaskId(), notification);
                }
                notification.setLatestEventInfo(manager.context, downloadTask.getName(), "正在下载，已完成" + percent + "%", null);
                Logger.debug("DownloaderHelper", "正在下载 name=" + downloadTask.getName() + " fileSize=" + downloadTask.getFileSize() + "#downloadSize=" + downloadedSize + "#正在下载，已完成" + percent + "%");
                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                data.putString("result", percent);
                msg.setData(data);
                manager.handler.sendMessage(msg);
                break;
            case 3:
                DownloadManager.downloadingTasks.remove(downloadTask.getTaskId());
                break;
            // 网络错误
            case 6:
                Logger.debug("DownloaderHelper", "网络错误 name=" + downloadTask.getName() + " fileSize=" + downloadTask.getFileSize() + "#downloadSize=" + downloadedSize + "#code=" + code);
                notification = NotificationHelper.buildAutoCancelNotification(manager.context, downloadTask);
                NotificationHelper.notifications.put(downloadTask.getTaskId(), notification);
                DownloadManager.downloadingTasks.remove(downloadTask.getTaskId());
                manager.handler.sendEmptyMessage(6);
                break;
            // 开始下载
            case 1:
                Logger.debug("DownloaderHelper", "开始下载 name=" + downloadTask.getName() + " fileSize=" + downloadTask.getFileSize() + "#downloadSize=" + downloadedSize);
                notification = NotificationHelper.buildDownloadingNotification(manager.context, downloadTask);
                NotificationHelper.notifications.put(downloadTask.getTaskId(), notification);
                manager.handler.sendEmptyMessage(1);
                ServerApi.submitTaskStatus(downloadTask.getTaskId(), 2);
                break;
            // 下载错误
            case 5:
                Logger.debug("DownloaderHelper", "下载错误 name=" + downloadTask.getName() + " fileSize=" + downloadTask.getFileSize() + "#downloadSize=" + downloadedSize + "#code=" + code);
                notification = NotificationHelper.buildAutoCancelNotification(manager.context, downloadTask);
                NotificationHelper.notifications.put(downloadTask.getTaskId(), notification);
                DownloadManager.downloadingTasks.remove(downloadTask.getTaskId());
                manager.handler.sendEmptyMessage(5);
                break;
            // 重试下载
            case 8:
                NotificationHelper.cancelInstallNotification(manager.context, downloadTask.getTaskId());
                DownloadManager.downloadingTasks.remove(downloadTask.getTaskId());
                manager.handler.sendEmptyMessage(8);
                int retryCount = downloadTask.getRetryCount();
                if (retryCount <= 3) {
                    manager.startTask(downloadTask);
                    downloadTask.setRetryCount(retryCount + 1);
                }
                break;
            case 7:
                notification = NotificationHelper.buildDownloadErrorNotification(manager.context, downloadTask);
                NotificationHelper.notifications.put(downloadTask.getTaskId(), notification);
                DownloadManager.downloadingTasks.remove(downloadTask.getTaskId());
                manager.handler.sendEmptyMessage(7);
                ServerApi.submitTaskStatus(downloadTask.getTaskId(), 6);
                break;
            case 9:
                notification = NotificationHelper.buildDownloadErrorNotification(manager.context, downloadTask);
                NotificationHelper.notifications.put(downloadTask.getTaskId(), notification);
                DownloadManager.downloadingTasks.remove(downloadTask.getTaskId());
                manager.handler.sendEmptyMessage(7);
                ServerApi.submitTaskStatus(downloadTask.getTaskId(), 7);
        }
        if (notification != null) {
            NotificationHelper.postNotification(manager.context, notification, downloadTask.getTaskId(), 2);
        }
    }

}
