package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.VideoBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 选择视频：设备上的视频文件
 */
public class SelectVideoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<VideoBean> beans;

	public SelectVideoAdapter(Context context, ArrayList<VideoBean> beans) {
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
		VideoBean bean = beans.get(position);
		((ImageView) ViewHolder.get(convertView, R.id.file_type)).setImageResource(R.drawable.shipin_ico);
		((TextView) ViewHolder.get(convertView, R.id.file_name)).setText(bean.getDisplayName());
		return convertView;
	}
}
