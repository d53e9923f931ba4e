package com.meltevel.util;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.meltevel.network.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;

class ShareThread extends Thread {
	final JavaScriptUtil util;

	ShareThread(JavaScriptUtil util) {
		super();
		this.util = util;
	}

	@Override
	public void run() {
        String result = AppPrefs.getShareContent();
        if(result.equals("")) {
        	ServerApi.reportDevice(true);
        	result = AppPrefs.getShareContent();
        }
        if(!result.equals("")) {
        	String img_url = "";
        	String shareTitle = "";
        	String shareText = "";
        	String shareUrl = "";
        	try {
				JSONObject json = new JSONObject(result);
				shareTitle = json.getString("title");
				shareUrl = json.getString("url");
				shareText = json.getString("text");
				img_url = json.getString("img_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			OnekeyShare oks = new OnekeyShare();
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.disableSSOWhenAuthorize();
			oks.setText(shareText);
			oks.setTitle(shareTitle);
			oks.setImageUrl(img_url);
			oks.setUrl(shareUrl + AppPrefs.getUid());
			oks.show(util.context);
        }
	}
}
