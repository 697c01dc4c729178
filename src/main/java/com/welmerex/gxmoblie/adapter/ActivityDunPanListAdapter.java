/*
 * Backs a list of network-disk files in which each row has an arrow that opens a menu to share,
 * download, delete or rename that file. Share, delete and rename each show a loading dialog, post
 * a NetDiskOprRequest whose oprType is "11", "10" or "13", and hand the reply to a Myresponse
 * carrying the same code, which updates the list or shows a toast. Which rows are expanded is held
 * in a position-keyed map that the row callbacks read and write. Download opens a local copy if
 * one exists; otherwise it asks for confirmation, searches the folder for a partial copy on a
 * background thread and starts the transfer from a Handler.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import java.util.Iterator;

import org.apache.http.Header;

public class ActivityDunPanListAdapter extends BaseAdapter {
	private Context mContext;
	public MyDialog cDialog = null;
	private ArrayList<FileListBean> files;
	/**
	 * Maps a row position to whether its menu is open; a missing key counts as closed.
	 */
	private HashMap<Integer, Boolean> maps;
	public DisplayImageOptions options;
	/**
	 * Folder under external storage where downloaded files are looked up, opened and checked
	 * against.
	 */
	private String path = Environment.getExternalStorageDirectory()+"/GXMDownload/";
	
	/**
	 * Holds the name last confirmed in the rename dialog; each Myresponse copies it when it is
	 * constructed.
	 */
	private String name_Str;
	/**
	 * When true, rows hide the delete and rename actions.
	 */
	private boolean isshare = false;
	public boolean isIsshare() {
		return isshare;
	}
	public void	setIsshare(boolean isshare){
		this.isshare = isshare;
	}
	public ActivityDunPanListAdapter(Context context,ArrayList<FileListBean> files){
		mContext = context;
		this.files = files;
		maps = new HashMap<Integer, Boolean>();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher)//在ImageView加载过程中显示图片

		.showImageForEmptyUri(R.drawable.ic_launcher)//image连接地址为空时

		.cacheOnDisc()  //加载图片时会在磁盘中加载缓存

		.cacheInMemory()//加载图片时会在内存中加载缓存

		.build();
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
		if(convertView == null){
			// A recycled convertView is reused as is, so every view state below is set again on
			// each bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dunpan_item, null);
		}
		
		final FileListBean fb = files.get(position);
		
		ImageView filetype = ViewHolder.get(convertView, R.id.file_type);
		TextView fileName = ViewHolder.get(convertView, R.id.file_name);
		TextView fileTime = ViewHolder.get(convertView, R.id.fi_time);
		
		ImageView arrow = ViewHolder.get(convertView, R.id.arrow);
		
		View menu = ViewHolder.get(convertView, R.id.menu_llt);
		
		TextView mShare = ViewHolder.get(convertView, R.id.shared);
		TextView mDown = ViewHolder.get(convertView,R.id.downd);
		TextView mDelete = ViewHolder.get(convertView, R.id.deleted);
		TextView mMoved = ViewHolder.get(convertView, R.id.moved);
		TextView mNamed = ViewHolder.get(convertView, R.id.named);
		
		// Each action reads its bean from the view's tag at click time, so a recycled row acts on
		// the file it currently shows.
		mShare.setTag(fb);
		mDown.setTag(fb);
		mDelete.setTag(fb);
		mMoved.setTag(fb);
		mNamed.setTag(fb);
		
		// The image address is built from the icon id with "?w=80" appended before it goes to
		// Utils.getImgById.
		ImageLoader.getInstance().displayImage(Utils.getImgById(String.valueOf(fb.getIconId())+"?w=80"), filetype,options);
		mMoved.setVisibility(View.GONE);
		// The comparison ignores case, so "1" hides the share action; any other value shows it.
		if(fb.getIsShare().equalsIgnoreCase("1")){
			mShare.setVisibility(View.GONE);
		}else{
			mShare.setVisibility(View.VISIBLE);
		}
		if(isshare){
			mDelete.setVisibility(View.GONE);
			mNamed.setVisibility(View.GONE);
		}else{
			mDelete.setVisibility(View.VISIBLE);
			mNamed.setVisibility(View.VISIBLE);
		}
		// Checks for null first, because unboxing a missing map entry would throw.
		if(maps.get(position) != null && maps.get(position)){
			menu.setVisibility(View.VISIBLE);
			arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_up));
		}else{
			menu.setVisibility(View.GONE);
			arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_down));
		}
			
		fileName.setText(fb.getFileName());
		
		mShare.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FileListBean fb=(FileListBean) v.getTag();
				sharefile(fb);
			}
			
		});
		mDown.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FileListBean fb=(FileListBean) v.getTag();
				downfile(fb);
			}
			
		});
		mDelete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FileListBean fb=(FileListBean) v.getTag();
				showMessage(fb);
			}
			
		});
		mNamed.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FileListBean fb=(FileListBean) v.getTag();
				showRenameDialog(fb);
			}
			
		});
		
		fileTime.setText(String.valueOf(fb.getFileUploadTimeString()));
		
		// The position is stored on the arrow so its click handler toggles the entry for the row
		// now bound, not the row the handler was created for.
		arrow.setTag(position);
		
		arrow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				if(maps.get(pos) != null && maps.get(pos)){
					maps.put(pos, false);
				}else{
					maps.put(pos, true);
				}
				// Rebinds every row so getView applies the new open or closed state.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
	
	/**
	 * Confirms a delete; only its two buttons close it, since it cannot be cancelled by other
	 * means.
	 */
	private void showMessage( final FileListBean fb) {
		final Dialog dialog = new Dialog(mContext,R.style.MyDialog);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_exit_view, null);
		
		((TextView) view.findViewById(R.id.title)).setText(R.string.sure_delete);
		TextView mCancel = (TextView) view.findViewById(R.id.cancel_btn);
		TextView mOk = (TextView) view.findViewById(R.id.ok_btn);
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		mOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog before starting the delete request.
				dialog.cancel();
				deletefile(fb);
			}
		});
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private void sharefile(FileListBean fb){
		
		// The empty message shows a loading dialog with no text until the response callback
		// dismisses it.
		onLoading("");
	
		
		NetDiskOprRequest nr = new NetDiskOprRequest();
		nr.put("oprType", "11");
		nr.put("fileId", fb.getStorageFileId());
		// The code passed here must match the oprType sent, because Myresponse picks its success
		// action from it.
		Myresponse myresponse = new Myresponse("11", fb);
		GxMoblieClient.getIntance(mContext).post(nr.getRp(), myresponse);
	}
	
	private void downfile(final FileListBean fb){
		// The "word" cache folder is created if absent before any other step.
		File dir = CacheUtil.getCacheDirectory(mContext, "word");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Returns without any message when the name resolves outside the download folder.
		if(!isInDownloadDir(fb.getFileName())){
			return;
		}
		File file = new File(path+fb.getFileName());
		// An existing complete copy is opened in a viewer for its MIME type instead of being
		// downloaded again.
		if(file.exists()){
			Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_VIEW);
		    String type = Utils.getMIMEType(file);
		    intent.setDataAndType(Uri.fromFile(file),type);
		    mContext.startActivity(intent);
		}else{
			// Goes on only if the "wifidownload" preference is true or Wi-Fi is connected;
			// otherwise it shows a toast and stops.
			if(!SharedPreferencesUtil.getInstance(mContext).getBooleanValue("wifidownload")&&!Utils.isNetWorkConnected(mContext, ConnectivityManager.TYPE_WIFI)){
				ToastUtil.showToast(R.string.net_wifilimit, mContext);
				return;
			}else{
				// The message shows the size formatted by FileUtil when it is known, and the word
				// for unknown otherwise.
				new AlertDialog.Builder(mContext).setCancelable(true).setTitle("提醒").
					setMessage("本次下载文件大小约为："+(fb.getFileSize()!=null? FileUtil.formatFilelen(fb.getFileSize()):"未知")+"，\n\n"+
								"点击\"继续\"将会产生流量，是否继续？").setPositiveButton(R.string.continue_, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try{
							// The Handler is created while the dialog click runs, so handleMessage
							// runs on that thread's looper, not on the scanning thread.
							Handler handl = new Handler(){
								public void handleMessage(Message msg) {
									
									DownFielToSdcardUtil download = DownFielToSdcardUtil.getInstance();
									DownFielToSdcardUtil.init(mContext.getApplicationContext(), null);
									try{
										// msg.obj is either the file's own name or the name of a
										// matching partial file found by the scan.
										download.LoadToSdcard(Utils.getDownById(fb.getStorageFileId()),((String) msg.obj));
										ToastUtil.showToast("成功添加到了“我的下载”！", mContext);
									}catch(Exception e){
										e.printStackTrace();
										ToastUtil.showToast("下载失败", mContext);
									}
								};
							};
							// look for an existing (possibly partial) download of the same file
							new Thread(){
								public void run() {
									File [] files = new File(path).listFiles();
									String downfilename = fb.getFileName();
									for(int i=0;files != null && i<files.length;i++){
										if(!files[i].isDirectory()){
											String tmp = files[i].getName();
											// Reduces a partial file name to the name it stands
											// for, for example "report.doc_###t_123.gxm" drops
											// ".gxm" to give "report.doc_###t_123", then cuts from
											// "_###t_" to give "report.doc".
											if(tmp.endsWith(".gxm")){
												tmp = tmp.substring(0, tmp.length()-4);
												if(tmp.indexOf("_###t_")>=0){
													tmp = tmp.substring(0,tmp.indexOf("_###t_"));
												}
											}
											// Names that are not ".gxm" files are compared
											// unchanged, so a complete copy with the same name
											// also matches.
											if(fb.getFileName().equals(tmp)){
												// Keeps the real folder entry name, suffixes
												// included, so the download uses that file.
												downfilename = files[i].getName();
												break;
											}
										}
									}
									Message message = new Message();
									message.what = 0;
									message.obj = downfilename;
									handl.sendMessage(message);
								};
								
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
	 * Resolves both paths to canonical form and requires the target to sit under the folder plus a
	 * separator, so a name such as "../x" or an empty name returns false.
	 */
	private boolean isInDownloadDir(String name){
		try{
			String base = new File(path).getCanonicalPath();
			String target = new File(path + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}catch(IOException e){
			// A path that cannot be resolved is treated as outside the folder.
			return false;
		}
	}
	
	private void deletefile(FileListBean fb){
		onLoading("");
		
		
		NetDiskOprRequest nr = new NetDiskOprRequest();
		nr.put("oprType", "10");
		nr.put("fileId", fb.getStorageFileId());
		Myresponse myresponse = new Myresponse("10", fb);
		GxMoblieClient.getIntance(mContext).post(nr.getRp(), myresponse);
	}
	
	/**
	 * Dismisses any open loading dialog first, so cDialog holds at most one dialog.
	 */
	public void onLoading(String msg) {
		dismissDialog();
		cDialog = new MyDialog(mContext, 0);
		cDialog.isBottom = true;
		cDialog.setMessage(msg);
		cDialog.show();
	}

	public void dismissDialog() {
		if (cDialog != null) {
			cDialog.dismiss();
			cDialog = null;
		}
	}
	
	
	/**
	 * Handles the reply to one share, delete or rename request; type selects the action and fb is
	 * the bean that action updates.
	 */
	class Myresponse extends BaseJsonHttpResponseHandler<NormResponse>{
		private String type;
		private FileListBean fb;
		/** The name the rename dialog stored when this request was made; a rename applies it. */
		private String name = name_Str;
		
		public Myresponse(String type,FileListBean fb){
			this.type = type;
			this.fb = fb;
		}
		
		@Override	
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawJsonData,
				NormResponse errorResponse) {
			// The loading dialog is closed on failure as well as on success.
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg, mContext);
			
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawJsonResponse, NormResponse response) {
			dismissDialog();
			if(response!=null){
				// The code is compared ignoring case; any other code shows the server's message.
				if(response.getCode().equalsIgnoreCase(Contants.RESULT_OK)){
					if(type.equals("10")){
						// Removes the bean itself rather than an index, so the right row goes even
						// if positions have changed since the request.
						files.remove(fb);
						notifyDataSetChanged();
						// Open-row flags are keyed by position, so they are reset after a removal
						// shifts the positions.
						maps = new HashMap<Integer, Boolean>();
					}else if(type.equals("11")){
						ToastUtil.showToast("分享成功！", mContext);
					}else if(type.equals("13")){
						// Takes the name this request was made with.
						fb.setFileName(name);
						notifyDataSetChanged();
						// The open-row flags are reset here too, which closes every open menu
						// after a rename.
						maps = new HashMap<Integer, Boolean>();
					}
					
				}else{
					ToastUtil.showToast(response.getMessage(), mContext);
				}
				
			}else{
				ToastUtil.showToast(R.string.net_error_msg, mContext);
			}
			
			
			
		}

		@Override
		protected NormResponse parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
			ObjectMapper mapper = new ObjectMapper();
			Iterator<NormResponse> it = mapper.readValues(
					new JsonFactory().createParser(rawJsonData),
					NormResponse.class);
			// Only the first JSON value in the body is returned.
			return it.next();
		}
		
	}
	
	
	
	/**
	 * Splits the name at its last dot so only the stem can be edited, for example "report.v2.doc"
	 * shows "report.v2" and keeps ".doc" in the tag, so typing "summary" sends "summary.doc".
	 */
	public void showRenameDialog(final FileListBean fb){	
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);		
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_edi_nam, null);
		dialog.setView(layout);
		final EditText et_name = (EditText) layout.findViewById(R.id.edt_wjj);
		String name = fb.getFileName();
		int num = name.lastIndexOf(".");
		String str = null;
		if(num == -1){
			et_name.setText(name);
		}else{
			et_name.setText(name.substring(0,num));
			str = name.substring(num);
		}
		// The tag is null when the name has no dot, and then nothing is appended.
		et_name.setTag(str);
		dialog.setTitle(R.string.dunp_mz);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String etStr = et_name.getText().toString();
				String sx = (String) et_name.getTag();
				// Empty input sends nothing, and the dialog still closes.
				if(etStr.length()>0){
					if(sx != null){
						etStr+=sx;
					}
					// Set before named runs, because the Myresponse built there copies name_Str
					// when it is constructed.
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
		});
		dialog.show();
	}
	
	private void named(FileListBean fb,String name){
		onLoading("");
		
		NetDiskOprRequest nr = new NetDiskOprRequest();
		nr.put("oprType", "13");
		nr.put("fileId", fb.getStorageFileId());
		// The new full name, extension included, is sent as param1.
		nr.put("param1", name);
		Myresponse myresponse = new Myresponse("13", fb);
		GxMoblieClient.getIntance(mContext).post(nr.getRp(), myresponse);
	}
}
