package com.welmerex.gxmoblie.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.fragment.BbsFragment;
import com.welmerex.gxmoblie.fragment.DunPanFragment;
import com.welmerex.gxmoblie.fragment.ExperienceFragment;
import com.welmerex.gxmoblie.fragment.InformationFragment;
import com.welmerex.gxmoblie.inter.OnRefeshData.OpenMenu;

/**
 * 主界面：底部五个标签页和侧滑菜单
 */
public class MainHomeActivity extends FragmentActivity implements OpenMenu {
	private static final String[] TAB_TAGS = { "information", "experience", "bbs", "dunpan" };
	private static final int[] TAB_INDICATORS = { R.layout.tabhost_information_indicator,
			R.layout.tabhost_experience_indicator, R.layout.tabhost_bbs_indicator,
			R.layout.tabhost_dunpan_indicator };
	private static final Class<?>[] TAB_FRAGMENTS = { InformationFragment.class,
			ExperienceFragment.class, BbsFragment.class,
			DunPanFragment.class };

	private DrawerLayout drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApplication) getApplication()).getActivityManager().pushActivity(this);
		setContentView(R.layout.activity_home_view);
		drawer = (DrawerLayout) findViewById(R.id.slidingmenumain);
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(TAB_TAGS[i]).setIndicator(
					getLayoutInflater().inflate(TAB_INDICATORS[i], null)),
					TAB_FRAGMENTS[i], null);
		}
	}

	@Override
	protected void onDestroy() {
		((MyApplication) getApplication()).getActivityManager().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void openmenu() {
		drawer.openDrawer(Gravity.START);
	}
}
