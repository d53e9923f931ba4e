package com.meltevel.download;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

/**
 * <p>
 * 封装一个下载任务
 * </p>
 */
public class DownloadTask implements Cloneable {
    private String url;
    private String name;
    private int expectedSize;
    private int downloadedSize;
    private String fileName;
    private int startPosition;
    private int endPosition;
    private int fileSize;
    private int retryCount;
    private Date createTime;
    private int status;
    private int threadId;
    private String tag;
    private String saveDir;

    private int taskId;

    /**
     * 获取下载文件夹路径，例如 /mnt/sdcard/Download/meltevel/
     */
    public static String getDownloadDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Download" + File.separator + "meltevel" + File.separator;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setExpectedSize(int expectedSize) {
        this.expectedSize = expectedSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getExpectedSize() {
        return expectedSize;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 获取文件完整路径
     */
    public String getFullPath() {
        return DownloadTask.getDownloadDirectory() + getFileName();
    }

    public void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getName() {
        return name;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFileName() {
        return fileName;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public String getUrl() {
        return url;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public int getFileSize() {
        return fileSize;
    }

    public boolean isSuccess() {
        return status == 0;
    }

    public String getTag() {
        return tag;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getTaskId() {
        return taskId;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        Class<? extends DownloadTask> aClass = this.getClass();
        Field[] fields = aClass.getDeclaredFields();
        String classInfo = aClass.getName() + "{";
        stringBuffer.append(classInfo);
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    stringBuffer.append("\n  " + field.getName() + ":" + field.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        stringBuffer.append("\n" + "}");
        return stringBuffer.toString();
    }
}
