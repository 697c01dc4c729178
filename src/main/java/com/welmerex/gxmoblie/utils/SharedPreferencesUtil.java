/*
 * Thin wrapper over one private SharedPreferences file named by Contants.packageName; each
 * getInstance call builds a new wrapper.
 */
package com.welmerex.gxmoblie.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好设置存取
 */
public class SharedPreferencesUtil {
	private SharedPreferences sp;

	private SharedPreferencesUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(
				Contants.packageName, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public String getStringValue(String key) {
		// A missing key reads as an empty string here, and as false in getBooleanValue.
		return sp.getString(key, "");
	}

	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, false);
	}

	public void putValue(String key, String value) {
		// commit writes synchronously, so the value is stored before the call returns.
		sp.edit().putString(key, value).commit();
	}

	public void putValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
