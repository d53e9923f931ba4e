package com.meltevel.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.dow.android.DOW;

import com.act.aa.os.OffersManager;
import com.m0122.AdWall;
import com.meltevel.download.DownloadDbHelper;
import com.meltevel.download.DownloadManager;
import com.meltevel.download.DownloadTask;
import com.meltevel.network.ServerApi;
import com.tiyanbaot.DevInit;
import com.yql.dr.sdk.DRSdk;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class JavaScriptUtil {
	Context context;
	private DownloadDbHelper adStore;

	public JavaScriptUtil(Context context) {
		super();
		this.adStore = DownloadDbHelper.getInstance(context);
		this.context = context;
	}

	@JavascriptInterface
	public void clickToLogin(int loginType) {
		// 开启线程来执行此动作
		Logger.debug("JavascriptUtil", "call clickToLogin loginType="
				+ loginType);
		ActionThread loginThread = new ActionThread(this, loginType);
		loginThread.start();
		Toast.makeText(context, "准备登陆中... ", Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public void clickToShare() {
		Logger.debug("JavascriptUtil", "call clickToShare");
		ShareThread shareThread = new ShareThread(this);
		shareThread.start();
	}

	@JavascriptInterface
	@SuppressLint("NewApi")
	public void copyClipboard(final String str) {
		Logger.debug("JavascriptUtil", "call copyClipboard");
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clip = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("text", str);
				clip.setPrimaryClip(clipData); // 复制
			} else {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(context, "已拷贝到剪贴板", Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public int getLoginType() {
		Logger.debug("JavascriptUtil", "call getLoginType");
		int loginType = 1;
		if (!DeviceUtil.isAppInstalled(context, "com.tencent.mm")
				&& DeviceUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
			loginType = 2;
		}
		return loginType;
	}

	@JavascriptInterface
	public void openOffersWall(String name) {
		Logger.debug("JavascriptUtil", "openOffersWall name=" + name);
		try {
			if (name.equals("waps")) {
				Handler offerHandler = new OffersHandler(this,
						context.getMainLooper());
				offerHandler.sendEmptyMessage(1);
			} else if (name.equals("youmi")) {
				OffersManager.getInstance(context).showOffersWall();
			} else if (name.equals("dianjoy")) {
				DevInit.showOffers(context);
			} else if (name.equals("dianru")) {
				DRSdk.showOfferWall(context, 1);
			} else if (name.equals("domob")) {
				DOW.getInstance(context).show(context);
			} else if (name.equals("miidi")) {
				AdWall.showAppOffers(null);
			} else if (name.equals("baidu")) {
				com.baidu.mobads.appoffers.OffersManager.showOffers(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void openQQ(String qqNumber) {
		Logger.debug("JavascriptUtil", "call openQQ");
		String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
		if (DeviceUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(url)));
		}
	}

	@JavascriptInterface
	public void startTask(String str) {
		Logger.debug("JavascriptUtil", "call startTask str=" + str);
		String decoderStr = CryptoUtil.decode(str, true);
		Logger.debug("JavascriptUtil", "call startTask decoderStr="
				+ decoderStr);
		String adName = "";
		String packageName = "";
		String appurl = "";
		String md5 = "";

		int adId = 0;
		int status = 0;
		int step = 0;
		int useTime = 0;

		try {
			JSONObject obj = new JSONObject(decoderStr);
			adId = obj.getInt("ad_id");
			adName = obj.getString("ad_name");
			packageName = obj.getString("package_name");
			appurl = obj.getString("url");
			step = obj.getInt("setp");
			useTime = obj.getInt("use_time");
			status = obj.getInt("status");
			md5 = obj.getString("md5");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		boolean isInstalled = DeviceUtil.isPackageInstalled(context,
				packageName);

		JSONObject taskInfo = new JSONObject();
		try {
			taskInfo.put("adId", adId);
			taskInfo.put("userTime", useTime);
			taskInfo.put("setp", step);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AppPrefs.setTaskInfo(adId, taskInfo.toString());
		if (isInstalled) {
			DeviceUtil.launchApp(context, packageName);
			if (adStore.getFinishedByAdId(adId) != null) {
				if (status<2&&!AppPrefs.isTaskDone(adId, step)) {
					Logger.debug("JavascriptUtil", "开始进行任务,adName=" + adName);
					TaskStarter taskStarter = new TaskStarter();
					taskStarter.runTask(context, adName, packageName, useTime,
							adId, step);
					(new TaskStatusThread(this, adId, step)).start();
				} else {
					Logger.debug("JavascriptUtil", "任务已经完成过了,adName=" + adName);
				}
			} else {
				ServerApi.uploadValues(packageName,
						DeviceUtil.getAppVersion(context, packageName));
			}
		} else {
			Toast.makeText(context, "开始下载 " + adName, Toast.LENGTH_LONG).show();
			DownloadManager downloadManager = new DownloadManager(context);
			int index = appurl.lastIndexOf('/');
			String filename = appurl.substring(index + 1);
			if (!isSinglePathSegment(packageName)
					|| !isSinglePathSegment(filename)) {
				Logger.debug("JavascriptUtil", "invalid download target, adName="
						+ adName);
				return;
			}
			DownloadTask task = new DownloadTask();
			task.setFileName(filename);
			task.setName(adName);
			task.setUrl(appurl);
			task.setTag(md5);
			task.setSaveDir(packageName);
			task.setTaskId(adId);
			List downloadLists = DownloadDbHelper.getInstance(
					this.context).getDownloadsByAdId(adId);
			downloadManager.startTask(task);
			// 新任务，进行提交动作
			if (downloadLists.size() < 1) {
				(new TaskSubmitThread(this, adId, step)).start();
			}
		}
	}

	private static boolean isSinglePathSegment(String name) {
		return name != null && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0;
	}
}
