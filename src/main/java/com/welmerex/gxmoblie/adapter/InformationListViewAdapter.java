/*
 * Shows each ContentBean's title in adapter_indormation_list_item rows, relying on BeanAdapter for
 * inflation and reuse.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 通知公告列表：标题
 */
public class InformationListViewAdapter extends BeanAdapter<ContentBean> {
	public InformationListViewAdapter(Context context, ArrayList<ContentBean> beans) {
		super(context, beans, R.layout.adapter_indormation_list_item);
	}

	/**
	 * Only the title is shown; this adapter uses none of the bean's other fields.
	 */
	@Override
	protected void bind(View convertView, ContentBean bean) {
		((TextView) ViewHolder.get(convertView, R.id.title)).setText(bean.getTitle());
	}
}
