package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.FileSelcetBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 选择附件：文件夹和文件
 */
public class FileSelectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FileSelcetBean> beans;

	public FileSelectAdapter(Context context, ArrayList<FileSelcetBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_file_item, parent, false);
		}
		FileSelcetBean bean = beans.get(position);
		((ImageView) ViewHolder.get(convertView, R.id.file_type)).setImageResource(
				bean.isDirectory() ? R.drawable.pan_files : R.drawable.pan_qt);
		((TextView) ViewHolder.get(convertView, R.id.file_name)).setText(bean.getFileName());
		return convertView;
	}
}
