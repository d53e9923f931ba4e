package com.meltevel.ui;

import android.webkit.WebView;

import com.meltevel.R;

/**
 * 控制应用的 WebView：加载服务器首页、刷新、清除历史
 */
public class WebController {
	private static WebController instance;
	private final WebView webView;

	private WebController(WebView webView) {
		this.webView = webView;
	}

	public static void attach(WebView webView) {
		instance = new WebController(webView);
	}

	public static WebController getInstance() {
		return instance;
	}

	public void loadHomePage() {
		webView.loadUrl(webView.getContext().getString(R.string.server_url));
	}

	public void reload() {
		webView.reload();
	}

	public void clearHistory() {
		webView.clearHistory();
	}
}
