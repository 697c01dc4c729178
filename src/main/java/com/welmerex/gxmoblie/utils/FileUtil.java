/*
 * Two file helpers: reading a whole text file into one string, and formatting a byte count with
 * binary units.
 */
package com.welmerex.gxmoblie.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * 文本文件的内容，读不出时为空串
	 */
	public static String readFileByLines(File file) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, gets a trailing \n, so a file without a final
				// newline gains one.
				text.append(line).append("\n");
			}
			reader.close();
		} catch (IOException e) {
			return "";
		}
		return text.toString();
	}

	/**
	 * 文件大小的显示：B、KB、MB、GB
	 */
	public static String formatFilelen(long len) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are powers of 1024; for example, 1536 gives 1.50KB, while 1023 gives 1023B
		// with no decimals.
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
