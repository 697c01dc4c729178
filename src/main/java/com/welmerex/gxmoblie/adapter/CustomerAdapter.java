/*
 * Shows customers as name and phone in adapter_customer_item rows, using BeanAdapter for inflation
 * and reuse.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.CustomerBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 客户列表：名称和电话
 */
public class CustomerAdapter extends BeanAdapter<CustomerBean> {
	public CustomerAdapter(Context context, ArrayList<CustomerBean> beans) {
		super(context, beans, R.layout.adapter_customer_item);
	}

	/**
	 * Both fields are set on every bind, so a recycled row carries no earlier customer's data.
	 */
	@Override
	protected void bind(View convertView, CustomerBean bean) {
		((TextView) ViewHolder.get(convertView, R.id.name)).setText(bean.getName());
		((TextView) ViewHolder.get(convertView, R.id.phone)).setText(bean.getPhone());
	}
}
