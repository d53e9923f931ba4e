package com.meltevel.download;

/**
 * <p/>
 * 专门用于监听下载状态
 * </p>
 */
public interface DownloadListener {
    /**
     * 当下载状态改变时被调用的函数
     *
     * @param downloadTask   下载任务
     * @param downloadedSize 已下载的大小
     * @param code           下载状态
     */
    public void onStatusChanged(DownloadTask downloadTask, int downloadedSize, int code);
}
