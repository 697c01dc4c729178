/*
 * Changes the password. The form checks the old password, the new one and its confirmation, then
 * posts the old and new values through GxMoblieClient. On an OK code it saves the new password
 * with SharedPreferencesUtil and closes the screen. An expired-session code goes to outTimeLogin,
 * and any other code shows the server's message.
 */
package com.welmerex.gxmoblie.activity;

import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.request.ChangepasswordRequest;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * 修改密码：原密码和两次新密码
 */
public class PasswordChangeActivity extends MainViewActivity {

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_password_change_view);
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	/**
	 * Reads a field's text with surrounding spaces trimmed, so "  abc " and "abc" count as equal
	 * and a field of spaces counts as empty.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
			return;
		}
		// The checks run in order and stop at the first failure with a toast, sending nothing. An
		// empty confirmation is caught only as a mismatch against the new password.
		if (text(R.id.in_old).length() == 0) {
			ToastUtil.showToast(R.string.in_old_pass, this);
		} else if (text(R.id.in_pa).length() == 0) {
			ToastUtil.showToast(R.string.in_new_pass, this);
		} else if (!text(R.id.in_pa).equals(text(R.id.in_paa))) {
			ToastUtil.showToast(R.string.pass_isnot_agea, this);
		} else {
			ChangepasswordRequest request = new ChangepasswordRequest();
			// Only the old and new passwords go into the request; the confirmation field is not
			// sent.
			request.put(Contants.PASSWORD, text(R.id.in_old));
			request.put(Contants.NEW_PASSWORD, text(R.id.in_pa));
			GxMoblieClient.getIntance(this).post(request.getRp(), new BaseJsonHttpResponseHandler<NormResponse>() {

				@Override
				public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, NormResponse arg4) {
					ToastUtil.showToast(R.string.net_error_msg, PasswordChangeActivity.this);
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2, NormResponse arg3) {
					// A null parsed body is treated the same as a network failure.
					if (arg3 == null) {
						ToastUtil.showToast(R.string.net_error_msg, PasswordChangeActivity.this);
					} else if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
						// Saves the new password under the same Contants.PASSWORD key that named
						// the old password in the request.
						SharedPreferencesUtil.getInstance(PasswordChangeActivity.this)
								.putValue(Contants.PASSWORD, text(R.id.in_pa));
						ToastUtil.showToast(R.string.success_ok, PasswordChangeActivity.this);
						finish();
					} else if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {
						outTimeLogin();
					} else {
						ToastUtil.showToast(arg3.getMessage(), PasswordChangeActivity.this);
					}
				}

				@Override
				protected NormResponse parseResponse(String arg0, boolean arg1) throws Throwable {
					return new ObjectMapper().readValues(new JsonFactory().createParser(arg0),
							NormResponse.class).next();
				}
			});
		}
	}
}
