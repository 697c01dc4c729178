/*
 * Lists customers page by page with pull-to-refresh, a search box and a footer that loads more
 * rows. getconte sends the offset, an optional query and the page limit, and records in nextPage
 * whether the reply should be appended. The shared handler listconte then replaces or appends rows
 * and, through hasfooter, keeps or removes the footer by comparing the row count with the server
 * total. queryStr holds the active search so footer loads continue the same query. Refresh and
 * search call isFirst first so the footer is back in its loading state before their first page
 * arrives.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.CustomerAdapter;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.CustomerBean;
import com.welmerex.gxmoblie.request.CustomerRequest;
import com.welmerex.gxmoblie.response.CustomerResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

public class CustomerListActivity extends MainViewActivity{
	private RelativeLayout footview;
	private TextView btnmore;
	private ProgressBar mPb;
	private EditText msearch;
	private TextView mSearchTx;

	private ArrayList<CustomerBean> customerBeans;
	private CustomerAdapter adatper;
	private ListView mListView;
	private ImageView mBack;
	private TextView mTitle;
	/**
	 * Null means no filter; a search sets it and a refresh clears it.
	 */
	private String queryStr = null;
	/** Whether the request sent last asks for a next page, which goes below the rows shown. */
	private boolean nextPage;
	private SwipeRefreshLayout srLayout;
	
	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_customer_list);
		// The footer must exist before initView, whose isFirst call adds it to the list.
		initFootview();
		initData();
		initView();
		// The first page starts at offset "0" with no query.
		getconte("0", null);
	}

	private void initData() {
		customerBeans = new ArrayList<CustomerBean>();
		adatper = new CustomerAdapter(this, customerBeans);
	}
	
	private void initView() {
		mBack = (ImageView) findViewById(R.id.back_img);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.subject_info);
		msearch = (EditText) findViewById(R.id.search_edt);
		mSearchTx = (TextView) findViewById(R.id.search_edi);
		mListView = (ListView) findViewById(R.id.list_view);
		
		srLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
		srLayout.setColorScheme( 
					R.color.greenyellow,
					R.color.lightsteelblue,
					R.color.paleturquoise,  
					R.color.powderblue);
		srLayout.setOnRefreshListener(new OnRefreshListener(){
			@Override
			public void onRefresh() {
				// A refresh drops the search text and query, so the first page comes back
				// unfiltered.
				queryStr = null;
				msearch.setText("");
				isFirst();
				getconte("0",null);  
			}
		});
		mBack.setOnClickListener(this);
		mSearchTx.setOnClickListener(this);
		
		isFirst();

		mListView.setAdapter(adatper);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes customerBeans directly, because the footer is the only
				// extra row and sits after the last customer.
				CustomerBean cb = customerBeans.get(position); 
				Intent intent = new Intent(CustomerListActivity.this,CustomerDetailActivity.class);
				intent.putExtra("cb", cb);
				startActivity(intent);
			}
		});
	}

	private void initFootview(){
		footview = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.list_footer_view, null);
		btnmore= (TextView)footview.findViewById(R.id.btn_foot_more);
		mPb = (ProgressBar)footview.findViewById(R.id.footprogress);
		footview.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				btnmore.setVisibility(View.GONE);
				mPb.setVisibility(View.VISIBLE);
				// The offset is the number of rows already shown: with 20 rows loaded, since is
				// "20".
				getconte(String.valueOf(customerBeans.size()),queryStr);
			}});
	}
	/**
	 * Puts the footer in the list once, in its loading state. This runs before a search or a
	 * refresh because an earlier load may have removed it.
	 */
	private void isFirst(){
		mListView.removeFooterView(footview);
		mListView.addFooterView(footview);
		btnmore.setVisibility(View.GONE);
		mPb.setVisibility(View.VISIBLE);
	}
	/**
	 * Both branches switch the footer to its "more" text; false also takes it out of the list
	 * until isFirst adds it back.
	 */
	private void hasfooter(boolean ishasmore){
		if(ishasmore){
			btnmore.setVisibility(View.VISIBLE);
			mPb.setVisibility(View.GONE);
		}else{
			btnmore.setVisibility(View.VISIBLE);
			mPb.setVisibility(View.GONE);
			mListView.removeFooterView(footview);
		}
	}
	ResponseHandlerInterface listconte = new BaseJsonHttpResponseHandler<CustomerResponse>() {
		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, CustomerResponse arg4) {
			// On failure the rows stay as they are and the footer is removed.
			srLayout.setRefreshing(false);
			hasfooter(false);
			ToastUtil.showToast(R.string.net_error_msg, CustomerListActivity.this);
		}
		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				CustomerResponse result) {
			srLayout.setRefreshing(false);
			if (result != null) {
				if(result.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
					if(result.getCustomers()!=null){
						// A first page replaces the rows; a next page is added below them.
						if (!nextPage) {
							customerBeans.clear();
						}
						customerBeans.addAll(result.getCustomers());
						adatper.notifyDataSetChanged();
						// If the total is 45 and each page brings 20 rows, the footer stays after
						// 20 and 40 rows and is removed at 45.
						if(customerBeans.size() >= result.getTotal()){
							hasfooter(false);
						}else{
							hasfooter(true);
						}
					}else{
						// A reply with no customer list empties the list, whatever page was asked
						// for.
						customerBeans.clear();
						adatper.notifyDataSetChanged();
						hasfooter(false);
					}
				}else if(result.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)){
					ToastUtil.showToast(R.string.out_time_login, CustomerListActivity.this);
					MyApplication application = (MyApplication) getApplication();
					application.getActivityManager().popAllActivityExceptOne();
					Intent intent = new Intent(CustomerListActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}else{
					ToastUtil.showToast(result.getMessage(), CustomerListActivity.this);
				}
			} 
		}
		@Override
		protected CustomerResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			ObjectMapper om = new ObjectMapper();
			JsonFactory jsonFactory = new JsonFactory();  
			JsonParser jp = jsonFactory.createParser(arg0);  
			// Only the first JSON value of the body is read.
			Iterator<CustomerResponse> it = om.readValues(jp,
					CustomerResponse.class);
			return it.next();
		}
	};

	private void getconte(String since,String tx){
		CustomerRequest er = new CustomerRequest();
		er.put("since", since);
		// Any offset other than "0" marks the request as a next page; listconte reads this flag
		// when the reply arrives.
		nextPage = !"0".equals(since);
		// With no search text the queryStr parameter is left out entirely.
		if(tx != null){
			er.put("queryStr", tx);
		}
		er.put("limit", String.valueOf(Contants.NUMBER_OF_MAX_PAGE));
		GxMoblieClient.getIntance(this).post(er.getRp(), listconte);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.search_edi:
			String tx = msearch.getText().toString().trim();
			// Text that is empty after trimming starts no search and leaves the current query as
			// it is.
			if(tx.length()>0){
				queryStr = tx;
				isFirst();
				getconte("0",tx);
			}
			break;
		default:
			break;
		}
	}
}
