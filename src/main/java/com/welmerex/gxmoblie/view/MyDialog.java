/*
 * Waiting dialog whose message and bottom placement must be set before the first show, because
 * onCreate reads both just once.
 */
package com.welmerex.gxmoblie.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;

/**
 * 等待对话框：转圈和一行提示文字，isBottom为true时显示在屏幕底部
 */
public class MyDialog extends Dialog {
	public boolean isBottom = false;
	private String message;

	public MyDialog(Context context, int theme) {
		super(context, theme == 0 ? R.style.progressDialog : theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_waiting);
		((TextView) findViewById(R.id.msg)).setText(message);
		if (isBottom) {
			getWindow().setGravity(Gravity.BOTTOM);
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
