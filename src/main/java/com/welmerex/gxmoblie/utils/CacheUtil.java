/*
 * Returns a named subfolder of the chosen root, creating it on first use.
 */
package com.welmerex.gxmoblie.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存目录：有外部存储时放在外部存储的应用目录下，否则放在应用的缓存目录下
 */
public class CacheUtil {

	public static File getCacheDirectory(Context context, String name) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir can return null even when storage is mounted, so the internal cache
		// dir catches that too.
		if (root == null) {
			root = context.getCacheDir();
		}
		File dir = new File(root, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
