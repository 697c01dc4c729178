package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.gxmoblie.utils.Utils;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.SubjectBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 主题九宫格：主题图片和名称
 */
public class InformationGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SubjectBean> beans;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.cacheOnDisc().cacheInMemory().build();

	public InformationGridViewAdapter(Context context, ArrayList<SubjectBean> beans) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_information_grid_item, parent, false);
		}
		SubjectBean bean = beans.get(position);
		ImageLoader.getInstance().displayImage(Utils.getImgById(bean.getSubjectImageId()),
				(ImageView) ViewHolder.get(convertView, R.id.item_img), options);
		((TextView) ViewHolder.get(convertView, R.id.item_txt)).setText(bean.getSubjectName());
		return convertView;
	}
}
