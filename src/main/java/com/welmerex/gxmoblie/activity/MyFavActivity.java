/*
 * Shows favourites in two tabs, hosting MyFavTiziFragment and MyFavZiXunFragment in the
 * realtabcontent container; the back image closes the screen.
 */
package com.welmerex.gxmoblie.activity;

import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.welmerex.gxmoblie.MainFragmentActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.fragment.MyFavTiziFragment;
import com.welmerex.gxmoblie.fragment.MyFavZiXunFragment;

/**
 * 我的收藏：收藏的帖子和收藏的资讯两个标签页
 */
public class MyFavActivity extends MainFragmentActivity {

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_myfav_view);
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before every addTab, since it binds the host to this activity's support
		// fragment manager.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Tab order decides the opening tab: tizi is added first, so it is shown first. Neither
		// fragment gets arguments.
		tabHost.addTab(tabHost.newTabSpec("tizi").setIndicator(
				getLayoutInflater().inflate(R.layout.fav_tab_tizi, null)), MyFavTiziFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("zixun").setIndicator(
				getLayoutInflater().inflate(R.layout.fav_tab_zixun, null)), MyFavZiXunFragment.class, null);
	}
}
