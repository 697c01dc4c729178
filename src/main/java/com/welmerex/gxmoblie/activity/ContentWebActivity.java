/*
 * Shows one content item's web page and keeps a favorite icon in step with the server. On start it
 * loads the item's page and asks the server whether the item is already collected. It also exposes
 * this activity to page scripts as "PlayVideo", so the page can call startPlayVideo or
 * startDownloadVideo. Those calls fetch video details through PostContentDetail, which opens an
 * existing local copy or, after a confirm dialog, streams or downloads the video. The isFav and
 * favId fields are written only by PostDetail callbacks and decide whether the next tap on the
 * icon adds or deletes.
 */
package com.welmerex.gxmoblie.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.bean.ContentDetailBean;
import com.welmerex.gxmoblie.request.CCCollectionAddRequest;
import com.welmerex.gxmoblie.request.CCCollectionDeleteRequest;
import com.welmerex.gxmoblie.request.CCCollectionDetailRequest;
import com.welmerex.gxmoblie.request.ContentDetailRequest;
import com.welmerex.gxmoblie.response.Bbs_Response;
import com.welmerex.gxmoblie.response.ContentDetailResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.DownFielToSdcardUtil;
import com.welmerex.gxmoblie.utils.FileUtil;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.io.File;
import java.util.Iterator;

import org.apache.http.Header;

public class ContentWebActivity extends MainViewActivity{
	private WebView contentView;
	private ImageView mBack;
	private TextView mTitle;
	private ImageView mShouc;
	/**
	 * Stays false until the detail reply says otherwise; while false a tap on the icon sends an
	 * add, while true a delete using favId.
	 */
	private boolean isFav = false;
	/**
	 * Collection id from the last detail or add reply; the delete request sends it back.
	 */
	private String favId;
	/**
	 * Folder on external storage where local copies are looked up and scanned before a download
	 * starts.
	 */
	private String path = Environment.getExternalStorageDirectory()+"/GXMDownload/";

	private ContentBean cb;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setMyContentView() {
		// The launching intent must carry a ContentBean under "cb"; the title, the collection
		// request and the page URL below all read it.
		cb = (ContentBean) getIntent().getSerializableExtra("cb");
		setContentView(R.layout.activity_content_web_view);

		contentView  = (WebView)findViewById(R.id.content_web);
		mBack = (ImageView) findViewById(R.id.back_img);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mShouc = (ImageView) findViewById(R.id.share_img);
		mShouc.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mTitle.setText(cb.getTitle());
		postcollectiondetail(cb.getId());
		contentView.loadUrl(Utils.getWebByURL(cb.getUrl()));
		contentView.getSettings().setJavaScriptEnabled(true);  
		contentView.getSettings().setLoadsImagesAutomatically(true); 
		contentView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
		// Page scripts reach this activity under the name "PlayVideo"; on API 17 and above only
		// the methods marked @JavascriptInterface are callable from the page.
		contentView.addJavascriptInterface(this, "PlayVideo");
		// Offline, cached content is used even when stale, so a page seen before can still show.
		boolean isNetWork = Utils.checkNetwork(this);
		if(isNetWork){
			contentView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			contentView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.share_img:
			// The branch follows the last server reply, so a tap before the detail reply arrives
			// always sends an add.
			if(isFav){
				postcollectiondelete(favId);
			}else{
				postcollectionadd(cb.getId());
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Asks whether the post is collected; the reply sets the icon, isFav and favId.
	 */
	public void postcollectiondetail(String id){
		CCCollectionDetailRequest dd = new CCCollectionDetailRequest();
		dd.put("postId",id);
		PostDetail detail = new PostDetail("detail");
		GxMoblieClient.getIntance(this).post(dd.getRp(), detail);
	}
	public void postcollectiondelete(String id){
		onLoading("");
		CCCollectionDeleteRequest pr = new CCCollectionDeleteRequest();
		pr.put("deletePostCollectionIds", id);
		// The tag must match the exact string "detele" that PostDetail.onSuccess compares against.
		PostDetail detail = new PostDetail("detele");
		GxMoblieClient.getIntance(this).post(pr.getRp(), detail);
	}
	public void postcollectionadd(String id){
		onLoading("");
		CCCollectionAddRequest pr = new CCCollectionAddRequest();
		pr.put("postId", id);
		PostDetail detail = new PostDetail("add");
		GxMoblieClient.getIntance(this).post(pr.getRp(), detail);
	}
	/**
	 * 播放视频
	 */
	@JavascriptInterface
	public void startPlayVideo(){
		// When the "wifidownload" preference is false, the wifi check must pass, otherwise a toast
		// is shown and no request is sent. startDownloadVideo applies the same check.
		boolean isWifiDownload = SharedPreferencesUtil.getInstance(this).getBooleanValue("wifidownload");
		if(!isWifiDownload){
			if(!Utils.isNetWorkConnected(this, ConnectivityManager.TYPE_WIFI)){
				ToastUtil.showToast(R.string.net_wifilimit, this);
				return;
			}
		}
		// Only the item id is sent; the "play" tag makes PostContentDetail stream the video
		// instead of saving it.
		ContentDetailRequest cdr = new ContentDetailRequest();
		cdr.put("id", cb.getId());
		PostContentDetail detail = new PostContentDetail("play");
		GxMoblieClient.getIntance(this).post(cdr.getRp(), detail);
	}
	/**
	 * 下载视频
	 */
	@JavascriptInterface
	public void startDownloadVideo(){
		// Same gate as startPlayVideo: with the preference off and no wifi, a toast is shown and
		// nothing is requested.
		boolean isWifiDownload = SharedPreferencesUtil.getInstance(this).getBooleanValue("wifidownload");
		if(!isWifiDownload){
			if(!Utils.isNetWorkConnected(this, ConnectivityManager.TYPE_WIFI)){
				ToastUtil.showToast(R.string.net_wifilimit, this);
				return;
			}
		}
		ContentDetailRequest cdr = new ContentDetailRequest();
		cdr.put("id", cb.getId());
		PostContentDetail detail = new PostContentDetail("download");
		GxMoblieClient.getIntance(this).post(cdr.getRp(), detail);
	}

	/**
	 * One handler class serves all three collection requests; the type given per request selects
	 * how a successful reply updates isFav, favId and the icon.
	 */
	class PostDetail extends BaseJsonHttpResponseHandler<Bbs_Response> {
		private String type;	
		public PostDetail(String type) {
			this.type = type;
		}
		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, Bbs_Response arg4) {
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, ContentWebActivity.this);
		}
		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				Bbs_Response result) {
			dismissDialog();
			if (result != null) {
				if(result.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
					if(type.equals("detail") ){
						// A null collection id in a detail reply means the post is not collected.
						if(result.getPostCollectionId() == null){
							isFav = false;
							mShouc.setImageDrawable(getResources().getDrawable(R.drawable.bar_shouchang));
						}else{
							favId = result.getPostCollectionId();
							isFav = true;
							mShouc.setImageDrawable(getResources().getDrawable(R.drawable.bar_shouchangd));
						}
					}else if(type.equals("detele")){
						isFav = false;
						ToastUtil.showToast(R.string.shouc_delete, ContentWebActivity.this);
						mShouc.setImageDrawable(getResources().getDrawable(R.drawable.bar_shouchang));
					}else if(type.equals("add")){
						favId = result.getPostCollectionId();
						isFav = true;
						ToastUtil.showToast(R.string.shouc_add, ContentWebActivity.this);
						mShouc.setImageDrawable(getResources().getDrawable(R.drawable.bar_shouchangd));
					}
					
				}else if(result.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)){
					ToastUtil.showToast(R.string.out_time_login, ContentWebActivity.this);
					MyApplication application = (MyApplication) getApplication();
					application.getActivityManager().popAllActivityExceptOne();
					Intent intent = new Intent(ContentWebActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}else{
					ToastUtil.showToast(result.getMessage(), ContentWebActivity.this);
				}
			} else {
				// A null parsed reply is reported the same way as a network failure.
				ToastUtil.showToast(R.string.net_error_msg, ContentWebActivity.this);
			}
		}
		@Override
		protected Bbs_Response parseResponse(String arg0, boolean arg1)
				throws Throwable {
			ObjectMapper om = new ObjectMapper();
			JsonFactory jsonFactory = new JsonFactory();  
			JsonParser jp = jsonFactory.createParser(arg0);  
			// Only the first JSON value of the body is read; anything after it is ignored.
			Iterator<Bbs_Response> it = om.readValues(jp,
					Bbs_Response.class);
			return it.next();
		}
	}
	/**
	 * 视频接口
	 */
	class PostContentDetail extends BaseJsonHttpResponseHandler<ContentDetailResponse> {
		/**
		 * "play" or "download"; read later inside the dialog's click listener, not when the reply
		 * arrives.
		 */
		private String type;	
		public PostContentDetail(String type) {
			this.type = type;
		}
		@Override
		public void onStart() {
			super.onStart();
			// Unlike PostDetail, this handler shows the loading dialog itself when the request
			// starts.
			onLoading("");
		}
		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, ContentDetailResponse arg4) {
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, ContentWebActivity.this);
		}
		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				ContentDetailResponse result) {
			dismissDialog();
			if (result != null) {
				if(result.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
					// Only the first detail entry is used; a missing or empty list ends with no
					// message.
					if(result.getDetail() != null && result.getDetail().size()>0){
						final ContentDetailBean cdb = result.getDetail().get(0);
						Log.d(getPackageName(), "filename="+getNewFileName());
						// A file already under path with the derived name is opened directly, with
						// no dialog and no network use.
						File mfile  = new File(path+getNewFileName());
						if(mfile.exists()){
							Intent intent = new Intent();  
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							intent.setAction(android.content.Intent.ACTION_VIEW);  
							// The MIME type comes from the text after the last dot, so
							// "clip42.mp4" gives "mp4"; with no dot, lastIndexOf returns -1 and
							// the whole name is used.
							String type = Utils.getMIMEType(getNewFileName().substring(getNewFileName().lastIndexOf(".")+1, getNewFileName().length()));
							intent.setDataAndType(Uri.fromFile(new File(path+getNewFileName())),type);  
							// If no app can open the file, the failure is only logged.
							try{
								startActivity(intent);
							}catch(Exception e){
								Log.e(getPackageName(), "FileUtil.openFile():"+e.getMessage());
							}
						}else{
							// The size shown comes from cb, not from the detail reply.
							AlertDialog.Builder builder = new AlertDialog.Builder(ContentWebActivity.this);
							builder.setCancelable(true)
							.setTitle("提醒")
							.setMessage("本次下载文件大小约为："+FileUtil.formatFilelen(cb.getFile_size())+"，\n\n点击\"继续\"将会产生流量，是否继续？")
							.setPositiveButton(R.string.continue_, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// On wifi the hd URL is used, otherwise the h URL; both pass
									// through Utils.getVideoByURL, and the same choice applies to
									// play and download.
									if(Utils.isWifi(ContentWebActivity.this)){
										if(type.equals("play")){
											openVideoURL(Utils.getVideoByURL(cdb.getVideo_hd_url()));
										}else if(type.equals("download")){
											String fileName = getNewFileName();
											downloadVideoURL(Utils.getVideoByURL(cdb.getVideo_hd_url()),fileName);
										}
									}else{
										if(type.equals("play")){
											openVideoURL(Utils.getVideoByURL(cdb.getVideo_h_url()));
										}else if(type.equals("download")){
											String fileName = getNewFileName();
											downloadVideoURL(Utils.getVideoByURL(cdb.getVideo_h_url()),fileName);
										}
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}
					}
				}else{
					ToastUtil.showToast(result.getMessage(), ContentWebActivity.this);
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg, ContentWebActivity.this);
			}
		}
		@Override
		protected ContentDetailResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			ObjectMapper om = new ObjectMapper();
			JsonFactory jsonFactory = new JsonFactory();  
			JsonParser jp = jsonFactory.createParser(arg0);  
			Iterator<ContentDetailResponse> it = om.readValues(jp,
					ContentDetailResponse.class);
			return it.next();
		}
	}
	/**
	 * Puts the video id in front of the extension: file_name "clip.mp4" with video_id "42" gives
	 * "clip" + "42" + ".mp4" = "clip42.mp4", and "clip" gives "clip42".
	 */
	private String getNewFileName(){
		String newFileName = "未知";
		String fileName = cb.getFile_name();
		String fileId = cb.getVideo_id();
		if(fileName!=null && !fileName.equals("")){
			// A name without a dot gets the id at its end.
			int index = fileName.lastIndexOf(".");
			if (index < 0) {
				index = fileName.length();
			}
			String name = fileName.substring(0, index);
			String type = fileName.substring(index);
			// getName keeps only the part after the last separator, so "a/b.mp4" with id "42"
			// becomes "b42.mp4".
			String candidate = new File(name+fileId+type).getName();
			// Empty, "." and ".." results are rejected, and the default name set above is returned
			// instead.
			if(!candidate.equals("") && !candidate.equals(".") && !candidate.equals("..")){
				newFileName = candidate;
			}
		}
		return newFileName;
	}
	/**
	 * 播放视频
	 * 
	 * @param url 连接
	 */
	private void openVideoURL(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// setDataAndType on the next line replaces this type along with the data.
			intent.setType("video/*");
			intent.setDataAndType(uri, "video/*");
			// Any exception, including having no app to play the video, is swallowed and nothing
			// is shown.
			startActivity(intent); // 启动播放 
		} catch (Exception e) {
		}
	}
	/**
	 * 下载视频
	 * 
	 * @param url url
	 */
	private void downloadVideoURL(final String url,final String fileName) {
		try {
			// The Handler binds to the calling thread, the dialog's click on the main thread, so
			// handleMessage and its toasts run there once the scan below posts its result.
			final Handler handl = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					final DownFielToSdcardUtil download = DownFielToSdcardUtil.getInstance();
					// The downloader is initialised with the application context before every
					// call.
					DownFielToSdcardUtil.init(getApplicationContext(),null);
					try {
						// msg.obj is either the plain fileName or the full name of a matching
						// ".gxm" file found in the folder.
						download.LoadToSdcard(url, (String) msg.obj);
						ToastUtil.showToast("成功添加到了“我的下载”！", ContentWebActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast("下载失败", ContentWebActivity.this);
					}
					
				}
			};
			new Thread() {
				@Override
				public void run() {
					// listFiles returns null when the folder is missing; the loop guard then skips
					// the scan and the plain fileName is sent.
					File[] files = new File(path).listFiles();
					String downfilename = fileName;
					for(int i=0; files!=null && i<files.length; i++){
						if(files[i].isDirectory()){ 
							continue;
						}else{
							String tmp = files[i].getName();
							// Names ending in ".gxm" have that suffix stripped. If "_###t_" appears,
							// everything from it onward is
							// dropped as well, so "clip42.mp4_###t_5.gxm" matches the plain
							// "clip42.mp4".
							if(tmp.endsWith(".gxm")) {
								tmp = tmp.substring(0, tmp.length() - 4);
								if(tmp.indexOf("_###t_") >= 0){
									tmp = tmp.substring(0, tmp.indexOf("_###t_"));
								}
							}
							// The first match wins, and its real name, suffix included, replaces
							// fileName.
							if (fileName.equals(tmp)) {
								downfilename = files[i].getName();
								break;
							}							
						}	
					}
					// what is always 0; only obj carries data.
					Message message = new Message();
					message.what = 0;
					message.obj = downfilename;
					handl.sendMessage(message);
				}
			}.start();		
		} catch (Exception ex) {
		}
	}
}
