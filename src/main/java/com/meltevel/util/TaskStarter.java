package com.meltevel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class TaskStarter {
	static Context appContext;
	static Map runningTasks = new HashMap();
	Handler handler = new TaskHandler(this);

	public void runTask(final Context context, final String adName,
			final String packageName, final long second, final int adId,
			final int step) {// 开始完成任务

		String fullId = adId + "-" + step;
		appContext = context;
		if (runningTasks.containsKey(fullId)) {
			Thread task = (Thread) runningTasks.get(fullId);
			if (task.isAlive()) {
				Logger.debug("AdTaskUtil", "任务已在进行中!");
				return;
			} else {
				runningTasks.remove(fullId);
			}
		}

		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = (int) second;
		handler.sendMessage(msg);
		Thread task = new TaskThread(this, second, fullId, adId, step, adName,
				context, packageName);
		task.start();
		runningTasks.put(fullId, task);
	}
}
