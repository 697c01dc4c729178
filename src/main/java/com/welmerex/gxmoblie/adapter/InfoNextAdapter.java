/*
 * Lists SubjectBean entries, showing each subject's name in an adapter_customer_item row, and uses
 * the position as the item id.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.SubjectBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

public class InfoNextAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SubjectBean> sjbs;

	public InfoNextAdapter(Context mContext, ArrayList<SubjectBean> sjb) {
		super();
		this.context = mContext;
		this.sjbs = sjb;
	}

	@Override
	public int getCount() {
		return sjbs.size();
	}

	@Override
	public Object getItem(int position) {
		return sjbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is supplied. The name text is set on every call, so
		// reused rows show the current subject.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_customer_item, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.name);
		SubjectBean cb = sjbs.get(position);
		name.setText(cb.getSubjectName());
		return convertView;
	}
}
