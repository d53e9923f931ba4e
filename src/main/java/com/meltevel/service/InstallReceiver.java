package com.meltevel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltevel.util.DeviceUtil;

/**
 * 点击下载完成通知（"start_type" 广播，command 1）后安装下载的文件
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra("command", 0) == 1) {
			DeviceUtil.installApk(context, intent.getStringExtra("filePath"));
		}
	}
}
