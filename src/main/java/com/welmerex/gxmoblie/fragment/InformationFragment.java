/*
 * Shows a grid of subjects fetched from the server and, when one subject is the notice subject, a
 * list of that subject's contents in a notice area. onCreateView builds the root view only once
 * and caches it. initData creates the two backing lists and their adapters, and initView binds
 * them and sends the subject request with the stored "information" value. The getContent handler
 * fills the grid; if it finds the notice subject, it takes that subject out of the grid and calls
 * getContentList, whose notice handler fills the list and shows the notice view. Grid taps open an
 * activity chosen by subject name, and list taps open one content item in a web activity.
 */
package com.welmerex.gxmoblie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.activity.ContentListActivity;
import com.welmerex.gxmoblie.activity.ContentWebActivity;
import com.welmerex.gxmoblie.activity.CustomerListActivity;
import com.welmerex.gxmoblie.activity.EmployeeListActivity;
import com.welmerex.gxmoblie.activity.InforNextActivity;
import com.welmerex.gxmoblie.activity.JTappActivity;
import com.welmerex.gxmoblie.activity.Web10086Activity;
import com.welmerex.gxmoblie.adapter.InformationGridViewAdapter;
import com.welmerex.gxmoblie.adapter.InformationListViewAdapter;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.bean.SubjectBean;
import com.welmerex.gxmoblie.request.ContentGetRequest;
import com.welmerex.gxmoblie.response.ContentGetResponse;
import com.welmerex.gxmoblie.response.SubjectResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.view.MyGridView;
import com.welmerex.gxmoblie.view.MyListView;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class InformationFragment extends Fragment implements
		View.OnClickListener {
	private View rootView;
	private ImageView mBack;
	private TextView mTitle;
	private InformationGridViewAdapter mAdapter;
	private MyGridView mGridView;
	private View mNoticeView;
	private ImageView mNoticeImage;
	private TextView mNoticeTxt;
	/**
	 * Backing list for mAdapter; it is changed only in place, so the adapter and the grid click
	 * listener keep indexing the same object.
	 */
	private ArrayList<SubjectBean> subjectBeans;
	/**
	 * Backing list for mAdapter2, filled only by the notice handler and indexed by the list click
	 * listener.
	 */
	private ArrayList<ContentBean> contentBeans;
	private SharedPreferencesUtil sUtil;
	private InformationListViewAdapter mAdapter2;
	private  MyListView mListView;
	/**
	 * Image options for the notice icon; rebuilt on every onCreateView call, even when the cached
	 * view is reused.
	 */
	public DisplayImageOptions options;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sUtil = SharedPreferencesUtil.getInstance(getActivity());
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheOnDisc().cacheInMemory().build();
		// Because rootView is cached, initData, initView and the subject request run once per
		// fragment instance; later calls reuse the views and the loaded data.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_infomation_view,null);
			// 初始化数据
			initData();
			// 初始化控件
			initView(rootView);
		}
		// 缓存的rootView需要判断是否已经被加过parent
		// 如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// Removing the cached view from its old parent is what lets it be returned again, since a
		// view cannot be attached to two parents.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Must run before initView, which binds these adapters to the grid and list.
	 */
	private void initData() {
		subjectBeans = new ArrayList<SubjectBean>();
		mAdapter = new InformationGridViewAdapter(getActivity(),
				subjectBeans);
		
		contentBeans = new ArrayList<ContentBean>();
		mAdapter2 = new InformationListViewAdapter(getActivity(), contentBeans);
	}
	
	private void initView(View view) {
		mGridView = (MyGridView) view.findViewById(R.id.grid_view);
		mNoticeView =  view.findViewById(R.id.notice);
		mNoticeImage = (ImageView) view.findViewById(R.id.notice_img);
		mNoticeTxt = (TextView) view.findViewById(R.id.notice_txt);
		mListView  = (MyListView) view.findViewById(R.id.notice_list);
		mListView.setAdapter(mAdapter2);
		
		mGridView.setAdapter(mAdapter);
		mBack = (ImageView) view.findViewById(R.id.back_img);
		mTitle = (TextView) view.findViewById(R.id.title_txt);
		mTitle.setText(R.string.xixiguanli);
		mBack.setOnClickListener(this);
		// The back image is hidden, and onClick does nothing for it anyway.
		mBack.setVisibility(View.GONE);
		// The reply arrives later in getContent; until then the grid is empty.
		GxMoblieClient.getIntance(getActivity()).getContent(sUtil.getStringValue("information"), getContent);
		mGridView.setOnItemClickListener( new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position matches subjectBeans because mAdapter was built on this list; the
				// notice subject was removed from it, so it never shows up here.
				SubjectBean sb = subjectBeans.get(position);
				//跳转内容页面
				String name = sb.getSubjectName();
				// Names are compared with string resources in this order, and the first match
				// wins. Only the app, ys/zf, al and fallback branches pass the subject as "sj";
				// the customer, employee and web activities get no extra.
				if(name.equals(getString(R.string.subjcet_app))){//移动应用
					Intent intent = new Intent(getActivity(), JTappActivity.class);
					intent.putExtra("sj", sb);
					startActivity(intent);
				}else if(name.equals(getString(R.string.subject_info))){//客户信息
					Intent intent = new Intent(getActivity(), CustomerListActivity.class);
					startActivity(intent);
				}else if(name.equals(getString(R.string.subject_peol))){//人员信息
					Intent intent = new Intent(getActivity(), EmployeeListActivity.class);
					startActivity(intent);
				}else if(name.equals(getString(R.string.subject_web))){
					Intent intent = new Intent(getActivity(), Web10086Activity.class);
					startActivity(intent);
				}else if(name.equals(getString(R.string.subject_ys))||name.equals(getString(R.string.subject_zf))){
					Intent intent = new Intent(getActivity(), ContentListActivity.class);
					intent.putExtra("sj", sb);
					startActivity(intent);
				}else if(name.equals(getString(R.string.subject_al))){
					Intent intent = new Intent(getActivity(), InforNextActivity.class);
					intent.putExtra("sj", sb);
					startActivity(intent);
				}else {
					Intent intent = new Intent(getActivity(), ContentListActivity.class);
					intent.putExtra("sj", sb);
					startActivity(intent);
				}

			}
			
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				ContentBean cb = contentBeans.get(position);
				Intent intent = new Intent(getActivity(),ContentWebActivity.class);
				intent.putExtra("cb", cb);
				startActivity(intent);

			}
			
		});
		
		
	}
	
	ResponseHandlerInterface getContent = new BaseJsonHttpResponseHandler<SubjectResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable error, String responseString,
				SubjectResponse errorResponse) {
			ToastUtil.showToast(R.string.net_error_msg, getActivity());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, SubjectResponse response) {
			// An answer that comes after the fragment left its activity has nothing left to show.
			if (!isAdded()) {
				return;
			}
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					ArrayList<SubjectBean> sjb = response.getSubjects();
					SubjectBean deleteSb=null;
					// Scans every subject and keeps the last one whose name equals con_notice. For
					// example, [A, Notice, B] gives deleteSb = Notice, and the grid then shows [A,
					// B]. If two subjects match, only the last one is removed.
					int num = sjb.size();
					for(int i=0;i<num;i++){
						SubjectBean sb=sjb.get(i);
						if(sb.getSubjectName().equals(getString(R.string.con_notice))){
							deleteSb=sb;
						}
					}
					// 若该主题含有“通知公告”栏目，则进行显示
					if(deleteSb!=null){
						// Removed before the copy into subjectBeans, so the notice subject appears
						// in the list area and never in the grid.
						sjb.remove(deleteSb);
						// "0" asks for the first page, so no max is sent.
						getContentList(deleteSb.getSubjectId(), "0");
						ImageLoader.getInstance().displayImage(Utils.getImgById(deleteSb.getSubjectImageId()), mNoticeImage, options);
						mNoticeTxt.setText(deleteSb.getSubjectName());
					}
					// The list is cleared and refilled rather than replaced, because mAdapter
					// holds a reference to this exact list.
					subjectBeans.clear();
					subjectBeans.addAll(sjb);
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(response.getMessage(), getActivity());
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg, getActivity());
			}
		}

		@Override
		protected SubjectResponse parseResponse(String responseString,
				boolean arg1) throws Throwable {
			// Reads the first SubjectResponse value out of the response text with a fresh mapper;
			// the result is what onSuccess and onFailure receive.
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory f = new JsonFactory();
			JsonParser jp = f.createParser(responseString);
			MappingIterator<SubjectResponse> mi = mapper.readValues(jp, SubjectResponse.class);
			return mi.next();
		}
	};
	
	/**
	 * "since" is always sent as "0". A non-"0" since argument is sent as "max" instead. The only
	 * call here passes "0", so the request carries just since, limit and subjectId.
	 */
	private void getContentList(String id,String since){
		ContentGetRequest cr=new ContentGetRequest();
		cr.put("since", "0");
		if (!"0".equals(since)) {
			cr.put("max", since);
		}
		cr.put("limit", String.valueOf(Contants.NUMBER_OF_MAX_PAGE));
		cr.put("subjectId", id);
		GxMoblieClient.getIntance(getActivity()).post(cr.getRp(), notice);
	}
	
	/**
	 * A failed notice request is ignored, so the notice view keeps whatever visibility it had.
	 */
	ResponseHandlerInterface notice=new BaseJsonHttpResponseHandler<ContentGetResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable error,
				String responseString, ContentGetResponse errorResponse) {
			
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString, ContentGetResponse response) {
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// The notice view is shown on any OK code, even when the contents are null and
					// the list stays as it was.
					mNoticeView.setVisibility(View.VISIBLE);
					if(response.getContents()!=null){
						contentBeans.clear();
						contentBeans.addAll(response.getContents());
						mAdapter2.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected ContentGetResponse parseResponse(String responseString,
				boolean arg1) throws Throwable {
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory f = new JsonFactory();
			JsonParser jp = f.createParser(responseString);
			MappingIterator<ContentGetResponse> mi = mapper.readValues(jp, ContentGetResponse.class);
			return mi.next();
		}
	};

	@Override
	public void onClick(View v) {
		// Neither case does any work, so clicks routed here have no effect.
		switch (v.getId()) {
		case R.id.back_img:
			break;

		default:
			break;
		}
	}
}
