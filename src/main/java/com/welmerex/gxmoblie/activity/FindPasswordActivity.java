/*
 * Runs a two-step password recovery: the user enters an account id and asks for a code, then
 * enters the received code and submits it. getUid posts the code request; on success it starts a
 * countdown runnable that re-posts itself every second and relabels the button until it resets.
 * regedit posts the id and code for checking, and on success opens FindPasswordCheckPassActivity
 * with the id. isGet blocks repeat code requests from the first tap until an error or the end of
 * the countdown. Each field's clear icon is shown only while that field has text.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.request.FindPassWordCheckCapCodeRequest;
import com.welmerex.gxmoblie.request.FindPassWordRequest;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;

/**
 * 找回密码
 * **/
public class FindPasswordActivity extends MainViewActivity {

	private EditText inId;
	private EditText inUid;

	private ImageView clearId;
	private ImageView clearUid;

	private TextView mGetUid;

	private Button mRegedit;

	/**
	 * True while a code request is in flight or its countdown is running; taps on the get-code
	 * button are ignored then.
	 */
	private boolean isGet = false;
	
	private ImageView mBack;

	/**
	 * Account id captured on submit and read later by the regedit handler to pass to the next
	 * screen.
	 */
	private String userid;
	
	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_find_password_view);
		initView();
	}

	private void initView() {
		inId = (EditText) findViewById(R.id.in_id);
		inUid = (EditText) findViewById(R.id.in_uid);
		
		clearId = (ImageView) findViewById(R.id.clear_id);
		clearUid = (ImageView) findViewById(R.id.clear_uid);
		
		mGetUid = (TextView) findViewById(R.id.get_uid);
		
		mRegedit = (Button) findViewById(R.id.regedit_btn);
		
		mBack = (ImageView) findViewById(R.id.back_img);
		
		inId.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearId.setVisibility(View.VISIBLE);
				} else {
					clearId.setVisibility(View.GONE);
				}
			}
		});
		
		inUid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearUid.setVisibility(View.VISIBLE);
				} else {
					clearUid.setVisibility(View.GONE);
				}
			}
		});
		
		// Both icons start hidden because both fields start empty.
		clearId.setVisibility(View.GONE);
		clearUid.setVisibility(View.GONE);
		
		mBack.setOnClickListener(this);
		clearId.setOnClickListener(this);
		clearUid.setOnClickListener(this);
		mGetUid.setOnClickListener(this);
		mRegedit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.clear_id:
			inId.setText("");
			break;
			
		case R.id.get_uid:
			if (!isGet) {
				// Set before the request is sent, so a second tap before the response does
				// nothing.
				isGet = true;
				String id = inId.getText().toString().trim();
				if (id.length() == 0) {
					ToastUtil.showToast(R.string.input_user_id,
							FindPasswordActivity.this);
					// Cleared again so that the button stays usable after an empty-id warning.
					isGet = false;
					return;
				}
				getUid(id);
			}
			break;
			
		case R.id.clear_uid:
			inUid.setText("");
			break;
			
		case R.id.regedit_btn:
			String rId = inId.getText().toString().trim();
			String rUid = inUid.getText().toString().trim();
			// Stored before validation; only a request that passed both checks reaches the handler
			// that reads it.
			userid = rId;
			if (rId.length() == 0) {
				ToastUtil.showToast(R.string.input_user_id,
						FindPasswordActivity.this);
				return;
			}

			if (rUid.length() == 0) {
				ToastUtil.showToast(R.string.input_user_uid,
						FindPasswordActivity.this);
				return;
			}
			
			regedit(rId, rUid);
			
			break;

		default:
			break;
		}
	}
	
	Handler handler = new Handler();
	
	/**
	 * Seconds left in the countdown; reset to 60 when a countdown ends.
	 */
	private int count = 60;
	
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Example: the first run, 1 s after success, takes count from 60 to 59 and shows 59;
			// the run that takes it to 0 restores 60, clears isGet and puts back the original
			// label, about 60 s after the request.
			count--;
			if (count > 0) {
				// Formats the remaining seconds into the button label.
				mGetUid.setText(String.format(
						"\u91cd\u65b0\u83b7\u53d6(%s)", count));

				// The runnable re-posts itself; onDestroy removes the pending post.
				handler.postDelayed(this, 1000);
			} else {
				count = 60;
				isGet = false;
				mGetUid.setText(R.string.get_uid);

			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Removing the pending post stops the countdown from touching views after the screen is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void getUid(String id) {
		FindPassWordRequest nr = new FindPassWordRequest();
		nr.put("userName", id);
		// The handler field getUid shares its name with this method, which Java allows because
		// fields and methods have separate names.
		GxMoblieClient.getIntance(this).post(nr.getRp(), getUid);
		
	}
	
	private void regedit(String id, String uid) {
		FindPassWordCheckCapCodeRequest nr = new FindPassWordCheckCapCodeRequest();
		nr.put("userName", id);
		nr.put("code", uid);
		GxMoblieClient.getIntance(this).post(nr.getRp(), regedit);
	}
	
	ResponseHandlerInterface getUid = new BaseJsonHttpResponseHandler<NormResponse>() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawData,
				NormResponse errorResponse) {
			ToastUtil.showToast(R.string.net_error_msg,
					FindPasswordActivity.this);
			// A failed request re-enables the get-code button at once, with no countdown.
			isGet = false;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NormResponse response) {
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// The countdown starts 1 s later, and isGet stays true until the runnable
					// resets it.
					handler.postDelayed(runnable, 1000);
					isGet = true;
				} else {
					ToastUtil.showToast(response.getMessage(),
							FindPasswordActivity.this);
					isGet = false;
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg,
						FindPasswordActivity.this);
				isGet = false;
			}
		}

		@Override
		protected NormResponse parseResponse(String rawResponse,
				boolean isFailure) throws Throwable {
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory factory = new JsonFactory();
			JsonParser parser = factory.createParser(rawResponse);
			MappingIterator<NormResponse> iter = mapper.readValues(parser,
					NormResponse.class);

			return iter.next();
		}
	};
	
	ResponseHandlerInterface regedit = new BaseJsonHttpResponseHandler<NormResponse>() {
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawData,
				NormResponse errorResponse) {
			// The submit button has no guard flag, so nothing needs resetting here, and the user
			// can simply tap again.
			ToastUtil.showToast(R.string.net_error_msg,
					FindPasswordActivity.this);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NormResponse response) {
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					Intent intent = new Intent(FindPasswordActivity.this, FindPasswordCheckPassActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				} else {
					ToastUtil.showToast(response.getMessage(),
							FindPasswordActivity.this);
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg,
						FindPasswordActivity.this);
			}
		}

		@Override
		protected NormResponse parseResponse(String rawResponse,
				boolean isFailure) throws Throwable {
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory factory = new JsonFactory();
			JsonParser parser = factory.createParser(rawResponse);
			MappingIterator<NormResponse> iter = mapper.readValues(parser,
					NormResponse.class);

			// Only the first JSON value in the body is read.
			return iter.next();
		}
	};
	
}
