package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.CustomerBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 客户列表：名称和电话
 */
public class CustomerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CustomerBean> beans;

	public CustomerAdapter(Context context, ArrayList<CustomerBean> beans) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_customer_item, parent, false);
		}
		CustomerBean bean = beans.get(position);
		((TextView) ViewHolder.get(convertView, R.id.name)).setText(bean.getName());
		((TextView) ViewHolder.get(convertView, R.id.phone)).setText(bean.getPhone());
		return convertView;
	}
}
