package com.meltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.meltevel.util.AppPrefs;
import com.meltevel.util.JavaScriptUtil;
import com.meltevel.util.PrefsHelper;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

	private static HashMap<String, Object> userInfo(String... pairs) {
		HashMap<String, Object> info = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			info.put(pairs[i], pairs[i + 1]);
		}
		return info;
	}

	@Test
	public void wechatSignInRegistersThenSignsOut() throws Exception {
		JavaScriptUtil page = startApp();
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setAccount("wx-open", userInfo("unionid", "wx-union", "openid", "wx-open",
				"nickname", "Li", "city", "Hangzhou", "province", "Zhejiang",
				"headimgurl", "http://img/li", "sex", "2"));

		page.clickToLogin(1);
		waitFor(() -> shadowOf(webView).wasClearHistoryCalled());
		JSONObject sent = server.received("register").get(0);
		assertEquals("wx-union", sent.getString("user_id"));
		assertEquals("wx-open", sent.getString("open_id"));
		assertEquals("2", sent.getString("gender"));
		assertEquals("Wechat", sent.getString("platform"));
		assertEquals(1001, AppPrefs.getUid());
		assertTrue(AppPrefs.isRegistered());
		assertEquals(1, server.received("report").size());
		assertEquals(app.getString(R.string.server_url), shadowOf(webView).getLastLoadedUrl());

		page.clickToLogin(1);
		waitFor(() -> !wechat.isAuthValid());
		assertEquals(1, server.received("register").size());
	}

	private JavaScriptUtil signInWithQq() throws Exception {
		JavaScriptUtil page = startApp();
		ShareSDK.getPlatform(QQ.NAME).setAccount("qq-42", userInfo("nickname", "Wang",
				"city", "Wuhan", "province", "Hubei", "figureurl_qq_2", "http://img/wang",
				"gender", ""));
		page.clickToLogin(2);
		waitFor(() -> shadowOf(webView).wasClearHistoryCalled());
		return page;
	}

	@Test
	public void qqSignInSendsTheQqUserId() throws Exception {
		signInWithQq();
		JSONObject sent = server.received("register").get(0);
		assertEquals("qq-42", sent.getString("user_id"));
		assertEquals("http://img/wang", sent.getString("avatar_url"));
		assertEquals("1", sent.getString("gender"));
		assertEquals(1001, AppPrefs.getUid());
	}

	@Test
	public void cancelledSignInRegistersNothing() throws Exception {
		JavaScriptUtil page = startApp();
		int toasts = ShadowToast.shownToastCount();

		page.clickToLogin(2);
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
		assertTrue(server.received("register").isEmpty());
		assertFalse(AppPrefs.isRegistered());
		assertFalse(ShareSDK.getPlatform(QQ.NAME).isAuthValid());
	}

	@Test
	public void boundUserGetsShareContentOnceADayAndTheHomePage() throws Exception {
		JavaScriptUtil page = signInWithQq();
		String home = app.getString(R.string.server_url);
		PrefsHelper.putString("GetShare", "base_info", "2000-01-01"); // shared the day before

		webView.loadUrl("about:blank");
		page.clickToLogin(3);
		waitFor(() -> home.equals(shadowOf(webView).getLastLoadedUrl()));
		assertEquals(2, server.received("report").size());

		webView.loadUrl("about:blank");
		page.clickToLogin(3);
		waitFor(() -> home.equals(shadowOf(webView).getLastLoadedUrl()));
		assertEquals(2, server.received("status").size());
		assertEquals(2, server.received("report").size());
	}

	@Test
	public void unboundUserGetsTheErrorWithoutACrash() throws Exception {
		JavaScriptUtil page = startApp();
		int toasts = ShadowToast.shownToastCount();

		page.clickToLogin(3);
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
		assertEquals(1, server.received("status").size());
		assertTrue(server.received("report").isEmpty());
		assertFalse(shadowOf(webView).wasClearHistoryCalled());
	}
}
