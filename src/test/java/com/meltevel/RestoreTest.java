package com.meltevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.meltevel.download.DownloadDbHelper;
import com.meltevel.download.DownloadTask;
import com.meltevel.util.JavaScriptUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/** Downloads that the app left unfinished resume when it starts (DownloadManager.restoreTasks). */
public class RestoreTest extends AppTestBase {
	private static final int AD_ID = 21;
	private byte[] apk;
	private File local;

	/** The server's file, and the records and partial file that an interrupted download left. */
	private void leftUnfinished(int serverSize, int recordedSize, int[] downloaded) throws Exception {
		apk = new byte[serverSize];
		new Random(serverSize).nextBytes(apk);
		Files.write(new File(serverFiles, "left.apk").toPath(), apk);
		local = new File(DownloadTask.getDownloadDirectory() + "left.apk");
		local.getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(local, "rw");
		file.setLength(recordedSize);
		DownloadDbHelper store = DownloadDbHelper.getInstance(app);
		int range = recordedSize / 3;
		for (int i = 0; i < 3; i++) {
			DownloadTask task = new DownloadTask();
			task.setTaskId(AD_ID);
			task.setName("Left");
			task.setFileName("left.apk");
			task.setUrl(app.getString(R.string.server_url) + "files/left.apk");
			task.setTag(md5(apk));
			task.setSaveDir("com.example.left");
			task.setFileSize(recordedSize);
			task.setThreadId(i);
			task.setStartPosition(i * range);
			task.setEndPosition(i == 2 ? recordedSize - 1 : (i + 1) * range - 1);
			task.setExpectedSize(task.getEndPosition() - task.getStartPosition() + 1);
			task.setStatus(1);
			store.insertDownloadThread(task);
			store.updateThreadProgress(AD_ID, i, downloaded[i],
					downloaded[i] == task.getExpectedSize() ? 0 : 1);
			int start = task.getStartPosition();
			int length = Math.max(0, Math.min(downloaded[i], serverSize - start));
			file.seek(start);
			file.write(apk, Math.min(start, serverSize), length);
		}
		file.close();
	}

	private void assertSavedWhole() throws Exception {
		// the installer opens once the records are settled
		assertEquals(Uri.fromFile(local), waitForStarted(Intent.ACTION_VIEW).getData());
		assertArrayEquals(apk, Files.readAllBytes(local.toPath()));
		assertTrue(DownloadDbHelper.getInstance(app).getFinishedByAdId(AD_ID) != null);
		assertTrue(DownloadDbHelper.getInstance(app).getDownloadsByAdId(AD_ID).isEmpty());
	}

	@Test
	public void partlyDownloadedFileIsFinishedFromItsRecords() throws Exception {
		leftUnfinished(10000, 10000, new int[] { 3333, 1000, 2000 });
		startApp();
		assertSavedWhole();
		List<String> ranges = ranges();
		ranges.sort(null);
		assertEquals(List.of("bytes=4333-6665", "bytes=8666-9999"), ranges);
	}

	@Test
	public void wholeVerifiedFileIsOfferedWithoutADownload() throws Exception {
		leftUnfinished(10000, 10000, new int[] { 3333, 3333, 3334 });
		startApp();
		assertSavedWhole();
		assertTrue(server.received("files").isEmpty());
	}

	@Test
	public void rangePastTheEndDropsTheRecordsAndDownloadsAgain() throws Exception {
		leftUnfinished(8000, 30000, new int[] { 10000, 500, 500 });
		startApp();
		assertSavedWhole();
		List<String> ranges = ranges();
		assertTrue(ranges.containsAll(List.of("bytes=10500-19999", "bytes=20500-29999")));
		List<String> retry = new ArrayList<>(ranges.subList(ranges.indexOf(""), ranges.size()));
		retry.sort(null);
		assertEquals(List.of("", "bytes=0-2665", "bytes=2666-5331", "bytes=5332-7999"), retry);
	}

	@Test
	public void segmentThatEndsUnfinishedIsStartedAgain() throws Exception {
		leftUnfinished(10000, 10000, new int[] { 3333, 1000, 2000 });
		File served = new File(serverFiles, "left.apk");
		served.delete();
		startApp();
		waitFor(() -> ranges().size() >= 4); // both open segments were refused and asked again
		Files.write(served.toPath(), apk);
		assertSavedWhole();
	}

	@Test
	public void deletedFileIsDownloadedWholeAgain() throws Exception {
		leftUnfinished(10000, 10000, new int[] { 3333, 1000, 2000 });
		local.delete();
		startApp();
		assertSavedWhole();
		assertTrue(ranges().containsAll(List.of("bytes=0-3332", "bytes=3333-6665", "bytes=6666-9999")));
	}

	@Test
	public void recordsOfAnOlderFileGiveWayToTheNewOne() throws Exception {
		JavaScriptUtil page = startApp();
		leftUnfinished(10000, 10000, new int[] { 3333, 1000, 2000 });
		local.delete();
		apk = new byte[10000];
		new Random(1).nextBytes(apk);
		Files.write(new File(serverFiles, "left.apk").toPath(), apk);
		page.startTask(taskPayload(AD_ID, "com.example.left",
				app.getString(R.string.server_url) + "files/left.apk", md5(apk), 60, 0));
		assertSavedWhole();
	}
}
