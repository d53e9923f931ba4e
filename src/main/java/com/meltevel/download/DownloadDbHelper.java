/*
 * Stores the state of multi-threaded downloads in a SQLite database with two tables: is_download
 * holds one row per download thread with its byte range and progress, and finish_download holds
 * one row per completed file. Each query, update and delete filters rows by ad_id, except the
 * lookup by package and the full grouped scan. Each data method is synchronized on the helper,
 * opens the database itself and closes it at the end. Rows are turned into DownloadTask objects,
 * and inserts read their values back from DownloadTask getters.
 */
package com.meltevel.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件下载数据库
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

	/**
	 * Shared helper created lazily by getInstance; it keeps the context passed on the first call,
	 * and contexts passed later are ignored.
	 */
	private static DownloadDbHelper instance;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 */
	public DownloadDbHelper(Context context) {
		// Opens download.db at schema version 1; raising this number makes SQLiteOpenHelper call
		// onUpgrade on the next open.
		super(context, "download.db", null, 1);
	}

	/**
	 * Synchronized on the class so that concurrent first calls still create a single instance.
	 */
	public static synchronized DownloadDbHelper getInstance(
			Context context) {
		if (instance == null) {
			instance = new DownloadDbHelper(context);
		}
		return instance;
	}

	/**
	 * Runs when download.db is first created; block_size, thread_id, the byte range and progress
	 * exist only in is_download, while finish_download keeps just file identity, size, md5, date
	 * and ad id.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 下载记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS is_download ("
				+ "id integer primary key autoincrement,file_id varchar(50)"
				+ ",file_name varchar(50), url varchar(300)"
				+ ",thread_id INTEGER,block_size INTEGER"
				+ ",package_name varchar(300)" + ",down_length INTEGER"
				+ ",start_pos INTEGER" + ",end_pos INTEGER"
				+ ",file_size INTEGER" + ",is_complete INTEGER"
				+ ",md5 varchar(32)" + ",create_date datetime"
				+ ",ad_id INTEGER" + ")");
		// 下载完成表
		db.execSQL("CREATE TABLE IF NOT EXISTS finish_download ("
				+ "id integer primary key autoincrement,file_id varchar(50)"
				+ ",file_name varchar(50), url varchar(300)"
				+ ",package_name varchar(300)" + ",file_size INTEGER"
				+ ",md5 varchar(32)" + ",create_date datetime"
				+ ",ad_id INTEGER" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		// Both CREATE statements in onCreate use IF NOT EXISTS, so tables already present keep
		// their rows when it is called again here.
		onCreate(db);
	}

	/**
	 * 根据ADID获取线程信息
	 * 
	 * @param adid
	 *            广告ID
	 * @return 该广告ID对应的是否线程信息
	 */
	public synchronized List getDownloadsByAdId(int adid) {
		// Columns map onto DownloadTask as file_id to fileName, thread_id to threadId, package_name
		// to saveDir, md5 to tag, block_size to expectedSize and ad_id to taskId. Returns an empty
		// list when no row matches.
		SQLiteDatabase mDb = getReadableDatabase();
		// The ad id is bound as a string; SQLite applies the INTEGER affinity of ad_id to it, so 7
		// is sent as '7' and still matches.
		Cursor c = mDb.rawQuery(
				"select * from is_download where ad_id=?",
				new String[] { String.valueOf(adid) });
		List tasks = new ArrayList();
		// Each cursor row becomes one DownloadTask, so an ad stored with three thread rows yields
		// three tasks.
		while (c.moveToNext()) {
			DownloadTask task = new DownloadTask();
			String id = c.getString(c.getColumnIndex("file_id"));
			String name = c.getString(c.getColumnIndex("file_name"));
			String url = c.getString(c.getColumnIndex("url"));
			int threadId = c.getInt(c.getColumnIndex("thread_id"));
			String packageName = c.getString(c.getColumnIndex("package_name"));
			int fileSize = c.getInt(c.getColumnIndex("file_size"));
			int startIndex = c.getInt(c.getColumnIndex("start_pos"));
			int endIndex = c.getInt(c.getColumnIndex("end_pos"));
			int downloadLength = c.getInt(c.getColumnIndex("down_length"));
			String md5 = c.getString(c.getColumnIndex("md5"));
			int status = c.getInt(c.getColumnIndex("is_complete"));
			int blockSize = c.getInt(c.getColumnIndex("block_size"));
			int ad_id = c.getInt(c.getColumnIndex("ad_id"));

			task.setFileName(id);
			task.setName(name);
			task.setUrl(url);
			task.setThreadId(threadId);
			task.setSaveDir(packageName);
			task.setStartPosition(startIndex);
			task.setEndPosition(endIndex);
			task.setDownloadedSize(downloadLength);
			task.setTag(md5);
			task.setStatus(status);
			task.setFileSize(fileSize);
			task.setExpectedSize(blockSize);
			task.setTaskId(ad_id);

			tasks.add(task);
		}
		c.close();
		mDb.close();

		return tasks;
	}

	/**
	 * 根据ADID获取下载完成记录
	 * 
	 * @param adid
	 *            广告ID
	 * @return 该广告ID对应的下载完成记录
	 */
	public synchronized DownloadTask getFinishedByAdId(int adid) {
		SQLiteDatabase mDb = getReadableDatabase();
		Cursor c = mDb.rawQuery(
				"select * from finish_download where ad_id=?",
				new String[] { String.valueOf(adid) });
		DownloadTask task = null;
		// Only the first matching row is read; further rows with the same ad id are ignored, and
		// null is returned when none exist.
		if (c.moveToNext()) {
			task = new DownloadTask();
			String id = c.getString(c.getColumnIndex("file_id"));
			String name = c.getString(c.getColumnIndex("file_name"));
			String url = c.getString(c.getColumnIndex("url"));
			String packageName = c.getString(c.getColumnIndex("package_name"));
			int fileSize = c.getInt(c.getColumnIndex("file_size"));
			String md5 = c.getString(c.getColumnIndex("md5"));
			int ad_id = c.getInt(c.getColumnIndex("ad_id"));

			// Thread id, byte range, progress and status are not set here because finish_download
			// has no such columns.
			task.setFileName(id);
			task.setName(name);
			task.setUrl(url);
			task.setSaveDir(packageName);
			task.setTag(md5);
			task.setFileSize(fileSize);
			task.setTaskId(ad_id);
		}
		c.close();
		mDb.close();

		return task;
	}

	/**
	 * 根据包名获取下载完成记录
	 * 
	 * @param packageName
	 *            包名
	 * @return 该包名对应的下载完成记录
	 */
	public synchronized DownloadTask getFinishedByPackage(String packageName) {
		SQLiteDatabase mDb = getReadableDatabase();
		// Matches package_name exactly; insertFinishedDownload fills that column from
		// task.getSaveDir(), so the caller must pass the same string that was saved there.
		Cursor c = mDb.rawQuery(
				"select * from finish_download where package_name=?",
				new String[] { packageName });
		DownloadTask task = null;
		// As in getFinishedByAdId, only the first match is used, and null means no completed
		// record.
		if (c.moveToNext()) {
			task = new DownloadTask();
			String id = c.getString(c.getColumnIndex("file_id"));
			String name = c.getString(c.getColumnIndex("file_name"));
			String url = c.getString(c.getColumnIndex("url"));
			String packageName2 = c.getString(c.getColumnIndex("package_name"));
			int fileSize = c.getInt(c.getColumnIndex("file_size"));
			String md5 = c.getString(c.getColumnIndex("md5"));
			int ad_id = c.getInt(c.getColumnIndex("ad_id"));

			task.setFileName(id);
			task.setName(name);
			task.setUrl(url);
			task.setSaveDir(packageName2);
			task.setTag(md5);
			task.setFileSize(fileSize);
			task.setTaskId(ad_id);
		}
		c.close();
		mDb.close();

		return task;
	}

	/**
	 * 插入下载完成信息
	 * 
	 * @param task
	 *            下载任务
	 */
	public synchronized void insertFinishedDownload(DownloadTask task) {
		SQLiteDatabase mDb = getWritableDatabase();

		// setTransactionSuccessful marks the insert for commit; endTransaction in finally commits
		// it, or rolls it back if execSQL threw, and the exception then propagates.
		mDb.beginTransaction();
		try {
			// The eight values bind to the listed columns in order; create_date takes whatever
			// getCreateTime returns.
			mDb.execSQL(
					"insert into finish_download("
							+ "file_id,file_name, url,package_name,file_size,md5"
							+ ",create_date,ad_id) values(?,?,?,?,?,?,?,?)",
					new Object[] { task.getFileName(), task.getName(),
							task.getUrl(), task.getSaveDir(),
							task.getFileSize(), task.getTag(),
							task.getCreateTime(), task.getTaskId() });
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		mDb.close();
	}

	/**
	 * 插入下载线程信息
	 * 
	 * @param task
	 *            下载任务
	 */
	public synchronized void insertDownloadThread(
			DownloadTask task) {
		SQLiteDatabase mDb = getWritableDatabase();

		// Same commit-or-roll-back transaction pattern as insertFinishedDownload.
		mDb.beginTransaction();
		try {
			// Fourteen placeholders bind in column order, so block_size takes getExpectedSize and
			// is_complete takes isSuccess; changing the order of either list puts values into the
			// wrong columns without an error.
			mDb.execSQL(
					"insert into is_download(file_id,file_name, url"
							+ ",thread_id,package_name,down_length,start_pos"
							+ ",end_pos,file_size,is_complete,md5"
							+ ",create_date,block_size,ad_id) values(?,?,?,?,?,?"
							+ ",?,?,?,?,?,?,?,?)",
					new Object[] { task.getFileName(),
							task.getName(), task.getUrl(), task.getThreadId(),
							task.getSaveDir(), task.getDownloadedSize(),
							task.getStartPosition(), task.getEndPosition(),
							task.getFileSize(), task.isSuccess(),
							task.getTag(), task.getCreateTime(),
							task.getExpectedSize(), task.getTaskId() });
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		mDb.close();
	}

	/**
	 * 更新下载线程信息，主要是下载进度信息
	 * 
	 * @param adId
	 *            广告id
	 * @param threadId
	 *            线程id
	 * @param downloadLength
	 *            已下载长度
	 * @param isComplete
	 *            是否完成
	 */
	public synchronized void updateThreadProgress(int adId,
			int threadId, int downloadLength, int isComplete) {
		SQLiteDatabase mDb = getWritableDatabase();

		mDb.beginTransaction();
		try {
			// Matches one thread row by the pair of ad id and thread id; if no row matches,
			// nothing changes and no error is raised. For example adId 7, threadId 2,
			// downloadLength 4096 sets only that row's down_length to 4096.
			mDb.execSQL(
					"update is_download set down_length=?,is_complete=? where ad_id=? and thread_id=?",
					new Object[] { downloadLength, isComplete, adId, threadId });
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		mDb.close();
	}

	/**
	 * 重置下载信息
	 * 
	 * @param adId
	 *            广告id
	 */
	public synchronized void resetDownloadLength(int adId) {
		SQLiteDatabase mDb = getWritableDatabase();

		mDb.beginTransaction();
		try {
			// Zeroes down_length on every thread row of the ad; start_pos, end_pos and is_complete
			// keep their values.
			mDb.execSQL("update is_download set down_length=0 where ad_id=?",
					new Object[] { adId });
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		mDb.close();
	}

	/**
	 * 删除指定广告下载关联信息
	 * 
	 * @param ad_id
	 *            广告id
	 */
	public synchronized void deleteDownloadsByAdId(int ad_id) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes all thread rows of the ad without a transaction; finish_download is untouched,
		// so deleteFinishedByAdId is needed to clear the completed record as well.
		db.execSQL("delete from is_download where ad_id=?",
				new Object[] { ad_id });
		db.close();
	}

	/**
	 * 删除指定广告的下载完成记录
	 * 
	 * @param ad_id
	 *            广告id
	 */
	public synchronized void deleteFinishedByAdId(int ad_id) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes every completed record for the ad in one statement, without a transaction.
		db.execSQL("delete from finish_download where ad_id=?",
				new Object[] { ad_id });
		db.close();
	}

	/**
	 * 查询不同广告的下载状态
	 * 
	 * @return 以广告id分组的下载线程信息
	 */
	public synchronized Map getDownloadsGroupedByAdId() {
		SQLiteDatabase mDb = getReadableDatabase();
		// Reads every thread row of all ads and builds each task the same way getDownloadsByAdId
		// does.
		Cursor c = mDb.rawQuery("select * from is_download", null);

		List downloads;
		Map tasksMap = new HashMap();
		while (c.moveToNext()) {
			DownloadTask task = new DownloadTask();
			String id = c.getString(c.getColumnIndex("file_id"));
			String name = c.getString(c.getColumnIndex("file_name"));
			String url = c.getString(c.getColumnIndex("url"));
			int threadId = c.getInt(c.getColumnIndex("thread_id"));
			String packageName = c.getString(c.getColumnIndex("package_name"));
			int fileSize = c.getInt(c.getColumnIndex("file_size"));
			int startIndex = c.getInt(c.getColumnIndex("start_pos"));
			int endIndex = c.getInt(c.getColumnIndex("end_pos"));
			int downloadLength = c.getInt(c.getColumnIndex("down_length"));
			String md5 = c.getString(c.getColumnIndex("md5"));
			int status = c.getInt(c.getColumnIndex("is_complete"));
			int blockSize = c.getInt(c.getColumnIndex("block_size"));
			int ad_id = c.getInt(c.getColumnIndex("ad_id"));

			task.setFileName(id);
			task.setName(name);
			task.setUrl(url);
			task.setThreadId(threadId);
			task.setSaveDir(packageName);
			task.setStartPosition(startIndex);
			task.setEndPosition(endIndex);
			task.setDownloadedSize(downloadLength);
			task.setTag(md5);
			task.setStatus(status);
			task.setFileSize(fileSize);
			task.setExpectedSize(blockSize);
			task.setTaskId(ad_id);

			// Keys are the autoboxed ad_id; the first row of an ad creates its list and later rows
			// append to it. Rows with ad_id 7, 7, 9 give {7: two tasks, 9: one task}, and an empty
			// table gives an empty map.
			if (tasksMap.containsKey(ad_id)) {
				downloads = (List) tasksMap.get(ad_id);
				downloads.add(task);
			} else {
				downloads = new ArrayList();
				downloads.add(task);
				tasksMap.put(ad_id, downloads);
			}
		}
		c.close();
		mDb.close();

		return tasksMap;
	}
}
