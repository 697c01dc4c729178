package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 通知公告列表：标题
 */
public class InformationListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ContentBean> beans;

	public InformationListViewAdapter(Context context, ArrayList<ContentBean> beans) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_indormation_list_item, parent, false);
		}
		ContentBean bean = beans.get(position);
		((TextView) ViewHolder.get(convertView, R.id.title)).setText(bean.getTitle());
		return convertView;
	}
}
