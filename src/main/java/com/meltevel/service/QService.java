package com.meltevel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltevel.ui.MainActivity;
import com.meltevel.ui.WebController;

/**
 * 点击任务完成通知（command 3）后打开应用首页，用户在首页查看收入
 */
public class QService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("command", 0) == 3) {
			startActivity(new Intent(this, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			if (WebController.getInstance() != null) {
				WebController.getInstance().loadHomePage();
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
