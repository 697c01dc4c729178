/*
 * Binds forum post summaries to list rows showing title, plate name, time and creator, with top
 * and hot badges that depend on flag values.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.BbsListBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

public class BbsFlistAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<BbsListBean> bbBeans;

	public BbsFlistAdapter(Context context, ArrayList<BbsListBean> bbList) {
		mcontext = context;
		bbBeans = bbList;
	}

	@Override
	public int getCount() {
		return bbBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return bbBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; every child view is looked up again and refilled on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.adapter_bbs_item, null);
		}
		TextView mTitle = ViewHolder.get(convertView, R.id.b_title);
		TextView mType = ViewHolder.get(convertView, R.id.b_type);
		TextView mTime = ViewHolder.get(convertView, R.id.b_time);
		TextView mName = ViewHolder.get(convertView, R.id.b_name);
		ImageView mTop = ViewHolder.get(convertView, R.id.b_imgt);
		ImageView mHuo = ViewHolder.get(convertView, R.id.b_imgh);
		BbsListBean bb = bbBeans.get(position);
		// A badge is shown only when its flag equals "1", ignoring case, and any other value hides
		// it. Both branches set visibility, so a recycled row never keeps a badge from its
		// previous item.
		if (bb.getPostIsTop().equalsIgnoreCase("1")) {
			mTop.setVisibility(View.VISIBLE);
		} else {
			mTop.setVisibility(View.GONE);
		}
		if (bb.getPostIsHot().equalsIgnoreCase("1")) {
			mHuo.setVisibility(View.VISIBLE);
		} else {
			mHuo.setVisibility(View.GONE);
		}
		mTitle.setText(bb.getPostTitle());
		mType.setText(bb.getPlateName());
		mTime.setText(bb.getCreateTimeString());
		mName.setText(bb.getCreatorName());

		return convertView;
	}

}
