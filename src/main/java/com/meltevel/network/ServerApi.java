package com.meltevel.network;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.meltevel.R;
import com.meltevel.util.AppPrefs;
import com.meltevel.util.CryptoUtil;
import com.meltevel.util.DeviceUtil;
import com.meltevel.util.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口：每个请求都是一个 JSON 对象，带上用户(uid)和手机(imei)，
 * 经 CryptoUtil 加密后 POST 到服务器，服务器的回答同样加密。
 * 调用方都在自己的线程里调用；网络错误时返回失败值，不抛异常。
 */
public class ServerApi {

	private static JSONObject post(String path, JSONObject params)
			throws IOException, JSONException {
		params.put("uid", AppPrefs.getUid());
		params.put("imei", AppPrefs.getImei());
		Context context = PrefsHelper.getContext();
		URL url = new URL(context.getString(R.string.server_url) + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(CryptoUtil.encode(params.toString(), true).getBytes("utf-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			return new JSONObject(CryptoUtil.decode(body.toString("utf-8"), true));
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 上报手机上安装的应用及其版本，成功后只上报这一次
	 */
	public static void uploadInstalledApps(Context context) {
		try {
			JSONArray apps = new JSONArray();
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
				apps.put(new JSONObject().put("package_name", info.packageName)
						.put("version", info.versionName));
			}
			if (post("apps", new JSONObject().put("apps", apps)).getInt("code") == 0) {
				AppPrefs.markUserAppListReported();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 用户在服务器的状态，大于1表示已绑定；失败时为0
	 */
	public static int queryStatus() {
		try {
			return post("status", new JSONObject()).getInt("status");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 上报手机信息，保存服务器返回的分享内容
	 */
	public static void reportDevice(boolean share) {
		try {
			JSONObject device = new JSONObject(
					DeviceUtil.buildStatParams(PrefsHelper.getContext()));
			JSONObject res = post("report",
					new JSONObject().put("device", device).put("share", share));
			AppPrefs.setShareContent(res.getJSONObject("share").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册微信或QQ账号，保存服务器给的 uid
	 *
	 * @return 用户状态，大于1表示已登录；失败时为0
	 */
	public static int registerThirdParty(String openId, String userId,
			String nickname, String city, String province, String avatarUrl,
			String gender, String platformName) {
		try {
			JSONObject res = post("register", new JSONObject()
					.put("open_id", openId).put("user_id", userId)
					.put("nickname", nickname).put("city", city)
					.put("province", province).put("avatar_url", avatarUrl)
					.put("gender", gender).put("platform", platformName));
			AppPrefs.setUid(res.getInt("uid"));
			AppPrefs.markRegistered();
			return res.getInt("status");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 上报任务进度，status 1 开始，2 完成
	 *
	 * @return 0 服务器已接受，其他为失败
	 */
	public static int reportProgress(int taskId, int step, int status) {
		try {
			return post("progress", new JSONObject().put("task_id", taskId)
					.put("step", step).put("status", status)).getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 上报下载状态：2 开始，3 已下载，6 MD5不一致，7 大小不一致
	 */
	public static void submitTaskStatus(int taskId, int status) {
		try {
			post("download", new JSONObject().put("task_id", taskId)
					.put("status", status));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 任务的应用在手机上已经存在（不是本应用下载的）
	 */
	public static void uploadValues(String packageName, String version) {
		try {
			post("values", new JSONObject().put("package_name", packageName)
					.put("version", version));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
