/*
 * Drives two requests from one form. get_uid posts a RegeditRequest with the user name, and
 * regedit_btn posts a CheckCapCodeRequest with the name and the typed code. Both replies go to
 * NormHandler. Only a successful check moves on, opening FindPasswordCheckPassActivity with the
 * user id and a regedit flag.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.request.CheckCapCodeRequest;
import com.welmerex.gxmoblie.request.RegeditRequest;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;

/**
 * 注册：获取验证码、校验验证码，然后到设置密码界面激活账号
 */
public class RegeditActivity extends MainViewActivity {
	private EditText inId;
	private EditText inUid;
	/**
	 * Set only when the check request is sent, and read later by NormHandler when it opens the
	 * next screen.
	 */
	private String userid;

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_regedit_view);
		inId = (EditText) findViewById(R.id.in_id);
		inUid = (EditText) findViewById(R.id.in_uid);
		findViewById(R.id.get_uid).setOnClickListener(this);
		findViewById(R.id.regedit_btn).setOnClickListener(this);
		findViewById(R.id.back_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String id = inId.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.get_uid:
			if (id.length() == 0) {
				ToastUtil.showToast(R.string.input_user_id, this);
				return;
			}
			RegeditRequest rr = new RegeditRequest();
			rr.put("userName", id);
			// check=false: an OK reply to this request changes nothing on screen; only failures
			// and non-OK codes show a toast.
			GxMoblieClient.getIntance(this).post(rr.getRp(), new NormHandler(false));
			break;
		case R.id.regedit_btn:
			String code = inUid.getText().toString().trim();
			// Both fields must be non-empty after trimming. The name is checked first, so an empty
			// name with an empty code shows only input_user_id.
			if (id.length() == 0) {
				ToastUtil.showToast(R.string.input_user_id, this);
				return;
			}
			if (code.length() == 0) {
				ToastUtil.showToast(R.string.input_user_uid, this);
				return;
			}
			// Stored before posting so the handler passes on the name that was sent, even if the
			// field is edited while waiting.
			userid = id;
			CheckCapCodeRequest cr = new CheckCapCodeRequest();
			cr.put("userName", id);
			cr.put("code", code);
			GxMoblieClient.getIntance(this).post(cr.getRp(), new NormHandler(true));
			break;
		default:
			break;
		}
	}

	/**
	 * 验证码请求和校验的应答；校验通过后到设置密码界面
	 */
	private class NormHandler extends BaseJsonHttpResponseHandler<NormResponse> {
		/**
		 * True when this reply answers the code check; only then does an OK reply open the next
		 * screen.
		 */
		private boolean check;

		NormHandler(boolean check) {
			this.check = check;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String rawData, NormResponse errorResponse) {
			ToastUtil.showToast(R.string.net_error_msg, RegeditActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawResponse,
				NormResponse response) {
			// The order matters: a null body shows the network error before getCode is ever called
			// on it.
			if (response == null) {
				ToastUtil.showToast(R.string.net_error_msg, RegeditActivity.this);
			} else if (!response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
				ToastUtil.showToast(response.getMessage(), RegeditActivity.this);
			} else if (check) {
				Intent intent = new Intent(RegeditActivity.this, FindPasswordCheckPassActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("regedit", true);
				startActivity(intent);
			}
		}

		@Override
		protected NormResponse parseResponse(String rawResponse, boolean isFailure)
				throws Throwable {
			return new ObjectMapper().readValues(new JsonFactory().createParser(rawResponse),
					NormResponse.class).next();
		}
	}
}
