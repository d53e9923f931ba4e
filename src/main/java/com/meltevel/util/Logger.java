package com.meltevel.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;

public class Logger {

	private static String tagPrefix = "";

	private static boolean enabled = false;

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void debug(String tag, String msg) {
		if (enabled)
			Log.d(tagPrefix + tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled)
			Log.i(tagPrefix + tag, msg);
	}

}
