/*
 * Shows one customer from the serializable "cb" extra: the name as the title and in the name
 * field, then contact, phone and address, and the back image closes the screen. The extra is read
 * before the layout is set and must hold a CustomerBean.
 */
package com.welmerex.gxmoblie.activity;

import android.view.View;
import android.widget.TextView;

import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.CustomerBean;

/**
 * 客户详情
 */
public class CustomerDetailActivity extends MainViewActivity {

	@Override
	public void setMyContentView() {
		CustomerBean cb = (CustomerBean) getIntent().getSerializableExtra("cb");
		setContentView(R.layout.activity_customer_detail);
		findViewById(R.id.back_img).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt)).setText(cb.getName());
		((TextView) findViewById(R.id.name)).setText(cb.getName());
		((TextView) findViewById(R.id.tv1)).setText(cb.getContact());
		((TextView) findViewById(R.id.phone)).setText(cb.getPhone());
		((TextView) findViewById(R.id.tv2)).setText(cb.getAddress());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}
}
