package com.meltevel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDK;

import com.meltevel.download.DownloadDbHelper;
import com.meltevel.download.DownloadManager;
import com.meltevel.stubs.StandInServer;
import com.meltevel.ui.MainActivity;
import com.meltevel.util.AppPrefs;
import com.meltevel.util.CryptoUtil;
import com.meltevel.util.JavaScriptUtil;
import com.meltevel.util.NotificationHelper;
import com.meltevel.util.PrefsHelper;
import com.meltevel.util.TaskStarter;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as it joins itself, with the server stand-in running on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Application app;
	protected StandInServer server;
	protected File serverFiles;
	protected Activity activity;
	protected WebView webView;

	@Before
	public void setUpApp() throws Exception {
		// the app's singletons outlive a test in one Robolectric sandbox
		setStatic(DownloadDbHelper.class, "instance", null);
		setStatic(PrefsHelper.class, "appContext", null);
		((Map) getStatic(DownloadManager.class, "downloadingTasks")).clear();
		((Map) getStatic(TaskStarter.class, "runningTasks")).clear();
		((Map) getStatic(ShareSDK.class, "platforms")).clear();
		NotificationHelper.notifications.clear();
		app = RuntimeEnvironment.getApplication();
		serverFiles = folder.newFolder("files");
		server = new StandInServer(URI.create(app.getString(R.string.server_url)).getPort(),
				serverFiles, new File("stubs/share.json"));
		server.start();
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId("860000000000001");
		shadowOf(telephony).setSubscriberId("460001234567890");
	}

	@After
	public void stopServer() throws Exception {
		// the app's own threads end within their test, not in the next one's server
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getName().startsWith("com.meltevel")));
		server.stop();
	}

	/** Starts the launcher Activity and gives the JavaScriptUtil that the page calls. */
	protected JavaScriptUtil startApp() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(AppPrefs::isUserAppListReported);
		return (JavaScriptUtil) shadowOf(webView).getJavascriptInterface("JavaScriptUtil");
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	protected void installPackage(String packageName, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The next Activity that the app started with this action, or null. */
	protected Intent nextStarted(String action) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (Objects.equals(action, intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	protected Intent waitForStarted(String action) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted(action)) != null);
		return started[0];
	}

	/** The Range headers of the task-file requests that reached the server, "" for none. */
	protected List<String> ranges() {
		List<String> ranges = new ArrayList<>();
		for (JSONObject request : server.received("files")) {
			ranges.add(request.optString("range"));
		}
		return ranges;
	}

	protected static String md5(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	protected static String taskPayload(int adId, String packageName, String url, String md5,
			int useTime, int status) throws Exception {
		JSONObject task = new JSONObject().put("ad_id", adId).put("ad_name", "Task " + adId)
				.put("package_name", packageName).put("url", url).put("setp", 1)
				.put("use_time", useTime).put("status", status).put("md5", md5);
		return CryptoUtil.encode(task.toString(), true);
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static Object getStatic(Class<?> owner, String name) throws Exception {
		return field(owner, name).get(null);
	}

	static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		field(owner, name).set(null, value);
	}
}
