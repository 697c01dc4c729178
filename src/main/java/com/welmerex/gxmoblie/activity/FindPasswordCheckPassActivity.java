/*
 * Takes a new password typed twice and sends it for the user named in the "userid" extra. The
 * "regedit" extra, read once in setMyContentView, picks both the layout and the request: a
 * registration-state change when true, a password reset otherwise, each carrying userName and
 * password. When the server answers OK the screen shows a toast, returns to the login screen and
 * closes. Any other reply, or a network failure, only shows a toast and leaves the form open for
 * another try.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.request.ChangeCegeditStateRequest;
import com.welmerex.gxmoblie.request.RestPassWordRequest;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;

/**
 * 设置新密码（输入两次）：找回密码时重置密码，注册时（extra "regedit"）激活账号
 */
public class FindPasswordCheckPassActivity extends MainViewActivity {
	private EditText inPa;
	private EditText inPaa;
	private boolean regedit;

	@Override
	public void setMyContentView() {
		regedit = getIntent().getBooleanExtra("regedit", false);
		setContentView(regedit ? R.layout.activity_regedit_c_pass_view
				: R.layout.activity_fdpd_check_view);
		inPa = (EditText) findViewById(R.id.in_pa);
		inPaa = (EditText) findViewById(R.id.in_paa);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.back_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.ok_btn:
			String pass = inPa.getText().toString().trim();
			String again = inPaa.getText().toString().trim();
			// Both inputs are trimmed first, so a password made only of spaces counts as empty.
			// The checks stop at the first failure: "abc" and "abd" pass both empty checks and
			// then fail the match.
			if (pass.length() == 0) {
				ToastUtil.showToast(R.string.please_in_pass, this);
				return;
			}
			if (again.length() == 0) {
				ToastUtil.showToast(R.string.please_inpass_aga, this);
				return;
			}
			if (!pass.equals(again)) {
				ToastUtil.showToast(R.string.pass_isnot_agea, this);
				return;
			}
			RequestParams rp;
			if (regedit) {
				ChangeCegeditStateRequest request = new ChangeCegeditStateRequest();
				request.put("userName", getIntent().getStringExtra("userid"));
				request.put("password", pass);
				rp = request.getRp();
			} else {
				RestPassWordRequest request = new RestPassWordRequest();
				request.put("userName", getIntent().getStringExtra("userid"));
				request.put("password", pass);
				rp = request.getRp();
			}
			GxMoblieClient.getIntance(this).post(rp, setPass);
			break;
		default:
			break;
		}
	}

	ResponseHandlerInterface setPass = new BaseJsonHttpResponseHandler<NormResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String rawData, NormResponse errorResponse) {
			ToastUtil.showToast(R.string.net_error_msg, FindPasswordCheckPassActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawResponse,
				NormResponse response) {
			// Both branches of the request reach this handler, and regedit picks which success
			// text is shown.
			if (response != null && response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
				ToastUtil.showToast(regedit ? R.string.regedit_succ : R.string.success_ok,
						FindPasswordCheckPassActivity.this);
				Intent intent = new Intent(FindPasswordCheckPassActivity.this, LoginActivity.class);
				// CLEAR_TOP closes any screens opened above an existing login screen in the task
				// instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				// A non-OK reply shows the server's message, and a null parsed body falls back to
				// the generic network error text.
				ToastUtil.showToast(response != null ? response.getMessage()
						: getString(R.string.net_error_msg), FindPasswordCheckPassActivity.this);
			}
		}

		@Override
		protected NormResponse parseResponse(String rawResponse, boolean isFailure)
				throws Throwable {
			// Only the first JSON value in the body is read as a NormResponse.
			return new ObjectMapper().readValues(new JsonFactory().createParser(rawResponse),
					NormResponse.class).next();
		}
	};
}
