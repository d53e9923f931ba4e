/*
 * Downloads one file over HTTP in several threads and can resume it later. download() first
 * reconciles the local file with the segment records stored in the database. It then either reuses
 * those saved segments, or fetches the remote size, preallocates the file and splits it into byte
 * ranges that are saved as records. Worker threads report back through updateProgress, which adds
 * to the shared downloadedSize and persists each segment's progress. download() blocks while it
 * polls every 500 ms, then verifies length and MD5 and reports a numeric status to the listener.
 */
package com.meltevel.download;

import android.content.Context;

import com.meltevel.util.DeviceUtil;
import com.meltevel.util.Logger;
import com.meltevel.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件下载器
 * 策略说明：
 * 1.从数据库中获取下载信息，判断本地文件是否已经下载完整，如果已经下载完整，直接返回下载成功回调
 * 2.本地文件不完整且没有下载记录，删除本地文件，重新下载
 * 3.如果存在下载任务，累计各线程已下载的大小，作为断点续传的进度
 * 4.如果没有下载任务，将获取文件远程大小，分割任务,并将任务详情保存到数据库中
 * 5.根据线程数启动下载线程执行任务
 * 6.定时通知下载状态，直到下载完成或者中断
 * <p/>
 * 文件下载是否成功判断标准：
 * 1.本地文件长度等于文件大小
 * 2.下载的文件的MD5和下载信息中的MD5值相等
 */
public class FileDownloader {
    private Context context;
    private DownloadDbHelper downloadDao;
    /**
     * 多线程下载线程
     */
    private DownloadThread[] threads;
    /**
     * 多线程下载任务信息
     */
    private List downloadInfos = new ArrayList();
    /**
     * 下载任务总的信息
     */
    private DownloadTask downInfo;
    /**
     * 已经下载是多少
     */
    private int downloadedSize = 0;

    /**
     * threadNum must be positive, because splitTasks divides the file size by it. The launch loop
     * stores segment i in threads[i], so threadNum must also be at least the number of stored
     * segment records.
     */
    public FileDownloader(Context context, DownloadTask downinfo, int threadNum) {
        this.context = context;
        this.downInfo = downinfo;
        downloadDao = DownloadDbHelper.getInstance(context);
        threads = new DownloadThread[threadNum];
    }


    /**
     * 恢复已下载的进度
     *
     * @param downInfos 下载信息
     */
    private void restoreProgress(List downInfos) {
        // Sums each stored segment's downloaded bytes into downloadedSize and copies the file size
        // from the records. Every record carries the whole file's size, so the last record read
        // sets it.
        Iterator it = downInfos.iterator();
        while (it.hasNext()) {
            DownloadTask info = (DownloadTask) it.next();
            downloadedSize += info.getDownloadedSize();
            downInfo.setFileSize(info.getFileSize());
        }

    }

    /**
     * 强制停止线程
     */
    private void stopThreads() {
        // Null slots are segments that were skipped as complete, and threads that have already
        // ended need no interrupt.
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] != null && threads[i].isAlive()) {
                threads[i].interrupt();
            }
        }
    }

    /**
     * 检查文件是否存在，是否完整，是否需要重新下载
     *
     * @return true 表示文件存在且完整
     */
    private boolean checkExisting() {
        boolean isExisted = fileExists();

        // Records are loaded before any branch, so download() sees them through downloadInfos
        // whatever this method returns.
        downloadInfos = downloadDao.getDownloadsByAdId(downInfo.getTaskId());
        //本地存在文件
        if (isExisted) {

            // checkFile compares the length first and computes the MD5 only when the lengths
            // match.
            int checkResult = checkFile();//检查文件是否损坏

            if (checkResult == 0) {//文件存在完整
                Logger.debug("FileDownloader", "文件已存在，MD5验证通过,fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName());
                //检测数据库中是否存在该文件下载完毕的记录，如果不存在就补充
                if (downloadDao.getFinishedByAdId(downInfo.getTaskId()) == null) {
                    Logger.debug("FileDownloader", "文件已存在，MD5验证通过，已经下载完记录丢失，重新保存已经完下完记录,fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName());

                    //重新保存已经下完完记录
                    downloadDao.insertFinishedDownload(downInfo);

                    //删除下载记录以前的下载记录
                    downloadDao.deleteDownloadsByAdId(downInfo.getTaskId());

                    downloadInfos.clear();
                }
                //文件存在有效
                return true;
            } else {
                File downFile = new File(downInfo.getFullPath());
                // A bad file with no segment records cannot be resumed, so the file and every
                // record for the task are removed and download() starts from scratch.
                if (downloadInfos.size() < 1) {//没有下载记录，删除文件和清理记录后重新下载
                    downloadDao.deleteFinishedByAdId(downInfo.getTaskId());
                    downloadDao.deleteDownloadsByAdId(downInfo.getTaskId());
                    downFile.delete();//删除文件
                    Logger.debug("FileDownloader", "文件已存在，MD5验证不通过，文件已经大小要下载的文件或者没有下载记录，删除文件和记录重新下载,fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName());
                    return false;
                }
                DownloadTask dowInfo = (DownloadTask) downloadInfos.get(0);
                // A local file longer than the size stored in the first record cannot belong to
                // these segments, so everything is wiped and download() fetches the size again.
                // Otherwise the records are kept and download() resumes them.
                if (downFile.length() > dowInfo.getFileSize()) {
                    downloadDao.deleteFinishedByAdId(downInfo.getTaskId());
                    downloadDao.deleteDownloadsByAdId(downInfo.getTaskId());
                    downFile.delete();//删除文件
                    downloadInfos.clear();
                }
                return false;
            }

        } else {
            // The file is missing but segment records remain. They are reused only if they were
            // written for the same tag.
            if (downloadInfos.size() > 0) {
                DownloadTask info = (DownloadTask) downloadInfos.get(0);
                //数据库中的下载记录 tag 是否为当前下载
                if (info.getTag().equals(downInfo.getTag())) {
                    //存在下载记录，则将已经下载的大小置为0
                    downloadDao.resetDownloadLength(downInfo.getTaskId());
                    // The file is gone, so every segment, done or not, starts again from its start.
                    for (DownloadTask tempInfo : (List<DownloadTask>) downloadInfos) {
                        tempInfo.setDownloadedSize(0);
                        tempInfo.setStatus(1);
                    }

                } else {
                    //tag 已经变化
                    downloadDao.deleteDownloadsByAdId(downInfo.getTaskId());
                    // A different tag means the records were split for a different expected MD5,
                    // so they are dropped and download() splits the file afresh.
                    downloadInfos.clear();
                }
            }

        }

        return false;
    }


    /**
     * 将下载任务分配给DownloadThread，多线程模式需要子下载任务列表
     */
    private void splitTasks() {
        // Replaces any records loaded by checkExisting, since they are about to be rewritten.
        downloadInfos = new ArrayList();

        // 将下载任务分配给每个线程
        int range = downInfo.getFileSize() / threads.length;
        //按照线程数把task分割成任务，前threads.length-1个参与平均分配
        for (int i = 0; i < threads.length - 1; i++) {
            DownloadTask info = null;
            try {
                info = (DownloadTask) downInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // The thread id is the segment index. The launch loop in download pairs threads[i] with
            // the i-th task.
            info.setThreadId(i);
            // Example: fileSize 10 with 3 threads gives range 3, so this loop makes segments 0–2
            // and 3–5, each expecting 3 bytes.
            info.setStartPosition(i * range);
            info.setEndPosition((i + 1) * range - 1);
            info.setStatus(1);
            info.setDownloadedSize(0);
            info.setExpectedSize(range);
            downloadInfos.add(info);
        }

        //最后一个任务，包含无法平均分配的剩余部分
        DownloadTask info = null;
        try {
            info = (DownloadTask) downInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        info.setThreadId(threads.length - 1);
        // The last segment takes the remainder; in the same example it covers 6–9 and expects 4
        // bytes. If fileSize is below the thread count, range is 0 and the earlier segments get
        // end -1 and expect 0 bytes.
        info.setStartPosition((threads.length - 1) * range);
        info.setEndPosition(downInfo.getFileSize() - 1);
        info.setStatus(1);
        info.setDownloadedSize(0);
        info.setExpectedSize(downInfo.getFileSize() - (threads.length - 1) * range);
        downloadInfos.add(info);

        //保存每个线程的下载记录
        for (DownloadTask tempInfo : (List<DownloadTask>) downloadInfos) {
            // Persisting every segment is what lets a later run resume through checkExisting and
            // restoreProgress.
            downloadDao.insertDownloadThread(tempInfo);
            Logger.debug("FileDownloader", "保存文件下载线程记录,fileId=" + tempInfo.getTaskId() + "#fileName=" + tempInfo.getName() + "#ThreadId=" + tempInfo.getThreadId());
        }
    }


    /**
     * 判断文件是否存在
     *
     * @return 文件是否存在
     */
    private boolean fileExists() {
        File downFile = new File(downInfo.getFullPath());
        return downFile.exists();
    }

    /**
     * 创建空文件
     */
    private void preallocateFile() {
        try {
            File targetFile = new File(downInfo.getFullPath());
            File parent = targetFile.getParentFile();
            if (!parent.exists()) {
                // Parent directories are created first so that the file and RandomAccessFile can
                // be opened at the full path.
                parent.mkdirs();
            }
            if (!targetFile.exists()) {
                try {
                    targetFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            RandomAccessFile tempRandomAccessFile = new RandomAccessFile(
                    downInfo.getFullPath(), "rwd");
            try {
                // Sizing the file to fileSize up front lets each thread write at its own offset.
                // Mode "rwd" writes content changes synchronously to the device.
                tempRandomAccessFile.setLength(downInfo.getFileSize());
            } finally {
                tempRandomAccessFile.close();
            }
        } catch (Exception e) {
            // Failures are only printed, and download() goes on to start the threads anyway.
            e.printStackTrace();
        }

    }


    /**
     * 从服务器获取文件大小
     *
     * @return 文件大小
     */
    private int fetchFileSize() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(downInfo.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 5 s and reading up to 8 s per try; download() retries
            // three times.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(8 * 1000);
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // 根据响应获取文件大小
                int fileSize = conn.getContentLength();
                // getContentLength returns -1 when the length header is absent, and that
                // non-positive value is returned and treated as a failed try.
                downInfo.setFileSize(fileSize);
                return fileSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Any other response code or any exception yields 0.
        return 0;
    }


    /**
     * 删除下载记录，和下载的文件
     */
    private void deleteDownloadFile() {
        // Only the segment records are removed; a finished record, if present, stays.
        downloadDao.deleteDownloadsByAdId(downInfo.getTaskId());
        if (fileExists()) {
            File delFile = new File(downInfo.getFullPath());
            delFile.delete();
        }

    }

    /**
     * 检查文件完整性
     *
     * @return 0 文件完整，1 文件大小不一致，2 MD5不一致
     */
    public int checkFile() {
        int res = 0;
        File downFile = new File(downInfo.getFullPath());
        // A length mismatch returns 1 at once, which skips hashing a file that cannot match.
        if (downFile.length() != downInfo.getFileSize()) {
            res = 1;
            Logger.debug("FileDownloader", " downInfo.getFileSize=" + downInfo.getFileSize() + "#file length=" + downFile.length());
            return res;
        }

        String downloadFileMD5 = Md5Util.fileMd5(downInfo.getFullPath());
        // The tag holds the expected MD5 and is compared with String.equals, so letter case must
        // match as well.
        if (downInfo.getTag().equals(downloadFileMD5)) {
            res = 0;
        } else {
            Logger.debug("FileDownloader", " downInfo.getMd5=" + downInfo.getTag() + "#fileMD5=" + downloadFileMD5);
            res = 2;
        }

        return res;
    }

    /**
     * 累计下载的文件大小，并更新数据库中该线程的下载进度
     *
     * @param downLoadInfo 线程下载信息
     * @param downLoadSize 本次新增的下载大小
     */
    protected synchronized void updateProgress(DownloadTask downLoadInfo, int downLoadSize) {
        // Synchronized on this downloader, so updates from several worker threads to
        // downloadedSize are not lost.
        downloadedSize += downLoadSize;

        int isdowning = 0;//下载完成
        // The database gets the task's own downloadedSize, not downLoadSize, so the task should
        // already include the new bytes when this is called. The flag is 0 once downloaded equals
        // expected, and 1 otherwise.
        if (downLoadInfo.getExpectedSize() != downLoadInfo.getDownloadedSize()) {
            isdowning = 1;//下载未完成
        }
        downloadDao.updateThreadProgress(downLoadInfo.getTaskId(), downLoadInfo.getThreadId(), downLoadInfo.getDownloadedSize(), isdowning);
    }


    /**
     * 开始下载文件
     *
     * @param listener 监听下载状态和下载数量的变化
     */
    public void download(DownloadListener listener) {
        DownloadTask downloadTask = downInfo;

        //1.检查本地文件
        boolean isExisted = checkExisting();
        // Status 4 means the existing file passed the size and MD5 checks; no thread is started.
        if (isExisted) {
            //文件已经存在,MD5验证通过，直接返回
            listener.onStatusChanged(downloadTask, downloadTask.getFileSize(), 4);
            Logger.debug("FileDownloader", "文件已经存在,MD5验证通过，直接返回,fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName());

        } else {
            //2.文件不存在获取文件大小
            if (fileExists()) {
                //文件已经存在,不再重新下载
            } else {
                //3.预先分配一个文件空间
                Logger.debug("FileDownloader", "文件不存在,将从服务器下载,fileId=" + downloadTask.getTaskId() + "#fileName=" + downloadTask.getName());
                // Only reached when no local file exists. A partial file that was kept resumes
                // with the size taken from its records instead.
                int size = 0;
                //3.1 最多尝试三次获取文件大小
                for (int i = 0; i < 3; i++) {
                    // Up to three tries, one second apart. After three failures size stays 0 or
                    // -1.
                    size = fetchFileSize();
                    if (size > 0) {
                        break;
                    } else {
                        Logger.debug("FileDownloader", "获取文件大小失败,1000 后重试" + " " + " fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName());
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Stored even when it is not positive; without segment records, the check before
                // splitTasks then reports status 5.
                downInfo.setFileSize(size);

                Logger.debug("FileDownloader", "从服务器获取到文件大小,fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName() + "#fileSize=" + downInfo.getFileSize());

                if (size > 0) {
                    // The file is only created and sized when the server gave a positive length.
                    preallocateFile();//创建空文件
                }
            }

            //4.创建线程任务
            if (downloadInfos.size() > 0) {
                restoreProgress(downloadInfos);//获取进度
                // Resume path: status 3 carries the file size, and the sum from restoreProgress is
                // logged.
                listener.onStatusChanged(downloadTask, downloadTask.getFileSize(), 3);//通知进度
                Logger.info("FileDownloader", "文件下载记录已经存在,准备断点下载，已经下载" + " size=" + downloadedSize + "#fileSize=" + downloadTask.getFileSize() + "#fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName());

            } else {
                Logger.info("FileDownloader", "初始化文件下载线程" + " fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName() + "#size=" + downInfo.getFileSize());

                //文件大小异常，下载失败
                if (downloadTask.getFileSize() < 1) {
                    // Status 5 is reported and the method returns before any thread starts, so no
                    // records are written.
                    listener.onStatusChanged(downloadTask, downloadTask.getFileSize(), 5);
                    return;
                }
                splitTasks();//分割下载任务

            }
            try {
                // 启动线程下载
                for (int i = 0; i < downloadInfos.size(); i++) {
                    // Segment i runs on threads[i], which matches the thread id that splitTasks
                    // gave it.
                    DownloadTask task = (DownloadTask) downloadInfos.get(i);

                    //已下载文件 后台不在重新下载
                    if (task.isSuccess() || task.getExpectedSize() == task.getDownloadedSize()) {
                        threads[i] = null;
                        Logger.info("FileDownloader", "thread isComplete " + " download threadId=" + i + "#fileId=" + task.getTaskId() + "#fileName=" + task.getName() + "#DownLength" + task.getDownloadedSize());
                        continue;
                    }

                    threads[i] = new DownloadThread(this, task);
                    threads[i].setPriority(7);
                    threads[i].start();
                    Logger.info("FileDownloader", "start download threadId=" + i + "#fileId=" + task.getTaskId() + "#fileName=" + task.getName());

                }

                // Status 1 reports the bytes already downloaded at the moment the threads start.
                listener.onStatusChanged(downloadTask, downloadedSize, 1);

                boolean notFinished = true;
                while (notFinished) {
                    // An interrupt during this sleep is caught below and ends with status 5.
                    Thread.sleep(500);
                    //获取网络状态
                    if (!DeviceUtil.isNetworkConnected(context)) {
                        Logger.info("FileDownloader", "网络异常停止下载 " + " fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName() + "#downloadSize" + downloadedSize);
                        stopThreads();
                        listener.onStatusChanged(downloadTask, downloadedSize, 6);
                        return;
                    }

                    // Set to false here, then back to true by any thread that exists and is
                    // unfinished. The loop ends once every slot is finished or null.
                    notFinished = false;//假定全部线程下载完成
                    for (int i = 0; i < threads.length; i++) {
                        if (threads[i] != null && !threads[i].isFinished()) {
                            notFinished = true;//存在未完成的线程,继续循环
                            int httpState = threads[i].getResponseCode();
                            // HTTP 416 means a requested range cannot be satisfied. The records
                            // and the file are deleted so the next run starts over, and status 8
                            // is reported.
                            if (httpState == 416) {
                                Logger.info("FileDownloader", " http status 416 中断所有线程 " + " fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName() + "#downloadSize" + downloadedSize);
                                stopThreads();
                                deleteDownloadFile();//删除数据记录和本地文件
                                listener.onStatusChanged(downloadTask, downloadedSize, 8);
                                return;
                            }

                            //如果没有停止异常就重新启动

                            if (!threads[i].isAlive()) {//检查线程是否活着，如果没有活着就再次启动线程
                                Logger.info("FileDownloader", "未下载完成的线程已经停止，重新启动线程下载 " + " fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName() + "#downloadSize" + downloadedSize);
                                // A Thread starts only once, so a new one takes the same task on from its downloaded size.
                                threads[i] = new DownloadThread(this, (DownloadTask) downloadInfos.get(i));
                                threads[i].setPriority(7);
                                threads[i].start();
                            }


                        }
                    }
                    // Status 2 is sent on every poll tick with the running byte total.
                    listener.onStatusChanged(downloadTask, downloadedSize, 2);
                }


            } catch (Exception e) {
                e.printStackTrace();
                // Any other exception stops the workers and reports status 5 with the file size.
                stopThreads();
                listener.onStatusChanged(downloadTask, downloadTask.getFileSize(), 5);
                return;
            }

            //从服务器下载完成后，需要校验文件是否完整
            int checkFileRes = checkFile();
            // A length mismatch gives 9 and an MD5 mismatch gives 7. Both remove the segment
            // records, so the next checkExisting finds the file without records and deletes it.
            if (checkFileRes == 1) {
                Logger.debug("FileDownloader", "文件已下载完成，大小验证不通过" + ",fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName() + "#fileSize=" + downInfo.getFileSize() + "downloadSize=" + downloadedSize);
                //删除下载记录
                downloadDao.deleteDownloadsByAdId(downloadTask.getTaskId());
                listener.onStatusChanged(downloadTask, downloadTask.getFileSize(), 9);
            } else if (checkFileRes == 2) {
                Logger.debug("FileDownloader", "文件已下载完成，未通过MD5验证" + ",fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName() + "#fileSize=" + downInfo.getFileSize() + "downloadSize=" + downloadedSize);
                downloadDao.deleteDownloadsByAdId(downloadTask.getTaskId());
                listener.onStatusChanged(downloadTask, downloadTask.getFileSize(), 7);
            } else {
                Logger.debug("FileDownloader", "文件已下载完成，MD5验证通过" + ",fileId=" + downInfo.getTaskId() + "#fileName=" + downInfo.getName() + "#fileSize=" + downInfo.getFileSize() + "downloadSize=" + downloadedSize);
                // On success, the segment records are replaced by a finished record, which lets
                // checkExisting later accept the file directly, and status 0 is reported.
                downloadDao.deleteDownloadsByAdId(downloadTask.getTaskId());
                //保存下载记录
                downloadDao.insertFinishedDownload(downloadTask);
                listener.onStatusChanged(downloadTask, downloadTask.getFileSize(), 0);
            }
        }
    }
}
