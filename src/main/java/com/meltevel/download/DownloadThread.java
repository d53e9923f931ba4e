package com.meltevel.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

    private DownloadTask task;
    private boolean finished = false;
    private FileDownloader parent;
    private int responseCode;

    public DownloadThread(FileDownloader parent, DownloadTask task) {
        this.parent = parent;
        this.task = task;
    }

    private void handleResponse(HttpURLConnection httpConn) {
        if (httpConn != null) {
            try {
                setResponseCode(httpConn.getResponseCode());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    @Override
    public void run() {
        InputStream input = null;
        RandomAccessFile os = null;
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(task.getUrl());
            // 打开URL连接
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(15000);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("User-Agent", "Android");
            httpConn.setRequestProperty("Accept-Language", "zh-CN");
            httpConn.setRequestProperty("Charset", "UTF-8");
            httpConn.setRequestProperty("Connection", "Keep-Alive");

            // Starting at the correct offset
            int startPos = task.getStartPosition() + task.getDownloadedSize();
            int endPos = task.getEndPosition();
            httpConn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);

            // 获取连接请求的输入流
            input = httpConn.getInputStream();

            // Creating a new RandomAccessFile
            os = new RandomAccessFile(task.getFullPath(), "rwd");

            os.seek(startPos);
            // 用于存放下载数据的字节数组
            byte buf[] = new byte[16384];
            // 本次网络连接读取的字节数
            int len = 0;

            // 开始读取
            // stopThreads interrupts the thread, which ends the read here
            while (!isInterrupted() && (len = input.read(buf)) != -1) {
                os.write(buf, 0, len);
                task.setDownloadedSize(task.getDownloadedSize() + len);
                parent.updateProgress(task, len);
            }
            // 关闭输入流、RandomAccessFile
            os.close();
            input.close();
            if (task.getDownloadedSize() == task.getExpectedSize()) {
                finished = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            finished = false;
            handleResponse(httpConn);
        } finally {
            try {
                if (input != null)
                    input.close();
                if (os != null) os.close();
                // 释放HttpConnection
                if (httpConn != null)
                    httpConn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
