/*
 * Searches net-disk entries by name and lists the results. A tap on a folder opens
 * DunPanDetailActivity with that entry; a tap on a file passes it to the adapter's downfile. A
 * search starts only from the search button, and only with non-blank text. That text is stored in
 * searchStr so pull-to-refresh repeats the latest search. Replies go to the detail handler, which
 * replaces the results, sends the user to login on a timed-out session, or shows a toast.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.ActivityDunPanSearchAdapter;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.request.NetDiskListRequest;
import com.welmerex.gxmoblie.response.NetDiskListResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;

import org.apache.http.Header;

public class DunPanSearchActivity extends MainViewActivity {
	private ImageView mBack;
	private EditText mSearchEdt;
	private TextView mTitle,mSearchTxt;
	private SwipeRefreshLayout srLayout;
	private ListView mListView;
	private ArrayList<FileListBean> fileListBeans;
	private ActivityDunPanSearchAdapter adapter;
	private String searchStr;
	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_dunpan_search);
		// initData must come first so the adapter exists when initView calls setAdapter.
		initData();
		initView();
		
	}
	private void initData() {
		fileListBeans = new ArrayList<FileListBean>();
		adapter = new ActivityDunPanSearchAdapter(this, fileListBeans);
	}
	private void initView() {
		mBack = (ImageView) findViewById(R.id.back_img);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.search_);
		mSearchEdt = (EditText) findViewById(R.id.search_edt);
		mSearchTxt = (TextView) findViewById(R.id.search_edi);
		srLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mListView = (ListView) findViewById(R.id.list_view);
		mBack.setOnClickListener(this);
		mSearchTxt.setOnClickListener(this);
		mListView.setAdapter(adapter);
		srLayout.setColorScheme(R.color.greenyellow,
				R.color.lightsteelblue, R.color.paleturquoise,R.color.powderblue);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				FileListBean flb = fileListBeans.get(position);
				// folders open the detail screen, files are downloaded
				if(flb.getIsFload().equalsIgnoreCase("1")){
					Intent intent = new Intent(DunPanSearchActivity.this,DunPanDetailActivity.class);
	    	    	 Bundle bundle = new Bundle();
	    	    	 bundle.putSerializable("flb", flb);
	    	    	 // The entry is nested twice: under "flb" inside a Bundle, and that Bundle
	    	    	 // under "detail". The receiving screen must read both keys.
	    	    	 intent.putExtra("detail", bundle);
	    	    	 startActivity(intent);
				}else{
					adapter.downfile(flb);
				}
				
			}
			
		});
		srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// searchStr stays null until the button starts a search, so a pull before that
				// only stops the spinner.
				if (searchStr == null) {
					srLayout.setRefreshing(false);
				} else {
					getData(searchStr);
				}
			}

		});
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.search_edi:
			// Input is trimmed, so text of only spaces has length 0: no dialog, no request, and
			// searchStr is unchanged.
			String str = mSearchEdt.getText().toString().trim();
			if(str.length()>0){
				onLoading("");
				// searchStr is set before any reply arrives, so a refresh repeats the newest query
				// even if its request failed.
				searchStr = str;
				getData(str);
			}
			break;
		default:
			break;
		}
	}
	private void getData(String str){
		NetDiskListRequest nr = new NetDiskListRequest();
		// The typed text is sent as fileName together with filestatus "1"; any matching is done by
		// the server.
		nr.put("fileName", str);
		nr.put("filestatus", "1");
		GxMoblieClient.getIntance(this).post(nr.getRp(), detail);
	}
	ResponseHandlerInterface detail = new BaseJsonHttpResponseHandler<NetDiskListResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawData,
				NetDiskListResponse errorResponse) {
			if (srLayout != null) {
				srLayout.setRefreshing(false);
			}
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, DunPanSearchActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawData, NetDiskListResponse response) {
			if (srLayout != null) {
				srLayout.setRefreshing(false);
			}
			dismissDialog();
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// A reply without a list field leaves the previous query's results on screen,
					// even though they may not match the new query.
					if (response.getFilelists() != null) {
						fileListBeans.clear();
						fileListBeans.addAll(response.getFilelists());
						adapter.notifyDataSetChanged();
					}
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {
					// session expired: back to the login screen
					ToastUtil.showToast(R.string.out_time_login, DunPanSearchActivity.this);
					MyApplication application = (MyApplication) getApplication();
					application.getActivityManager().popAllActivityExceptOne();
					Intent intent = new Intent(DunPanSearchActivity.this,
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.showToast(response.getMessage(), DunPanSearchActivity.this);
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg, DunPanSearchActivity.this);
			}
		}

		@Override
		protected NetDiskListResponse parseResponse(String rawData, boolean isFailure)
				throws Throwable {
			// Only the first top-level JSON value of the body is read, and isFailure is ignored.
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(rawData),
					NetDiskListResponse.class).next();
		}

	};
}
