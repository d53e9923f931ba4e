package com.meltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.meltevel.util.AppPrefs;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startLoadsHomePageAndSavesThePhone() throws Exception {
		assertNotNull(startApp());
		assertEquals(app.getString(R.string.server_url), shadowOf(webView).getLastLoadedUrl());
		assertEquals("860000000000001", AppPrefs.getImei());
		assertEquals("460001234567890", AppPrefs.getImsi());
		assertEquals("meltevel", AppPrefs.getChannel());
		assertEquals(100, AppPrefs.getInviteId());
		assertEquals(1, server.received("apps").size());

		startApp();
		Thread.sleep(300);
		assertEquals(1, server.received("apps").size());
	}
}
