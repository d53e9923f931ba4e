package com.meltevel.download;

class DownloadStarter extends Thread {
    final DownloadManager manager;
    private final DownloadTask task;

    DownloadStarter(DownloadManager manager, DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        new FileDownloader(manager.context, this.task, 3).download(manager.listener);
    }
}
