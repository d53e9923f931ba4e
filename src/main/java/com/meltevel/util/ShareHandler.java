package com.meltevel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.meltevel.network.ServerApi;
import com.meltevel.ui.WebController;

public class ShareHandler implements Handler.Callback {
	Handler handler = new Handler(Looper.getMainLooper(),this);
	private Context context;
	public void dispatchStart(Context mContext) {
		this.context = mContext.getApplicationContext();
		Message msg = new Message();
		int status = ServerApi.queryStatus();
		if (status > 1) {
			if (!AppPrefs.isShareToday()) {
				ServerApi.reportDevice(false);
			}
			msg.what = 3;
		} else {
			msg.what = 2;
			msg.obj = new IllegalStateException("status=" + status);
		}
		handler.sendMessage(msg);
	}
	
	public void toggleAccount(Context mContext, int index) {
		this.context = mContext.getApplicationContext();

		Platform pf = null;
		if (index == 1) {
			pf = ShareSDK.getPlatform(Wechat.NAME);
		} else {
			pf = ShareSDK.getPlatform(QQ.NAME);
		}
		if (pf != null) {
			if (pf.isAuthValid()) {
				pf.removeAccount(true);
			} else {
				pf.SSOSetting(false);
				pf.setPlatformActionListener(new ShareCallback(this));
				pf.showUser(null);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case 1: // cancel
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			break;
		case 2: // error
			Throwable t = (Throwable) msg.obj;
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			t.printStackTrace();
			break;
		case 3: // complete
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			WebController.getInstance().loadHomePage();
			WebController.getInstance().clearHistory();
			break;
		}
		return false;
	}
}
