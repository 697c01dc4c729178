/*
 * Lists forum boards in adapter_bbs_plate_item rows with name and description, on top of
 * BeanAdapter's shared row handling.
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
 * 论坛板块列表：名称和说明
 */
public class BbsPlateListAdapter extends BeanAdapter<PlateBean> {
	public BbsPlateListAdapter(Context context, ArrayList<PlateBean> beans) {
		super(context, beans, R.layout.adapter_bbs_plate_item);
	}

	/**
	 * Both text views are set on every call, so a recycled row never keeps the previous board's
	 * text.
	 */
	@Override
	protected void bind(View convertView, PlateBean bean) {
		((TextView) ViewHolder.get(convertView, R.id.name)).setText(bean.getPlateName());
		((TextView) ViewHolder.get(convertView, R.id.msg)).setText(bean.getDescription());
	}
}
