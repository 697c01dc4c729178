/*
 * Lets the user write a forum post for the board passed in the intent as "pb", optionally attach
 * one picture, video or other file, and send it. Tapping the OK image posts the title, text and
 * board ID through GxMoblieClient. When that post succeeds and an attachment path has been picked,
 * the server's new post ID is used in a second multipart upload of the file. Both requests share
 * the MyRequest handler, and its type string picks the follow-up step. The path field is the only
 * state carried from the picker results to the upload.
 */
package com.welmerex.gxmoblie.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.PlateBean;
import com.welmerex.gxmoblie.request.LtAddRequest;
import com.welmerex.gxmoblie.response.Bbs_Response;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.DataManager;
import com.welmerex.gxmoblie.utils.ImageURI;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * The pb field is read before initView runs because initView shows its board name. The path field
 * stays null until a picker returns a file, and null means the post is sent without an upload
 * step.
 */
public class WriteBbsActivity extends MainViewActivity {
	private ImageView mBack, mAdd, mOk;
	private TextView mType;
	private EditText mTitle, mContent;
	private PlateBean pb;
	private String path = null;
	private PopupWindow mPopupWindow2;

	/**
	 * The layout must be set before initView looks up its views, and initView must run before
	 * getPopupWindow so the click listeners and mAdd anchor exist.
	 */
	@Override
	public void setMyContentView() {
		pb = (PlateBean) getIntent().getSerializableExtra("pb");
		setContentView(R.layout.activity_write_bbs);
		initView();
		getPopupWindow();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.back_img);
		mAdd = (ImageView) findViewById(R.id.fujian_img);
		mOk = (ImageView) findViewById(R.id.ok_img);
		mType = (TextView) findViewById(R.id.type);
		mType.setText(pb.getPlateName());
		mTitle = (EditText) findViewById(R.id.zhuti);
		mContent = (EditText) findViewById(R.id.content);
		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mOk.setOnClickListener(this);
	}

	/**
	 * Builds the attachment menu once and keeps it for every tap on the attach icon. Its three
	 * entries send their clicks to the same onClick as the toolbar.
	 */
	public void getPopupWindow() {
		View upview = LayoutInflater.from(this).inflate(R.layout.write_bbs_up,
				null);
		TextView mPic = (TextView) upview.findViewById(R.id.pan_t);
		TextView mVdo = (TextView) upview.findViewById(R.id.pan_shipin);
		TextView mQt = (TextView) upview.findViewById(R.id.pan_qt);
		mPic.setOnClickListener(this);
		mVdo.setOnClickListener(this);
		mQt.setOnClickListener(this);
		mPopupWindow2 = new PopupWindow(upview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable, even one holding a null bitmap, is set together with focusable
		// and outside-touchable so that a tap outside the popup closes it.
		mPopupWindow2.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindow2.setFocusable(true);
		mPopupWindow2.setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			this.finish();
			break;
		case R.id.ok_img:
			// A title or text that is empty after trimming makes the tap do nothing, with no
			// message shown.
			String title = mTitle.getText().toString().trim();
			String content = mContent.getText().toString().trim();
			if (title.length() > 0 && content.length() > 0) {
				postTz(title, content);
			}
			break;
		case R.id.fujian_img:
			mPopupWindow2.showAsDropDown(mAdd);
			break;
		case R.id.pan_t:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/jpeg");
			// Both request codes open the same image/jpeg picker and are handled the same way in
			// onActivityResult, so the version check only changes the code.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				startActivityForResult(intent, 2);
			} else {
				startActivityForResult(intent, 3);
			}
			mPopupWindow2.dismiss();
			break;
		case R.id.pan_shipin:
			Intent videoIntent = new Intent(this, VideoSelectActivity.class);
			this.startActivityForResult(videoIntent, 102);
			mPopupWindow2.dismiss();
			break;
		case R.id.pan_qt:
			Intent fileIntent = new Intent(this, FileSelectActivity.class);
			this.startActivityForResult(fileIntent, 101);
			mPopupWindow2.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves path unchanged, so an
		// attachment chosen earlier is still sent.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			path = ImageURI.getPath(this, uri);

		} else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				path = ImageURI.getPath(this, uri);
			}
		} else if (requestCode == 102 && resultCode == 101) {
			path = data.getStringExtra("path");
		} else if (requestCode == 101 && resultCode == 101) {
			path = data.getStringExtra("path");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only starts the upload chain: the attachment, if any, is sent later by MyRequest once this
	 * post succeeds.
	 */
	private void postTz(String title, String content) {
		onLoading("");
		LtAddRequest lt = new LtAddRequest();
		lt.put("postTitle", title);// 发表标题
		lt.put("postText", content);// 发表内容
		lt.put("postPlateId", pb.getPlateId());// 板块ID
		MyRequest mr = new MyRequest("tz");
		GxMoblieClient.getIntance(this).post(lt.getRp(), mr);

	}

	private void postAnnex(String id) {
		onLoading("");
		File file = new File(path);
		String url = String.format("%s://%s:%s%s", "http",
				DataManager.getIntance().getIp(), DataManager.getIntance()
						.getPort(), "/weekly/post/manage/addFile.action");
		RequestParams rp = new RequestParams();
		try {
			rp.put("uploadRequest.entityId", id);
			rp.put("file", file);
			rp.put("uploadRequest.fileName", file.getName());
			rp.put("uploadRequest.sessionId", SessionId.SESSIONID);
			AsyncHttpClient client = new AsyncHttpClient();
			// The upload uses its own AsyncHttpClient, and the persistent cookie store is attached
			// so the request goes out with the saved session cookies as well as the session ID
			// field.
			PersistentCookieStore pc = new PersistentCookieStore(
					getApplicationContext());
			client.setCookieStore(pc);
			MyRequest mr = new MyRequest("annex");
			client.post(url, rp, mr);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			dismissDialog();
			ToastUtil.showToast(R.string.nr_success_ol, this);
		}
	}

	class MyRequest extends BaseJsonHttpResponseHandler<Bbs_Response> {
		String type;

		public MyRequest(String type) {
			this.type = type;
		}

		@Override
		protected Bbs_Response parseResponse(String rawJson, boolean isFailure)
				throws Throwable {
			JsonFactory jsonFactory = new JsonFactory();
			ObjectMapper mapper = new ObjectMapper();
			JsonParser jp = jsonFactory.createParser(rawJson);
			// Reads the first Bbs_Response object from the body, whether the request succeeded or
			// failed.
			return mapper.readValues(jp, Bbs_Response.class).next();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, String rawData, Bbs_Response errorResponse) {
			dismissDialog();
			ToastUtil.showToast(R.string.net_error_msg,
					WriteBbsActivity.this);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String rawResponse, Bbs_Response response) {
			dismissDialog();
			// With the "tz" type a success either starts the attachment upload or ends with the
			// success toast. With the "annex" type, any outcome other than success or session
			// timeout shows the nr_success_ol message.
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					if (type.equals("tz")) {
						if(path != null){
							postAnnex(response.getPostId());
						}else{
							ToastUtil.showToast(R.string.success_ok,
									WriteBbsActivity.this);
						}
					} else if (type.equals("annex")) {
						ToastUtil.showToast(R.string.success_ok,
								WriteBbsActivity.this);
					}
				}else if(response.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)){
					ToastUtil.showToast(R.string.out_time_login,WriteBbsActivity.this);
		       		Intent intent = new Intent(WriteBbsActivity.this,LoginActivity.class);
		       	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       	    startActivity(intent);
		       	    finish();
				}else {
					if (type.equals("annex")) {
						ToastUtil.showToast(R.string.nr_success_ol,
								WriteBbsActivity.this);
					} else {
						ToastUtil.showToast(response.getMessage(),
								WriteBbsActivity.this);
					}
				}
			} else {
				if (type.equals("annex")) {
					ToastUtil.showToast(R.string.nr_success_ol,
							WriteBbsActivity.this);
				} else {
					ToastUtil.showToast(R.string.net_error_msg,
							WriteBbsActivity.this);
				}
			}

		}

	}
}
