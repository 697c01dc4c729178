/*
 * Fetches the net-disk entries whose file status is "9" and shows them in a pull-to-refresh list.
 * setMyContentView builds the shared list and adapter, wires the views, shows a loading dialog and
 * sends the first request. Pulling the list sends the same request again. Every reply goes to the
 * single detail handler. It stops the spinner and calls dismissDialog, then does one of three
 * things: refills the list, sends the user to the login screen when the server reports a timed-out
 * session, or shows a toast.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.ActivityDunPanDeleteAdapter;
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

public class DunPanDeleteActivity extends MainViewActivity {
	private ImageView mBack;
	private TextView mtitle;
	private SwipeRefreshLayout srLayout;
	private ListView mListView;
	private ArrayList<FileListBean> fileListBeans;
	private ActivityDunPanDeleteAdapter adapter;
	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_dunpan_delete_view);
		// initData must run before the views are wired: setAdapter below needs the adapter to
		// exist, and the handler clears and refills this same list instance rather than replacing
		// it.
		initData();
		mBack = (ImageView) findViewById(R.id.back_img);
		mtitle = (TextView) findViewById(R.id.title_txt);
		srLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mListView = (ListView) findViewById(R.id.list_view);
		mtitle.setText(R.string.dunp_delete);
		mBack.setOnClickListener(this);
		srLayout.setColorScheme(R.color.greenyellow,
				R.color.lightsteelblue, R.color.paleturquoise,R.color.powderblue);
		srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {
				getData();
			}
			
		});
		mListView.setAdapter(adapter);
		// The dialog covers only the first load; later loads show the swipe spinner instead, and
		// the handler clears both.
		onLoading("");
		getData();
	}
	private void initData() {
		fileListBeans = new ArrayList<FileListBean>();
		adapter = new ActivityDunPanDeleteAdapter(this,fileListBeans);

	}
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
    }
    private void getData(){
    	NetDiskListRequest nr = new NetDiskListRequest();
    	// The only filter sent is filestatus "9", and the whole result arrives in one response;
    	// this code does no paging.
    	nr.put("filestatus", "9");
    	// The reply arrives asynchronously in detail, the handler shared by the first load and
    	// every refresh, so overlapping requests each replace the list in the order they finish.
    	GxMoblieClient.getIntance(this).post(nr.getRp(), detail);
    }
	ResponseHandlerInterface detail = new BaseJsonHttpResponseHandler<NetDiskListResponse>(){

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawData,
				NetDiskListResponse errorResponse) {
			if (srLayout != null) {
				srLayout.setRefreshing(false);
			}
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, DunPanDeleteActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawData, NetDiskListResponse response) {
			if (srLayout != null) {
				srLayout.setRefreshing(false);
			}
			dismissDialog();
			if(response!=null){
        		// Codes are compared case-insensitively against the two Contants values; any other
        		// code shows the server's own message.
        		if(response.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
	        		// A null file list leaves the previous contents on screen; an empty one
	        		// clears them.
	        		if(response.getFilelists()!=null){
	        			fileListBeans.clear();
	        			fileListBeans.addAll(response.getFilelists());
	        			adapter.notifyDataSetChanged();
	        		}	        		
        		}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)){
        			// session expired: back to the login screen
        			ToastUtil.showToast(R.string.out_time_login, DunPanDeleteActivity.this);
	    			MyApplication application = (MyApplication) getApplication();
	    	    	// The app's activity stack is cut down to one entry before the login screen
	    	    	// starts in a new task, and this screen then finishes itself.
	    	    	application.getActivityManager().popAllActivityExceptOne();
	    	    	Intent intent = new Intent(DunPanDeleteActivity.this, LoginActivity.class);
	    	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	    	startActivity(intent);
	    	    	finish();
        		}else{
        			ToastUtil.showToast(response.getMessage(), DunPanDeleteActivity.this);
        		}
        	}else{
        		ToastUtil.showToast(R.string.net_error_msg, DunPanDeleteActivity.this);
        	}		
		}

		@Override
		protected NetDiskListResponse parseResponse(String rawData,
				boolean isFailure) throws Throwable {
            // Only the first top-level JSON value of the body is read; isFailure is ignored, so
            // error bodies are parsed the same way.
            return new ObjectMapper().readValues(new JsonFactory().createParser(rawData), NetDiskListResponse.class).next();
		}

	};
}
