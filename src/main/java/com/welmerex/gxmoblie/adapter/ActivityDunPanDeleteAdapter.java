/*
 * Shows a list of stored files with an icon, name and upload time, and lets the user remove one by
 * tapping its arrow. The tap sends a type "12" operation with the file's storage ID through
 * GxMoblieClient while a bottom loading dialog is shown. The Myresponse handler keeps the tapped
 * bean, and on an OK reply it takes that bean out of the shared list and refreshes the rows.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.request.NetDiskOprRequest;
import com.welmerex.gxmoblie.response.NormResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.utils.ViewHolder;
import com.welmerex.gxmoblie.view.MyDialog;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class ActivityDunPanDeleteAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list object passed in is kept, not copied, so a removal after a successful delete also
	 * changes the caller's list.
	 */
	private ArrayList<FileListBean> files;
	public MyDialog cDialog = null;
	public DisplayImageOptions options;
	private String name_Str;

	public ActivityDunPanDeleteAdapter(Context context,
			ArrayList<FileListBean> files) {
		this.mContext = context;
		this.files = files;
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
		// The row position serves as the ID, so IDs shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_dunpan__delete_item, null);

		}
		FileListBean fb = files.get(position);
		ImageView filetype = ViewHolder.get(convertView, R.id.file_type);
		TextView fileName = ViewHolder.get(convertView, R.id.file_name);
		TextView fileTime = ViewHolder.get(convertView, R.id.fi_time);
		ImageView arrow = ViewHolder.get(convertView, R.id.arrow);

		// The width hint is appended to the icon ID before the URL is built, so an icon ID of "42"
		// is passed on as "42?w=80".
		ImageLoader.getInstance().displayImage(
				Utils.getImgById(fb.getIconId() + "?w=80"), filetype, options);
		fileName.setText(fb.getFileName());
		// Concatenating with an empty string turns the time into text, so a null value shows as
		// "null".
		fileTime.setText(fb.getFileUploadTimeString() + "");
		// The bean is stored on the view each time the row is bound, so a recycled row's listener
		// reads the file it currently shows, not the one it was first built for.
		arrow.setTag(fb);
		arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileListBean fBean = (FileListBean) v.getTag();
				rsfile(fBean);
			}

		});

		return convertView;
	}


	private void rsfile(FileListBean fb) {
		onLoading("");
		NetDiskOprRequest nr = new NetDiskOprRequest();
		nr.put("oprType", "12");
		nr.put("fileId", fb.getStorageFileId());
		Myresponse myresponse = new Myresponse("12", fb);
		GxMoblieClient.getIntance(mContext).post(nr.getRp(), myresponse);
	}

	/**
	 * Any dialog already open is closed first, so at most one loading dialog is held in cDialog.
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

	class Myresponse extends BaseJsonHttpResponseHandler<NormResponse> {
		private String type;
		private FileListBean fb;

		/**
		 * The bean is kept so the reply removes the exact row that was tapped, even if the list
		 * has scrolled or changed meanwhile.
		 */
		public Myresponse(String type, FileListBean fb) {
			this.type = type;
			this.fb = fb;
		}

		@Override
		protected NormResponse parseResponse(String rawJson, boolean isFailure)
				throws Throwable {
			JsonFactory jsonFactory = new JsonFactory();
			ObjectMapper mapper = new ObjectMapper();
			JsonParser jp = jsonFactory.createParser(rawJson);
			return mapper.readValues(jp, NormResponse.class)
					.next();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawData, NormResponse errorResponse) {
			dismissDialog();
			ToastUtil
					.showToast(R.string.net_error_msg, mContext);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, NormResponse response) {
			dismissDialog();

			if (response != null) {
				// Only the "12" type changes the list. A reply with any other code shows the
				// server's message, and a missing reply shows the network error.
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {

					if (type.equals("12")) {
						files.remove(fb);
						notifyDataSetChanged();
					}

				} else {
					ToastUtil.showToast(response.getMessage(),
							mContext);
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg,
						mContext);
			}

		}

	}
}
