/*
 * Base for plain screens. Each activity is added to the application's activity manager on create
 * and removed on destroy, subclasses build their views in setMyContentView, and clicks go to the
 * subclass's onClick. It keeps at most one waiting dialog in cDialog, and onDestroy dismisses it
 * before removing the activity. outTimeLogin is the shared way back to login when a reply reports
 * an expired session.
 */
package com.welmerex.gxmoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View.OnClickListener;

import com.welmerex.gxmoblie.activity.LoginActivity;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.view.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 界面基类：onCreate里调用setMyContentView，点击事件交给onClick，提供等待对话框
 */
public abstract class MainViewActivity extends Activity implements OnClickListener {
	protected DisplayImageOptions options;
	public MyDialog cDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApplication) getApplication()).getActivityManager().pushActivity(this);
		setMyContentView();
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		((MyApplication) getApplication()).getActivityManager().popActivity(this);
		super.onDestroy();
	}

	public abstract void setMyContentView();

	public void onLoading(String msg) {
		// Closes any earlier dialog first, so repeated calls never stack dialogs and cDialog
		// always refers to the one on screen.
		dismissDialog();
		cDialog = new MyDialog(this, 0);
		cDialog.isBottom = true;
		cDialog.setMessage(msg);
		cDialog.show();
	}

	public void dismissDialog() {
		if (cDialog != null) {
			cDialog.dismiss();
			cDialog = null;
		}
	}

	/**
	 * 会话过期（"1021"）：提示后关闭其它界面，回到登录
	 */
	public void outTimeLogin() {
		ToastUtil.showToast(R.string.out_time_login, this);
		((MyApplication) getApplication()).getActivityManager().popAllActivityExceptOne();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * 屏幕分辨率，宽*高
	 */
	public String getSystemResolution() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A 1080 by 1920 display, for example, gives "1080*1920", and LoginActivity sends this
		// string as the resolution field.
		return dm.widthPixels + "*" + dm.heightPixels;
	}
}
