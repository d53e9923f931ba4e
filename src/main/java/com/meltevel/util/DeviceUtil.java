package com.meltevel.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.meltevel.network.ServerApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.DONUT)
public class DeviceUtil {
	// 初始化手机信息
	public static int initDevice(final Context context) {
		int errorCode = 0;
		Map map = collectDeviceInfo(context);
		if (map.get("imei") != null
				&& ((String) map.get("imei")).length() >= 5
				&& !((String) map.get("imei")).equals(
						"000000000000000")) {
			AppPrefs.init(context);
			AppPrefs.setImei((String) map.get("imei"));
			AppPrefs.setImsi((String) map.get("imsi"));
			readUmengChannel(context);
			initChannel(context);
			if (isNetworkConnected(context) && !AppPrefs.isUserAppListReported()) {
				ServerApi.uploadInstalledApps(context);
			}

		} else {
			errorCode = -1;
		}
		return errorCode;
	}

	public static int getCarrierType(final String imsi) {
		int ret = 0;
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				// 中国移动
				ret = 1;
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				// 中国联通
				ret = 2;
			} else if (imsi.startsWith("46003") || imsi.startsWith("46004") 
					|| imsi.startsWith("46005") || imsi.startsWith("46099")
						|| imsi.startsWith("46011")) {
				// 中国电信
				ret = 3;
			}
		}
		return ret;
	}

	public static String getNetworkTypeName(final int networkType) {
		String str = "Unknown";
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			str = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			str = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			str = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			str = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			str = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			str = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			str = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			str = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			str = "HSPA";
			break;
		default:
			break;
		}
		return str;
	}

	public static void launchApp(final Context context, final String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			context.startActivity(pm.getLaunchIntentForPackage(packageName));
		} catch (Exception e) {

		}
	}

	public static void readUmengChannel(final Context context) {
		if (context != null) {
			String channel = "";
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				try {
					ApplicationInfo applicationInfo = packageManager
							.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA);

					if (applicationInfo != null) {
						if (applicationInfo.metaData != null) {
							channel = applicationInfo.metaData
									.getString("UMENG_CHANNEL");
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			AppPrefs.setChannel(channel);
		}
	}

	public static void installApk(final Context context, String path) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void initChannel(final Context context) {
		try {
			InputStream is = context.getAssets().open("channel");
			int length = is.available();
			byte[] buff = new byte[length];
			is.read(buff);
			is.close();
			AppPrefs.setInviteId(Integer.parseInt(new String(buff)));
			Logger.debug("AndroidUtil", "initChannel " + new String(buff));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isPackageInstalled(final Context context,
			final String packageName) {
		boolean isInstalled = false;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		if (packageInfo != null) {
			isInstalled = true;
		}
		return isInstalled;
	}

	public static String buildStatParams(final Context context) {
		Map map = collectDeviceInfo(context);
		String packageName = context.getPackageName();

		map.put("channel", AppPrefs.getChannel());

		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			String version = packInfo.versionName;
			map.put("av", version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (isAppInstalled(context, "com.tencent.mm")) {
			map.put("wechat", 1);
		}
		if (isAppInstalled(context, "com.tencent.mobileqq")) {
			map.put("qq", 1);
		}
		map.put("invite_id", AppPrefs.getInviteId());
		return new JSONObject(map).toString();
	}

	public static boolean isTopApp(final Context context, final String packageName) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			List<RunningAppProcessInfo> runningProcesses = activityManager
					.getRunningAppProcesses();
			for (RunningAppProcessInfo appProcess : runningProcesses) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					if (appProcess.pkgList.length > 0) {
						if (appProcess.pkgList[0].equals(packageName)) {
							return true;
						}
					}
				}
			}
			List<RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
			if (taskInfos.size() > 0
					&& taskInfos.get(0).topActivity.getPackageName().equals(
							packageName)) {
				return true;
			}
			return false;
		} else {
			List<RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
			if (taskInfos.size() > 0
					&& taskInfos.get(0).topActivity.getPackageName().equals(
							packageName)) {
				return true;
			}
			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	public static Map collectDeviceInfo(final Context context) {
		Map map = new HashMap();
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		map.put("dm", Build.MODEL);
		map.put("dmf", Build.MANUFACTURER);
		map.put("device_brand", Build.BRAND);
		map.put("device_product", Build.PRODUCT);
		map.put("cpu_abi", Build.CPU_ABI);
		map.put("ov", Build.VERSION.RELEASE);
		map.put("network_operator", telephonyManager.getNetworkOperatorName());
		map.put("nt",
				getNetworkTypeName(telephonyManager.getNetworkType()));
		map.put("sim_serial", telephonyManager.getSimSerialNumber());

		String imei = telephonyManager.getDeviceId();
		String imsi = telephonyManager.getSubscriberId();
		map.put("imei", imei);
		map.put("imsi", imsi);
		map.put("ut", getCarrierType(imsi));
		DisplayMetrics display = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(display);
		map.put("ss", display.widthPixels + "*" + display.heightPixels);
		map.put("display_density", display.density);

		map.put("locale", getLanguage(context));

		return map;
	}

	/**
	 * 判断app是否在运行
	 */
	public static boolean isAppRunning(final Context context,
			final String packageName) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				List<RunningAppProcessInfo> runningProcesses = activityManager
						.getRunningAppProcesses();
				for (RunningAppProcessInfo appProcess : runningProcesses) {
					if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						if (appProcess.pkgList.length > 0) {
							for (int i = 0; i < appProcess.pkgList.length; i++) {
								if (appProcess.pkgList[i].equals(packageName)) {
									return true;
								}
							}
						}
					}
				}
				return false;
			} else {
				boolean isRunning = false;
				List<RunningTaskInfo> list = activityManager.getRunningTasks(20);
				for (RunningTaskInfo info : list) {
					if (info.topActivity.getPackageName().equals(packageName)
							|| info.baseActivity.getPackageName().equals(
									packageName)) {
						isRunning = true;
						break;
					}
				}
				return isRunning;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static String getLanguage(final Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static boolean isAppInstalled(final Context context,
			final String appName) {
		boolean isInstalled = true;
		try {
			context.getPackageManager().getApplicationInfo(appName, 262144);
		} catch (PackageManager.NameNotFoundException e) {
			try {
				context.getPackageManager().getApplicationInfo(appName, 1);
			} catch (PackageManager.NameNotFoundException e2) {
				isInstalled = false;
			}
		}
		return isInstalled;
	}

	public static String getAppVersion(final Context context,
			final String packageName) {
		String appVersion = "";
		try {

			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			appVersion = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	public static boolean isNetworkConnected(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getSelfVersionName(final Context context) {
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
