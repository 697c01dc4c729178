/*
 * Shows a web page whose address is fetched from the server. setMyContentView sets up the WebView
 * with JavaScript, zoom and cache-first loading, then yidongwaiqin posts a request with clientType
 * 10086, and getaddress parses the JSON reply. On a success code with a non-null address, that
 * address is loaded into mView; other replies show the server message or a network error toast.
 * The back button and the back key both step back through the WebView history first, and only
 * leave the screen when there is nothing left to go back to.
 */
package com.welmerex.gxmoblie.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.request.ThirdAppRequest;
import com.welmerex.gxmoblie.response.ThirdAppResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;

/**
 * 移动网厅界面
 */
public class Web10086Activity extends MainViewActivity {
	private WebView mView;
	private ImageView mBack;
	private TextView mTitle;

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_web10086_view);
		mBack = (ImageView) findViewById(R.id.back_img);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.subject_web);
		mView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mView.setInitialScale(100); // 初始缩放100%

		webSettings.setSupportZoom(true);// 支持缩放
		webSettings.setBuiltInZoomControls(true);// 显示缩放按钮
		mBack.setOnClickListener(this);
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
		// network only when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 设置WebViewClient，使新的url在webview中载入
		mView.setWebViewClient(new WebViewClient());

		// The request is sent last, so mView is fully configured before onSuccess can call loadUrl
		// on it.
		yidongwaiqin();
	}

	private void yidongwaiqin() {
		ThirdAppRequest tr = new ThirdAppRequest();
		tr.put("clientType", "10086");
		// getaddress handles the reply; its onStart shows the loading state before the request
		// goes out.
		GxMoblieClient.getIntance(this).post(tr.getRp(), getaddress);
	}

	ResponseHandlerInterface getaddress = new BaseJsonHttpResponseHandler<ThirdAppResponse>() {
		@Override
		public void onStart() {
			onLoading("正在下载。。");
			super.onStart();
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, ThirdAppResponse arg4) {
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, Web10086Activity.this);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				ThirdAppResponse arg3) {
			// A null parsed body is treated the same as a network failure.
			if (arg3 != null) {
				dismissDialog();
				if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// A success reply without an address closes the loading state but leaves the
					// WebView blank.
					if (arg3.getAddress() != null) {
						mView.loadUrl(arg3.getAddress());
					}

				} else {
					dismissDialog();
					ToastUtil.showToast(arg3.getMessage(),
							Web10086Activity.this);
				}
			} else {
				dismissDialog();
				ToastUtil.showToast(R.string.net_error_msg,
						Web10086Activity.this);
			}
		}

		@Override
		protected ThirdAppResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			// readValues reads the body as a sequence of ThirdAppResponse values, and only the
			// first one is kept.
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(arg0),
					ThirdAppResponse.class).next();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			if (mView.canGoBack()) {
				mView.goBack();// 返回上一页面
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open while the page still
		// has history to go back through.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mView.canGoBack()) {
			mView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
