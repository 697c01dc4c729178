/*
 * Shows a paged list of forum posts for the plate passed in the intent as "pb", and opens a post's
 * details when its row is tapped. getData posts a BbsListRequest, and a Contentlist handler,
 * created with the same since value, either replaces beans (since "0") or appends to them. It also
 * saves the response's min in minT, which the footer click later sends as the next page's max.
 * Search, the refresh icon and swipe-to-refresh all reset through isFirst and a since "0" load,
 * and hasfooter decides whether the footer stays. getPlate fills pbs for a popup whose items open
 * WriteBbsActivity for the chosen plate.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.BbsFlistAdapter;
import com.welmerex.gxmoblie.adapter.BbsPlateAdapter;
import com.welmerex.gxmoblie.bean.BbsListBean;
import com.welmerex.gxmoblie.bean.PlateBean;
import com.welmerex.gxmoblie.request.BbsListRequest;
import com.welmerex.gxmoblie.request.PlateGetRequest;
import com.welmerex.gxmoblie.response.BbsListResponse;
import com.welmerex.gxmoblie.response.PlateGetResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.view.MyDialog;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 列表页
 */
public class BbsListActivity extends MainViewActivity {

	private ImageView mBack,mPop,mRefresh;
	private EditText mSearch;
	private TextView mStxt;
	private TextView mTitle;
	private ListView mlist;
	private SwipeRefreshLayout sRefreshLayout;	
	private ArrayList<BbsListBean> beans;
	private BbsFlistAdapter adapter;
	private RelativeLayout footview;
	private  TextView btnmore;
	private ProgressBar mPb;
	private ArrayList<PlateBean> pbs;
	private BbsPlateAdapter bAdapter;
	private PopupWindow mPopupWindow;
	private PlateBean plateBean;
	/**
	 * Holds the min of the last OK list response, sent as max for the next page; while it is still
	 * 0, a footer click sends "0" and is handled as a first-page load.
	 */
	private long minT = 0;
	/** The query of the search shown, which the next pages keep; null when none is. */
	private String queryStr;
	public MyDialog cDialog = null;
	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_bbs_list_view);
		plateBean = (PlateBean) getIntent().getSerializableExtra("pb");
		initData();	
		initFootview();
		initView();	
		getData("0",null);
	}
	
	private void initData() {
		beans = new ArrayList<BbsListBean>();
		adapter = new BbsFlistAdapter(this, beans);		
		pbs = new ArrayList<PlateBean>();
		bAdapter = new BbsPlateAdapter(this, pbs);
	}
	
	
	private void initFootview() {
		footview = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.list_footer_view, null);
		btnmore = (TextView) footview.findViewById(R.id.btn_foot_more);
		mPb = (ProgressBar) footview.findViewById(R.id.footprogress);
		// Swaps the footer to its spinner and asks for posts below minT, passing queryStr so that
		// paging through search results keeps the same filter.
		footview.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				btnmore.setVisibility(View.GONE);
				mPb.setVisibility(View.VISIBLE);
				getData(String.valueOf(minT),queryStr);
			}
		});
	}
	/**
	 * Puts the footer in the list once with the spinner showing: before setAdapter on first load,
	 * and on a search or a refresh, since hasfooter(false) may have removed it.
	 */
	private void isFirst() {
		// Removing first keeps the footer from being added twice when it is still attached from an
		// earlier load.
		mlist.removeFooterView(footview);
		mlist.addFooterView(footview);
		btnmore.setVisibility(View.GONE);
		mPb.setVisibility(View.VISIBLE);
	}
	private void initView(){
		mBack = (ImageView)findViewById(R.id.back_img);
		mPop = (ImageView)findViewById(R.id.pop_img);
		mRefresh = (ImageView)findViewById(R.id.refresh_img);
		mSearch = (EditText)findViewById(R.id.search_edt);
		mStxt = (TextView)findViewById(R.id.search_edi);
		mTitle = (TextView) findViewById(R.id.title_luntan);
		mTitle.setText(plateBean.getPlateName());
		sRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		sRefreshLayout.setColorScheme(R.color.greenyellow,
				R.color.lightsteelblue, R.color.paleturquoise,
				R.color.powderblue);
		sRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Clears the query and the search box so the reload is the unfiltered
						// first page, and later footer clicks page without a filter.
						queryStr = null;
						mSearch.setText("");
						isFirst();
						getData("0",null);
					}
				});
		
		mlist = (ListView) findViewById(R.id.list_view);
		isFirst();
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes beans directly because the list has no header views.
				BbsListBean bbsBean = beans.get(arg2);
			    Intent intent = new Intent(BbsListActivity.this,BbsDetailActivity.class);
			    intent.putExtra("bbs", bbsBean);
			    startActivity(intent);
			}
		});
		mStxt.setOnClickListener(this);
		mPop.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mBack.setOnClickListener(this);
		getPopupWindow();
		getPlate();
	}
	
	/**
	 * Builds the plate popup once over pbs, so the plates that getPlate loads later appear through
	 * bAdapter.notifyDataSetChanged.
	 */
	public void getPopupWindow() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View popView = mLayoutInflater.inflate(R.layout.pop_bbs_view, null);
        // This local mPop is the popup's ListView and hides the ImageView field of the same name
        // inside this method.
        ListView mPop = (ListView) popView.findViewById(R.id.pop_list);
        mPop.setAdapter(bAdapter);
        mPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				PlateBean pb = pbs.get(arg2);
				Intent intent = new Intent(BbsListActivity.this,WriteBbsActivity.class);
				intent.putExtra("pb", pb);
				startActivity(intent);
			}
		});
        mPopupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // A background drawable, even one with a null bitmap, lets outside touches and the back
        // key dismiss a focusable PopupWindow.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.pop_img:
			Intent intent = new Intent(BbsListActivity.this,WriteBbsActivity.class);
			intent.putExtra("pb", plateBean);
			startActivity(intent);
			break;
		case R.id.refresh_img:
			// Contentlist calls dismissDialog on both success and failure, so this loading dialog
			// ends whatever the result.
			onLoading("");
			queryStr = null;
			mSearch.setText("");
			isFirst();
			getData("0",null);
			break;
		case R.id.search_edi:
			// Blank or all-space text is ignored and leaves queryStr and the list as they were.
			String edt = mSearch.getText().toString().trim();
			if(edt.length()> 0 ){
				queryStr = edt;
				isFirst();
				getData("0",edt);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * since is always sent as "0", and a paging value goes in "max" only when it is not "0": with
	 * minT 1500 the request carries since "0" and max "1500". The handler keeps the original since
	 * so that it can tell a first page from a later one.
	 */
	private void getData(String since,String query) {
		BbsListRequest br = new BbsListRequest();
		br.put("since", "0");
		if (!"0".equals(since)) {
			br.put("max",since);
		}
		if(query != null){
			br.put("query", query);
		}
		br.put("limit", String.valueOf(Contants.NUMBER_OF_MAX_PAGE));
		br.put("postPlateId", plateBean.getPlateId());
		Contentlist cl = new Contentlist(since);
		GxMoblieClient.getIntance(this).post(br.getRp(), cl);
	}
	
	class Contentlist extends BaseJsonHttpResponseHandler<BbsListResponse> {
		private String since = "";
        public Contentlist(String since) {
            this.since = since;
        }

        @Override
        public void onFailure(int i, Header[] headers, Throwable throwable,
                String s, BbsListResponse bbsListResponse) {
            dismissDialog();
            // Only first-page loads come from swipe, search or refresh, so only they stop the
            // refresh indicator.
            if("0".equals(since)){
            	sRefreshLayout.setRefreshing(false);
            }
            // A failed load drops the footer, and it comes back only through isFirst on a search
            // or refresh.
            hasfooter(false);
            ToastUtil.showToast(R.string.net_error_msg, BbsListActivity.this);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s,
                BbsListResponse bbsListResponse) {
            dismissDialog();
            if("0".equals(since)){
            	sRefreshLayout.setRefreshing(false);
            }
            if(bbsListResponse != null){
            	if(bbsListResponse.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
            		// minT is updated on every OK response, before the branch, so it always names
            		// the end of the newest page.
            		minT = bbsListResponse.getMin();
            		if("0".equals(since)){
            			// On a first page a null post_list leaves the list and the footer, still
            			// showing its spinner, as they were.
            			if(bbsListResponse.getPost_list() != null ){
        					beans.clear();
        					beans.addAll(bbsListResponse.getPost_list());
        					adapter.notifyDataSetChanged();
        					// Keeps "more" while the reported total is at least one page's limit,
        					// and otherwise drops the footer.
        					if (bbsListResponse.getTotal() >= Contants.NUMBER_OF_MAX_PAGE) {
        						hasfooter(true);
        					} else {
        						hasfooter(false);
        					}
        					
        				}
            		}else{
            			if (bbsListResponse.getPost_list() != null) {
            				beans.addAll(bbsListResponse.getPost_list());
            			}
    					adapter.notifyDataSetChanged();
    					// Drops the footer once the loaded count reaches the total, for example 40
    					// loaded of 45 keeps it and the next page bringing 45 removes it.
    					if (beans.size()>= bbsListResponse.getTotal()) {
    						hasfooter(false);
    					} else {
    						hasfooter(true);
    					}
            		}
            		
            	}else{
            		ToastUtil.showToast(bbsListResponse.getMessage(), BbsListActivity.this);
            	}
            }else{
            	ToastUtil.showToast(R.string.net_error_msg, BbsListActivity.this);
            }
        }

        @Override
        protected BbsListResponse parseResponse(String s, boolean b)
                throws Throwable {
            // Only the first JSON value in the body is read into the response.
            return new ObjectMapper()
                    .readValues(new JsonFactory().createParser(s),
                            BbsListResponse.class).next();
        }

	}
	
	/**
	 * Both branches reset the footer to its idle "more" state. Only the false branch detaches it,
	 * and isFirst re-adds it before the next first-page load, search or refresh.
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
	
	/**
	 * Loads the plate list for the popup, and ri handles the reply.
	 */
	private void getPlate() {
		PlateGetRequest pr = new PlateGetRequest();
		pr.put("limit", "0");
		GxMoblieClient.getIntance(this).post(pr.getRp(), ri);
	}
	
	/**
	 * Failures are ignored, and a successful reply replaces pbs only when its list is non-empty,
	 * so an empty list keeps any plates already shown.
	 */
	ResponseHandlerInterface ri = new BaseJsonHttpResponseHandler<PlateGetResponse>() {

		@Override
		public void onFailure(int i, Header[] headers, Throwable throwable,
				String s, PlateGetResponse plateGetResponse) {

		}

		@Override
		public void onSuccess(int i, Header[] headers, String s,
				PlateGetResponse plateGetResponse) {
			if (plateGetResponse != null) {
				if (plateGetResponse.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (plateGetResponse.getPlate_list() != null
							&& plateGetResponse.getPlate_list().size() > 0) {
						pbs.clear();
						pbs.addAll(plateGetResponse.getPlate_list());
						bAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected PlateGetResponse parseResponse(String s, boolean b)
				throws Throwable {
			return new ObjectMapper()
					.readValues(new JsonFactory().createParser(s),
							PlateGetResponse.class).next();
		}
	};
}
