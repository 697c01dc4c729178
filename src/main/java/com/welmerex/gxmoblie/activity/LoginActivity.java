/*
 * Signs the user in, then loads subjects before opening the home screen. Login runs as a chain.
 * The button checks the trimmed input, shows a waiting dialog and posts a LoginRequest. loginRi
 * stores the session id and preferences, then requests subject "-1". getContent saves the first
 * three subject ids and starts MainHomeActivity. The waiting dialog stays up across both requests
 * and is dismissed at every end of the chain. httpSetting edits the server address held in
 * DataManager and in preferences.
 */
package com.welmerex.gxmoblie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.request.LoginRequest;
import com.welmerex.gxmoblie.response.LoginResponse;
import com.welmerex.gxmoblie.response.SubjectResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.DataManager;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;

/**
 * 登录
 */
public class LoginActivity extends MainViewActivity {
	private EditText inUser;
	private EditText inPass;
	private ImageView clearUser;
	private ImageView clearPass;
	private CheckBox savePas;
	private SharedPreferencesUtil sUtil;

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_login_view);
		sUtil = SharedPreferencesUtil.getInstance(this);
		inUser = (EditText) findViewById(R.id.in_user);
		inPass = (EditText) findViewById(R.id.in_pass);
		clearUser = (ImageView) findViewById(R.id.clear_user);
		clearPass = (ImageView) findViewById(R.id.clear_pass);
		savePas = (CheckBox) findViewById(R.id.save_pas);
		// The watchers are attached before the saved user name is set, so a restored name shows
		// its clear button straight away. Only the user name and the checkbox are restored, never
		// the password field.
		inUser.addTextChangedListener(new ClearWatcher(clearUser));
		inPass.addTextChangedListener(new ClearWatcher(clearPass));
		inUser.setText(sUtil.getStringValue(Contants.USERNAME));
		savePas.setChecked(sUtil.getBooleanValue(Contants.ATUO_L));
		clearUser.setOnClickListener(this);
		clearPass.setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.httpsetting).setOnClickListener(this);
		findViewById(R.id.find_password).setOnClickListener(this);
		findViewById(R.id.regedit_btn).setOnClickListener(this);
	}

	/**
	 * 输入框有内容时显示清除按钮
	 */
	private class ClearWatcher implements TextWatcher {
		private View clear;

		ClearWatcher(View clear) {
			this.clear = clear;
			// The button starts hidden. afterTextChanged shows it once the field holds at least
			// one character, so typing "a" shows it and clearing back to "" hides it.
			clear.setVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_user:
			// Setting empty text fires the ClearWatcher, which hides this clear button again.
			inUser.setText("");
			break;
		case R.id.clear_pass:
			inPass.setText("");
			break;
		case R.id.login_btn:
			// The trimmed values are both checked and sent, so leading and trailing spaces never
			// go out. The user name is checked before the password.
			String user = inUser.getText().toString().trim();
			String pass = inPass.getText().toString().trim();
			if (user.length() == 0) {
				ToastUtil.showToast(R.string.please_in_name, this);
				return;
			}
			if (pass.length() == 0) {
				ToastUtil.showToast(R.string.please_in_pass, this);
				return;
			}
			login(user, pass);
			break;
		case R.id.httpsetting:
			httpSetting();
			break;
		case R.id.find_password:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		case R.id.regedit_btn:
			startActivity(new Intent(this, RegeditActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 服务器地址设置，保存到"ip"和"port"，DataManager从这里读
	 */
	private void httpSetting() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.http_setting_view);
		final EditText ip = (EditText) dialog.findViewById(R.id.ip_edittext);
		final EditText port = (EditText) dialog.findViewById(R.id.port_edittext);
		final DataManager dm = DataManager.getIntance();
		ip.setText(dm.getIp());
		port.setText(dm.getPort());
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new address is set in DataManager for this run and also written to
				// preferences under SERVIER_IP and SERVIER_PORT. Cancel changes neither.
				dm.setIp(ip.getText().toString().trim());
				dm.setPort(port.getText().toString().trim());
				sUtil.putValue(Contants.SERVIER_IP, dm.getIp());
				sUtil.putValue(Contants.SERVIER_PORT, dm.getPort());
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void login(String user, String password) {
		// The dialog opened here is closed by loginRi or getContent, whichever ends the chain.
		onLoading(getString(R.string.login_));
		LoginRequest request = new LoginRequest();
		request.put("username", user);
		request.put("password", password);
		// Besides the credentials, the request describes the client: app version, OS and its
		// version, screen size as width*height, the fixed type "phone", and the device id from
		// Utils.loadESN.
		request.put("clientVersion", Utils.getSoftwareVersion(this));
		request.put("os", "android");
		request.put("os_version", Utils.getSystemVersion());
		request.put("resolution", getSystemResolution());
		request.put("clientType", "phone");
		request.put("deviceId", Utils.loadESN(this));
		GxMoblieClient.getIntance(this).post(request.getRp(), loginRi);
	}

	ResponseHandlerInterface loginRi = new BaseJsonHttpResponseHandler<LoginResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				LoginResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, LoginActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, LoginResponse response) {
			if (response != null && response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
				// The session id and preferences are stored before the subject request below is
				// sent.
				SessionId.SESSIONID = response.getSessionId();
				boolean save = savePas.isChecked();
				// The checkbox state, the trimmed user name and the password are saved on every
				// successful login, ticked or not. The checkbox state goes under ATUO_L.
				sUtil.putValue(Contants.ATUO_L, save);
				sUtil.putValue(Contants.USERNAME, inUser.getText().toString().trim());
				sUtil.putValue(Contants.PASSWORD, inPass.getText().toString().trim());
				// Asks for the subjects under id "-1". The waiting dialog stays open until
				// getContent finishes.
				GxMoblieClient.getIntance(LoginActivity.this).getContent("-1", getContent);
			} else {
				dismissDialog();
				ToastUtil.showToast(response != null ? response.getMessage()
						: getString(R.string.net_error_msg), LoginActivity.this);
			}
		}

		@Override
		protected LoginResponse parseResponse(String rawJsonData, boolean isFailure)
				throws Throwable {
			// Only the first JSON value in the body is read as a LoginResponse.
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(rawJsonData),
					LoginResponse.class).next();
		}
	};

	ResponseHandlerInterface getContent = new BaseJsonHttpResponseHandler<SubjectResponse>() {

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, SubjectResponse arg4) {
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, LoginActivity.this);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				SubjectResponse arg3) {
			dismissDialog();
			// Indexes 0, 1 and 2 are read below, so size() > 2 demands at least three subjects. A
			// list of exactly 3 passes, while one of 2 ends in a toast.
			if (arg3 != null && arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)
					&& arg3.getSubjects().size() > 2) {
				// Ids are saved by position under "experience", "information" and "yunxiangbagui",
				// so the order of subjects in the reply decides which id goes under each key.
				sUtil.putValue("experience", arg3.getSubjects().get(0).getSubjectId());
				sUtil.putValue("information", arg3.getSubjects().get(1).getSubjectId());
				sUtil.putValue("yunxiangbagui", arg3.getSubjects().get(2).getSubjectId());
				startActivity(new Intent(LoginActivity.this, MainHomeActivity.class));
				finish();
			} else {
				// Falls back to the network error text when the body or its message is null.
				ToastUtil.showToast(arg3 != null && arg3.getMessage() != null ? arg3.getMessage()
						: getString(R.string.net_error_msg), LoginActivity.this);
			}
		}

		@Override
		protected SubjectResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			// Only the first JSON value in the body is read as a SubjectResponse.
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(arg0),
					SubjectResponse.class).next();
		}
	};
}
