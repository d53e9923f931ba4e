package com.meltevel.util;

import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

class ShareCallback implements PlatformActionListener {
	final ShareHandler owner;
	
	ShareCallback(ShareHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg2 = action;
			msg.obj = platform;
			owner.handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap res) {
		if (action == Platform.ACTION_USER_INFOR) {
			String userid = "";
			if (platform.getName().equals(QQ.NAME)) {
				userid = platform.getDb().getUserId();
			} else {
				userid = res.get("unionid").toString();
			}
			String nickname = res.get("nickname").toString();
			String city = res.get("city").toString();
			String province = res.get("province").toString();
			String avatarurl = "";
			if (platform.getName().equals(QQ.NAME)) {
				avatarurl = res.get("figureurl_qq_2").toString();
			} else {
				avatarurl = res.get("headimgurl").toString();
			}
			String openid = "";
			if (platform.getName().equals(Wechat.NAME)) {
				openid = res.get("openid").toString();
			}
			String sex = (platform.getName().equals(QQ.NAME) && res.get("gender").toString().equals("")) ? "1"
					: (platform.getName().equals(QQ.NAME) ? "0" : res.get("sex").toString());
			String type = platform.getName();
			new LoginUploadThread(this, openid, userid, nickname, city,
					province, avatarurl, sex, type).start();
		}
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 2;
			msg.arg2 = action;
			msg.obj = t;
			owner.handler.sendMessage(msg);
		}
		t.printStackTrace();
	}
}
