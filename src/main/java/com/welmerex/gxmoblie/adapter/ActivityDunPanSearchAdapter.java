/*
 * Lists net-disk search results as rows, each with an icon, name, upload time and an expandable
 * action menu whose open state is kept per row position in a map. Menu clicks pass the row's bean
 * through the view tag into the share, delete, rename or download handlers. Share, delete and
 * rename post an operation request with a code. A Myresponse handler built with the same code then
 * updates the list and closes the shared loading dialog when the reply arrives. Download either
 * opens an existing local copy or, after a size prompt, resolves the local file name on a worker
 * thread and hands it to the download utility on the UI thread.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.FileListBean;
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

public class ActivityDunPanSearchAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<FileListBean> files;
	/**
	 * Expanded-menu flags keyed by row position; a missing key counts as collapsed.
	 */
	private HashMap<Integer,Boolean> maps;
	public DisplayImageOptions options;
	/**
	 * Local download folder; downfile and isInDownloadDir build file paths by appending a file
	 * name to this string, so it has to keep its trailing separator.
	 */
	private String path = Environment.getExternalStorageDirectory()+"/GXMDownload/";
	/**
	 * The loading dialog currently shown, or null; onLoading replaces it and dismissDialog clears
	 * it.
	 */
	public MyDialog cDialog =null;
	/**
	 * Last name confirmed in the rename dialog; each Myresponse copies it when it is constructed.
	 */
	private String name_Str;
	public ActivityDunPanSearchAdapter(Context mContext,
			ArrayList<FileListBean> files) {
		super();
		this.mContext = mContext;
		this.files = files;
		maps =new HashMap<Integer, Boolean>();
		// Rows whose icon is still loading or has no address show the launcher drawable; loaded
		// icons are cached on disk and in memory.
		options = new DisplayImageOptions.Builder()
				    .showStubImage(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					
					.cacheOnDisc()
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every view below is reset on each bind rather
		// than only when it is inflated.
		if (convertView == null) {
			convertView =LayoutInflater.from(mContext).inflate(R.layout.adapter_dunpan_item, null);
			
		}
		final FileListBean fb =files.get(position);
		ImageView filetype= ViewHolder.get(convertView,R.id.file_type);
		TextView fileName = ViewHolder.get(convertView,R.id.file_name);
		TextView fileTime =ViewHolder.get(convertView,R.id.fi_time);
		ImageView arrow = ViewHolder.get(convertView,R.id.arrow);
		final View menu = ViewHolder.get(convertView,R.id.menu_llt);
		TextView mShare =ViewHolder.get(convertView,R.id.shared);
		TextView mDown =ViewHolder.get(convertView,R.id.downd);
		TextView mDelete =ViewHolder.get(convertView,R.id.deleted);
		final TextView mMoved =ViewHolder.get(convertView,R.id.moved);
		TextView mNamed =ViewHolder.get(convertView,R.id.named);
		// The bean is tagged again on every bind, so a recycled row's buttons act on the item now
		// at this position and not the one the row showed before.
		mShare.setTag(fb);
		mDown.setTag(fb);
		mDelete.setTag(fb);
		mMoved.setTag(fb);
		mNamed.setTag(fb);
		// Only the download action stays visible in these rows; the other buttons still get
		// listeners but remain hidden.
		mShare.setVisibility(View.GONE);
		mDelete.setVisibility(View.GONE);
		mMoved.setVisibility(View.GONE);
		mNamed.setVisibility(View.GONE);
		// The icon address is built from the bean's icon id with a "?w=80" query appended.
		ImageLoader.getInstance().displayImage(Utils.getImgById(String.valueOf(fb.getIconId())+"?w=80"), filetype, options);
	
		
		mMoved.setVisibility(View.GONE);
	
		// Null and false both mean collapsed, so a row opens only after its arrow has stored true.
		if(maps.get(position)!=null&&maps.get(position)){
			menu.setVisibility(View.VISIBLE);
			arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_up));
		}else{
			menu.setVisibility(View.GONE);
			arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_down));
		}
		
		fileName.setText(fb.getFileName());
		mShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileListBean fb =(FileListBean)v.getTag();
				sharefile(fb);
			}
		});
		mDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileListBean fb =(FileListBean)v.getTag();
				downfile(fb);
			}
		});
		mDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FileListBean fb =(FileListBean)v.getTag();
				showMessage(fb);
			}
		});
		mNamed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileListBean fb =(FileListBean)v.getTag();
				showRenameDialog(fb);
			}
		});
		fileTime.setText(String.valueOf(fb.getFileUploadTimeString()));
		// The position is kept in the arrow's tag so a click toggles the flag of the row currently
		// bound to this view.
		arrow.setTag(position);
		arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos =(Integer)v.getTag();
				if(maps.get(pos)!=null&&maps.get(pos)){
					maps.put(pos, false);
				}else {
					maps.put(pos, true);
				}
				// Rebinds every visible row so the toggled menu and the arrow drawable show the
				// new state.
				notifyDataSetInvalidated();
			}
		});
		
		return convertView;
	}

	/**
	 * Asks for delete confirmation in a custom dialog that the back key cannot dismiss; only the
	 * OK button starts deletefile.
	 */
	private void showMessage(final FileListBean fb) {
		final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_exit_view, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.sure_delete);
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
				deletefile(fb);
			}

		});

		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Posts operation 11 for the file's storage id; on success the reply handler only shows a
	 * toast.
	 */
	private void sharefile(FileListBean fb) {
		onLoading("");
		NetDiskOprRequest nr =new NetDiskOprRequest();
		nr.put("oprType","11");
		nr.put("fileId", fb.getStorageFileId());
		final Myresponse myresponse =new Myresponse("11",fb);
		GxMoblieClient.getIntance(mContext).post(nr.getRp(), myresponse);
	
		
	}
//提供下载方法
	public void downfile(final FileListBean fb) {
		// The "word" cache directory is created before the name check, so it exists even when that
		// check ends the call.
		File dir = CacheUtil.getCacheDirectory(mContext,"word");
		if(!dir.exists()){
			dir.mkdirs();
		}
		// A name that resolves outside the download folder ends the call without any message.
		if(!isInDownloadDir(fb.getFileName())){
			return;
		}
		//判断文件是否已经下载
		File file =new File(path+fb.getFileName());
		// An existing local copy is opened directly in whatever app handles its MIME type, with no
		// network use.
		if(file.exists()){
			Intent intent = new Intent();  
            intent.setAction(android.content.Intent.ACTION_VIEW);    
            String type =Utils.getMIMEType(file);//设置intent的data和Type属性。  
      		 intent.setDataAndType(Uri.fromFile(file), type);    
          	mContext.startActivity(intent);  
			
		}else{
			// The prompt appears only when the "wifidownload" preference is set or the wifi
			// check passes. Otherwise a limit toast is shown.
			if(SharedPreferencesUtil.getInstance(mContext).getBooleanValue("wifidownload")||Utils.isNetWorkConnected(mContext, ConnectivityManager.TYPE_WIFI)){
				
				// The size line falls back to an unknown marker when the bean has no size.
				new AlertDialog.Builder(mContext).setCancelable(true)
				.setTitle("提醒")
				.setMessage("本次下载文件大小约为："+(fb.getFileSize()!=null?FileUtil.formatFilelen(fb.getFileSize()):"未知")+"，"+"\n\n点击\"继续\"将会产生流量，是否继续？")
				.setPositiveButton(R.string.continue_, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							// Created inside the click callback, which runs on the UI thread, so
							// handleMessage also runs there and can show toasts.
							final Handler handl = new Handler() {
								public void handleMessage(Message msg) {
									
									 DownFielToSdcardUtil download = DownFielToSdcardUtil.getInstance();							
									 // Initialises the download utility again with the application
									 // context on every message, before the load starts.
									 DownFielToSdcardUtil.init(mContext.getApplicationContext(), null);
									try {
										// The download address comes from the storage id, while
										// the target name is the one the worker thread resolved.
										download.LoadToSdcard(Utils.getDownById(fb.getStorageFileId()),
												(String)msg.obj);
										ToastUtil.showToast("成功添加到了“我的下载”！", mContext);
									} catch (Exception e) {
										e.printStackTrace();
										ToastUtil.showToast("下载失败", mContext);
									}
								}
							};
							// Scans the download folder off the UI thread for an earlier or
							// partial copy of this file.
							new Thread() {
								public void run() {
									File[] files = new File(path).listFiles();
									String downfilename = fb.getFileName();//文件名	
									// A null listing, as for a missing folder, skips the loop and
									// keeps the plain file name.
									for(int i=0;files!=null&&i<files.length;i++) {
										if(files[i].isDirectory()) {
											continue;
										}
										String tmp = files[i].getName();
										// A ".gxm" name is cut to the part before "_###t_". For
										// example "report.pdf_###t_5.gxm" becomes "report.pdf", so
										// a bean named "report.pdf" passes the full
										// "report.pdf_###t_5.gxm" on to the downloader.
										if(tmp.endsWith(".gxm")) {
											tmp = tmp.substring(0, tmp.length()-4);
											if(tmp.indexOf("_###t_")>=0) {
												tmp = tmp.substring(0, tmp.indexOf("_###t_"));
											}
										}
										// The first match in listing order wins; a plain
										// "report.pdf" found earlier gives back the same plain
										// name.
										if(fb.getFileName().equals(tmp)) {
											downfilename = files[i].getName();
											break;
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
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
				}).show();
			}else{
				ToastUtil.showToast(R.string.net_wifilimit, mContext);
			}

		
		}

	}
	/**
	 * Compares canonical paths, so a name such as "../x" that resolves outside the folder returns
	 * false, and so does a name that resolves to the folder itself. The appended separator stops a
	 * sibling such as "GXMDownload2" from passing the prefix test. An IOException while resolving
	 * also gives false.
	 */
	private boolean isInDownloadDir(String name) {
		try {
			String base = new File(path).getCanonicalPath();
			String target = new File(path + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Posts operation 10; on success the handler removes this bean from the list.
	 */
	private void deletefile(FileListBean fb) {
		onLoading("");
		NetDiskOprRequest nr =new NetDiskOprRequest();
		nr.put("oprType","10");
		nr.put("fileId", fb.getStorageFileId());
		final Myresponse myresponse =new Myresponse("10",fb);
		GxMoblieClient.getIntance(mContext).post(nr.getRp(), myresponse);
	
		
	}
	/**
	 * Dismisses any earlier loading dialog first so at most one is referenced, then shows a new
	 * one at the bottom.
	 */
	public void onLoading(String msg) {
		dismissDialog();
		cDialog = new MyDialog(mContext,0);
		this.cDialog.isBottom = true;
		cDialog.setMessage(msg);
		cDialog.show();
	}

	/**
	 * Clears the field after dismissing, so later calls from other reply handlers do nothing.
	 */
	public void dismissDialog() {
		if (cDialog != null) {
			cDialog.dismiss();
			cDialog = null;
		}
	}
	public void showRenameDialog(final FileListBean fb)
	{
		
		AlertDialog.Builder dialog =new AlertDialog.Builder(mContext);
		LinearLayout layout =(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_edi_nam, null);
		dialog.setView(layout);
		final EditText et_name =(EditText)layout.findViewById(R.id.edt_wjj);
		//文件后缀
		String name =fb.getFileName();
		int num =name.lastIndexOf(".");
		String str =null;
		if(num==-1){
			et_name.setText(name);
		}else{
			et_name.setText(name.substring(0,num));
			 str =name.substring(num);
		}
		et_name.setTag(str);
		dialog.setTitle(R.string.dunp_mz);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String etStr =et_name.getText().toString();
				String sx =(String) et_name.getTag();
				
				// An empty entry does nothing and sends no request; otherwise the kept suffix is
				// appended again, so "notes" becomes "notes.txt".
				if(etStr.length()>0){
					
					if(sx !=null){
						etStr += sx;
					}
					
					// Stored in the field, which the rename's Myresponse keeps as the name it
					// applies on success.
					name_Str = etStr;
					named(fb,etStr);
				}
				
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		}).show();
		
	}
	//重命名请求
	private void named(FileListBean fb, final String name_Str) {
		onLoading("");
		NetDiskOprRequest nr =new NetDiskOprRequest();
		// Operation 13 sends the new full name as param1.
		nr.put("oprType","13");
		nr.put("fileId", fb.getStorageFileId());
		nr.put("param1", name_Str);
		final Myresponse myresponse =new Myresponse("13",fb);
		GxMoblieClient.getIntance(mContext).post(nr.getRp(), myresponse);
	
		
	}
	/**
	 * Handles the reply for one operation; type holds the same operation code that was posted and
	 * fb is the row it applies to.
	 */
	class Myresponse extends BaseJsonHttpResponseHandler<NormResponse> {
		private String type;
		private FileListBean fb;
		/** The name the rename dialog stored when this request was made; a rename applies it. */
		private String name = name_Str;
		
		public Myresponse(String type, FileListBean fb) {
		
			this.type = type;
			this.fb = fb;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String responseString,
				NormResponse errorResponse) {
			// Both reply paths close the loading dialog before doing anything else.
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, mContext);
		}

	

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, NormResponse response) {
			dismissDialog();
			if(response==null){
				ToastUtil.showToast(R.string.net_error_msg, mContext);
				return;
			}
			// The result code is matched case-insensitively; any other code shows the server's
			// message instead.
			if(response.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
				if(type.equals("10")){
					// Removing a row shifts the positions after it, so the expanded flags are
					// replaced with an empty map instead of staying attached to the wrong rows.
					files.remove(fb);
					notifyDataSetChanged();
					 maps =new HashMap<Integer, Boolean>();
				}else if(type.equals("11")){
					ToastUtil.showToast("分享成功！", mContext);
				}else if(type.equals("13")){
					
					// Applies the name captured when this handler was built, so a later rename
					// dialog does not change it.
					fb.setFileName(name);
					notifyDataSetChanged();
					maps =new HashMap<Integer, Boolean>();
				}
			}else {
				ToastUtil.showToast(response.getMessage(), mContext);
			}

		}

		@Override
		protected NormResponse parseResponse(String rawJsonData,
				boolean isFailure) throws Throwable {
			
			// Parses the body with Jackson and returns its first NormResponse value; parse errors
			// propagate from here.
			return new ObjectMapper().readValues(
    				new JsonFactory().createParser(rawJsonData), 
    				NormResponse.class).next();
		}
		
	}

}
