/*
 * Shows the signed-in user's content list, page by page, in a pull-to-refresh list with a "more"
 * footer, and opens each item according to its type. onCreateView builds the view once and asks
 * for the first page; a swipe-to-refresh asks again with "0", and a footer click asks with minT
 * from the last response. The per-request Contentlist handler parses the JSON with Jackson,
 * replaces or extends contentBeans, which the adapter shares, and decides whether the footer
 * stays. Video items fetch a detail record and pass a stream URL to a player; word items open a
 * cached file or download it into the cache first.
 */
package com.welmerex.gxmoblie.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.activity.ContentImageActivity;
import com.welmerex.gxmoblie.activity.ContentWebActivity;
import com.welmerex.gxmoblie.adapter.ContentListAdapter;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.bean.ContentDetailBean;
import com.welmerex.gxmoblie.request.ContentDetailRequest;
import com.welmerex.gxmoblie.request.MyZixunRequest;
import com.welmerex.gxmoblie.response.ContentDetailResponse;
import com.welmerex.gxmoblie.response.ContentGetResponse;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class MyFavZiXunFragment extends Fragment {

	private View rootView;
	private ListView contentList;
	private ArrayList<ContentBean> contentBeans;
	private ContentListAdapter adapter;
	private SwipeRefreshLayout sRefreshLayout;

	private RelativeLayout footview;
	private TextView btnmore;
	private ProgressBar mPb;
	/**
	 * Min value from the last successful page response, sent as "max" on the next footer click;
	 * while it is 0 a footer click is handled like a refresh, because "0" marks the first page.
	 */
	private long minT = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so loaded items survive view
		// recreation and only the first call sends a request.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_myzixun_view, null);
			initData();
			// Must run before initView, because isFirst uses footview, btnmore and mPb.
			initFootview();
			initView(rootView);
			getContentList("0", null);
		}
		// A View can have only one parent, so the cached view is detached from its previous
		// container before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initData() {
		contentBeans = new ArrayList<ContentBean>();
		// The adapter holds this same list object, so contentBeans is cleared and filled in place
		// rather than reassigned, followed by notifyDataSetChanged.
		adapter = new ContentListAdapter(getActivity(), contentBeans);
	}

	private void initView(View view) {
		contentList = (ListView) view.findViewById(R.id.list_view);
		isFirst();
		contentList.setAdapter(adapter);

		sRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);
		sRefreshLayout.setColorScheme(R.color.greenyellow,
				R.color.lightsteelblue, R.color.paleturquoise,
				R.color.powderblue);
		sRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						isFirst();
						getContentList("0", null);
					}
				});

		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ContentBean cb = contentBeans.get(position);
				// Only "mix", "image", "video" and "word" are handled; a click on any other type
				// does nothing.
				if (cb.getType().equals("mix")) {
					Intent intent = new Intent(getActivity(),
							ContentWebActivity.class);
					intent.putExtra("cb", cb);
					startActivity(intent);
				} else if (cb.getType().equals("image")) {
					Intent intent = new Intent(getActivity(),
							ContentImageActivity.class);
					intent.putExtra("cb", cb);
					startActivity(intent);
				} else if (cb.getType().equals("video")) {
					getData(cb.getId());
				} else if (cb.getType().equals("word")) {
					getFile(cb);
				}
			}
		});
	}

	private void getData(String id) {
		ContentDetailRequest cdr = new ContentDetailRequest();
		cdr.put("id", id);
		// The reply goes to the shared detail handler, which opens the first detail's video.
		GxMoblieClient.getIntance(getActivity()).post(cdr.getRp(), detail);
	}

	ResponseHandlerInterface detail = new BaseJsonHttpResponseHandler<ContentDetailResponse>() {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				ContentDetailResponse response) {
			ToastUtil.showToast(R.string.net_error_msg, getActivity());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, ContentDetailResponse response) {
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (response.getDetail() != null
							&& response.getDetail().size() > 0) {
						ContentDetailBean cdb = (ContentDetailBean) response.getDetail().get(0);
						// On Wi-Fi the hd URL is used, otherwise the other URL, each passed
						// through Utils.getVideoByURL.
						if (Utils.isWifi(getActivity())) {
							openVideoURL(Utils.getVideoByURL(cdb
									.getVideo_hd_url()));
						} else {
							openVideoURL(Utils.getVideoByURL(cdb
									.getVideo_h_url()));
						}
					}
				} else {
					ToastUtil.showToast(response.getMessage(), getActivity());
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg, getActivity());
			}
		}

		@Override
		protected ContentDetailResponse parseResponse(String responseBody,
				boolean isFailure) throws Throwable {
			// Reads the body as a sequence of JSON values and returns the first one as the typed
			// response; the library also calls this with isFailure true for error bodies.
			ObjectMapper mapper = new ObjectMapper();
			MappingIterator<ContentDetailResponse> mi = mapper
					.readValues(
							new JsonFactory().createParser(responseBody),
							ContentDetailResponse.class);
			return mi.next();
		}

	};

	/**
	 * Any exception here, such as no activity handling video, is swallowed, so the tap just has no
	 * effect.
	 */
	private void openVideoURL(String url) {
		try {
			Uri uri = Uri.parse(url);
			// 调用系统自带的播放器
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("video/*");
			// setDataAndType sets both fields; setType alone clears any data, so this call is what
			// carries the URI.
			intent.setDataAndType(uri, "video/*");
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void initFootview() {
		footview = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.list_footer_view, null);
		btnmore = (TextView) footview.findViewById(R.id.btn_foot_more);
		mPb = (ProgressBar) footview.findViewById(R.id.footprogress);

		footview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the button for the spinner while the next page loads; hasfooter restores
				// them when the reply arrives.
				btnmore.setVisibility(View.GONE);
				mPb.setVisibility(View.VISIBLE);
				getContentList(String.valueOf(minT), null);
			}
		});
	}

	/**
	 * A since of "0" means the first page: only since=0 and limit are sent. Otherwise since
	 * becomes "max", so minT 1500 gives since=0, max=1500, limit=NUMBER_OF_MAX_PAGE.
	 */
	private void getContentList(String since, String query) {
		MyZixunRequest cr = new MyZixunRequest();
		cr.put("since", "0");
		if (!"0".equals(since)) {
			cr.put("max", since);
		}
		cr.put("limit", String.valueOf(Contants.NUMBER_OF_MAX_PAGE));
		// A new handler per request remembers since, so the reply knows whether to replace or
		// append.
		Contentlist cl = new Contentlist(since);
		GxMoblieClient.getIntance(getActivity()).post(cr.getRp(), cl);
	}

	class Contentlist extends BaseJsonHttpResponseHandler<ContentGetResponse> {

		private String since;

		public Contentlist(String since) {
			this.since = since;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				ContentGetResponse response) {
			// Only first-page requests started the refresh indicator or came from onCreateView, so
			// only they stop it.
			if ("0".equals(since)) {
				sRefreshLayout.setRefreshing(false);
			}
			hasfooter(false);
			ToastUtil.showToast(R.string.net_error_msg, getActivity());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, ContentGetResponse response) {
			if ("0".equals(since)) {
				sRefreshLayout.setRefreshing(false);
			}
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// Stored before branching so the next footer click continues from this page.
					minT = response.getMin();
					if ("0".equals(since)) {
						if (response.getContents() != null) {
							contentBeans.clear();
							contentBeans.addAll(response.getContents());
							adapter.notifyDataSetChanged();
							// First page: the footer stays when total is at least a page, e.g.
							// page size 20 and total 35 keeps it.
							if (response.getTotal() >= Contants.NUMBER_OF_MAX_PAGE) {
								hasfooter(true);
							} else {
								hasfooter(false);
							}
						} else {
							hasfooter(false);
						}
					} else {
						if (response.getContents() != null) {
							contentBeans.addAll(response.getContents());
							adapter.notifyDataSetChanged();
							// Appended page: the footer goes once everything is loaded, e.g. 20
							// held plus 15 new gives 35 against total 35, so it is removed.
							if (contentBeans.size() >= response.getTotal()) {
								hasfooter(false);
							} else {
								hasfooter(true);
							}
						} else {
							hasfooter(false);
						}
					}
				} else {
					hasfooter(false);
					ToastUtil.showToast(response.getMessage(), getActivity());
				}
			} else {
				hasfooter(false);
				ToastUtil.showToast(R.string.net_error_msg, getActivity());
			}
		}

		@Override
		protected ContentGetResponse parseResponse(String responseBody,
				boolean isFailure) throws Throwable {
			ObjectMapper mapper = new ObjectMapper();
			MappingIterator<ContentGetResponse> mi = mapper.readValues(
					new JsonFactory().createParser(responseBody),
					ContentGetResponse.class);
			return mi.next();
		}
	}

	/**
	 * Puts the footer in the list once and shows it loading: before the adapter is set, to match
	 * the first request sent from onCreateView, and on a refresh, since hasfooter(false) may have
	 * removed it.
	 */
	private void isFirst() {
		// Removing first stops the footer being added twice when a refresh finds it still
		// attached.
		contentList.removeFooterView(footview);
		contentList.addFooterView(footview);
		btnmore.setVisibility(View.GONE);
		mPb.setVisibility(View.VISIBLE);
	}

	/**
	 * Both branches put back the button and hide the spinner; false also takes the footer out of
	 * the list, so isFirst must add it again.
	 */
	private void hasfooter(boolean ishasmore) {
		if (ishasmore) {
			btnmore.setVisibility(View.VISIBLE);
			mPb.setVisibility(View.GONE);
		} else {
			btnmore.setVisibility(View.VISIBLE);
			mPb.setVisibility(View.GONE);
			contentList.removeFooterView(footview);
		}
	}

	private void getFile(ContentBean cbn) {
		// Downloaded documents live in the "word" cache directory, created on first use.
		File dir = CacheUtil.getCacheDirectory(getActivity(), "word");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir + "/" + cbn.getFile_name());
		// File names that resolve outside the directory, for instance through "..", are ignored
		// and nothing opens.
		if (!isInsideDir(dir, file)) {
			return;
		}
		// A file already present is opened at once with a MIME type from its name; otherwise it is
		// downloaded to that path and opened on success.
		if (file.exists()) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = Utils.getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			ResponseHandlerInterface filer = new FileAsyncHttpResponseHandler(
					file) {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File file) {
					// A partial download is deleted so a later click does not treat it as cached
					// and open an incomplete file.
					if (file.exists()) {
						file.delete();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					Log.e("---", file.getName());
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					String type = Utils.getMIMEType(file);
					intent.setDataAndType(Uri.fromFile(file), type);
					startActivity(intent);
				}
			};
			// The download URL is built from the item's file id by Utils.getFileById.
			client.get(getActivity(),
					Utils.getFileById(cbn.getFile_id()), filer);
		}
	}

	/**
	 * Canonical paths resolve "..", "." and links before comparing; the trailing separator stops a
	 * sibling such as "word2" matching "word", and the directory itself is rejected. An
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
