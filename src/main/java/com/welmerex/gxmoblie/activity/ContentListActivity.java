/*
 * Shows a paged list of content items for the subject passed in the intent under "sj" and opens
 * each item according to its type. Pages are requested by POST, and each request gets its own
 * Contentlist handler that remembers whether it serves the first page ("0") or a follow-up page.
 * For a first page the handler replaces the shared contentBeans list, for a follow-up page it
 * appends to it, and on success it stores the response's min value in minT as the cursor for the
 * next page. A footer row serves as both the "more" button and the progress indicator: isFirst
 * puts it into the loading state, and hasfooter turns it back into a button or removes it when no
 * more pages are expected. Swipe refresh and search both restart from the first page. Word items
 * are opened from the download folder if present, or downloaded after a network check and a
 * confirmation dialog.
 */
package com.welmerex.gxmoblie.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.ContentListAdapter;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.bean.ContentDetailBean;
import com.welmerex.gxmoblie.bean.SubjectBean;
import com.welmerex.gxmoblie.request.ContentDetailRequest;
import com.welmerex.gxmoblie.request.ContentGetRequest;
import com.welmerex.gxmoblie.response.ContentDetailResponse;
import com.welmerex.gxmoblie.response.ContentGetResponse;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.DownFielToSdcardUtil;
import com.welmerex.gxmoblie.utils.FileUtil;
import com.welmerex.gxmoblie.utils.LogUtil;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class ContentListActivity extends MainViewActivity {
	private ListView contentList;
	private ImageView mBack;
	private TextView mTitle;
	private ArrayList<ContentBean> contentBeans;
	private ContentListAdapter adapter;
	private RelativeLayout footview;
	private TextView btnmore;
	private ProgressBar mPb;
	/**
	 * Paging cursor taken from the last successful response's getMin(); stays 0 until a response
	 * arrives, and while it is 0 the footer click requests the first page again.
	 */
	private long minT = 0;
	private SubjectBean sj;
	private LinearLayout linearLayout;
	private EditText mSearchEdt;
	private TextView mSearchTxt;
	/**
	 * Current search text, reused by the footer's "more" requests so later pages stay filtered;
	 * null means no filter.
	 */
	private String queryStr = null;
	/**
	 * Ends with a separator so a file name can be appended directly; also the base that
	 * isInsideDownloadDir checks against.
	 */
	private String path = Environment.getExternalStorageDirectory() + "/GXMDownload/";
	private SwipeRefreshLayout sRefreshLayout;
	/**
	 * sj must be read before initView, which uses it for the title and search check, and initData
	 * must run first so the adapter exists before initView sets it on the list.
	 */
	@Override
	public void setMyContentView() {
		sj = (SubjectBean) getIntent().getSerializableExtra("sj");
		setContentView(R.layout.activity_content_list_view);
		initData();
		initView();
		getContentList("0", null);
	}
	private void initData(){
		contentBeans = new ArrayList<ContentBean>();
		adapter = new ContentListAdapter(ContentListActivity.this,contentBeans);
	}
	private void initView(){
		String name = sj.getSubjectName();
		// The search bar is shown only for these two subjects; for other subjects mSearchEdt and
		// mSearchTxt stay null and never get a click listener.
		if(name.equals(getString(R.string.subject_ys))||name.equals(getString(R.string.subject_zf))){
			linearLayout = (LinearLayout) findViewById(R.id.search);
			linearLayout.setVisibility(View.VISIBLE);
			mSearchEdt = (EditText) findViewById(R.id.search_edt);
			mSearchTxt = (TextView) findViewById(R.id.search_edi);
			mSearchTxt.setOnClickListener(this);
		}
		mBack = (ImageView) findViewById(R.id.back_img);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(sj.getSubjectName());
		mBack.setOnClickListener(this);
		contentList = (ListView) findViewById(R.id.list_view);
		initFootview();
		// The footer is added before setAdapter because older platform versions accept footer
		// views only if one was present when the adapter was set, which lets isFirst and hasfooter
		// add and remove it later.
		isFirst();
		contentList.setAdapter(adapter);
		
		sRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		sRefreshLayout.setColorScheme(R.color.greenyellow, R.color.lightsteelblue, R.color.paleturquoise,R.color.powderblue);
		
		sRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Clearing the query makes the reload return the unfiltered first page.
				queryStr = null;
				// the search box only exists for subjects that support searching
				if (mSearchEdt != null) {
					mSearchEdt.setText("");
				}
				isFirst();
				getContentList("0",null);
			}
		});
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContentBean cb = contentBeans.get(position);
				// Routes by item type: "mix" and "video" open the web view, "image" opens the
				// image view, "word" goes to getFile, and any other type does nothing.
				if(cb.getType().equals("mix")||cb.getType().equals("video")){
					Intent intent = new Intent(ContentListActivity.this,
							ContentWebActivity.class);
					intent.putExtra("cb", cb);
					startActivity(intent);
				}else if(cb.getType().equals("image")){
					Intent intent = new Intent(ContentListActivity.this,
							ContentImageActivity.class);
					intent.putExtra("cb", cb);
					startActivity(intent);
				}else if(cb.getType().equals("word")){
					getFile(cb);
				}
			}
		});
	}
	private void getData(String id){
		ContentDetailRequest cdr = new ContentDetailRequest();
		cdr.put("id", id);
		// The reply goes to the shared detail handler, which shows a loading dialog on start and
		// dismisses it on success or failure.
		GxMoblieClient.getIntance(ContentListActivity.this).post(cdr.getRp(), detail);
	}
	ResponseHandlerInterface detail = new BaseJsonHttpResponseHandler<ContentDetailResponse>() {
		 @Override
	        public void onStart() {
	            super.onStart();
	            onLoading("");
	        }
		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, ContentDetailResponse arg4) {
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, ContentListActivity.this);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				ContentDetailResponse arg3) {
			dismissDialog();
			if (arg3 != null) {
				if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (arg3.getDetail() != null && arg3.getDetail().size() > 0) {
						ContentDetailBean cdb = arg3.getDetail().get(0);
						// Only the first detail entry is used; on wifi its HD video URL is opened,
						// otherwise the other URL.
						if(Utils.isWifi(ContentListActivity.this)){
							openVideoURL(Utils.getVideoByURL(cdb.getVideo_hd_url()));
						}else{
							openVideoURL(Utils.getVideoByURL(cdb.getVideo_h_url()));
						}
					}
				} else {
					ToastUtil.showToast(arg3.getMessage(), ContentListActivity.this);
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg,ContentListActivity.this);
			}
		}

		@Override
		protected ContentDetailResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			// Reads the body as a sequence of JSON values and returns only the first one as the
			// response object.
			ObjectMapper objectMapper = new ObjectMapper();
			com.fasterxml.jackson.core.JsonParser jp = new JsonFactory()
					.createParser(arg0);
			MappingIterator<ContentDetailResponse> it = objectMapper
					.readValues(jp, ContentDetailResponse.class);
			return it.next();
		}
	};
	/**
	 * Any exception from parsing the URL or starting the viewer is caught, so the call then
	 * returns with no feedback.
	 */
	private void openVideoURL(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("video/*");
			intent.setDataAndType(uri, "video/*");
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	private void initFootview() {

		footview = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer_view, null);
		btnmore = (TextView) footview.findViewById(R.id.btn_foot_more);
		mPb = (ProgressBar) footview.findViewById(R.id.footprogress);

		// Switches the footer to loading and asks for the page after minT, keeping the current
		// search text.
		footview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnmore.setVisibility(View.GONE);
				mPb.setVisibility(View.VISIBLE);
				getContentList(String.valueOf(minT),queryStr);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.search_edi:
			// Empty or blank input is ignored; otherwise the text becomes the active query and the
			// list restarts from the first page.
			String str = mSearchEdt.getText().toString().trim();
			if(str.length()>0){
				queryStr = str;
				isFirst();
				getContentList("0",str);
			}
			break;

		default:
			break;
		}
	}

	private void getContentList(String since,String query) {
		ContentGetRequest cr = new ContentGetRequest();
		// "since" is always sent as "0"; a follow-up page is requested through "max", which
		// carries the previous minT.
		cr.put("since", "0");
		if (!"0".equals(since)) {
			cr.put("max", since);
		}
		if(query!=null){
			cr.put("queryStr", query);
		}
		cr.put("limit", String.valueOf(Contants.NUMBER_OF_MAX_PAGE));
		cr.put("subjectId", sj.getSubjectId());
		// A new handler per request, so a reply is judged by the since it was sent with, not by
		// later changes to minT.
		Contentlist cl = new Contentlist(since);
		GxMoblieClient.getIntance(ContentListActivity.this).post(cr.getRp(), cl);
	}
	/**
	 * Puts the footer in the list once and shows its progress bar: at setup, on a search and on a
	 * refresh, since hasfooter(false) may have removed it.
	 */
	private void isFirst() {
		contentList.removeFooterView(footview);
		contentList.addFooterView(footview);
		btnmore.setVisibility(View.GONE);
		mPb.setVisibility(View.VISIBLE);
	}
	/**
	 * Both branches reset the footer to the "more" button; false also removes the footer, so no
	 * further pages can be requested until isFirst adds it again.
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
	
	/**
	 * Response handler for content pages; since holds "0" for first-page loads or the minT value
	 * sent as "max" for follow-up pages.
	 */
	class Contentlist extends BaseJsonHttpResponseHandler<ContentGetResponse> {
		private String since;
		public Contentlist(String since){
			this.since = since;
		}
		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, ContentGetResponse arg4) {
			// Only first-page loads come from setup, refresh or search, so only they stop the
			// swipe refresh spinner.
			if("0".equals(since)){
				sRefreshLayout.setRefreshing(false);
			}
			ToastUtil.showToast(R.string.net_error_msg, ContentListActivity.this);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				ContentGetResponse arg3) {
			if("0".equals(since)){
				sRefreshLayout.setRefreshing(false);
			}
			if (arg3 != null) {
				if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// Stored before the contents are checked, so the next "more" request continues
					// after this page even if it had no items.
					minT = arg3.getMin();
					if("0".equals(since)){
						if (arg3.getContents() != null) {
							contentBeans.clear();
							contentBeans.addAll(arg3.getContents());
							adapter.notifyDataSetChanged();
							// The footer stays when total reaches the page size; e.g. with a page
							// size of 10, a total of 10 keeps "more" and a total of 7 removes it.
							if(arg3.getTotal()>=Contants.NUMBER_OF_MAX_PAGE){
								hasfooter(true);
							}else{
								hasfooter(false);
							}
						} else {
							contentBeans.clear();
							adapter.notifyDataSetChanged();
							hasfooter(false);
						}
					}else{
						if (arg3.getContents() != null) {
							contentBeans.addAll(arg3.getContents());
							adapter.notifyDataSetChanged();
							// Paging stops once the loaded items reach the reported total; e.g. 20
							// loaded of a total of 25 keeps the footer, and 25 of 25 removes it.
							if(contentBeans.size()>=arg3.getTotal()){
								hasfooter(false);
							}else{
								hasfooter(true);
							}
						}
					}
				}else if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {
					ToastUtil.showToast(R.string.out_time_login, ContentListActivity.this);
					MyApplication application = (MyApplication) getApplication();
					application.getActivityManager()
							.popAllActivityExceptOne();
					Intent intent = new Intent(ContentListActivity.this,
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}else {
					hasfooter(false);
					ToastUtil.showToast(arg3.getMessage(), ContentListActivity.this);
				}
			} else {
				hasfooter(false);
				ToastUtil.showToast(R.string.net_error_msg,ContentListActivity.this);
			}
		}

		@Override
		protected ContentGetResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			// Logs the raw body, then parses only the first JSON value, as the detail handler
			// does.
			LogUtil.e(arg0);
			ObjectMapper objectMapper = new ObjectMapper();
			com.fasterxml.jackson.core.JsonParser jp = new JsonFactory()
					.createParser(arg0);
			MappingIterator<ContentGetResponse> it = objectMapper
					.readValues(jp, ContentGetResponse.class);
			return it.next();
		}

	}
	private void getFile(final ContentBean cbn){
		// This creates the "word" cache directory, but the file looked up and downloaded below
		// lives under path.
		File dir = CacheUtil.getCacheDirectory(ContentListActivity.this, "word");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file =new File(path + cbn.getFile_name());
		// Rejects file names whose canonical path leaves the download folder, such as a name
		// starting with "../"; the click then does nothing.
		if (!isInsideDownloadDir(file)) {
			return;
		}
		if(file.exists()){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			String type = Utils.getMIMEType(file);
			//设置intent的data和Type属性。
			intent.setDataAndType(Uri.fromFile(file), type); 
			//跳转
			startActivity(intent); 
		}else{
			// The download is refused only when the "wifidownload" preference is off and the
			// wifi check fails.
			if(!SharedPreferencesUtil.getInstance(ContentListActivity.this)
					.getBooleanValue("wifidownload")&&!Utils.isNetWorkConnected(ContentListActivity.this,ConnectivityManager.TYPE_WIFI)){
				ToastUtil.showToast(R.string.net_wifilimit, ContentListActivity.this);
			}else{
				// The dialog shows the file size formatted by FileUtil, or a placeholder text when
				// the size is null; the download starts only on the positive button.
				AlertDialog loginAppDialog1 = new AlertDialog.Builder(ContentListActivity.this).setCancelable(true)
						.setTitle("提醒").setMessage("本次下载文件大小约为："+(cbn.getFile_size()!=null?
								FileUtil.formatFilelen(cbn.getFile_size())
								:"未知")+"，\n\n点击\"继续\"将会产生流量，是否继续？")
						.setPositiveButton(R.string.continue_, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								try{
									// Created inside the dialog click on the main thread, so
									// handleMessage runs there after the scanning thread posts its
									// result.
									Handler handl = new Handler(){
										@Override
										public void handleMessage(Message msg) {
											DownFielToSdcardUtil download = DownFielToSdcardUtil.getInstance();
											DownFielToSdcardUtil.init(getApplicationContext(), null);
											try {
												download.LoadToSdcard(Utils.getFileById(cbn.getFile_id()), (String) msg.obj);
												ToastUtil.showToast("成功添加到了“我的下载”！", ContentListActivity.this);
											} catch (Exception e) {
												e.printStackTrace();
												ToastUtil.showToast("下载失败", ContentListActivity.this);
											}
										}
									};
									// Scans the download folder off the main thread for an
									// existing file that belongs to this item, so its stored name
									// can be passed to the download.
									new Thread(){
										@Override
										public void run() {
											File files[] = new File(path).listFiles();
											String downfilename = cbn.getFile_name();
											for (int i = 0; files!=null && i < files.length; i++) {
												if(!files[i].isDirectory()){
													String tmp = files[i].getName();
													// Names ending in ".gxm" are compared without that
													// suffix and without anything from "_###t_" on; e.g.
													// "report.doc_###t_5.gxm" becomes "report.doc" and
													// matches an item named "report.doc".
													if (tmp.endsWith(".gxm")) {
														tmp = tmp.substring(0,tmp.length()-4);
														if(tmp.indexOf("_###t_")>=0){
															tmp=tmp.substring(0,tmp.indexOf("_###t_"));
														}
													}
												
													if ( cbn.getFile_name().equals(tmp)){
														downfilename =files[i].getName();
														break;
													}
												}
											}
											// Carries the matched on-disk name, or the item's
											// plain file name when nothing matched or the folder
											// could not be listed.
											Message message = new Message();
											message.what = 0;
											message.obj=downfilename;
											handl.sendMessage(message);
										}
									}.start();	
								}catch(Exception e){
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}
	}
	/**
	 * Compares canonical paths, so "." and ".." segments are resolved before the prefix check; the
	 * added separator keeps a sibling folder such as "GXMDownloadX" from passing. Any IOException
	 * counts as outside.
	 */
	private boolean isInsideDownloadDir(File file) {
		try {
			String base = new File(path).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	// 在原有路径里面截取文件名，添加fileID,再加上文件类型；
	private String getNewFileName(String oldName, String fileId) {
		// Inserts fileId before the last extension, e.g. "a.doc" with "7" gives "a7.doc"; an empty
		// string is returned when oldName is null.
		String newName = "";

		if (oldName != null && oldName != "") {
			// The name must contain a "."; otherwise lastIndexOf returns -1 and substring throws.
			String nameTemp = oldName.substring(0, oldName.lastIndexOf("."));
			String typeTemp = oldName.substring(oldName.lastIndexOf("."));

			newName = nameTemp + fileId + typeTemp;
		}

		return newName;
	}
}
