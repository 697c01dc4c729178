/*
 * Shows a paged, searchable list of employees loaded from the server and opens a detail screen for
 * the tapped row. setMyContentView builds the footer, the list and its adapter, and the views,
 * then asks for the first page with since "0". getconte sends every request (offset, optional
 * search term, page size) and sets nextPage, which the shared handler listconte reads to decide
 * whether to replace the rows or append to them. The footer works as a "load more" button and is
 * removed once the loaded rows reach the server's total. A pull to refresh or a search resets to a
 * first page through isFirst and getconte.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.EmployeeAdatper;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.EmployeeBean;
import com.welmerex.gxmoblie.request.EmployeeRequest;
import com.welmerex.gxmoblie.response.EmployeeResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;

import org.apache.http.Header;

public class EmployeeListActivity extends MainViewActivity {

	private ImageView mBack;
	private TextView mTitle;

	private EditText msearch;
	private TextView mSearchTx;
	private ListView mListView;

	private RelativeLayout footview;
	private TextView btnmore;
	private ProgressBar mPb;

	private SwipeRefreshLayout srLayout;

	/**
	 * The adapter is given this same list, so clearing or adding to it and then calling
	 * notifyDataSetChanged is how the view is updated.
	 */
	private ArrayList<EmployeeBean> employeeBeans;
	private EmployeeAdatper adatper;

	/**
	 * Last search term, kept so that "more" requests repeat the same filter; null means no filter
	 * is sent.
	 */
	private String queryStr = null;
	/** Whether the request sent last asks for a next page, which goes below the rows shown. */
	private boolean nextPage;

	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_employee_list);
		// initFootview must run before initView, because isFirst in initView adds footview and
		// touches btnmore and mPb; initData must run before initView so the adapter exists when it
		// is set on the list.
		initFootview();
		initData();
		initView();
		getconte("0", null);
	}

	private void initData() {
		employeeBeans = new ArrayList<EmployeeBean>();
		adatper = new EmployeeAdatper(this, employeeBeans);
	}

	private void initView() {

		mBack = (ImageView) findViewById(R.id.back_img);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.subject_peol);
		msearch = (EditText) findViewById(R.id.search_edt);
		mSearchTx = (TextView) findViewById(R.id.search_edi);
		mListView = (ListView) findViewById(R.id.list_view);
		srLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		srLayout.setColorScheme(R.color.greenyellow, R.color.lightsteelblue,
				R.color.paleturquoise, R.color.powderblue);
		srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh drops any search, so the reloaded first page is unfiltered.
				queryStr = null;
				msearch.setText("");
				isFirst();
				getconte("0",null);
			}
		});

		mBack.setOnClickListener(this);
		mSearchTx.setOnClickListener(this);
		// The footer is attached before the adapter is set, which older ListView versions require
		// for footers.
		isFirst();
		mListView.setAdapter(adatper);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no header view, positions 0 to size-1 map straight onto employeeBeans.
				EmployeeBean eb = employeeBeans.get(position);
				Intent intent = new Intent(EmployeeListActivity.this,
						EmployeeDetailActivity.class);
				// Passing the bean as an extra requires EmployeeBean to be Serializable or
				// Parcelable.
				intent.putExtra("eb", eb);
				startActivity(intent);
			}
		});

	}

	private void initFootview() {
		footview = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer_view, null);
		btnmore = (TextView) footview.findViewById(R.id.btn_foot_more);
		mPb = (ProgressBar) footview.findViewById(R.id.footprogress);
		footview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnmore.setVisibility(View.GONE);
				mPb.setVisibility(View.VISIBLE);
				// The next page starts at the number of rows already loaded; with 20 rows shown,
				// since is "20".
				getconte(employeeBeans.size()+"", queryStr);
			}
		});
	}

	/**
	 * Attaches the footer once in its loading state, showing the spinner and hiding the "more" text;
	 * a search or a refresh puts back a footer that an earlier load removed.
	 */
	private void isFirst() {
		mListView.removeFooterView(footview);
		mListView.addFooterView(footview);
		btnmore.setVisibility(View.GONE);
		mPb.setVisibility(View.VISIBLE);
	}

	/**
	 * Both branches swap the spinner back to the "more" text; passing false also takes the footer
	 * off the list.
	 */
	private void hasfooter(boolean ishasmore) {
		if (ishasmore) {
			btnmore.setVisibility(View.VISIBLE);
			mPb.setVisibility(View.GONE);
		} else {
			btnmore.setVisibility(View.VISIBLE);
			mPb.setVisibility(View.GONE);
			mListView.removeFooterView(footview);
		}
	}

	/**
	 * One handler serves first pages and next pages alike; it relies on nextPage, which getconte
	 * set for the request sent last.
	 */
	ResponseHandlerInterface listconte = new BaseJsonHttpResponseHandler<EmployeeResponse>() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawData,
				EmployeeResponse errorResponse) {
			hasfooter(false);
			// The refresh spinner is stopped on both outcomes so a failed pull does not keep
			// spinning.
			srLayout.setRefreshing(false);
			ToastUtil.showToast(R.string.net_error_msg,
					EmployeeListActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, EmployeeResponse response) {
			srLayout.setRefreshing(false);
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if(response.getEmployees()!=null){
						// A first page replaces the rows; a next page is added below them.
						if (!nextPage) {
							employeeBeans.clear();
						}
						employeeBeans.addAll(response.getEmployees());
						adatper.notifyDataSetChanged();
						// Example: with a total of 45 and 40 rows loaded, the footer stays; after
						// the next 5 rows arrive, 45 >= 45 and the footer is removed.
						if (employeeBeans.size() >= response.getTotal()) {
							hasfooter(false);
						} else {
							hasfooter(true);
						}
					} else {
						// A missing employee array empties the list, even when the request was for
						// a next page.
						employeeBeans.clear();
						adatper.notifyDataSetChanged();
						hasfooter(false);
					}
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {
					ToastUtil.showToast(R.string.out_time_login,
							EmployeeListActivity.this);
					MyApplication application = (MyApplication) getApplication();
					application.getActivityManager().popAllActivityExceptOne();
					Intent intent = new Intent(EmployeeListActivity.this,
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.showToast(response.getMessage(),
							EmployeeListActivity.this);
				}
			}

		}

		@Override
		protected EmployeeResponse parseResponse(String rawResponse,
				boolean isFailure) throws Throwable {
			Log.e("---", rawResponse);
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory factory = new JsonFactory();
			// Only the first JSON value in the body is read.
			JsonParser parser = factory.createParser(rawResponse);
			MappingIterator<EmployeeResponse> iter = mapper
					.readValues(parser, EmployeeResponse.class);

			return iter.next();
		}
	};

	private void getconte(String since, String query) {
		EmployeeRequest er = new EmployeeRequest();
		er.put("since", since);
		nextPage = !"0".equals(since);
		// Without a query the "queryStr" key is left out entirely.
		if(query!=null){
			er.put("queryStr", query);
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
			// A blank search box is ignored, and the current rows stay as they are.
			String tx = msearch.getText().toString().trim();
			if(tx.length()>0){
				// Stored before the request so that footer taps page through the same search.
				queryStr = tx;
				isFirst();
				getconte("0", tx);
			}
			
			break;
			
		default:
			break;
		}
	}
}
