/*
 * Runs the start-up sequence: shows the last stored splash image, asks the server for a new one,
 * and checks for a client update before moving on. The update reply decides the path: a forced
 * update starts UpdateService, an optional one asks the user, and the other outcomes call toLogin.
 * toLogin either opens LoginActivity or, when the "atuo_l" preference is set, logs in with the
 * stored username and password. A successful login stores the session id and requests the subject
 * list, and the first three subject ids are saved before MainHomeActivity opens. The splash and
 * update requests are posted one after another without waiting, so their replies may arrive in
 * either order.
 */
package com.welmerex.gxmoblie.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.request.LoginRequest;
import com.welmerex.gxmoblie.request.SplashGetRequest;
import com.welmerex.gxmoblie.request.UpdateRequest;
import com.welmerex.gxmoblie.response.LoginResponse;
import com.welmerex.gxmoblie.response.SplashGetResponse;
import com.welmerex.gxmoblie.response.SubjectResponse;
import com.welmerex.gxmoblie.response.UpdateResponse;
import com.welmerex.gxmoblie.service.UpdateService;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.apache.http.Header;

/**
 * welcome界面
 */
public class WelcomeActivity extends MainViewActivity {
	private ImageView welcome_bg;
	private SharedPreferencesUtil sUtil;

	@Override
	public void setMyContentView() {
		// The same image options are used both to show the stored splash and to preload a new one,
		// with memory and disk caching.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.showImageForEmptyUri(R.drawable.wg_loading).cacheOnDisc()
				.build();
		sUtil = SharedPreferencesUtil.getInstance(this);
		setContentView(R.layout.activity_main);
		welcome_bg = (ImageView) findViewById(R.id.welcome_img);
		// The stored id is read before getSplash can replace it, so this launch shows the previous
		// splash, and a newly fetched one appears on a later launch.
		setWelcomeBg();
		getSplash();
		update();
	}

	/**
	 * 设置启动背景图
	 */
	private void setWelcomeBg() {
		String image_id = SharedPreferencesUtil.getInstance(this)
				.getStringValue("splash_image_id");
		// A missing or empty id falls back to the bundled wg_loading drawable.
		if (image_id != null && image_id.length() > 0) {
			ImageLoader.getInstance().displayImage(Utils.getImgById(image_id),
					welcome_bg, options);
		} else {
			welcome_bg.setImageResource(R.drawable.wg_loading);
		}
	}

	private void getSplash() {
		SplashGetRequest sr = new SplashGetRequest();
		GxMoblieClient.getIntance(this).post(sr.getRp(), splash);
	}

	ResponseHandlerInterface splash = new BaseJsonHttpResponseHandler<SplashGetResponse>() {

		// A failed splash request is ignored, and the stored image id stays as it is.
		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, SplashGetResponse arg4) {
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				final SplashGetResponse arg3) {
			if (arg3 != null) {
				if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {

					// loadImage only fetches and caches the picture without displaying it. The new
					// id is stored only in onLoadingComplete, so a download that fails keeps the
					// old id.
					ImageLoader.getInstance().loadImage(
							Utils.getImgById(arg3.getImage_id()), options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									Log.e("----------", "e");
									SharedPreferencesUtil
											.getInstance(WelcomeActivity.this)
											.putValue("splash_image_id",
													arg3.getImage_id());

								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});

				}
			}

		}

		@Override
		protected SplashGetResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(arg0),
					SplashGetResponse.class).next();
		}

	};

	@Override
	public void onClick(View v) {

	}

	/**
	 * Stopping the service before starting it makes it start again with this intent's url extra.
	 * Any exception is swallowed. toUpdate does not call toLogin, so once an update starts, the
	 * start-up sequence goes no further here.
	 */
	private void toUpdate(String downloadAdd) {
		try {
			Intent i = new Intent(Intent.ACTION_RUN);
			i.setClass(this, UpdateService.class);

			i.putExtra("url", downloadAdd);
			stopService(i);
			startService(i);
		} catch (Exception e) {

		}

	}

	private void update() {
		UpdateRequest ur = new UpdateRequest();
		ur.put("version", Utils.getSoftwareVersion(this));
		// The fixed client id is sent with the current software version for the server to check
		// against.
		ur.put("clientid", "com.welmerex.nj.android.gxyd");
		GxMoblieClient.getIntance(this).post(ur.getRp(), update);
	}

	ResponseHandlerInterface update = new BaseJsonHttpResponseHandler<UpdateResponse>() {

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, UpdateResponse arg4) {
			// A failed update check does not block start-up; it goes straight to toLogin.
			toLogin();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				final UpdateResponse arg3) {
			if (arg3 != null) {
				if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// An OK reply with an empty or null version or url means there is nothing to
					// install; for example, version "" leads to toLogin.
					if (arg3.getVersion() == null
							|| arg3.getVersion().length() == 0
							|| arg3.getUrl() == null
							|| arg3.getUrl().length() == 0) {
						toLogin();
					} else {
						// A forced update skips the dialog and starts the download directly.
						if (arg3.isForce()) {
							toUpdate(arg3.getUrl());
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									WelcomeActivity.this);
							builder.setTitle("发现新版本" + arg3.getVersion());
							// A changelog that is null or only whitespace is replaced by a generic
							// prompt.
							if (arg3.getChangelog() != null
									&& arg3.getChangelog().trim().length() > 0) {
								builder.setMessage(arg3.getChangelog());
							} else {
								builder.setMessage("有新版本，是否更新？");
							}
							builder.setPositiveButton("立即升级",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											toUpdate(arg3.getUrl());

										}
									});
							// Only the cancel button continues to login; the upgrade button starts
							// the update instead.
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											toLogin();
										}
									});
							builder.show();
						}
					}

				} else {
					toLogin();
				}
			} else {
				toLogin();
			}

		}

		@Override
		protected UpdateResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(arg0),
					UpdateResponse.class).next();
		}

	};

	private void toLogin() {

		// The stored "atuo_l" flag chooses between opening the login screen and logging in with
		// the saved credentials.
		if (!sUtil.getBooleanValue("atuo_l")) {

			Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			String user = sUtil.getStringValue("username");
			String pass = sUtil.getStringValue("password");
			login(user, pass);
		}
	}
	/**
	 * Sends the login request with the version, OS, resolution and device id. The reply goes to
	 * loginRi, which opens LoginActivity on a failure, a null body or a non-OK code.
	 */
	public void login(String user, String password) {
		LoginRequest request = new LoginRequest();
		String os_version = Utils.getSystemVersion();
		String resolution = getSystemResolution();
		String esn = Utils.loadESN(this);
		request.put("username", user);
		request.put("password", password);
		request.put("clientVersion", Utils.getSoftwareVersion(this)); // 版本号
		request.put("os", "android");
		request.put("os_version", os_version);
		request.put("resolution", resolution); // 分辨率
		request.put("clientType", "phone");
		request.put("deviceId", esn);
		GxMoblieClient.getIntance(this).post(request.getRp(), loginRi);

	}


	ResponseHandlerInterface loginRi = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				LoginResponse errorResponse) {
			Intent intent = new Intent(WelcomeActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, LoginResponse response) {
			if (response != null){
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// The session id is kept in a static field for later requests, and then the
					// subject list is requested with id "-1".
					SessionId.SESSIONID = response.getSessionId();
					GxMoblieClient.getIntance(WelcomeActivity.this).getContent("-1", getContent);
				}
				else {
					Intent intent = new Intent(WelcomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			} else{
				Intent intent = new Intent(WelcomeActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}

		@Override
		protected LoginResponse parseResponse(String rawJsonData, boolean isFailure)
				throws Throwable {
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(rawJsonData),
					LoginResponse.class).next();
		}
	};


	/**
	 * Handles the subject list requested after an automatic login; only a complete list moves the
	 * user on to MainHomeActivity.
	 */
	ResponseHandlerInterface getContent = new BaseJsonHttpResponseHandler<SubjectResponse>() {

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, SubjectResponse arg4) {
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, WelcomeActivity.this);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				SubjectResponse arg3) {
			dismissDialog();
			if (arg3 != null) {
				if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// The list needs more than two subjects, that is, at least three. Their ids
					// are stored under fixed keys in list order. With exactly two subjects, the
					// user sees only an error toast and stays on this screen.
					if (arg3.getSubjects().size() > 2) {
						sUtil.putValue("experience", arg3.getSubjects().get(0)
								.getSubjectId());
						sUtil.putValue("information", arg3.getSubjects().get(1)
								.getSubjectId());
						sUtil.putValue("yunxiangbagui", arg3.getSubjects()
								.get(2).getSubjectId());
						Intent intent = new Intent(WelcomeActivity.this, MainHomeActivity.class);
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showToast(R.string.net_error_msg,
								WelcomeActivity.this);
					}

				} else {
					// A non-OK subject reply shows the server's message and leaves the user on
					// this screen.
					ToastUtil.showToast(arg3.getMessage(), WelcomeActivity.this);
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg, WelcomeActivity.this);
			}
		}

		@Override
		protected SubjectResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(arg0),
					SubjectResponse.class).next();
		}

	};


}
