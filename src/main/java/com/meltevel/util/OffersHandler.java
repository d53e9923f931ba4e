package com.meltevel.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.w0122.AppConnect;

class OffersHandler extends Handler {
	final JavaScriptUtil util;

	OffersHandler(JavaScriptUtil util, Looper looper) {
		super(looper);
		this.util = util;
	}
	
	@Override
	public void handleMessage(Message msg) {
		AppConnect.getInstance(util.context).showOffers(util.context);
		super.handleMessage(msg);
	}
}
