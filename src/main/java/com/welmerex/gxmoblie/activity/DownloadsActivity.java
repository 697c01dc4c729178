/*
 * Lists downloaded files through DownLoadsListAdapter and refreshes them each time the app's
 * refresh broadcast arrives. The receiver is registered in setMyContentView and unregistered in
 * onDestroy, so it lives exactly as long as the screen.
 */
package com.welmerex.gxmoblie.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.DownLoadsListAdapter;

/**
 * 我的下载：下载目录里的文件和它们的下载状态，下载状态变化时刷新
 */
public class DownloadsActivity extends MainViewActivity {
	private DownLoadsListAdapter adapter;

	private BroadcastReceiver refresh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// adapter is assigned before registerReceiver runs, so it is set by the time any
			// broadcast arrives.
			adapter.updata();
		}
	};

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_downloads_view);
		findViewById(R.id.back_img).setOnClickListener(this);
		adapter = new DownLoadsListAdapter(this);
		((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
		registerReceiver(refresh, new IntentFilter("com.welmerex.gxmoblie.refresh"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refresh);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}
}
