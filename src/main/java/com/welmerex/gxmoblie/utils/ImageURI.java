/*
 * Resolves a picked Uri to a file path: file Uris give their path directly, and others are queried
 * for the MediaStore DATA column.
 */
package com.welmerex.gxmoblie.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选择文件返回的Uri对应的文件路径
 */
public class ImageURI {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] selectionArgs = null;
		// 4.4起图库返回媒体文档(image:ID)，没有_data列：按ID到媒体库查
		if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
			selection = MediaStore.Images.Media._ID + "=?";
			// Drops the image: prefix of the last segment, so image:42 becomes the id 42 for the
			// _ID=? query on external images.
			selectionArgs = new String[] { uri.getLastPathSegment().substring("image:".length()) };
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null, and finally closes the cursor on both paths.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
