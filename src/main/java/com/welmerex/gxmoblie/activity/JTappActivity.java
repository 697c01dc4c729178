/*
 * Lists the apps under the subject in the "sj" extra, and opens AppWebActivity for a tapped app
 * with its ContentBean as "cb". A single post asks for the content with since "0" and a limit of
 * Contants.NUMBER_OF_MAX_PAGE. On an OK reply the contentBeans list is refilled in place and the
 * adapter is notified. An expired session goes to outTimeLogin, a null body or a network failure
 * shows the generic error, and other codes show the server's message.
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
import com.welmerex.gxmoblie.adapter.ContentListAdapter;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.bean.SubjectBean;
import com.welmerex.gxmoblie.request.ContentGetRequest;
import com.welmerex.gxmoblie.response.ContentGetResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 移动应用：主题下的应用列表，点击打开应用页面
 */
public class JTappActivity extends MainViewActivity {
	private ArrayList<ContentBean> contentBeans = new ArrayList<ContentBean>();
	private ContentListAdapter adapter;

	@Override
	public void setMyContentView() {
		SubjectBean sj = (SubjectBean) getIntent().getSerializableExtra("sj");
		setContentView(R.layout.activity_jtapp_view);
		((TextView) findViewById(R.id.title_txt)).setText(sj.getSubjectName());
		findViewById(R.id.back_img).setOnClickListener(this);
		adapter = new ContentListAdapter(this, contentBeans);
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(JTappActivity.this, AppWebActivity.class);
				// No header views are added, so position indexes contentBeans directly. The bean
				// travels as a serializable extra.
				intent.putExtra("cb", contentBeans.get(position));
				startActivity(intent);
			}
		});
		ContentGetRequest cr = new ContentGetRequest();
		// All request fields are strings, so the numeric limit constant is converted with
		// String.valueOf.
		cr.put("since", "0");
		cr.put("limit", String.valueOf(Contants.NUMBER_OF_MAX_PAGE));
		cr.put("subjectId", sj.getSubjectId());
		GxMoblieClient.getIntance(this).post(cr.getRp(), new BaseJsonHttpResponseHandler<ContentGetResponse>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
					ContentGetResponse arg4) {
				ToastUtil.showToast(R.string.net_error_msg, JTappActivity.this);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, ContentGetResponse arg3) {
				if (arg3 == null) {
					ToastUtil.showToast(R.string.net_error_msg, JTappActivity.this);
				} else if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// Clear followed by addAll keeps the same list object the adapter was built
					// with, so a reload replaces the rows instead of appending to them.
					contentBeans.clear();
					contentBeans.addAll(arg3.getContents());
					adapter.notifyDataSetChanged();
				} else if (arg3.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)) {
					outTimeLogin();
				} else {
					ToastUtil.showToast(arg3.getMessage(), JTappActivity.this);
				}
			}

			@Override
			protected ContentGetResponse parseResponse(String arg0, boolean arg1) throws Throwable {
				// Only the first JSON value in the body is read as a ContentGetResponse.
				return new ObjectMapper().readValues(new JsonFactory().createParser(arg0),
						ContentGetResponse.class).next();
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
