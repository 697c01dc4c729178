package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.FileListBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 移动文件时选择目标文件夹：文件夹名称
 */
public class DunPanMoveAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FileListBean> beans;

	public DunPanMoveAdapter(Context context, ArrayList<FileListBean> beans) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_move_item, parent, false);
		}
		FileListBean bean = beans.get(position);
		((TextView) ViewHolder.get(convertView, R.id.file_name)).setText(bean.getFileName());
		return convertView;
	}
}
