/*
 * Shows a short toast from either a text or a string resource id; the int overload lets Toast
 * resolve the resource.
 */
package com.welmerex.gxmoblie.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId, Context context) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
