/*
 * Shows employees as name and phone in adapter_employee_item rows, using BeanAdapter for inflation
 * and reuse.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.EmployeeBean;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 人员列表：姓名和电话
 */
public class EmployeeAdatper extends BeanAdapter<EmployeeBean> {
	public EmployeeAdatper(Context context, ArrayList<EmployeeBean> beans) {
		super(context, beans, R.layout.adapter_employee_item);
	}

	/**
	 * Both fields are set on every bind, so a recycled row carries no earlier employee's data.
	 */
	@Override
	protected void bind(View convertView, EmployeeBean bean) {
		((TextView) ViewHolder.get(convertView, R.id.name)).setText(bean.getName());
		((TextView) ViewHolder.get(convertView, R.id.phone)).setText(bean.getPhone());
	}
}
