package com.meltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.meltevel.util.AppPrefs;
import com.meltevel.util.JavaScriptUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PageTest extends AppTestBase {

	@Test
	public void shareTakesTheContentFromTheServerOnceAndEndsWithTheUid() throws Exception {
		JavaScriptUtil page = startApp();
		AppPrefs.setUid(1007);

		page.clickToShare();
		Intent send = waitForStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Meltevel", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Try apps, earn rewards. http://127.0.0.1:18080/invite?uid=1007",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, server.received("report").size());

		page.clickToShare();
		waitForStarted(Intent.ACTION_CHOOSER);
		assertEquals(1, server.received("report").size());
	}

	@Test
	public void copyClipboardPutsTheText() throws Exception {
		startApp().copyClipboard("invite 1007");
		ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
		assertEquals("invite 1007", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void loginTypeIsQqOnlyWhenQqAloneIsInstalled() throws Exception {
		JavaScriptUtil page = startApp();
		assertEquals(1, page.getLoginType());
		installPackage("com.tencent.mobileqq", "8.0");
		assertEquals(2, page.getLoginType());
		installPackage("com.tencent.mm", "8.0");
		assertEquals(1, page.getLoginType());
	}

	@Test
	public void eachOffersWallIsReachedByItsName() throws Exception {
		JavaScriptUtil page = startApp();
		String[][] walls = { { "waps", "Waps" }, { "youmi", "Youmi" }, { "dianjoy", "Dianjoy" },
				{ "dianru", "Dianru" }, { "domob", "Domob" }, { "baidu", "Baidu" } };
		for (String[] wall : walls) {
			page.openOffersWall(wall[0]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(wall[1] + " offers wall", ShadowToast.getTextOfLatestToast());
		}
		page.openOffersWall("miidi");
		assertEquals("Miidi offers wall", ShadowLog.getLogsForTag("AdWall").get(0).msg);

		int toasts = ShadowToast.shownToastCount();
		page.openOffersWall("unknown");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(1, ShadowLog.getLogsForTag("AdWall").size());
	}

	@Test
	public void openQqOpensTheChatOnlyWhenQqIsInstalled() throws Exception {
		JavaScriptUtil page = startApp();
		page.openQQ("123456");
		assertNull(nextStarted(Intent.ACTION_VIEW));

		installPackage("com.tencent.mobileqq", "8.0");
		page.openQQ("123456");
		assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456"),
				nextStarted(Intent.ACTION_VIEW).getData());
	}
}
