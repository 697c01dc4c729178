/*
 * Backs a list of net-disk entries. Each row shows an icon, a name and an upload time, and an
 * arrow opens a per-row menu whose share, download, delete, move and rename buttons carry the
 * row's FileListBean as their tag. Share, delete and rename post a NetDiskOprRequest with an
 * oprType code through GxMoblieClient. A Myresponse then parses the reply, closes the loading
 * dialog that onLoading opened, and updates the list on success. Download either opens an existing
 * local copy or, after confirmation, scans the download folder on a worker thread and starts the
 * transfer back on the UI thread through a Handler.
 */
package com.welmerex.gxmoblie.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.inter.OnRefeshData;
import com.welmerex.gxmoblie.request.NetDiskOprRequest;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.DownFielToSdcardUtil;
import com.welmerex.gxmoblie.utils.FileUtil;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.utils.ViewHolder;
import com.welmerex.gxmoblie.view.MyDialog;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class DunPanListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so a successful delete removes the entry from the caller's
	 * own list.
	 */
	private ArrayList<FileListBean> files;
	private Context mContext;
	/**
	 * Maps row position to a menu-expanded flag, and a missing key means collapsed. Keys are
	 * positions, not entries, so the map is replaced after a delete or rename shifts rows.
	 */
	private HashMap<Integer, Boolean> maps;
	public DisplayImageOptions options;
	private OnRefeshData refreshListener;
	/**
	 * Local download folder: downfile looks here for an existing copy, and isInDownloadDir accepts
	 * only files that resolve inside it.
	 */
	private String path = Environment.getExternalStorageDirectory()
			+ "/GXMDownload/";
	/**
	 * Last name confirmed in the rename dialog, with the extension re-added; each Myresponse
	 * copies it when constructed.
	 */
	private String name_Str;

	public DunPanListAdapter(Context mcontext, ArrayList<FileListBean> files,
			Fragment f) {
		super();
		this.mContext = mcontext;
		this.files = files;
		this.maps = new HashMap<Integer, Boolean>();
		// The fragment must implement OnRefeshData, or this cast throws ClassCastException at
		// construction.
		this.refreshListener = (OnRefeshData) f;
		// Stub and empty-URI images use the launcher icon, and loaded icons are cached both on
		// disk and in memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisc()
				.cacheInMemory().build();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows before an entry are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row views are recycled, so every state set below (menu, arrow, button visibility, tags,
		// listeners) is set on every call, or a reused row would keep a previous entry's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_dunpan_item, null);
		}
		final FileListBean fb = files.get(position);
		ImageView filetype = ViewHolder.get(convertView,
				R.id.file_type);
		TextView fileName = ViewHolder.get(convertView,
				R.id.file_name);
		TextView fileTime = ViewHolder
				.get(convertView, R.id.fi_time);
		ImageView arrow = ViewHolder.get(convertView, R.id.arrow);
		View menu = ViewHolder.get(convertView, R.id.menu_llt);
		TextView mShare = ViewHolder.get(convertView, R.id.shared);
		TextView mDown = ViewHolder.get(convertView, R.id.downd);
		TextView mDelete = ViewHolder.get(convertView, R.id.deleted);
		TextView mMoved = ViewHolder.get(convertView, R.id.moved);
		TextView mNamed = ViewHolder.get(convertView, R.id.named);
		// Listeners read the entry back from the clicked view's tag rather than capturing the
		// position, so each click acts on the entry bound at the last getView.
		mShare.setTag(fb);
		mDown.setTag(fb);
		mDelete.setTag(fb);
		mMoved.setTag(fb);
		mNamed.setTag(fb);
		// The null check comes first because rows never toggled have no key, and unboxing a null
		// Boolean would throw.
		if (maps.get(position) != null && maps.get(position) == true) {
			menu.setVisibility(View.VISIBLE);
			arrow.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.arrow_up));
		} else {
			menu.setVisibility(View.GONE);
			arrow.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.arrow_down));
		}
		fileName.setText(fb.getFileName());
		// The entry with exactly this name gets no arrow, so its menu cannot be opened, and it
		// gets a fixed folder icon instead of a loaded one.
		if ("共享文件夹".equals(fb.getFileName())) {
			arrow.setVisibility(View.INVISIBLE);
			filetype.setImageResource(R.drawable.pan_files);
		} else {
			arrow.setVisibility(View.VISIBLE);
			// Other icons load from the image URL built from the icon id with a width parameter of
			// 80 appended.
			ImageLoader.getInstance().displayImage(
					Utils.getImgById(fb.getIconId() + "?w=80"), filetype,
					options);
		}
		mShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FileListBean fb = (FileListBean) arg0.getTag();
				sharefile(fb);
			}
		});
		mDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final FileListBean fb = (FileListBean) arg0.getTag();
				downfile(fb);
			}
		});
		mDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final FileListBean fb = (FileListBean) arg0.getTag();
				showMessage(fb);
			}
		});
		mMoved.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final FileListBean fb = (FileListBean) arg0.getTag();
				movefile(fb);
			}
		});
		mNamed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final FileListBean fb = (FileListBean) arg0.getTag();
				showRenameDialog(fb);
			}
		});
		fileTime.setText(String.valueOf(fb.getFileUploadTimeString()));
		// An isFload value of "1" hides both share and download. Otherwise download shows, and
		// share shows only when isShare is not "1". Both getters must return non-null here.
		if (fb.getIsFload().equals("1")) {
			mShare.setVisibility(View.GONE);
			mDown.setVisibility(View.GONE);
		} else {
			if (fb.getIsShare().equalsIgnoreCase("1")) {
				mShare.setVisibility(View.GONE);
			} else {
				mShare.setVisibility(View.VISIBLE);
			}
			mDown.setVisibility(View.VISIBLE);
		}
		// The arrow stores its row position, and its click flips that row's flag;
		// notifyDataSetInvalidated then redraws all rows from maps.
		arrow.setTag(position);
		arrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if (maps.get(pos) != null && maps.get(pos)) {
					maps.put(pos, false);
				} else {
					maps.put(pos, true);
				}
				notifyDataSetInvalidated();
			}
		});
		return convertView;
	}

	/**
	 * Delete confirmation. setCancelable(false) means only the two buttons close it, and only OK
	 * calls deletefile.
	 */
	private void showMessage(final FileListBean fb) {
		final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
		View vItem = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_exit_view, null);
		TextView mMess = (TextView) vItem.findViewById(R.id.title);
		mMess.setText(R.string.sure_delete);
		TextView mCancel = (TextView) vItem.findViewById(R.id.cancel_btn);
		TextView mOk = (TextView) vItem.findViewById(R.id.ok_btn);

		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		mOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				deletefile(fb);
			}
		});
		dialog.setContentView(vItem, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		dialog.setCancelable(false);
		dialog.show();
	}

	private void sharefile(final FileListBean fb) {
		// Posts oprType 11 for the entry's storage id. The loading dialog stays up until
		// Myresponse's onSuccess or onFailure dismisses it.
		onLoading("");
		NetDiskOprRequest nr = new NetDiskOprRequest();
		nr.put("oprType", "11");
		nr.put("fileId", fb.getStorageFileId());
		Myresponse myresponse = new Myresponse("11", fb);
		GxMoblieClient.getIntance(mContext).post(nr.getRp(), myresponse);
	}

	private void downfile(final FileListBean fb) {
		File dir = CacheUtil.getCacheDirectory(mContext, "word");
		if (!dir.exists())
			dir.mkdirs();
		// getName keeps only the last path segment, so a name containing separators still maps to
		// a single file directly under path.
		final String fileName = new File(fb.getFileName()).getName();
		File file = new File(path + fileName);
		// An existing local copy is opened in an external viewer chosen by its MIME type instead
		// of being downloaded again.
		if (file.exists() && isInDownloadDir(file)) { // 如果文件存在
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = Utils.getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			mContext.startActivity(intent);
		} else {
			// 弹出提示
			if (!SharedPreferencesUtil.getInstance(mContext).getBooleanValue(
					"wifidownload")
					&& !Utils.isNetWorkConnected(mContext,
							ConnectivityManager.TYPE_WIFI)) {
				// Reached when the wifidownload preference is false and Wi-Fi is not connected, so
				// the download is refused with a toast.
				ToastUtil.showToast(R.string.net_wifilimit, mContext);
			} else {

				// The confirmation shows the formatted size, or the unknown-size text when
				// getFileSize is null.
				new AlertDialog.Builder(mContext)
						.setCancelable(true)
						.setTitle("提醒")
						.setMessage(
								"本次下载文件大小约为："
										+ (fb.getFileSize() != null ? FileUtil
												.formatFilelen(fb
														.getFileSize()) : "未知")
										+ "，\n\n点击\"继续\"将会产生流量，是否继续？")
						.setPositiveButton(R.string.continue_,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

										try {
											// Created inside a dialog click callback, which runs
											// on the UI thread, so this Handler uses the main
											// looper. The worker thread below posts the chosen
											// file name here, and the download starts on that
											// thread.
											final Handler handl = new Handler() {
												@Override
												public void handleMessage(
														Message msg) {

													DownFielToSdcardUtil download = DownFielToSdcardUtil
															.getInstance();
													DownFielToSdcardUtil
															.init(mContext
																	.getApplicationContext(),
																	null);
													try {
														// Downloads from the URL built from the storage id
														// into the name found by the scan. Any exception
														// turns into the failure toast.
														download.LoadToSdcard(
																Utils.getDownById(fb
																		.getStorageFileId()),
																(String) msg.obj);
														ToastUtil.showToast("成功添加到了“我的下载”！", mContext);
													} catch (Exception e) {
														e.printStackTrace();
														ToastUtil.showToast("下载失败", mContext);
													}
												}
											};
											new Thread() {
												@Override
												public void run() {
													// Only regular files directly in path are checked.
													// listFiles returns null if the folder is missing,
													// and the loop condition then keeps the plain file
													// name.
													File[] files = new File(path)
															.listFiles();
													String downfilename = fileName;
													for (int i = 0; files != null
															&& i < files.length; i++) {
														if (!files[i]
																.isDirectory()) {
															String tmp = files[i]
																	.getName();
															// Names are normalised before comparison: a
															// 4-character .gxm suffix is stripped, then
															// everything from _###t_ onward. For example,
															// report.doc_###t_17.gxm becomes report.doc; if it
															// matches, the existing file name is passed on as
															// the target.
															if (tmp.endsWith(".gxm")) {
																tmp = tmp
																		.substring(
																				0,
																				tmp.length() - 4);
																if (tmp.indexOf("_###t_") >= 0) {
																	tmp = tmp
																			.substring(
																					0,
																					tmp.indexOf("_###t_"));
																}
															}
															// The first match wins; if nothing matches,
															// downfilename stays the plain file name.
															if (fileName
																	.equals(tmp)) {
																downfilename = files[i]
																		.getName();
																break;
															}
														}
													}
													Message message = new Message();
													message.what = 0;
													message.obj = downfilename;
													handl.sendMessage(message);

												}
											}.start();

										} catch (Exception e) {
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();

			}

		}
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links, and the trailing separator stops a
	 * sibling folder such as GXMDownload2 from matching by prefix. An IOException counts as
	 * outside.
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
	 * Same request shape as sharefile but with oprType 10. The entry leaves the list only after
	 * the server answers with RESULT_OK.
	 */
	private void deletefile(final FileListBean fb) {
		onLoading("");
		NetDiskOprRequest nr = new NetDiskOprRequest();
		nr.put("oprType", "10");
		nr.put("fileId", fb.getStorageFileId());
		Myresponse myresponse = new Myresponse("10", fb);
		GxMoblieClient.getIntance(mContext).post(nr.getRp(), myresponse);
	}

	/**
	 * One instance is created per request. type holds the oprType that was sent and selects what
	 * onSuccess does with fb.
	 */
	class Myresponse extends BaseJsonHttpResponseHandler<NormResponse> {
		private String type;
		private FileListBean fb;
		/** The name the rename dialog stored when this request was made; a rename applies it. */
		private String name = name_Str;

		public Myresponse(String type, FileListBean fb) {
			super();
			this.type = type;
			this.fb = fb;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				NormResponse errorResponse) {
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, mContext);
		}

		@Override
		protected NormResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			// Reads only the first NormResponse value from the reply text; parse errors propagate
			// through the throws clause.
			ObjectMapper mapper = new ObjectMapper();
			JsonParser pa = new JsonFactory().createParser(arg0);
			return mapper
					.readValues(pa, NormResponse.class).next();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				NormResponse arg3) {
			// The loading dialog is closed first, so it comes down on a success, a server error or
			// a null body alike.
			dismissDialog();
			if (arg3 != null) {
				// The code comparison ignores case, and any other code shows the server's message
				// instead.
				if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (type.equals("10")) {
						// Removal goes by entry object, not position. maps is replaced because
						// expanded positions no longer line up after the shift.
						files.remove(fb);
						notifyDataSetChanged();
						maps = new HashMap<Integer, Boolean>();
					} else if (type.equals("11")) {
						ToastUtil.showToast("分享成功！", mContext);
					} else if (type.equals("13")) {
						// name is the one this rename sent.
						fb.setFileName(name);
						notifyDataSetChanged();
						maps = new HashMap<Integer, Boolean>();
					}
				} else {
					ToastUtil.showToast(arg3.getMessage(), mContext);
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg, mContext);
			}
		}
	}

	private void movefile(FileListBean fb) {
		// Moving is handed entirely to the fragment, and no request is sent from here.
		refreshListener.refesh(fb);
	}

	/**
	 * There is at most one loading dialog at a time: onLoading closes any previous one first, and
	 * dismissDialog nulls the field, so repeated calls do nothing.
	 */
	public MyDialog cDialog = null;

	public void onLoading(String message) {
		dismissDialog();
		cDialog = new MyDialog(mContext, 0);
		cDialog.isBottom = true;
		cDialog.setMessage(message);
		cDialog.show();
	}

	public void dismissDialog() {
		if (cDialog != null) {
			cDialog.dismiss();
			cDialog = null;
		}
	}

	/**
	 * 重命名文件
	 * 
	 * @param fb
	 */
	public void showRenameDialog(final FileListBean fb) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_edi_nam, null);
		dialog.setView(layout);
		final EditText et_name = (EditText) layout
				.findViewById(R.id.edt_wjj);
		String name = fb.getFileName();
		// Splits at the last dot so only the final extension stays out of editing. report.v2.pdf
		// shows report.v2 and keeps .pdf in the tag, and a name without a dot is edited whole with
		// a null tag.
		int num = name.lastIndexOf("."); // 获取后缀名开始的下标
		String str = null;
		if (num == -1) {
			et_name.setText(name);
		} else {
			et_name.setText(name.substring(0, num));
			str = name.substring(num); // 截取文件结尾
		}
		et_name.setTag(str);
		dialog.setTitle(R.string.dunp_mz);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String etStr = et_name.getText().toString();
				String sx = (String) et_name.getTag();
				// Empty input is ignored and no request is sent. The saved extension is appended,
				// so typing plan for report.v2.pdf sends plan.pdf.
				if (etStr.length() > 0) {// 名称不为空时才提交
					if (sx != null)
						etStr += sx;
					// Set before named() creates its Myresponse, which copies this value when
					// constructed.
					name_Str = etStr;
					named(fb, etStr);
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// 显示出该对话框
		dialog.show();
	}

	/**
	 * param1 carries the full new name. The local entry keeps its old name until onSuccess applies
	 * it.
	 */
	private void named(final FileListBean fb, String newname) {
		onLoading("");
		NetDiskOprRequest nr = new NetDiskOprRequest();
		nr.put("oprType", "13");
		nr.put("fileId", fb.getStorageFileId());
		nr.put("param1", newname);
		Myresponse myresponse = new Myresponse("13", fb);
		GxMoblieClient.getIntance(mContext).post(nr.getRp(), myresponse);
	}
}
