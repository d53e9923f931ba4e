package com.meltevel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.meltevel.download.DownloadManager;
import com.meltevel.util.AppPrefs;
import com.meltevel.util.DeviceUtil;
import com.meltevel.util.JavaScriptUtil;

/**
 * 启动页：显示服务器的网页，网页通过 JavaScriptUtil 调用应用
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppPrefs.init(getApplicationContext());
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptUtil(this), "JavaScriptUtil");
		setContentView(webView);
		WebController.attach(webView);
		new Thread() {
			@Override
			public void run() {
				DeviceUtil.initDevice(getApplicationContext());
			}
		}.start();
		new DownloadManager(this).restoreTasks();
		WebController.getInstance().loadHomePage();
	}
}
