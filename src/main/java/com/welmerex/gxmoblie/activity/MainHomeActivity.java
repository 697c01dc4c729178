/*
 * Builds the main screen: a FragmentTabHost with five tabs made from three parallel arrays, and a
 * drawer whose items open favourites, downloads, the settings dialog or password change, or log
 * out. openmenu, the OpenMenu callback, opens the drawer from its start edge. The settings dialog
 * writes preferences as soon as its boxes change, clears image and file caches, and can run an
 * update check; accepting an update starts UpdateService with the download url. Logging out posts
 * a LogoutRequest, and on any HTTP success it clears the session id and returns to login.
 */
package com.welmerex.gxmoblie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainFragmentActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.fragment.BbsFragment;
import com.welmerex.gxmoblie.fragment.DunPanFragment;
import com.welmerex.gxmoblie.fragment.ExperienceFragment;
import com.welmerex.gxmoblie.fragment.InformationFragment;
import com.welmerex.gxmoblie.fragment.OtherFragment;
import com.welmerex.gxmoblie.inter.OnRefeshData.OpenMenu;
import com.welmerex.gxmoblie.request.LogoutRequest;
import com.welmerex.gxmoblie.request.UpdateRequest;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.response.UpdateResponse;
import com.welmerex.gxmoblie.service.UpdateService;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.http.Header;

/**
 * 主界面：底部五个标签页和侧滑菜单（我的收藏、我的下载、设置、修改密码、退出登录）
 */
public class MainHomeActivity extends MainFragmentActivity implements OpenMenu, View.OnClickListener {
	/**
	 * TAB_TAGS, TAB_INDICATORS and TAB_FRAGMENTS are read by the same index, so they must keep the
	 * same length and order. Index 3, for example, pairs the "dunpan" tag, the dunpan indicator
	 * layout and DunPanFragment.
	 */
	private static final String[] TAB_TAGS = { "information", "experience", "bbs", "dunpan", "other" };
	private static final int[] TAB_INDICATORS = { R.layout.tabhost_information_indicator,
			R.layout.tabhost_experience_indicator, R.layout.tabhost_bbs_indicator,
			R.layout.tabhost_dunpan_indicator, R.layout.tabhost_other_indicator };
	private static final Class<?>[] TAB_FRAGMENTS = { InformationFragment.class,
			ExperienceFragment.class, BbsFragment.class, DunPanFragment.class, OtherFragment.class };
	/** 清除缓存时清空的缓存目录 */
	private static final String[] CACHE_DIRS = { "apk", "word", "fujian", "dunpan" };

	private DrawerLayout drawer;
	private SharedPreferencesUtil sUtil;

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_home_view);
		sUtil = SharedPreferencesUtil.getInstance(this);
		drawer = (DrawerLayout) findViewById(R.id.slidingmenumain);
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The loop is bounded by TAB_FRAGMENTS.length, so a shorter tag or indicator array would
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(TAB_TAGS[i]).setIndicator(
					getLayoutInflater().inflate(TAB_INDICATORS[i], null)),
					TAB_FRAGMENTS[i], null);
		}
		// All five drawer items share this activity's onClick, which switches on the view id.
		for (int id : new int[] { R.id.my_fav, R.id.my_downloads, R.id.setting, R.id.edt_pass, R.id.out_lg }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void openmenu() {
		// Gravity.START opens the drawer on the layout's start side, which is the left in
		// left-to-right locales.
		drawer.openDrawer(Gravity.START);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_fav:
			startActivity(new Intent(this, MyFavActivity.class));
			break;
		case R.id.my_downloads:
			startActivity(new Intent(this, DownloadsActivity.class));
			break;
		case R.id.setting:
			showSetting();
			break;
		case R.id.edt_pass:
			startActivity(new Intent(this, PasswordChangeActivity.class));
			break;
		case R.id.out_lg:
			GxMoblieClient.getIntance(this).post(new LogoutRequest().getRp(),
					new BaseJsonHttpResponseHandler<NormResponse>() {

						@Override
						public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
								NormResponse arg4) {
							ToastUtil.showToast(R.string.net_error_msg, MainHomeActivity.this);
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1, String arg2, NormResponse arg3) {
							// Any reply the handler treats as success, even a non-OK code or a
							// null body, clears the session, opens login and closes this screen.
							// Only a failure response keeps the user here.
							SessionId.SESSIONID = "";
							startActivity(new Intent(MainHomeActivity.this, LoginActivity.class));
							finish();
						}

						@Override
						protected NormResponse parseResponse(String arg0, boolean arg1) throws Throwable {
							return new ObjectMapper().readValues(new JsonFactory().createParser(arg0),
									NormResponse.class).next();
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * 设置：仅WiFi下载、自动登录、清除缓存、版本和检查更新
	 */
	private void showSetting() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.setting_view);
		CheckBox wifi = (CheckBox) dialog.findViewById(R.id.wifi_control_checkbox);
		// The box shows the inverse of DOWNLOADWIFI and the listener writes the inverse back, so a
		// ticked box stores false. The two inversions must stay paired.
		wifi.setChecked(!sUtil.getBooleanValue(Contants.DOWNLOADWIFI));
		wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sUtil.putValue(Contants.DOWNLOADWIFI, !isChecked);
			}
		});
		CheckBox autoLogin = (CheckBox) dialog.findViewById(R.id.ok_lg);
		// This is the same ATUO_L key that LoginActivity reads into its checkbox and writes again
		// on each successful login.
		autoLogin.setChecked(sUtil.getBooleanValue(Contants.ATUO_L));
		autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sUtil.putValue(Contants.ATUO_L, isChecked);
			}
		});
		dialog.findViewById(R.id.clear_rt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the image loader's memory and disk caches, then deletes the entries
				// directly inside each directory in CACHE_DIRS. File.delete removes a directory
				// only when it is empty.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				for (String name : CACHE_DIRS) {
					for (File file : CacheUtil.getCacheDirectory(MainHomeActivity.this, name).listFiles()) {
						file.delete();
					}
				}
				ToastUtil.showToast(R.string.clear_issucs, MainHomeActivity.this);
			}
		});
		((TextView) dialog.findViewById(R.id.ver)).setText(Utils.getSoftwareVersion(this));
		dialog.findViewById(R.id.get_version).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		dialog.show();
	}

	/**
	 * 检查更新：服务器有新版本时提示下载，和启动页的检查相同
	 */
	private void checkUpdate() {
		UpdateRequest ur = new UpdateRequest();
		// The installed version is sent with a fixed client id, so the server can compare
		// versions.
		ur.put("version", Utils.getSoftwareVersion(this));
		ur.put("clientid", "com.welmerex.nj.android.gxyd");
		GxMoblieClient.getIntance(this).post(ur.getRp(), new BaseJsonHttpResponseHandler<UpdateResponse>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, UpdateResponse arg4) {
				ToastUtil.showToast(R.string.net_error_msg, MainHomeActivity.this);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, final UpdateResponse arg3) {
				// A null body or non-OK code shows the network error. An OK reply with a null or
				// empty version means no update. Anything else offers the new version with its
				// changelog.
				if (arg3 == null || !arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ToastUtil.showToast(R.string.net_error_msg, MainHomeActivity.this);
				} else if (arg3.getVersion() == null || arg3.getVersion().length() == 0) {
					ToastUtil.showToast("已是最新版本", MainHomeActivity.this);
				} else {
					new AlertDialog.Builder(MainHomeActivity.this)
							.setTitle("发现新版本" + arg3.getVersion())
							.setMessage(arg3.getChangelog())
							.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent i = new Intent(MainHomeActivity.this, UpdateService.class);
									i.putExtra("url", arg3.getUrl());
									// The dialog itself downloads nothing and only hands the url
									// to UpdateService as the "url" extra.
									startService(i);
								}
							}).setNegativeButton("取消", null).show();
				}
			}

			@Override
			protected UpdateResponse parseResponse(String arg0, boolean arg1) throws Throwable {
				// Only the first JSON value in the body is read as an UpdateResponse.
				return new ObjectMapper().readValues(new JsonFactory().createParser(arg0),
						UpdateResponse.class).next();
			}
		});
	}
}
