/*
 * Shows a web page for the ContentBean passed in the launching Intent, with the bean's title in
 * the header. It enables JavaScript, sends file downloads to another app through an ACTION_VIEW
 * Intent, and picks the cache mode from the current network state before loading the URL.
 */
package com.welmerex.gxmoblie.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.utils.Utils;

public class AppWebActivity extends MainViewActivity{
	private WebView contentView;
	private ImageView mBack;
	private TextView mTitle;
	private ContentBean cb;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setMyContentView() {
		// The extra must be present under the key "cb"; if it is missing, cb is null and getTitle
		// below throws.
		cb=(ContentBean) getIntent().getSerializableExtra("cb");
		setContentView(R.layout.activity_app_web_view);
		contentView=(WebView) findViewById(R.id.content_web);
		mBack=(ImageView) findViewById(R.id.back_img);
		mTitle=(TextView) findViewById(R.id.title_txt);
		// Clicks on the back image are routed to onClick below.
		mBack.setOnClickListener(this);
		mTitle.setText(cb.getTitle());
		contentView.getSettings().setJavaScriptEnabled(true);// 启用JavaScript
		contentView.getSettings().setLoadsImagesAutomatically(true);
		 // 滚动条覆盖在内容区域之内
		contentView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		/**
		 * 设置下载监听
		 */
		contentView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The WebView does not save the file itself; the download URL goes to whichever
				// app handles ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent); // 启动浏览器下载
			}
		});
		// When offline, cached pages are used even if stale, and the network is tried only when no
		// cached copy exists.
		boolean isNetWork=Utils.checkNetwork(this);
		if(isNetWork){
			contentView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//有网情况下
		}else{
			contentView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//无网情况下，合理利用，如直接显示之前已经缓存的网页
		}
		// Loads once JavaScript and the cache mode are set, so they apply to the first page too.
		contentView.loadUrl(Utils.getWebByURL(cb.getUrl()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image closes this activity; clicks on any other view are ignored.
		case R.id.back_img:
			this.finish();
			break;
		default:
			break;
		}
	}

}
