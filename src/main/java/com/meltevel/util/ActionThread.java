package com.meltevel.util;

class ActionThread extends Thread {
	final JavaScriptUtil util;
	private final int mode;
	
	ActionThread(JavaScriptUtil util, int mode) {
		super();
		this.util = util;
		this.mode = mode;
	}
	
	@Override
	public void run() {
		ShareHandler handler = new ShareHandler();
		if(mode == 3) {
			handler.dispatchStart(util.context);
		} else {
			handler.toggleAccount(util.context, mode);
		}
	}
}
