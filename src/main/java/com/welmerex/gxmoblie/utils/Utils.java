/*
 * Static helpers: server URLs built from the ip and port DataManager holds, plus keyboard, image
 * encoding, network, device and MIME lookups.
 */
package com.welmerex.gxmoblie.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Utils {

	/**
	 * 服务器地址，ip和端口来自DataManager
	 */
	public static String getServer() {
		DataManager dm = DataManager.getIntance();
		// For example, port 8080 gives SERVIER_HTTP, then ://, the ip and :8080; every URL helper
		// below starts here, so a changed ip or port applies on the next call.
		return Contants.SERVIER_HTTP + "://" + dm.getIp() + ":" + dm.getPort();
	}

	public static String getAPI() {
		return getServer() + Contants.SERVIER_API;
	}

	public static String getImgById(String id) {
		return getServer() + Contants.SERVIER_IMG + "/" + id;
	}

	public static String getFileById(String id) {
		return getServer() + Contants.SERVIER_FILE + "/" + id;
	}

	public static String getDownById(String id) {
		// Unlike getImgById and getFileById, no slash is put between the path constant and the id
		// here or in getAnexId.
		return getServer() + Contants.SERVIER_DOWN + id;
	}

	public static String getAnexId(String id) {
		return getServer() + Contants.SERVIER_ANNEX + id;
	}

	/**
	 * 关闭软键盘
	 */
	public static void setInputMethodClose(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * 服务器给的相对地址补上服务器，完整地址原样返回
	 */
	public static String getWebByURL(String url) {
		// Only a prefix check against SERVIER_HTTP: for example, /a/b.html becomes the server
		// address followed by /a/b.html.
		return url.startsWith(Contants.SERVIER_HTTP) ? url : getServer() + url;
	}

	public static String getVideoByURL(String url) {
		return getWebByURL(url);
	}

	public static String getHeaderImageByURL(String url) {
		return getWebByURL(url);
	}

	/**
	 * 上传的头像：Base64内容去掉换行
	 */
	public static String getPhoto(String base64) {
		// \\s matches spaces, tabs and line breaks, removing the breaks Android's DEFAULT Base64
		// flag inserts.
		return base64.replaceAll("\\s", "");
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Always JPEG at quality 90, whatever format the bitmap came from.
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active; both callers check for that.
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用的网络
	 */
	public static boolean checkNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的网络是否是给定的类型（ConnectivityManager.TYPE_*，1为wifi）
	 */
	public static boolean isNetWorkConnected(Context context, int type) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == type;
	}

	public static boolean isWifi(Context context) {
		return isNetWorkConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static String getSoftwareVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// A package name the manager does not know yields an empty version string.
			return "";
		}
	}

	public static String getSystemMode() {
		return Build.MODEL;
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
		// The extension is the text after the last dot; a name without a dot is passed whole,
		// because lastIndexOf gives -1 and +1 makes it 0.
		return getMIMEType(name.substring(name.lastIndexOf(".") + 1));
	}

	/**
	 * 按扩展名（不带点）得到MIME类型，未知的类型为通配类型
	 */
	public static String getMIMEType(String extension) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extension.toLowerCase());
		return type == null ? "*/*" : type;
	}
}
