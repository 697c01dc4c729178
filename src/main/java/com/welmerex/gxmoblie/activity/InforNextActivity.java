/*
 * Lists the child subjects of the subject passed in the "sj" extra, with that subject's name as
 * the title. The list starts empty. getContent then fetches the children of sj's id asynchronously
 * and, on an OK reply, refills the subjects list in place and notifies the adapter. Tapping a row
 * opens ContentListActivity for that child subject. An expired-session code goes to outTimeLogin,
 * and any other code shows the server's message.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.adapter.InfoNextAdapter;
import com.welmerex.gxmoblie.bean.SubjectBean;
import com.welmerex.gxmoblie.response.SubjectResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 主题的下级主题列表，点击打开该主题的内容列表
 */
public class InforNextActivity extends MainViewActivity {
	private ArrayList<SubjectBean> subjects = new ArrayList<SubjectBean>();
	private InfoNextAdapter adapter;

	@Override
	public void setMyContentView() {
		SubjectBean sj = (SubjectBean) getIntent().getSerializableExtra("sj");
		setContentView(R.layout.activity_infonext_view);
		((TextView) findViewById(R.id.title_txt)).setText(sj.getSubjectName());
		findViewById(R.id.back_img).setOnClickListener(this);
		// subjects is refilled in place and never reassigned, so the reference given to the
		// adapter here stays current.
		adapter = new InfoNextAdapter(this, subjects);
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(InforNextActivity.this, ContentListActivity.class);
				// No header views are added, so the click position is the index into subjects.
				intent.putExtra("sj", subjects.get(position));
				startActivity(intent);
			}
		});
		GxMoblieClient.getIntance(this).getContent(sj.getSubjectId(),
				new BaseJsonHttpResponseHandler<SubjectResponse>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
					SubjectResponse arg4) {
				ToastUtil.showToast(R.string.net_error_msg, InforNextActivity.this);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, SubjectResponse arg3) {
				if (arg3 == null) {
					ToastUtil.showToast(R.string.net_error_msg, InforNextActivity.this);
				} else if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// Clearing before addAll makes a repeated load replace the rows instead of
					// appending to them.
					subjects.clear();
					subjects.addAll(arg3.getSubjects());
					adapter.notifyDataSetChanged();
				} else if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {
					outTimeLogin();
				} else {
					ToastUtil.showToast(arg3.getMessage(), InforNextActivity.this);
				}
			}

			@Override
			protected SubjectResponse parseResponse(String arg0, boolean arg1) throws Throwable {
				// Only the first JSON value in the body is read as a SubjectResponse.
				return new ObjectMapper().readValues(new JsonFactory().createParser(arg0),
						SubjectResponse.class).next();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}
}
