package com.meltevel.util;

import com.meltevel.network.ServerApi;

class TaskSubmitThread extends Thread {
	final JavaScriptUtil util;
	private final int taskId;
	private final int step;
	
	TaskSubmitThread(JavaScriptUtil util, int taskId, int step) {
		super();
		this.util = util;
		this.taskId = taskId;
		this.step = step;
	}
	
	@Override
	public void run() {
        ServerApi.reportProgress(this.taskId, this.step, 1);
	}
}
