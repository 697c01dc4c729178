/*
 * Lists forum boards in pop_bbs_item rows, showing each board's name; inflation and row reuse come
 * from BeanAdapter.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.PlateBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 发帖时选择板块的弹出列表：板块名称
 */
public class BbsPlateAdapter extends BeanAdapter<PlateBean> {
	public BbsPlateAdapter(Context context, ArrayList<PlateBean> beans) {
		super(context, beans, R.layout.pop_bbs_item);
	}

	/**
	 * Runs for new and recycled rows alike, so the name text is overwritten every time.
	 */
	@Override
	protected void bind(View convertView, PlateBean bean) {
		((TextView) ViewHolder.get(convertView, R.id.name)).setText(bean.getPlateName());
	}
}
