package com.meltevel.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度对话框
 */
public class DownloadDialog {
	private static DownloadDialog instance;
	private final Context context;
	private final ProgressDialog dialog;

	private DownloadDialog(Context context) {
		this.context = context;
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
	}

	public static DownloadDialog getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new DownloadDialog(context);
		}
		return instance;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void showDialog() {
		dialog.show();
	}

	public void hideDialog() {
		dialog.dismiss();
	}

	public void setMessage(String message) {
		dialog.setMessage(message);
	}

	public void setProgressValue(int percent) {
		dialog.setProgress(percent);
	}
}
