package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.PlateBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 发帖时选择板块的弹出列表：板块名称
 */
public class BbsPlateAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PlateBean> beans;

	public BbsPlateAdapter(Context context, ArrayList<PlateBean> beans) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_bbs_item, parent, false);
		}
		PlateBean bean = beans.get(position);
		((TextView) ViewHolder.get(convertView, R.id.name)).setText(bean.getPlateName());
		return convertView;
	}
}
