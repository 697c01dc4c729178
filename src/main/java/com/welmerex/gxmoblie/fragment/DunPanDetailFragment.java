/*
 * Shows the contents of one net-disk folder and handles uploads, downloads and new subfolders
 * inside it. On view creation the folder bean is read from the arguments and a list request is
 * posted; the detail handler refills the list that the adapter shares and redraws it. Tapping an
 * entry either asks the host activity to open a subfolder or opens or downloads the file. The
 * popup's entries start pickers whose results are passed to an upload service, or create a
 * subfolder on the server. The list reloads when the broadcast receiver registered at creation
 * fires, and after a folder is created.
 */
package com.welmerex.gxmoblie.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.activity.FileMoveActivity;
import com.welmerex.gxmoblie.activity.FileSelectActivity;
import com.welmerex.gxmoblie.activity.LoginActivity;
import com.welmerex.gxmoblie.activity.VideoSelectActivity;
import com.welmerex.gxmoblie.adapter.DunPanListAdapter;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.inter.BackFinishInterfaces;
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

public class DunPanDetailFragment extends Fragment implements OnRefeshData,
		OnClickListener {

	/**
	 * The folder being shown, taken from the arguments in onCreateView; its storage id is the
	 * parent for list requests, the target folder for uploads and the parent of new folders.
	 */
	private FileListBean flb;
	// 显示框
	private ListView mPanList;
	// 数据
	private ArrayList<FileListBean> fileListBeans;
	// 适配器
	private DunPanListAdapter adapter;
	// 返回
	private BackFinishInterfaces interfaces;
	// 返回
	private ImageView mBack;
	// 弹出
	private ImageView mUp;
	private TextView mTitle;
	// 弹出框
	private PopupWindow mPopupWindow;
	/**
	 * Registered in regeditBrocast during onCreateView and unregistered in onDestroy, so the two
	 * calls stay paired.
	 */
	private MyBroadcastReciver mReciver;

	/**
	 * Local download directory: a file already here under the entry's name is opened directly, and
	 * getFile rejects names that resolve outside it.
	 */
	private String path = Environment.getExternalStorageDirectory()
			+ "/GXMDownload/";

	/**
	 * Fragment附着在 Activity的时候执行一次
	 */
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement BackFinishInterfaces, or this cast throws
		// ClassCastException; the back button and folder taps call through it.
		interfaces = (BackFinishInterfaces) activity;
		super.onAttach(activity);
	}

	/**
	 * 初始化界面的时候执行的方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must carry a FileListBean under "flb", because the title, the requests and
		// the uploads all dereference it.
		flb = (FileListBean) getArguments().getSerializable("flb");
		View view = inflater.inflate(R.layout.fragment_dunpan_detail, null);
		// initData must run before initView, because initView attaches the adapter it creates to
		// the list view.
		initData();
		getPopupWindow();
		initView(view);
		regeditBrocast();
		// 调用网络服务
		getData(flb.getStorageFileId(), null, flb.getIsShare(), flb.getFileStatus());
		return view;
	}

	private void initData() {
		fileListBeans = new ArrayList<FileListBean>();
		// The adapter gets the same list instance, so clearing and refilling fileListBeans and
		// then notifying refreshes the view; passing this lets the adapter reach refesh.
		adapter = new DunPanListAdapter(getActivity(), fileListBeans, this);
	}

	public void getPopupWindow() {
		View upview = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_dunpan_up, null);
		// 上传图片
		TextView mPic = (TextView) upview.findViewById(R.id.pan_t);
		// 上传视屏
		TextView mVdo = (TextView) upview.findViewById(R.id.pan_shipin);
		// 新建文件夹
		TextView mWj = (TextView) upview.findViewById(R.id.pan_l);
		// 其他
		TextView mQt = (TextView) upview.findViewById(R.id.pan_qt);
		mPic.setOnClickListener(this);
		mVdo.setOnClickListener(this);
		mWj.setOnClickListener(this);
		mQt.setOnClickListener(this);

		// Each of the four popup entries is routed to this fragment's onClick.
		mPopupWindow = new PopupWindow(upview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, with focusable and outside-touchable, a touch
		// outside the popup or the back key dismisses it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	private void initView(View view) {
		mPanList = (ListView) view.findViewById(R.id.pan_list);
		mPanList.setAdapter(adapter);

		mBack = (ImageView) view.findViewById(R.id.back_img);
		mTitle = (TextView) view.findViewById(R.id.title_txt);
		mTitle.setText(flb.getFileName());
		mUp = (ImageView) view.findViewById(R.id.down_pan);
		mUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					// The popup opens just below the title view.
					mPopupWindow.showAsDropDown(mTitle);
				}

			}
		});
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				interfaces.onfinish();
			}
		});

		mPanList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes fileListBeans directly because the adapter shows that same
				// list in the same order.
				FileListBean flb = fileListBeans.get(position);
				// "1", compared without case, marks a folder, which the host opens as a new
				// fragment; any other value is treated as a file.
				if (flb.getIsFload().equalsIgnoreCase("1")) {
					interfaces.nextfragment(flb);
				} else {
					getFile(flb);
				}
			}
		});
	}

	/**
	 * Only parentId is always sent; each optional parameter is left out of the request when it is
	 * null.
	 */
	private void getData(String parentId, String fileName, String isShared, String filestatus) {
		NetDiskListRequest nr = new NetDiskListRequest();
		nr.put("parentFolderId", parentId);
		if (fileName != null)
			nr.put("fileName", fileName);
		if (isShared != null) {
			nr.put("isShared", isShared);
		}
		if (filestatus != null)
			nr.put("filestatus", filestatus);
		// The post is asynchronous, and every list load shares the one detail handler.
		GxMoblieClient.getIntance(getActivity()).post(nr.getRp(), detail);
	}

	ResponseHandlerInterface detail = new BaseJsonHttpResponseHandler<NetDiskListResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				NetDiskListResponse response) {
			ToastUtil.showToast(R.string.net_error_msg, getActivity());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, NetDiskListResponse response) {
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (response.getFilelists() != null) {
						// The list is replaced whenever the server returns one, an empty one too.
						fileListBeans.clear();
						fileListBeans.addAll(response.getFilelists());
						adapter.notifyDataSetChanged();
					}
				} else if (response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {
					ToastUtil.showToast(
							R.string.out_time_login, getActivity());
					// A session-timeout code clears the activity stack except one, starts the
					// login screen in a new task and finishes the host.
					MyApplication application = (MyApplication) getActivity()
							.getApplication();
					application.getActivityManager().popAllActivityExceptOne();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					getActivity().finish(); 
				}
				else {
					// Any other code shows the server's own message.
					ToastUtil.showToast(response.getMessage(), getActivity());
				}
			} else {
				// A null parsed response is reported as a network error.
				ToastUtil.showToast(R.string.net_error_msg, getActivity());
			}
		}

		@Override
		protected NetDiskListResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			// Both success and failure bodies are parsed into the first JSON value found in the
			// raw text.
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory f = new JsonFactory();
			JsonParser jp = f.createParser(rawJsonData);
			MappingIterator<NetDiskListResponse> mi = mapper.readValues(jp,
					NetDiskListResponse.class);
			return mi.next();
		}
	};

	// 结果返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 101 and 102 come from the file and video pickers, which return result code 101 and
		// a "path" extra; codes 2 and 3 come from the image picker and give a content Uri that is
		// turned into a path. All four cases end in upfile.
		if (requestCode == 101 && resultCode == 101) {
			// 选择其他类型文件
			String path = data.getStringExtra("path");
			upfile(path);
		} else if (requestCode == 102 && resultCode == 101) {
			// 上传视频
			String path = data.getStringExtra("path");
			upfile(path);
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// 选择图片
			Uri uri = data.getData();
			String path = ImageURI.getPath(getActivity(), uri);
			upfile(path);
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			// 选择图片
			Uri uri = data.getData();
			String path = ImageURI.getPath(getActivity(), uri);
			upfile(path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 上传文件
	private void upfile(String path) {
		// Passes the local path, the target folder id and the session id to UpdateDateService and
		// returns at once; the list is reloaded only when the receiver below gets its action.
		Intent intent = new Intent(getActivity(), UpdateDateService.class);
		intent.putExtra("path", path);
		intent.putExtra("id", flb.getStorageFileId());
		intent.putExtra("sid", SessionId.SESSIONID);
		getActivity().startService(intent);
	}

	/**
	 * Called through OnRefeshData, which the adapter receives as this fragment; it opens the move
	 * screen for the chosen entry's id and does not reload the list.
	 */
	@Override
	public void refesh(FileListBean flb) {
		// 移动文件
		Intent intent = new Intent(getActivity(), FileMoveActivity.class);
		intent.putExtra("id", flb.getStorageFileId());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 照片
		case R.id.pan_t:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/jpeg");
			// KitKat and later use request code 2, older versions code 3; onActivityResult treats
			// both the same way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				startActivityForResult(intent, 2);
			} else {
				startActivityForResult(intent, 3);
			}
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		// 视频
		case R.id.pan_shipin:
			Intent intent3 = new Intent(getActivity(), VideoSelectActivity.class);
			startActivityForResult(intent3, 102);
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		// 文件夹
		case R.id.pan_l:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			// The popup is dismissed first so the name dialog is not drawn under it.
			showNewFolderDialog();
			break;
		// 其他
		case R.id.pan_qt:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			Intent intent5 = new Intent(getActivity(), FileSelectActivity.class);
			startActivityForResult(intent5, 101);
			break;
		default:
			break;
		}
	}

	// 创建文件夹
	private void showNewFolderDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.dialog_new_wj, null);
		dialog.setView(layout);

		final EditText et_name = (EditText) layout
				.findViewById(R.id.edt_wjj);
		dialog.setTitle(R.string.dun_wenj);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = et_name.getText().toString();
				// An empty name sends no request.
				if (str.length() > 0) {
					// 调用网络服务
					newWjj(flb.getStorageFileId(), str);
					dialog.cancel();
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.cancel();
			}
		});
		dialog.show();

	}

	/**
	 * 新建子文件夹
	 * 
	 * @param id
	 * @param name
	 */
	private void newWjj(String id, String name) {
		// The server creates a folder with this name under the parent id; the reply goes to the
		// newWjj handler.
		NetDiskFolderRequest nr = new NetDiskFolderRequest();
		nr.put("folderName", name);
		nr.put("parentFolderId", id);
		GxMoblieClient.getIntance(getActivity())
				.post(nr.getRp(), newWjj);
	}

	/**
	 * Handles the folder-creation reply: a RESULT_OK code reloads the list, and other codes or a
	 * null response change nothing.
	 */
	ResponseHandlerInterface newWjj = new BaseJsonHttpResponseHandler<NormResponse>() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData, NormResponse response) {
			ToastUtil.showToast(R.string.net_error_msg, getActivity());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, NormResponse response) {
			if (response != null) {
				if (response.getCode().equals(Contants.RESULT_OK)) {
					// Reloads with the folder's own isShared and fileStatus, as the initial load
					// and the broadcast refresh do.
					getData(flb.getStorageFileId(), null, flb.getIsShare(), flb.getFileStatus());
				}
			}
		}

		@Override
		protected NormResponse parseResponse(String rawJsonData, boolean isFailure)
				throws Throwable {
			// Parsed the same way as the list reply: the first JSON value of the raw body.
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory f = new JsonFactory();
			JsonParser jp = f.createParser(rawJsonData);
			MappingIterator<NormResponse> mi = mapper.readValues(jp,
					NormResponse.class);
			return mi.next();
		}
	};

	private void regeditBrocast() {
		IntentFilter intentFilter = new IntentFilter();
		// This action string must match the check in MyBroadcastReciver.onReceive.
		intentFilter.addAction("com.fiber.update_boradcast");
		mReciver = new MyBroadcastReciver();
		getActivity().registerReceiver(mReciver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReciver);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter only admits this one action.
			if (intent.getAction().equals("com.fiber.update_boradcast")) {
				// 调用网络服务
				getData(flb.getStorageFileId(), null, flb.getIsShare(), flb.getFileStatus());
			}
		}
	}

	/**
	 * 获取并下载文件
	 * 
	 * @param flb
	 */
	private void getFile(final FileListBean flb) {
		// Makes sure the cache directory named "word" exists.
		File dir = CacheUtil.getCacheDirectory(getActivity(), "word");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The local name is the server's file name appended to the download directory.
		String filePath = path + flb.getFileName();
		File file = new File(filePath);
		// A name that resolves outside the download directory is refused with a toast; for example
		// "../x" resolves to the storage root, does not start with the ".../GXMDownload/" prefix,
		// and so is rejected.
		if (!isInsideDir(new File(path), file)) {
			ToastUtil.showToast(R.string.net_error_msg, getActivity());
			return;
		}
		// An existing local copy opens in an external viewer chosen by its MIME type.
		if (file.exists()) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = Utils.getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		} else {
			// The dialog appears if the "wifidownload" preference is set or
			// the wifi check passes; otherwise only the wifi-limit toast is shown.
			if (SharedPreferencesUtil.getInstance(getActivity())
					.getBooleanValue("wifidownload")
					|| Utils.isNetWorkConnected(getActivity(), ConnectivityManager.TYPE_WIFI)) {
				// Asks for confirmation and shows the formatted size, or "未知" when the size is
				// null.
				new AlertDialog.Builder(getActivity())
						.setCancelable(true)
						.setTitle("提醒")
						.setMessage(
								"本次下载文件大小约为："
										+ (flb.getFileSize() != null ? FileUtil
												.formatFilelen(flb.getFileSize())
												: "未知") + "，\n\n点击\"继续\"将会产生流量，是否继续？")
						.setPositiveButton(
								R.string.continue_,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										try {
											// The Handler is created on the main thread inside the
											// click callback, so handleMessage runs there; it gets
											// the file name chosen by the worker thread and then
											// starts the download and shows the toasts.
											@SuppressLint("HandlerLeak")
											Handler handl = new Handler() {
												public void handleMessage(
														Message msg) {
													DownFielToSdcardUtil download = DownFielToSdcardUtil
															.getInstance();
													download.init(
															getActivity()
																	.getApplicationContext(),
															null);
													try {
														// The download URL is built from the storage id, and
														// the name found by the scan is passed with it.
														download
																.LoadToSdcard(
																		Utils.getDownById(flb
																				.getStorageFileId()),
																		msg.obj.toString());
														ToastUtil.showToast("成功添加到了“我的下载”！", getActivity());
													} catch (Exception e) {
														e.printStackTrace();
														ToastUtil.showToast("下载失败", getActivity());
													}
												}
											};

											// 在下载目录中查找与该文件对应的已有文件名
											Thread t = new Thread() {
												@Override
												public void run() {
													// listFiles returns null when the directory does not
													// exist, and the loop condition checks for that.
													File files[] = (new File(
															path)).listFiles();
													String downfilename = flb
															.getFileName();

													for (int i = 0; files != null
															&& i < files.length; i++) {
														if (!files[i]
																.isDirectory()) {
															String tmp = files[i]
																	.getName();
															// A stored download may be named "<name>.gxm" or
															// "<name>_###t_<suffix>.gxm". Stripping ".gxm" and
															// then everything from "_###t_" recovers the
															// original name: "a.doc_###t_5.gxm" becomes "a.doc".
															if (tmp.endsWith(".gxm")) {
																tmp = tmp.substring(
																		0,
																		tmp.length() - 4);
																if (tmp.indexOf("_###t_") >= 0) {
																	tmp = tmp
																			.substring(
																					0,
																					tmp.indexOf("_###t_"));
																}
															}
															// On a match, downfilename becomes the stored file's
															// full name, for example "a.doc_###t_5.gxm"; with no
															// match the plain server name is sent.
															if (flb.getFileName()
																	.equals(tmp)) {
																downfilename = files[i]
																		.getName();
																break;
															}
														}
													}

													// Only obj is read by the handler; what is set to 0.
													Message message = new Message();
													message.what = 0;
													message.obj = downfilename;
													handl.sendMessage(message);
												};
											};
											t.start();
										} catch (Exception e) {
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				ToastUtil.showToast(R.string.net_wifilimit, getActivity());
			}
		}
	}

	/**
	 * The separator is appended so that a sibling with the same prefix does not count as inside:
	 * "/x/GXMDownload2/a" fails against "/x/GXMDownload/". An IOException while resolving paths
	 * counts as outside.
	 */
	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 根据旧文件名获取新文件名 注意文本文件格式
	 * 
	 * @param oldName
	 *            源文件名
	 * @return 结果文件名 xxxx.word.tmp
	 */
	private String getNewFileName(String oldName) {
		// A null name gives an empty result; otherwise ".tmp" is appended, so "a.doc" becomes
		// "a.doc.tmp".
		String newName = "";
		if (oldName != null && oldName != "") {
			newName = oldName + ".tmp";
		}
		return newName;
	}

	public void onLoading(String msg) {
		// Any dialog already shown is closed first, so only one cDialog is shown at a time.
		dismissDialog();
		cDialog = new MyDialog(getActivity(), 0);
		cDialog.isBottom = true;
		cDialog.setMessage(msg);
		cDialog.show();
	}

	public void dismissDialog() {
		// The field is cleared after dismissing, so a second call does nothing.
		if (cDialog != null) {
			cDialog.dismiss();
			cDialog = null;
		}
	}

	/**
	 * The loading dialog currently shown, or null when there is none.
	 */
	public MyDialog cDialog = null;
}
