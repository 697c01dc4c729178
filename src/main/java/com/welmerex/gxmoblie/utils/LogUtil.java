/*
 * Error-level log under one fixed tag; String.valueOf prints a null message as null.
 */
package com.welmerex.gxmoblie.utils;

import android.util.Log;

import com.welmerex.gxmoblie.BuildConfig;

/**
 * 调试版本才输出的日志
 */
public class LogUtil {
	private static final String TAG = "gxmoblie";

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
