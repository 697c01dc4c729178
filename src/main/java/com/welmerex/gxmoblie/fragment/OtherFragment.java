/*
 * Shows a paged list of content items for a subject whose id is read from shared preferences, and
 * opens or downloads the Android app linked to a tapped item. getData posts a list request handled
 * by Contentlist, which replaces the list when since is "0" (first load or pull refresh) or
 * appends when it is the saved minT (load more), then hasfooter shows or drops the footer. Tapping
 * an item posts a detail request handled by detail, which finds the package url and name in the
 * detail fields. An installed package is launched; otherwise a dialog offers to download the APK
 * with getFile into the cache's apk directory and open it. cDialog is the one progress dialog,
 * shared by onLoading and dismissDialog.
 */
package com.welmerex.gxmoblie.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.ContentListAdapter;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.bean.ContentDetailBean;
import com.welmerex.gxmoblie.request.ContentDetailRequest;
import com.welmerex.gxmoblie.request.ContentGetRequest;
import com.welmerex.gxmoblie.response.ContentDetailResponse;
import com.welmerex.gxmoblie.response.ContentGetResponse;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.LogUtil;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.view.MyDialog;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class OtherFragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated once and reused, so the list and its loaded data survive later onCreateView calls.
	 */
	private View rootView;
	private ListView mlist;
	private TextView mtitle;
	private ImageView mBack;
	private RelativeLayout footview;
	private ProgressBar mPb;
	private ContentListAdapter adapter;
	private ArrayList<ContentBean> contentBeans;
	private SwipeRefreshLayout sRefreshLayout;
	private TextView btnmore;
	public MyDialog cDialog = null;
	private SharedPreferencesUtil sUtil;
	/**
	 * The min value of the last successful list response; a footer click sends it as "max" to
	 * fetch the next page.
	 */
	private long minT = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sUtil = SharedPreferencesUtil.getInstance(getActivity());
		// Only the first call inflates and loads; later calls return the same view without
		// reloading.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_other_view, null);
			initData();
			initFootview(inflater);
			initView(rootView);
			getData("0");
		}
		// A View can have only one parent, so it is detached from the old container before being
		// returned to be added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	private void initData() {
		// The adapter holds this same list, so handlers change contentBeans and then call
		// notifyDataSetChanged.
		contentBeans = new ArrayList<ContentBean>();
		adapter = new ContentListAdapter(getActivity(), contentBeans);
	}

	private void initFootview(LayoutInflater inflater) {
		footview = (RelativeLayout) inflater.inflate(R.layout.list_footer_view,
				null);
		btnmore = (TextView) footview.findViewById(R.id.btn_foot_more);
		mPb = (ProgressBar) footview.findViewById(R.id.footprogress);
		// Since the value passed is minT, not "0", Contentlist appends the result instead of
		// replacing the list.
		footview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnmore.setVisibility(View.GONE);
				mPb.setVisibility(View.VISIBLE);
				getData(String.valueOf(minT));

			}

		});
	}

	private void initView(View view) {
		mtitle = (TextView) view.findViewById(R.id.title_txt);
		mtitle.setText(R.string.yunxiangbagui);
		mBack = (ImageView) view.findViewById(R.id.back_img);
		mBack.setVisibility(View.GONE);
		sRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);
		sRefreshLayout.setColorScheme(R.color.greenyellow,
				R.color.lightsteelblue, R.color.paleturquoise,
				R.color.powderblue);
		sRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Passing "0" makes the handler clear the list and stop the refresh spinner.
				isFirst();
				getData("0");

			}
		});
		mlist = (ListView) view.findViewById(R.id.list_view);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		isFirst();
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContentBean cb = contentBeans.get(position);
				getDetailData(cb.getId());
			}
		});
	}

	/**
	 * True only when PackageManager knows the package; an empty name skips the lookup, and
	 * NameNotFoundException counts as not installed.
	 */
	private boolean isHas(String packageName) {
		boolean what = false;
		if (packageName != "") {

			PackageInfo packageInfo = null;

			try {
				packageInfo = getActivity().getPackageManager().getPackageInfo(
						packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}

			if (packageInfo == null) {
				what = false;
			} else {
				what = true;
			}
		}
		return what;
	}

	/**
	 * The dialog can't be closed with the back key, so one of the two buttons must be used; only
	 * OK starts the download.
	 */
	private void showMessage(final String url, final String fileName) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_exit_view, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.no_app);
		TextView mCancel = (TextView) view.findViewById(R.id.cancel_btn);
		TextView mOk = (TextView) view.findViewById(R.id.ok_btn);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				getFile(url, fileName);
			}
		});

		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The "since" parameter is always "0"; a value other than "0" is sent as "max". Example: after
	 * a response with min 1500, a footer click sends since=0, max=1500 and the page-size limit.
	 */
	private void getData(String since) {
		ContentGetRequest cr = new ContentGetRequest();
		cr.put("since", "0");
		if (!"0".equals(since)) {
			cr.put("max", since);
		}
		cr.put("limit", String.valueOf(Contants.NUMBER_OF_MAX_PAGE));
		cr.put("subjectId", sUtil.getStringValue("yunxiangbagui"));
		// Each request gets its own handler carrying since, so replies are told apart as refresh
		// or append.
		Contentlist cl = new Contentlist(since);
		GxMoblieClient.getIntance(getActivity()).post(cr.getRp(), cl);
	}

	private void getDetailData(String id) {
		ContentDetailRequest cdr = new ContentDetailRequest();
		cdr.put("id", id);
		// The reply is handled by the detail field below.
		GxMoblieClient.getIntance(getActivity()).post(cdr.getRp(), detail);
	}

	/**
	 * Puts the footer in the list once, loading: at setup and on a refresh, since hasfooter(false)
	 * may have removed it.
	 */
	private void isFirst() {
		mlist.removeFooterView(footview);
		mlist.addFooterView(footview);
		btnmore.setVisibility(View.GONE);
		mPb.setVisibility(View.VISIBLE);

	}

	/**
	 * Both branches swap the spinner for the button; false also removes the footer so no further
	 * load is offered until isFirst adds it back.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Turns a detail reply into either launching the installed app or offering to download it.
	 */
	ResponseHandlerInterface detail = new BaseJsonHttpResponseHandler<ContentDetailResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				ContentDetailResponse errorResponse) {

			ToastUtil.showToast(R.string.net_error_msg, getActivity());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, ContentDetailResponse response) {
			if (response != null) {
				// The code is compared ignoring case; any other code shows the server's message.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (response.getDetail() != null
							&& response.getDetail().size() > 0) {
						ArrayList<ContentDetailBean> cdbs = response.getDetail();
						String url = "";
						String packageName = "";
						// The title decides the cached file name, which getFile later checks with
						// isInsideDir.
						String fileName = response.getTitle() + ".apk";

						// pick the download url and package name out of the detail fields
						for (ContentDetailBean cdb : cdbs) {
							if (cdb.getText().indexOf("androidpackageurl") != -1) {
								url = cdb.getShow_field();
							}
							if (cdb.getText().indexOf("androidpackagename") != -1) {
								packageName = cdb.getShow_field();
							}
							// Scanning stops once both values are found, so later matching fields
							// are ignored.
							if (url != "" && packageName != "") {
								break;
							}
						}
						// With no package-name field, packageName stays empty and the app is
						// treated as not installed, so the download is offered.
						boolean isHas = isHas(packageName);
						if (isHas) {
							PackageManager packageManager = getActivity()
									.getPackageManager();
							Intent it = packageManager
									.getLaunchIntentForPackage(packageName);
							// An installed package without a launcher screen has nothing to open.
							if (it != null) {
								startActivity(it);
							}
						} else {
							showMessage(url, fileName);
						}
					} else {
						ToastUtil.showToast(R.string.has_no_apk, getActivity());
					}

				} else {
					ToastUtil.showToast(response.getMessage(), getActivity());
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg, getActivity());
			}
		}

		@Override
		protected ContentDetailResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			// Only the first JSON value in the body is read.
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(rawJsonData),
					ContentDetailResponse.class).next();
		}
	};

	private void getFile(String url, String fileName) {
		// The progress dialog is shown first, and every path below dismisses it.
		onLoading("");
		File dir = CacheUtil.getCacheDirectory(getActivity(), "apk");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final File file = new File(dir + "/" + fileName);
		// A title holding separators or ".." could resolve outside the apk directory; such a name
		// is refused before any file is opened or written.
		if (!isInsideDir(dir, file)) {
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, getActivity());
			return;
		}
		// A file already in the cache is opened without downloading again; the check is by name
		// only.
		if (file.exists()) {
			dismissDialog();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			String type = Utils.getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			// The response body is written straight into the target file.
			ResponseHandlerInterface filer = new FileAsyncHttpResponseHandler(
					file) {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File file) {
					dismissDialog();
					// A partial file is deleted so the exists check above won't later open it as a
					// finished download.
					if (file.exists()) {
						file.delete();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						File file) {
					dismissDialog();
					// Opens the APK with the MIME type Utils.getMIMEType gives for the file,
					// handing it to whatever app handles that type.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					String type = Utils.getMIMEType(file);
					intent.setDataAndType(Uri.fromFile(file), type);
					startActivity(intent);
				}
			};
			client.get(getActivity(), url, filer);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; requiring base plus separator rejects the
	 * directory itself and siblings such as "apk2". Example: /cache/apk/../x.apk becomes
	 * /cache/x.apk, which lacks the prefix "/cache/apk/", so false. Failure to resolve counts as
	 * outside.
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

	public void onLoading(String s) {
		// Any earlier dialog is closed first so cDialog always refers to the one showing.
		dismissDialog();
		cDialog = new MyDialog(getActivity(), 0);
		cDialog.isBottom = true;
		cDialog.setMessage(s);
		cDialog.show();
	}

	public void dismissDialog() {
		if (cDialog != null) {
			cDialog.dismiss();
			// Clearing the field makes repeat calls do nothing.
			cDialog = null;
		}
	}

	/**
	 * Handles one list request; since records whether it was a first page ("0") or a load more.
	 */
	class Contentlist extends BaseJsonHttpResponseHandler<ContentGetResponse> {
		private String since;

		public Contentlist(String since) {
			this.since = since;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				ContentGetResponse errorResponse) {
			// Only first-page requests come from the initial load or a pull refresh, so only they
			// stop the swipe spinner.
			if ("0".equals(since)) {
				sRefreshLayout.setRefreshing(false);
			}
			// The footer is dropped on failure; a pull refresh restores it through isFirst.
			hasfooter(false);
			ToastUtil.showToast(R.string.net_error_msg, getActivity());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, ContentGetResponse response) {
			if ("0".equals(since)) {
				sRefreshLayout.setRefreshing(false);
			}
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// Updated on every OK reply, including a refresh, so the next load more
					// continues from the latest page.
					minT = response.getMin();
					if ("0".equals(since)) {
						if (response.getContents() != null) {
							contentBeans.clear();
							contentBeans.addAll(response.getContents());
							adapter.notifyDataSetChanged();
							// First page keeps the footer only if total reaches the page size. If
							// that size were 20, a total of 25 keeps it and 8 drops it.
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
							// Appended pages compare the accumulated count with total. Example: 20
							// held plus 5 received against total 25 gives 25 >= 25, so the footer
							// is dropped.
							if (contentBeans.size() >= response.getTotal()) {
								hasfooter(false);
							} else {
								hasfooter(true);
							}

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
		protected ContentGetResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			// The raw body is logged before parsing.
			LogUtil.e(rawJsonData);
			return new ObjectMapper().readValues(
					new JsonFactory().createParser(rawJsonData),
					ContentGetResponse.class).next();
		}
	}

}
