/*
 * Shows one employee from the serializable "eb" extra: the name as the title and in the name
 * field, then department, position, phone and email, and the back image closes the screen. The
 * extra is read before the layout is set and must hold an EmployeeBean.
 */
package com.welmerex.gxmoblie.activity;

import android.view.View;
import android.widget.TextView;

import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.EmployeeBean;

/**
 * 人员详情
 */
public class EmployeeDetailActivity extends MainViewActivity {

	@Override
	public void setMyContentView() {
		EmployeeBean eb = (EmployeeBean) getIntent().getSerializableExtra("eb");
		setContentView(R.layout.activity_employee_detail);
		findViewById(R.id.back_img).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt)).setText(eb.getName());
		((TextView) findViewById(R.id.name)).setText(eb.getName());
		((TextView) findViewById(R.id.tv1)).setText(eb.getDepartment());
		((TextView) findViewById(R.id.tv2)).setText(eb.getPosition());
		((TextView) findViewById(R.id.phone)).setText(eb.getPhone());
		((TextView) findViewById(R.id.tv3)).setText(eb.getEmail());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}
}
