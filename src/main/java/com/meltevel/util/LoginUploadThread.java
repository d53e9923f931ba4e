package com.meltevel.util;

import android.os.Message;

import com.meltevel.network.ServerApi;

class LoginUploadThread extends Thread {
	final ShareCallback listener;
	private final String openId;
	private final String userId;
	private final String nickname;
	private final String city;
	private final String province;
	private final String avatarUrl;
	private final String gender;
	private final String platformName;
	
	LoginUploadThread(ShareCallback listener, String openId, String userId, String nickname, String city, String province,
			String avatarUrl, String gender, String platformName) {
		super();
		this.listener = listener;
		this.openId = openId;
		this.userId = userId;
		this.nickname = nickname;
		this.city = city;
		this.province = province;
		this.avatarUrl = avatarUrl;
		this.gender = gender;
		this.platformName = platformName;
	}
	
	@Override
	public void run() {
		int status = ServerApi.registerThirdParty(openId, userId, nickname, city, province,
				avatarUrl, gender, platformName);
		if (status > 1) {
			if (!AppPrefs.isShareToday()) {
				ServerApi.reportDevice(false);
			}
			Message msg = new Message();
			msg.what = 3;
			listener.owner.handler.sendMessage(msg);
		}
	}
}
