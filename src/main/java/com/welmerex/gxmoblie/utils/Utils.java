package com.welmerex.gxmoblie.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import java.io.File;

public class Utils {

	/**
	 * 服务器地址，ip和端口来自DataManager
	 */
	public static String getServer() {
		DataManager dm = DataManager.getIntance();
		return Contants.SERVIER_HTTP + "://" + dm.getIp() + ":" + dm.getPort();
	}

	public static String getAPI() {
		return getServer() + Contants.SERVIER_API;
	}

	public static String getImgById(String id) {
		return getServer() + Contants.SERVIER_IMG + "/" + id;
	}

	public static String getSoftwareVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 设备标识
	 */
	public static String loadESN(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getMIMEType(File file) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf(".") + 1).toLowerCase());
		return type == null ? "*/*" : type;
	}
}
