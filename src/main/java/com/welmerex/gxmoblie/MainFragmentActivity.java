/*
 * Base for screens that host fragments. Each activity is added to the application's activity
 * manager on create and removed on destroy, and setMyContentView runs once after super.onCreate,
 * so subclasses build their UI there.
 */
package com.welmerex.gxmoblie;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welmerex.gxmoblie.application.MyApplication;

/**
 * 带Fragment的界面基类：onCreate里调用setMyContentView
 */
public abstract class MainFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApplication) getApplication()).getActivityManager().pushActivity(this);
		setMyContentView();
	}

	@Override
	protected void onDestroy() {
		((MyApplication) getApplication()).getActivityManager().popActivity(this);
		super.onDestroy();
	}

	public abstract void setMyContentView();
}
