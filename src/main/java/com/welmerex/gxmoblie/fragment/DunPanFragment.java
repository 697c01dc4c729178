/*
 * Shows the user's top-level network-disk folder as a refreshable list and starts uploads, folder
 * creation, searches, category views and file downloads from it. onCreateView builds everything
 * once: it fills the list with a local shared-folder entry, builds two popup menus, wires the
 * views, registers a refresh broadcast receiver and posts the first list request. Each reload goes
 * through getData, whose response handler `detail` rebuilds fileListBeans with the shared-folder
 * entry at index 0. Tapping a file opens it if it already exists in the download directory.
 * Otherwise, after a network-setting check and a size confirmation, a background thread picks the
 * local file name and a main-thread Handler queues the download.
 */
package com.welmerex.gxmoblie.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.activity.DunPanDeleteActivity;
import com.welmerex.gxmoblie.activity.DunPanDetailActivity;
import com.welmerex.gxmoblie.activity.DunPanListActivity;
import com.welmerex.gxmoblie.activity.DunPanSearchActivity;
import com.welmerex.gxmoblie.activity.FileMoveActivity;
import com.welmerex.gxmoblie.activity.FileSelectActivity;
import com.welmerex.gxmoblie.activity.LoginActivity;
import com.welmerex.gxmoblie.activity.MyShareActivity;
import com.welmerex.gxmoblie.activity.VideoSelectActivity;
import com.welmerex.gxmoblie.adapter.DunPanListAdapter;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.inter.OnRefeshData;
import com.welmerex.gxmoblie.request.NetDiskFolderRequest;
import com.welmerex.gxmoblie.request.NetDiskListRequest;
import com.welmerex.gxmoblie.response.NetDiskListResponse;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.service.UpdateDateService;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.DownFielToSdcardUtil;
import com.welmerex.gxmoblie.utils.FileUtil;
import com.welmerex.gxmoblie.utils.ImageURI;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.view.MyDialog;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class DunPanFragment extends Fragment implements OnRefeshData,View.OnClickListener{
	private View rootView;
	
	private View mSearch;
	
	private ListView mPanList;
	
	private DunPanListAdapter adapter;
	
	private ArrayList<FileListBean> fileListBeans;
	
	private SwipeRefreshLayout sRefreshLayout;
	
	private ImageView mLibie;
	
	private TextView mtitle;
	
	private ImageView mUp;
	
	/**
	 * Category menu anchored under mLibie and toggled by the up_pan arrow; its items open list
	 * views filtered by kind, the shared list or the recycle bin.
	 */
	private PopupWindow mPopupWindow;           //导航上
	
	/**
	 * Create menu anchored under the title; its items start image, video or file uploads or open
	 * the new-folder dialog.
	 */
	private PopupWindow mPopupWindow2;          //创建下

	private MyBroadcastReciver mReciver; 

	private Dialog dialog;
	
	/**
	 * Root of local downloads. getFile looks up existing copies here, and isInDownloadDir rejects
	 * any target whose canonical path falls outside it.
	 */
	private String path= Environment.getExternalStorageDirectory()+"/GXMDownload/";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and everything hung on it are built only on the first call. Later calls reuse
		// rootView, so the receiver is registered and the first request posted only once per
		// fragment instance.
		if(rootView==null){
			rootView=inflater.inflate(R.layout.fragment_dunpan_view, null);
			initData();
			// The popups must exist before initView, because the click listeners wired there can
			// show them right away.
			getPopupWindow();
			initView(rootView);
			regeditBrocast();
			getData(Contants.TOP_PARENT, null, null,"1");
			
		}
		// A cached rootView may still be attached to the container from an earlier creation.
		// Detaching it first avoids an error when the caller adds the returned view again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	//获取popuwindow
	public void getPopupWindow(){
		View upview=  LayoutInflater.from(getActivity()).inflate(R.layout.pop_dunpan_up, null);
		TextView mPic=(TextView) upview.findViewById(R.id.pan_t);
		TextView mVdo=(TextView) upview.findViewById(R.id.pan_shipin);
		TextView mWj=(TextView) upview.findViewById(R.id.pan_l);
		TextView  mQt=(TextView)upview.findViewById(R.id.pan_qt);
		mPic.setOnClickListener(this);
		mVdo.setOnClickListener(this);
		mWj.setOnClickListener(this);
		mQt.setOnClickListener(this);
		mPopupWindow2=new PopupWindow(upview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background is set so that the outside-touchable and focus settings below can
		// close the popup on an outside tap or back press.
		mPopupWindow2.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));//显示
		mPopupWindow2.setFocusable(true);//获取焦点
		mPopupWindow2.setOutsideTouchable(true);//点击外面消失
		
		View downview=  LayoutInflater.from(getActivity()).inflate(R.layout.pop_dunpan_main_view, null);
		TextView mPic1=(TextView) downview.findViewById(R.id.pan_all_1);
		TextView mVdo1=(TextView) downview.findViewById(R.id.pan_ship_1);
		TextView mWj1=(TextView) downview.findViewById(R.id.pan_wd_1);
		TextView mShare1 =(TextView) downview.findViewById(R.id.pan_share_1);
		TextView mDelete1 =(TextView) downview.findViewById(R.id.pan_delete_1);
		TextView mQt1=(TextView)downview.findViewById(R.id.pan_qt_1);
		mPic1.setOnClickListener(this);
		mVdo1.setOnClickListener(this);
		mWj1.setOnClickListener(this);
		mQt1.setOnClickListener(this);
		mShare1.setOnClickListener(this);
		mDelete1.setOnClickListener(this);
		mPopupWindow=new PopupWindow(downview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));//显示
		mPopupWindow.setFocusable(true);//获取焦点
		mPopupWindow.setOutsideTouchable(true);//点击外面消失
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_pan:	//文件下面的箭头 
			if(mPopupWindow2!=null){
				mPopupWindow2.showAsDropDown(mtitle);
			}
			break;
		case R.id.up_pan://文件列表的箭头
			// The category menu toggles on its arrow. The create menu only opens on its arrow and
			// is closed by whichever item is picked.
			if(mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}else{
				mPopupWindow.showAsDropDown(mLibie);
			}
			break;
		case R.id.pan_search://查询
			Intent intent=new Intent(getActivity(),DunPanSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.pan_all_1://所有图片
			Intent intent1=new Intent(getActivity(),DunPanListActivity.class);
			intent1.putExtra("kind", "loadimg");
			startActivity(intent1);
			break;
		case R.id.pan_ship_1://查询所有视频
			Intent intent2=new Intent(getActivity(),DunPanListActivity.class);
			intent2.putExtra("kind", "loadvideo");
			startActivity(intent2);
			break;
		case R.id.pan_wd_1://查询所有文档
			Intent intent3=new Intent(getActivity(),DunPanListActivity.class);
			intent3.putExtra("kind", "loaddoc");
			startActivity(intent3);
			break;
			
		case R.id.pan_share_1://查询共享文件
			Intent intent8=new Intent(getActivity(),DunPanListActivity.class);
			intent8.putExtra("kind", "share");
			startActivity(intent8);
			break;
		case R.id.pan_qt_1: //其他
			Intent intent4=new Intent(getActivity(),DunPanListActivity.class);
			intent4.putExtra("kind", "loadother");
			startActivity(intent4);
			break;

		case R.id.pan_delete_1://回收站
			Intent intent7=new Intent(getActivity(),DunPanDeleteActivity.class);
			startActivity(intent7);
			break;
		case R.id.pan_t:  //上传图片   
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
			getAlbum.setType("image/jpeg");
			// Both branches send the same chooser and differ only in request code.
			// onActivityResult handles codes 2 and 3 the same way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				startActivityForResult(getAlbum, 2);
			} else {
				startActivityForResult(getAlbum, 3);
			}
			if(mPopupWindow2.isShowing()){
				mPopupWindow2.dismiss();
			}
			break;
		case R.id.pan_shipin:  //上传视频
			Intent intent5=new Intent(getActivity(),VideoSelectActivity.class);
			startActivityForResult(intent5, 102);
			if(mPopupWindow2.isShowing()){
				mPopupWindow2.dismiss();
			}
			break;
		case R.id.pan_l:  //创建文件夹
			if(mPopupWindow2.isShowing()){
				mPopupWindow2.dismiss();
			}
			showNewFolderDialog();
			break;
		case R.id.pan_qt://上传文件
			if(mPopupWindow2.isShowing()){
				mPopupWindow2.dismiss();
			}
			Intent intent6=new Intent(getActivity(),FileSelectActivity.class);
			startActivityForResult(intent6, 101);
		
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// File and video pickers report success with result code 101, not RESULT_OK, and return a
		// filesystem path in the "path" extra. The image chooser returns a content Uri that
		// ImageURI turns into a path.
		if (requestCode==101&&resultCode==101) {//返回文件的具体路径
			String path=data.getStringExtra("path");
			upfile(path);
		}else if(requestCode==102&&resultCode==101){//返回视频的具体路径
			String path=data.getStringExtra("path");
			upfile(path);
		}else if (requestCode == 2 && resultCode == getActivity().RESULT_OK) {
			Uri selectedImage = data.getData();
			String path = ImageURI.getPath(getActivity(), selectedImage);
			upfile(path);
		}else if (requestCode == 3 && resultCode == getActivity().RESULT_OK) {
			Uri selectedImage = data.getData();
			String path = ImageURI.getPath(getActivity(), selectedImage);
			upfile(path);
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Every upload is tagged with the top-level folder id and the current session id.
	 * UpdateDateService does the transfer, and the list reloads when the
	 * "com.fiber.update_boradcast" broadcast arrives.
	 */
	private void upfile(String path) {//执行文件上传操作
		Intent intent = new Intent(getActivity(), UpdateDateService.class);
		intent.putExtra("path", path);
		intent.putExtra("id", Contants.TOP_PARENT);
		intent.putExtra("sid", SessionId.SESSIONID);
		getActivity().startService(intent);
	}
	
	private void initData() {
		fileListBeans =new ArrayList<FileListBean>();
		// Index 0 holds a locally built shared-folder entry. The item click listener treats
		// position 0 as that entry and onSuccess puts it back after each reload.
		fileListBeans.add(0, creatsharedir());
		adapter=new DunPanListAdapter(getActivity(), fileListBeans,this);
	}
	
	/**
	 * The entry carries no storage id or size, only a name, the top-level parent, an empty time
	 * and the folder flag "1". It is never sent to the server.
	 */
	private FileListBean creatsharedir(){//共享目录
		FileListBean fb=new FileListBean();
		fb.setFileName("共享文件夹");
		fb.setParentStorageFileId(Contants.TOP_PARENT);
		fb.setFileUploadTimeString("");
		fb.setIsFload("1");
		return  fb;
	}
	
	private void initView(View view){
		mLibie=(ImageView)view.findViewById(R.id.up_pan);
		mtitle=(TextView)view.findViewById(R.id.title);
		mUp=(ImageView)view.findViewById(R.id.down_pan);
		mUp.setOnClickListener(this);
		mLibie.setOnClickListener(this);
		mSearch=view.findViewById(R.id.pan_search);
		mPanList=(ListView)view.findViewById(R.id.pan_list);
		mPanList.setAdapter(adapter);
		sRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);
		sRefreshLayout
				.setColorScheme(R.color.greenyellow, R.color.lightsteelblue,
						R.color.paleturquoise, R.color.powderblue);
		// A pull to refresh repeats the initial query: top-level folder, no name or shared filter,
		// filestatus "1".
		sRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getData(Contants.TOP_PARENT, null, null,"1");
			}
		});
		mPanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens the shared-files screen rather than reading the bean. Other
				// rows read fileListBeans at the same position because the adapter was built over
				// this same list.
				if (position == 0) {
					Intent intent = new Intent(getActivity(),
							MyShareActivity.class);
					startActivity(intent);				
				}else{
					FileListBean flb = fileListBeans.get(position);
					// IsFload "1" marks a folder, which opens a detail screen with the bean passed
					// serialized in a Bundle. Any other value is treated as a file.
					if (flb.getIsFload().equalsIgnoreCase("1")) {// 文件夹
						Intent intent = new Intent(getActivity(),
								DunPanDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("flb", flb);
						intent.putExtra("detail", bundle);
						startActivity(intent);
					} else {// 文件
						getFile(flb);
					}
				}
			}

		});
		mSearch.setOnClickListener(this);
	}
	
	/**
	 * Handles every list reload. The refresh spinner is stopped on success and failure alike so
	 * that a pull gesture does not stay stuck spinning.
	 */
	ResponseHandlerInterface detail =new BaseJsonHttpResponseHandler<NetDiskListResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				NetDiskListResponse errorResponse) {
			if (sRefreshLayout != null) {
				sRefreshLayout.setRefreshing(false);
			}
			ToastUtil.showToast(R.string.net_error_msg,getActivity());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, NetDiskListResponse response) {
			//存储获取到的网盘文件列表
			if (sRefreshLayout != null) {
				sRefreshLayout.setRefreshing(false);
			}
			if (response != null) {
				// Only a successful code with a non-null filelists replaces the data. A successful
				// code with null filelists leaves the current rows shown.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {// 获取列表成功
					// 说明有数据--刷新listview
					if (response.getFilelists() != null) {
						fileListBeans.clear();
						fileListBeans.add(0, creatsharedir());
						fileListBeans.addAll(response.getFilelists());
						adapter.notifyDataSetChanged();
					}
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {
					ToastUtil.showToast(R.string.out_time_login,getActivity());
					MyApplication application =(MyApplication)getActivity().getApplication();
					application.getActivityManager().popAllActivityExceptOne();
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					getActivity().finish();
				} else {// 返回列表失败  显示错误信息
					ToastUtil.showToast(response.getMessage()+"我去",getActivity());
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg,getActivity());
			}
		}

		@Override
		protected NetDiskListResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			// Only the first NetDiskListResponse value read from the raw JSON is returned. A body
			// with no value makes next() throw, and the library's failure path handles that.
			ObjectMapper om =new ObjectMapper();
			JsonParser jp =new JsonFactory().createParser(rawJsonData);
			return om.readValues(jp, NetDiskListResponse.class).next();
		}
	};

	 /**
	  * Null arguments are left out of the request instead of being sent as empty values. For
	  * example, getData(TOP_PARENT, null, null, "1") sends only parentFolderId and filestatus.
	  */
	 private void getData(String parentId,String fileName,String isShared,String filestatus) {
		 NetDiskListRequest nr=new NetDiskListRequest();
		 nr.put("parentFolderId", parentId);
		 if (fileName!=null) {
			nr.put("fileName", fileName);
		}
		 if (isShared!=null) {
			nr.put("isShared", isShared);
		}
		if(filestatus!=null){
			 nr.put("filestatus", filestatus);
		 }
		GxMoblieClient.getIntance(getActivity()).post(nr.getRp(), detail);
	 }

	@Override
	public void refesh(FileListBean flb) {
		Intent intent = new Intent(getActivity(), FileMoveActivity.class);
		intent.putExtra("id", flb.getStorageFileId());
		startActivity(intent);
	}
	
	private void showNewFolderDialog() {
		AlertDialog.Builder dialog =new AlertDialog.Builder(getActivity());
		LinearLayout layout=(LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_wj, null);
		dialog.setView(layout);
		final EditText et_name=(EditText)layout.findViewById(R.id.edt_wjj);
		dialog.setTitle(R.string.dun_wenj);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str =et_name.getText().toString();
				// An empty name keeps the dialog open and sends nothing. Any non-empty text,
				// including spaces only, creates a folder under the top-level parent.
				if (str.length()>0) {
					dialog.cancel();
					newWjj(Contants.TOP_PARENT, str);
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
		
	}
	//新建文件夹
	private void newWjj(String id,String name){
		NetDiskFolderRequest nr=new NetDiskFolderRequest();
		nr.put("folderName", name);
		nr.put("parentFolderId", id);
		GxMoblieClient.getIntance(getActivity()).post(nr.getRp(), newWjj);
	}
	
	/**
	 * On a successful code the top-level list is reloaded so that the new folder shows up.
	 * Failures and other codes change nothing on screen.
	 */
	ResponseHandlerInterface newWjj=new BaseJsonHttpResponseHandler<NormResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData, NormResponse errorResponse) {
			
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, NormResponse response) {
			// 刷新数据
			if (response != null) {
				if(response.getCode().equals(Contants.RESULT_OK)){
					getData(Contants.TOP_PARENT, null, null,"1");
				}
			}
			
		}

		@Override
		protected NormResponse parseResponse(String rawJsonData, boolean isFailure)
				throws Throwable {
			ObjectMapper om =new ObjectMapper();
			JsonParser jp =new JsonFactory().createParser(rawJsonData);
			return om.readValues(jp, NormResponse.class).next();
		}
	};
	
	/**
	 * The receiver goes on the host activity, so onDestroy must unregister it from the same
	 * activity.
	 */
	private void regeditBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fiber.update_boradcast");// 用于刷新文件列表
		mReciver = new MyBroadcastReciver();
		getActivity().registerReceiver(mReciver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the single registration in onCreateView. Because that registration is
		// guarded by rootView, each fragment instance registers once and unregisters once.
		getActivity().unregisterReceiver(mReciver);
	}
	
	
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fiber.update_boradcast")) {
				getData(Contants.TOP_PARENT, null, null,"1");
			}
		}
	}
	
	/**
	 * The target path is the download root plus the server's file name. A name that resolves
	 * outside that root, such as one containing "../", makes the method return without any
	 * message.
	 */
	private void getFile(final FileListBean flb) { // 是点击文件后作判断操作
		// This makes sure the "word" cache directory exists before any open or download. Only the
		// download root is used afterwards.
		File dir=CacheUtil.getCacheDirectory(getActivity(), "word");
		if(!dir.exists()){
			dir.mkdirs();
		}
		final File file =new File(path+flb.getFileName());
		if (!isInDownloadDir(file)) {
			return;
		}
		// A file already saved under that name opens in whatever viewer handles its MIME type, and
		// no network access happens.
		if (file.exists()) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			//获取文件file的MIME类型
			String type = Utils.getMIMEType(file);
			//设置intent的data和Type 属性
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		} else {
			// Downloading goes ahead when the "wifidownload" preference is true or when the
			// wifi check passes; otherwise only a toast is shown.
			boolean b = SharedPreferencesUtil.getInstance(getActivity()).getBooleanValue("wifidownload");
			if (!b && !Utils.isNetWorkConnected(getActivity(), ConnectivityManager.TYPE_WIFI)) {
				// 不允许非wifi状态下下载,并且当前为非wifi网络
				ToastUtil.showToast(R.string.net_wifilimit,getActivity());
			} else {
				
				// The message shows the formatted size when the bean has one and the literal "未知"
				// when it does not. Confirming costs mobile data.
				AlertDialog.Builder build =new AlertDialog.Builder(getActivity());
				build.setCancelable(true).setTitle("提醒")
						.setMessage("本次下载文件大小约为："+ (flb.getFileSize()!=null?FileUtil.formatFilelen(flb.getFileSize()):"未知")+"，\n\n点击\"继续\"将会产生流量，是否继续？")
						.setPositiveButton(R.string.continue_,new Dialog.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										try {
											
											// 根据目录和名称调用下载到本地的接口
											
											final Handler handl = new Handler(){

												@Override
												public void handleMessage(Message msg) {
													DownFielToSdcardUtil download = DownFielToSdcardUtil.getInstance();
													// The downloader is initialized before each
													// download, with the application context so that it
													// does not hold on to the activity.
													DownFielToSdcardUtil.init(getActivity().getApplicationContext(), null);
													try {
														download.LoadToSdcard(Utils.getDownById(flb.getStorageFileId()), (String)msg.obj);
														ToastUtil.showToast("成功添加到了“我的下载”！", getActivity());
													} catch (Exception e) {
														e.printStackTrace();
														ToastUtil.showToast("下载失败", getActivity());
													}
												}
												
											};
												
											// 在下载目录中查找同名的未完成文件，沿用其文件名
											Thread thread  = new Thread(){

												@Override
												public void run() {
													File[] files = new File(path).listFiles();
													String downfilename = flb.getFileName();
													for(int i=0; files!=null&&i<files.length; i++){
														if(files[i].isDirectory()) {
															continue ;
														}else {
															String tmp = files[i].getName();
															// A partial download is named with ".gxm" and may
															// carry a "_###t_" suffix. For example,
															// "report.pdf_###t_5.gxm" loses ".gxm", then
															// everything from "_###t_", giving "report.pdf". If
															// that matches the bean's name, the full partial
															// name is handed on so the download continues into
															// that file.
															if(tmp.endsWith(".gxm")){
																tmp = tmp.substring(0,tmp.length()-4);
																if(tmp.indexOf("_###t_")>=0) tmp= tmp.substring(0, tmp.indexOf("_###t_"));
															}
															// A plain file with exactly the bean's name also
															// matches. The first match in listing order wins,
															// and with no match the bean's own name is used.
															if(flb.getFileName().equals(tmp)){
																downfilename = files[i].getName();
																break ;
															}
														}
													}
													Message message = new Message();
													message.what=0;
													message.obj=downfilename;
													handl.sendMessage(message );
												}
											};
											thread.start();
										} catch (Exception e) {
										}
									}
								})
								.setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}})
								.show();
			}
		}
	}
	
	/**
	 * Both paths are made canonical so that "..", "." and symbolic links are resolved before the
	 * prefix test. The trailing separator stops a sibling such as "GXMDownloadX" from passing. An
	 * IOException counts as outside.
	 */
	private boolean isInDownloadDir(File file) {
		try {
			String base = new File(path).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Appends ".tmp" to a non-empty name, so "a.txt" gives "a.txt.tmp". A null or empty name gives
	 * an empty string.
	 */
	private String getNewFileName(String oldName) {
		String newName = "";
		if ((oldName == null) || (oldName.equals(""))) {
		} else {
			newName = oldName + ".tmp";
		}
		return newName;
	}
	
	public MyDialog cDialog=null;
	/**
	 * Any dialog already shown is closed first, so at most one loading dialog from this fragment
	 * is on screen at a time.
	 */
	public void onLoading(String msg) {
		dismissDialog();
		cDialog=new MyDialog(getActivity(),0);
		cDialog.isBottom=true;
		cDialog.setMessage(msg);
		cDialog.show();

	}
	
	/**
	 * The field is set back to null so that repeated calls, and the next onLoading, do not dismiss
	 * a dialog twice.
	 */
	public void dismissDialog(){
		if(cDialog!=null){
			cDialog.dismiss();
			cDialog=null;
		}
	}
	
	
}
