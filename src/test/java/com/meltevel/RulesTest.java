package com.meltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltevel.download.DownloadDbHelper;
import com.meltevel.download.DownloadTask;
import com.meltevel.download.FileDownloader;
import com.meltevel.util.AppPrefs;
import com.meltevel.util.CryptoUtil;
import com.meltevel.util.DeviceUtil;
import com.meltevel.util.Md5Util;
import com.meltevel.util.NotificationHelper;
import com.meltevel.util.PrefsHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestBase.setStatic(DownloadDbHelper.class, "instance", null);
		AppTestBase.setStatic(PrefsHelper.class, "appContext", null);
		AppPrefs.init(app);
	}

	private static DownloadTask task(int adId, int thread, String tag) {
		DownloadTask task = new DownloadTask();
		task.setTaskId(adId);
		task.setThreadId(thread);
		task.setFileName("rule-" + adId + ".apk");
		task.setSaveDir("com.example.app" + adId);
		task.setTag(tag);
		task.setFileSize(3);
		return task;
	}

	@Test
	public void checkFileTellsSizeAndMd5Apart() throws Exception {
		DownloadTask task = task(1, 0, "900150983cd24fb0d6963f7d28e17f72");
		File file = new File(task.getFullPath());
		file.getParentFile().mkdirs();
		FileDownloader downloader = new FileDownloader(app, task, 3);

		Files.write(file.toPath(), "abcd".getBytes(StandardCharsets.US_ASCII));
		assertEquals(1, downloader.checkFile());
		Files.write(file.toPath(), "abd".getBytes(StandardCharsets.US_ASCII));
		assertEquals(2, downloader.checkFile());
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
		assertEquals(0, downloader.checkFile());
	}

	@Test
	public void downloadRecordsAreKeptByAdIdAndGrouped() {
		DownloadDbHelper store = DownloadDbHelper.getInstance(app);
		store.insertDownloadThread(task(1, 0, "a"));
		store.insertDownloadThread(task(1, 1, "a"));
		store.insertDownloadThread(task(2, 0, "b"));

		store.updateThreadProgress(1, 1, 40, 1);
		List<DownloadTask> first = store.getDownloadsByAdId(1);
		assertEquals(2, first.size());
		assertEquals(0, first.get(0).getDownloadedSize());
		assertEquals(40, first.get(1).getDownloadedSize());
		assertFalse(first.get(1).isSuccess());
		assertEquals("com.example.app1", first.get(1).getSaveDir());

		store.resetDownloadLength(1);
		assertEquals(0, ((DownloadTask) store.getDownloadsByAdId(1).get(1)).getDownloadedSize());

		Map groups = store.getDownloadsGroupedByAdId();
		assertEquals(2, ((List) groups.get(1)).size());
		assertEquals(1, ((List) groups.get(2)).size());

		store.deleteDownloadsByAdId(1);
		assertTrue(store.getDownloadsByAdId(1).isEmpty());
		assertEquals(1, store.getDownloadsByAdId(2).size());

		store.insertFinishedDownload(task(3, 0, "c"));
		assertEquals(3, store.getFinishedByPackage("com.example.app3").getTaskId());
		store.deleteFinishedByAdId(3);
		assertNull(store.getFinishedByAdId(3));
	}

	@Test
	public void carrierAndNetworkNames() {
		assertEquals(1, DeviceUtil.getCarrierType("460071234"));
		assertEquals(2, DeviceUtil.getCarrierType("460061234"));
		assertEquals(3, DeviceUtil.getCarrierType("460111234"));
		assertEquals(0, DeviceUtil.getCarrierType("310260123"));
		assertEquals(0, DeviceUtil.getCarrierType(null));
		assertEquals("GPRS", DeviceUtil.getNetworkTypeName(1));
		assertEquals("HSPA", DeviceUtil.getNetworkTypeName(10));
		assertEquals("Unknown", DeviceUtil.getNetworkTypeName(7));
	}

	@Test
	public void cipherRoundTripsAndRejectsWhatItDidNotEncode() {
		String text = "{\"ad_id\":7,\"ad_name\":\"游戏\"}";
		String encoded = CryptoUtil.encode(text, true);
		assertNotEquals(CryptoUtil.encode(text, false), encoded);
		assertEquals(text, CryptoUtil.decode(encoded, true));
		assertEquals(text, CryptoUtil.decode(CryptoUtil.encode(text, false), false));
		assertEquals("", CryptoUtil.decode(CryptoUtil.encode(text, false), true));
	}

	@Test
	public void md5OfAFileAndOfAMissingOne() throws Exception {
		File file = File.createTempFile("md5", ".txt");
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.fileMd5(file.getPath()));
		assertEquals("", Md5Util.fileMd5(file.getPath() + ".missing"));
	}

	@Test
	public void shareIsTodayOnlyOnTheDayItWasSaved() {
		assertFalse(AppPrefs.isShareToday());
		AppPrefs.setShareContent("{}");
		assertTrue(AppPrefs.isShareToday());
		PrefsHelper.putString("GetShare", "base_info", "2000-01-01");
		assertFalse(AppPrefs.isShareToday());
	}

	@Test
	public void notificationIdsAreStablePerTaskAndKind() {
		int id = NotificationHelper.notificationId(app, 7, 2);
		assertTrue(id >= 0);
		assertEquals(id, NotificationHelper.notificationId(app, 7, 2));
		assertEquals(id + 200, NotificationHelper.notificationId(app, 7, 4));
		assertNotEquals(id, NotificationHelper.notificationId(app, 8, 2));
	}
}
