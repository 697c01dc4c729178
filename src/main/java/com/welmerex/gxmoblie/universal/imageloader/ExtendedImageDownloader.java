/*
 * Subclass of Universal Image Loader's BaseImageDownloader that passes the Context to it and
 * overrides nothing.
 */
package com.welmerex.gxmoblie.universal.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 应用的图片下载器，网络、文件、assets和drawable地址都由BaseImageDownloader处理
 */
public class ExtendedImageDownloader extends BaseImageDownloader {

	public ExtendedImageDownloader(Context context) {
		super(context);
	}
}
