package com.welmerex.gxmoblie.utils;

import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * 文件大小的显示：B、KB、MB、GB
	 */
	public static String formatFilelen(long len) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (len < 1024) {
			return len + "B";
		} else if (len < 1024 * 1024) {
			return df.format(len / 1024.0) + "KB";
		} else if (len < 1024 * 1024 * 1024) {
			return df.format(len / (1024.0 * 1024)) + "MB";
		}
		return df.format(len / (1024.0 * 1024 * 1024)) + "GB";
	}
}
