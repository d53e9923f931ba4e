package com.meltevel.download;

import android.content.Context;

import com.meltevel.ui.DownloadDialog;
import com.meltevel.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DownloadManager 与UI交互类，最多同时下载三个任务
 */
public class DownloadManager {

    static Map downloadingTasks = new HashMap();
    DownloadDialog view;
    DownloadHandler handler;
    DownloadListener listener = new NotificationListener(this);
    private DownloadDbHelper taskStore;
    Context context;

    public DownloadManager(Context ctx) {
        this.context = ctx;
        taskStore = DownloadDbHelper.getInstance(ctx);
        handler = new DownloadHandler(this, ctx.getMainLooper());
    }

    /**
     * 恢复任务
     *
     * @return 数据表里的任务数（按任务 id 分组）
     */
    public int restoreTasks() {
        downloadingTasks.clear();
        Map groups = taskStore.getDownloadsGroupedByAdId();
        for (Object key : groups.keySet()) {
            List list = (List) groups.get(key);
            try {
                DownloadTask task = (DownloadTask) ((DownloadTask) list.get(0)).clone();
                startTask(task);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return groups.size();
    }

    /**
     * 开始一个下载任务
     *
     * @param task 下载任务
     * @return 0 开启任务; 1 任务已经存在; 2 已达到最大下载任务数
     */
    public int startTask(DownloadTask task) {
        if (downloadingTasks.containsKey(task.getTaskId())) {
            Logger.debug("DownloaderHelper", "下载任务已经存在 name=" + task.getName());
            return 1;
        } else if (downloadingTasks.size() >= 3) {
            Logger.debug("DownloaderHelper", "下载任务已经存在 MAX_DOWNLOAD_NUM =3 name=" + task.getName());
            return 2;
        }
        downloadingTasks.put(task.getTaskId(), task);
        new DownloadStarter(this, task).start();
        return 0;
    }
}
