/*
 * Lists the files in the GXMDownload folder on external storage, newest first, and lets the user
 * pause, resume or delete downloads and open finished files. The constructor and updata scan the
 * folder the same way and keep only file names. getView treats names ending in ".gxm" as partial
 * downloads and reads the display name and byte counts from markers in the name. The start
 * button's label ("暂停" or "继续") is the state that decides whether a click cancels or resumes a
 * download through DownFielToSdcardUtil. Resuming uses the URL stored in SharedPreferences under
 * the display name. Each pause, resume or delete calls updata to rescan the folder.
 */
package com.welmerex.gxmoblie.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.utils.DownFielToSdcardUtil;
import com.welmerex.gxmoblie.utils.FileUtil;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DownLoadsListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> contentBeans;
	private String path;

	public DownLoadsListAdapter(Context context) {
		mContext = context;
		// The path ends with "/", so a bare file name can be appended to it, as the delete handler
		// does.
		path = Environment.getExternalStorageDirectory() + "/GXMDownload/";
		contentBeans = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		//排序: by time, then by name, so files of the same time are all kept
		Map temp = new TreeMap();
		for(int i = 0;files != null && i<files.length;i++){
			// Padding to 20 digits makes string order match time order. Times 5 and 12 become
			// "000…05" and "000…12", so 5 sorts first, whereas the unpadded strings "5" and "12"
			// would sort the other way.
			temp.put(String.format("%020d %s", files[i].lastModified(), files[i].getName()), files[i]);
		}
		// TreeMap values come out in ascending key order, which puts the oldest file first.
		File[] files2 = (File[])temp.values().toArray(new File[0]); 
		for (int i = 0; i < files2.length; i++) {
			System.out.println(files2[i]);
		}

		for (int i = 0; files2 != null && i < files2.length; i++) {
			if (!files2[i].isDirectory()) {
				// Inserting at index 0 reverses the order. Files a (time 1) and b (time 2) end up
				// as [b, a], newest first, with directories skipped.
				contentBeans.add(0,files2[i].getName());
			}
		}

	}
	
	/**
	 * Rescans the folder on a worker thread, then puts the new names in the list and refreshes it
	 * through the Handler on the thread that called updata. Nothing happens while the list is empty.
	 */
	public void updata(){
		// A Handler built without a Looper binds to the calling thread's Looper. updata must
		// therefore run on a thread that has one, such as the UI thread, or this constructor
		// throws.
		final Handler handl = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				contentBeans = (ArrayList<String>) msg.obj;
				notifyDataSetChanged();
			}
		};
		if(contentBeans.size()>0){
			new Thread(){
				@Override
				public void run() {
					// A new list is filled off the UI thread; getCount and getView read the old
					// one until the Handler puts it in place.
					ArrayList<String> names = new ArrayList<String>();
					File[] files = new File(path).listFiles();
					//排序
					Map temp = new TreeMap();
					for(int i = 0;files != null && i<files.length;i++){
						temp.put(String.format("%020d %s", files[i].lastModified(), files[i].getName()), files[i]);
					}
					File[] files2 = (File[])temp.values().toArray(new File[0]); 
					for (int i = 0; i < files2.length; i++) {
						System.out.println(files2[i]);
					}

					for (int i = 0; files2 != null && i < files2.length; i++) {
						if (!files2[i].isDirectory()) {
							names.add(0,files2[i].getName());
						}
					}
					handl.obtainMessage(0, names).sendToTarget();
				};
			}.start();
		}
	}

	@Override
	public int getCount() {

		return contentBeans.size();
	}

	@Override
	public Object getItem(int position) {

		return contentBeans.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the row's four child views in its tag, so recycled rows skip
		// findViewById.
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_download_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.start = (Button) convertView.findViewById(R.id.downloadbt);
			holder.delete = (Button) convertView.findViewById(R.id.deletebt);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String fileName = contentBeans.get(position); // 完整文件名 阿斯蒂芬_###t_97725955_####d_208818_d_.gxm
		if (fileName.endsWith(".gxm")) {
			// Drops the 4-character ".gxm" suffix. For example, "abc_###t_100_####d_40_d_.gxm"
			// becomes "abc_###t_100_####d_40_d_".
			String tmp = fileName.substring(0, fileName.length() - 4);// 不包括后缀的完整文件名
			String name = ""; // 不包括size的用于显示的文件名
			// A name without the "_###t_" marker is shown whole.
			if (tmp.indexOf("_###t_") >= 0) {
				// With tmp "abc_###t_100_####d_40_d_", the total is the text between "###t_" and
				// the "_" before "####d_", giving "100". The downloaded count is the text between
				// "####d_" and "_d_", giving "40". The row then shows "abc".
				String tmptsize = tmp.substring(tmp.indexOf("###t_") + 5,
						tmp.lastIndexOf("####d_") - 1);// 字节数 Total
				String tmpdsize = tmp.substring(tmp.indexOf("####d_") + 6,
						tmp.lastIndexOf("_d_"));// 已经下载的字节数 d
				holder.name.setText(tmp.substring(0, tmp.indexOf("_###t_")));
				name = tmp.substring(0, tmp.indexOf("_###t_"));
			} else {
				holder.name.setText(tmp);
				name = tmp;
			}
			// Download state is looked up by the display name without markers, the same key later
			// used to cancel and to find the stored URL.
			if (DownFielToSdcardUtil.getInstance().isdownloading(name)) {
				holder.start.setText("暂停");
				holder.progress.setVisibility(View.VISIBLE);
			} else {
				holder.start.setText("继续");
				holder.progress.setVisibility(View.GONE);
			}
			holder.start.setVisibility(View.VISIBLE);
		} else {
			holder.name.setText(fileName);
			holder.start.setVisibility(View.INVISIBLE);
			holder.progress.setVisibility(View.GONE);
			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For a finished file the label holds the full file name, so it maps straight
					// back to the file in the folder.
					String name = ((TextView) v).getText().toString();
					File file = new File(
							Environment.getExternalStorageDirectory()
									+ "/GXMDownload/" + name);
					if (file.exists()) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						String type = Utils.getMIMEType(file);
						intent.setDataAndType(
								android.net.Uri.fromFile(file), type);
						mContext.startActivity(intent);
					}
				}
			});
		}
		// Captured for the click handlers. For a partial download this is the name before
		// "_###t_", and for other files it is the whole name.
		final String showname = holder.name.getText().toString();
		final ProgressBar progress = holder.progress;
		holder.start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String status = ((Button) v).getText().toString();
				final Button continu  = (Button) v;
				if ("暂停".equals(status)) {
					DownFielToSdcardUtil.getInstance().canceldownload(showname);
					((Button) v).setText("继续");
					progress.setVisibility(View.GONE);
					updata();
				} else if ("继续".equals(status)) {
					// The download is blocked unless the "wifidownload" preference is true or the
					// wifi check passes.
					if(!SharedPreferencesUtil.getInstance(mContext).getBooleanValue("wifidownload")&&!Utils.isNetWorkConnected(mContext, ConnectivityManager.TYPE_WIFI)){
						ToastUtil.showToast(R.string.net_wifilimit,mContext);
						return;
					}
					// The bytes still needed are total minus downloaded, so
					// "…_###t_100_####d_40_d_.gxm" gives 60. The figure stays 0 when the name has
					// no total marker.
					long needsize = 0;
					if (fileName.indexOf("_###t_") >= 0) {
						String tmptsize = fileName.substring(fileName
								.indexOf("###t_") + 5,
								fileName.lastIndexOf("####d_") - 1);// 字节数 Total
						String tmpdsize = fileName.substring(fileName
								.indexOf("####d_") + 6,
								fileName.lastIndexOf("_d_"));// 已经下载的字节数 d
						needsize = Long.parseLong(tmptsize)
								- Long.parseLong(tmpdsize);
					}
					new AlertDialog.Builder(mContext)
					.setCancelable(true).setTitle("提醒")
					.setMessage("本次下载文件大小约为："+FileUtil.formatFilelen(needsize)+""
							+ "，\n\n点击\"继续\"将会产生流量，是否继续？")
					.setPositiveButton(R.string.continue_, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String url = SharedPreferencesUtil
									.getInstance(mContext).getStringValue(
											showname);
							// If no URL is stored under the display name, the dialog simply closes
							// and the row stays as it was.
							if (!TextUtils.isEmpty(url)) {
								continu.setText("暂停");
								progress.setVisibility(View.VISIBLE);
								// The label and progress bar switch before LoadToSdcard is called.
								// If LoadToSdcard throws, the exception is only printed.
								updata();
								try {
									DownFielToSdcardUtil.getInstance()
											.LoadToSdcard(url,fileName);
								} catch (Exception e) {
									e.printStackTrace();
								}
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
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The full name, including the ".gxm" suffix and size markers, locates the file.
				// Whether the delete succeeds is not checked, and the rescan shows whatever
				// remains.
				File file = new File(path + fileName);
				if (file.exists()) {
					file.delete();
				}
				updata();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private Button start;
		private Button delete;
		private ProgressBar progress;
	}
}
