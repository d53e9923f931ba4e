package com.meltevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meltevel.ui.MainActivity;
import com.meltevel.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way its host does: the launcher Activity under Robolectric, on a phone with
 * an IMEI, against the server stand-in that is already running (see README). Not part of the
 * test suite: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		TelephonyManager telephony = RuntimeEnvironment.getApplication()
				.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId("860000000000001");
		shadowOf(telephony).setSubscriberId("460001234567890");
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0);
		for (int i = 0; i < 100 && !AppPrefs.isUserAppListReported(); i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("The app loaded " + shadowOf(webView).getLastLoadedUrl()
				+ " with the page's JavaScriptUtil "
				+ (shadowOf(webView).getJavascriptInterface("JavaScriptUtil") != null
						? "registered" : "missing")
				+ "; installed apps reported to the server: "
				+ AppPrefs.isUserAppListReported());
	}
}
