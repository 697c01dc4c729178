/*
 * Decodes the file twice: once for its bounds only, then for pixels with the chosen inSampleSize.
 */
package com.welmerex.gxmoblie.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩：按比例缩小到不超过给定的边长再读入
 */
public class BitmapYs {
	private static final int MAX_SIDE = 480;

	public static Bitmap getimage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// For example, with a 2000 px side, 1000 and 500 still exceed 480, so the sample stops at
		// 8 (250 px).
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
