/*
 * Shows a paged list of posts returned by a collection request, with pull-to-refresh and a
 * tap-to-load-more footer. getData builds the request and gives it a new Contentlist handler that
 * remembers its since value. That value decides whether the reply replaces the list ("0") or is
 * appended to it. minT keeps the min value from the last OK reply and is sent back as max when the
 * next page is requested. isFirst and hasfooter switch the footer between its spinner and its
 * button, and remove the footer when nothing more is expected. An expired-session code closes the
 * activities and opens the login screen.
 */
package com.welmerex.gxmoblie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.activity.BbsDetailActivity;
import com.welmerex.gxmoblie.activity.LoginActivity;
import com.welmerex.gxmoblie.adapter.BbsFlistAdapter;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.BbsListBean;
import com.welmerex.gxmoblie.request.MyCollectionRequest;
import com.welmerex.gxmoblie.response.BbsListResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyFavTiziFragment extends Fragment {

	private ListView mlist;
	private ArrayList<BbsListBean> beans;
	private View rootView;
	private BbsFlistAdapter adapter;
	// 加载更多
	private RelativeLayout footview;
	private TextView btnmore;
	private ProgressBar mPb;
	private SwipeRefreshLayout sRefreshLayout;
	/**
	 * Stays 0 until an OK reply arrives. A footer tap while it is still 0 sends "0", which is
	 * handled as a first-page load that replaces the list.
	 */
	private long minT = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initFootview must come before initView, because isFirst inside initView uses footview,
		// btnmore and mPb.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_mytizi_view, null);
			// 初始化数据
			initData();
			//初始化footview
			initFootview(inflater);
			// 初始化控件
			initView(rootView);
			getData("0",null);
		}
		// 缓存的rootView需要判断是否已经被加过parent
		// 如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initData() {
		beans = new ArrayList<BbsListBean>();
		adapter = new BbsFlistAdapter(getActivity(), beans);
	}

	private void initView(View view) {
		sRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);

		sRefreshLayout.setColorScheme(R.color.greenyellow, R.color.lightsteelblue,
				R.color.paleturquoise, R.color.powderblue);
		sRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Puts the footer back in its loading state, since an earlier reply may have
				// removed it.
				isFirst();
				getData("0",null);

			}
		});
		
		mlist = (ListView) view.findViewById(R.id.list_view);
		// The footer is added before setAdapter, so the list shows it from the start.
		isFirst();
		mlist.setAdapter(adapter);
		
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				BbsListBean bbsBean = beans.get(position);
				Intent intent = new Intent(getActivity(),BbsDetailActivity.class);
				intent.putExtra("bbs", bbsBean);
				startActivity(intent);

			}
			
		});
		
	}
	
private void getData(String since,String query){

	MyCollectionRequest br = new MyCollectionRequest();
	// "since" is always "0"; the real paging cursor travels as "max".
	br.put("since", "0");
	// 加载更多时从上次的最小时间继续取
	if (!"0".equals(since)) {
		br.put("max", since);
	}
	if(query!=null){
		br.put("query", query);
	}
	br.put("limit", String.valueOf(Contants.NUMBER_OF_MAX_PAGE));
	// A handler is made per request, so each reply knows whether it answers a first-page load or a
	// load-more.
	Contentlist cl=new Contentlist(since);
	GxMoblieClient.getIntance(getActivity()).post(br.getRp(), cl);
}

	/**
	 * 初始化加载更多布局，
	 */
	private void initFootview(LayoutInflater inflater) {
		footview = (RelativeLayout) inflater.inflate(
				R.layout.list_footer_view, null);
		btnmore = (TextView) footview
				.findViewById(R.id.btn_foot_more);
		mPb = (ProgressBar) footview.findViewById(R.id.footprogress);
		// Swaps the button for the spinner, then asks for the page after the oldest loaded post.
		footview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnmore.setVisibility(View.GONE);
				mPb.setVisibility(View.VISIBLE);
				getData(String.valueOf(minT),null);

			}
		});	
	}

	/**
	 * 第一次加载; a refresh puts back the footer once, since hasfooter(false) may have removed it.
	 */
	private void isFirst() {
		// Removing before adding keeps exactly one footer, whether or not one is already attached.
		mlist.removeFooterView(footview);
		mlist.addFooterView(footview);
		btnmore.setVisibility(View.GONE);
		mPb.setVisibility(View.VISIBLE);
	}

	/**
	 * Both branches show the button and hide the spinner; false also detaches the footer until the
	 * next refresh.
	 */
	private void hasfooter(boolean ishasmore) {
		if (ishasmore) {
			btnmore.setVisibility(View.VISIBLE);
			mPb.setVisibility(View.GONE);
		} else {
			btnmore.setVisibility(View.VISIBLE);
			mPb.setVisibility(View.GONE);
			mlist.removeFooterView(footview);
		}
	}

	class Contentlist extends BaseJsonHttpResponseHandler<BbsListResponse> {
		private String since;

		public Contentlist(String since) {
			this.since = since;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable error, String responseString,
				BbsListResponse errorResponse) {
			// Only first-page requests stop the refresh indicator.
			if ("0".equals(since)) {
				sRefreshLayout.setRefreshing(false);
			} 
			// Any failure removes the footer, so loading more is possible again only after a
			// refresh.
			hasfooter(false);
			ToastUtil.showToast(R.string.net_error_msg, getActivity());
		}
		

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, BbsListResponse response) {

			if ("0".equals(since)) {
				sRefreshLayout.setRefreshing(false);
			}
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// 记录最小时间，用于加载更多
					minT = response.getMin();
					if ("0".equals(since)) {
						if (response.getPost_list() != null) {
							beans.clear();
							beans.addAll(response.getPost_list());
							adapter.notifyDataSetChanged();
							// On a first page, the footer stays when total reaches the page size.
							// For example, total equal to NUMBER_OF_MAX_PAGE keeps it, and
							// anything smaller removes it.
							if (response.getTotal() >= Contants.NUMBER_OF_MAX_PAGE) {
								hasfooter(true);
							} else {
								hasfooter(false);
							}
						}
					} else {
						if (response.getPost_list() != null) {
							beans.addAll(response.getPost_list());
						}
						adapter.notifyDataSetChanged();
						// On an appended page, loading stops once the loaded count reaches total.
						// For example, 40 loaded of 45 keeps the footer, and 45 of 45 removes it.
						if (beans.size() >= response.getTotal()) {
							hasfooter(false);
						} else {
							hasfooter(true);
						}
					}
				} 
				else if (response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {
					ToastUtil.showToast(R.string.out_time_login,getActivity());
					// 弹出所有activity后到登录界面
					MyApplication application = (MyApplication) getActivity().getApplication();
					// Closes the other activities first, so the login screen opens on its own and
					// this activity is finished after it.
					application.getActivityManager().popAllActivityExceptOne();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					getActivity().finish();
				}else {
					ToastUtil.showToast(response.getMessage(), getActivity());
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg, getActivity());
			
				
			}
		}

		@Override
		protected BbsListResponse parseResponse(String responseString,
				boolean isFailure) throws Throwable {
			// Reads the first BbsListResponse value out of the response text with a fresh mapper.
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory f = new JsonFactory();
			JsonParser jp = f.createParser(responseString);
			MappingIterator<BbsListResponse> mi = mapper.readValues(jp, BbsListResponse.class);
			return mi.next();
		}
	}
	
}
