package com.meltevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.meltevel.download.DownloadDbHelper;
import com.meltevel.download.DownloadTask;
import com.meltevel.network.ServerApi;
import com.meltevel.service.QService;
import com.meltevel.ui.MainActivity;
import com.meltevel.util.AppPrefs;
import com.meltevel.util.JavaScriptUtil;
import com.meltevel.util.NotificationHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TaskTest extends AppTestBase {
	private static final String GAME = "com.example.game";

	private List<Integer> sent(String path, String key) throws Exception {
		List<Integer> values = new ArrayList<>();
		for (JSONObject request : server.received(path)) {
			values.add(request.getInt(key));
		}
		return values;
	}

	/** Serves an APK of that size and starts its task; a null md5 stands for the APK's own. */
	private byte[] startDownload(JavaScriptUtil page, int adId, String name, int size, String md5)
			throws Exception {
		byte[] apk = new byte[size];
		new Random(size).nextBytes(apk);
		Files.write(new File(serverFiles, name).toPath(), apk);
		page.startTask(taskPayload(adId, GAME, app.getString(R.string.server_url) + "files/" + name,
				md5 == null ? md5(apk) : md5, 60, 0));
		return apk;
	}

	private Notification posted(int taskId, int n) {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		return shadowOf(manager).getNotification(NotificationHelper.notificationId(app, taskId, n));
	}

	@Test
	public void startTaskDownloadsTheAppInThreeRangesAndOpensTheInstaller() throws Exception {
		byte[] apk = startDownload(startApp(), 7, "game.apk", 10000, null);
		waitFor(() -> server.received("download").size() == 2);
		File saved = new File(DownloadTask.getDownloadDirectory() + "game.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		DownloadDbHelper store = DownloadDbHelper.getInstance(app);
		assertEquals(GAME, store.getFinishedByAdId(7).getSaveDir());
		assertTrue(store.getDownloadsByAdId(7).isEmpty());
		Intent install = waitForStarted(Intent.ACTION_VIEW);
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new HashSet<>(List.of("", "bytes=0-3332", "bytes=3333-6665", "bytes=6666-9999")),
				new HashSet<>(ranges()));
		assertEquals(List.of(2, 3), sent("download", "status"));
		assertEquals(List.of(1), sent("progress", "status"));
	}

	@Test
	public void tappingTheDownloadDoneNotificationOpensTheInstaller() throws Exception {
		startDownload(startApp(), 8, "tap.apk", 3000, null);
		Intent first = waitForStarted(Intent.ACTION_VIEW);
		waitFor(() -> posted(8, 2).contentIntent != null); // posted after the installer opens

		posted(8, 2).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first.getData(), nextStarted(Intent.ACTION_VIEW).getData());
	}

	@Test
	public void unsafeFileNameDownloadsNothing() throws Exception {
		startApp().startTask(taskPayload(5, GAME, app.getString(R.string.server_url) + "files/..",
				"", 60, 0));
		Thread.sleep(300);
		assertTrue(server.received("files").isEmpty());
		assertTrue(DownloadDbHelper.getInstance(app).getDownloadsByAdId(5).isEmpty());
	}

	@Test
	public void wrongMd5ReportsStateSixAndPostsTheErrorNotification() throws Exception {
		startDownload(startApp(), 6, "bad.apk", 3000, "00000000000000000000000000000000");
		waitFor(() -> server.received("download").size() == 2);
		assertEquals(List.of(2, 6), sent("download", "status"));
		// posted after the state is reported, in place of the progress notification
		waitFor(() -> "文件下载错误".equals(String.valueOf(posted(6, 2).tickerText)));
	}

	@Test
	public void appFromOwnDownloadIsUsedThenTheTaskIsDoneOnce() throws Exception {
		JavaScriptUtil page = startApp();
		ServerApi.registerThirdParty("", "qq-1", "Wang", "", "", "", "1", "QQ");
		installPackage(GAME, "1.0");
		ComponentName game = new ComponentName(GAME, GAME + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		DownloadTask finished = new DownloadTask();
		finished.setTaskId(9);
		finished.setSaveDir(GAME);
		DownloadDbHelper.getInstance(app).insertFinishedDownload(finished);
		RunningAppProcessInfo front = new RunningAppProcessInfo(GAME, 1, new String[] { GAME });
		front.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(front));
		String payload = taskPayload(9, GAME, "", "", 1, 0);

		page.startTask(payload);
		assertEquals(GAME, nextStarted(Intent.ACTION_MAIN).getComponent().getPackageName());
		waitFor(() -> AppPrefs.isTaskDone(9, 1));
		waitFor(() -> posted(9, 4) != null);
		List<Integer> progress = sent("progress", "status");
		Collections.sort(progress);
		assertEquals(List.of(1, 2), progress);

		Intent tap = shadowOf(posted(9, 4).contentIntent).getSavedIntent();
		Robolectric.buildService(QService.class, tap).create().startCommand(0, 1);
		assertEquals(MainActivity.class.getName(),
				nextStarted(null).getComponent().getClassName());

		page.startTask(payload);
		Thread.sleep(300);
		assertEquals(2, server.received("progress").size());
	}

	@Test
	public void appInstalledAnotherWayIsReportedWithItsVersion() throws Exception {
		JavaScriptUtil page = startApp();
		installPackage(GAME, "3.1");
		page.startTask(taskPayload(10, GAME, "", "", 60, 0));
		waitFor(() -> server.received("values").size() == 1);
		JSONObject sent = server.received("values").get(0);
		assertEquals(GAME, sent.getString("package_name"));
		assertEquals("3.1", sent.getString("version"));
	}
}
