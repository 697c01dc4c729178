/*
 * Renders the experience screen: a pull-to-refresh menu of subjects fetched with a key stored
 * under "experience", plus the user's header picture, which can be replaced from the camera or a
 * picker. initView starts two requests, content into getContent and the header into getheader, and
 * each handler maps the first JSON value of the body and updates the views. Tapping the header
 * opens a dialog whose choice leads to onActivityResult, which turns the image into a Base64
 * string and hands it to updateImage. The updateImage handler then shows the stored picture. The
 * host activity must implement OpenMenu.
 */
package com.welmerex.gxmoblie.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.activity.ContentListActivity;
import com.welmerex.gxmoblie.bean.SubjectBean;
import com.welmerex.gxmoblie.inter.OnRefeshData.OpenMenu;
import com.welmerex.gxmoblie.request.HeaderImageGetRequest;
import com.welmerex.gxmoblie.request.UpdateImageRequest;
import com.welmerex.gxmoblie.response.HeaderImageGetResponse;
import com.welmerex.gxmoblie.response.SubjectResponse;
import com.welmerex.gxmoblie.response.UpdateImageResponse;
import com.welmerex.gxmoblie.utils.Base64Util;
import com.welmerex.gxmoblie.utils.BitmapYs;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ImageURI;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.utils.Utils;
import com.welmerex.gxmoblie.view.CircleImageView;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class ExperienceFragment extends Fragment implements OnClickListener {
	private ImageView mBack;
	private TextView mTitle;
	private ImageView mMenu;
	private LinearLayout mMenuView;
	private OpenMenu mpMenu;
	private CircleImageView myheader;
	/**
	 * Display options for subject images, showing the launcher icon while loading or for an empty
	 * address.
	 */
	public DisplayImageOptions options;
	/**
	 * Display options for the header picture, falling back to the mainuser drawable.
	 */
	public DisplayImageOptions option;
	private SharedPreferencesUtil sUtil;
	private View rootView;
	private SwipeRefreshLayout srLayout;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host activity implements OpenMenu, which
		// the menu button calls.
		mpMenu = (OpenMenu) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sUtil = SharedPreferencesUtil.getInstance(getActivity());
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisc()
				.cacheInMemory().build();

		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.mainuser)
				.showImageForEmptyUri(R.drawable.mainuser).cacheOnDisc()
				.cacheInMemory().build();
		// rootView is kept across onCreateView calls, so initView and its two first requests run
		// only when the view is first inflated.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_experience_view, null);
			initView(rootView);
		}
		// A view can have only one parent, so a kept view is detached from its old container
		// before being returned; otherwise adding it again would throw IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View view) {
		mMenuView = (LinearLayout) view.findViewById(R.id.menu_llt);
		mBack = (ImageView) view.findViewById(R.id.back_img);
		mBack.setOnClickListener(this);
		mMenu = (ImageView) view.findViewById(R.id.menu_img);
		mMenu.setVisibility(View.VISIBLE);
		mMenu.setOnClickListener(this);
		mBack.setVisibility(View.GONE);
		mTitle = (TextView) view.findViewById(R.id.title_txt);
		mTitle.setText(R.string.tiyanting);
		myheader = (CircleImageView) view.findViewById(R.id.header_img);
		myheader.setOnClickListener(this);
		srLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		srLayout.setColorScheme(R.color.greenyellow,
				R.color.lightsteelblue, R.color.paleturquoise,
				R.color.powderblue);
		srLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull refresh repeats only the content request; the header picture is not
				// fetched again.
				GxMoblieClient.getIntance(getActivity()).getContent(
						sUtil.getStringValue("experience"), getContent);
			}
		});
		GxMoblieClient.getIntance(getActivity()).getContent(
				sUtil.getStringValue("experience"), getContent);
		getHeadImag();
	}

	private void getHeadImag() {
		HeaderImageGetRequest hg = new HeaderImageGetRequest();
		GxMoblieClient.getIntance(getActivity()).post(hg.getRp(), getheader);
	}

	ResponseHandlerInterface getheader = new BaseJsonHttpResponseHandler<HeaderImageGetResponse>() {

		@Override
		protected HeaderImageGetResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			ObjectMapper mapper = new ObjectMapper();
			JsonParser parser = new JsonFactory().createParser(arg0);
			MappingIterator<HeaderImageGetResponse> it = mapper.readValues(
					parser, HeaderImageGetResponse.class);
			return it.next();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				HeaderImageGetResponse response) {
			if (response != null) {
				String imagePath = response.getImg();
				// A null or empty path from the server falls back to the default drawable, as do a
				// null response and a failed request.
				if (imagePath != null && imagePath.length() > 0) {
					ImageLoader.getInstance().displayImage(
							Utils.getHeaderImageByURL(response.getImg()),
							myheader, option);
				} else {
					myheader.setImageResource(R.drawable.mainuser);
				}
			} else {
				myheader.setImageResource(R.drawable.mainuser);
			}

		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, HeaderImageGetResponse errorResponse) {
			myheader.setImageResource(R.drawable.mainuser);

		}

	};
	ResponseHandlerInterface getContent = new BaseJsonHttpResponseHandler<SubjectResponse>() {

		@Override
		protected SubjectResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			ObjectMapper mapper = new ObjectMapper();
			JsonParser parser = new JsonFactory().createParser(arg0);
			MappingIterator<SubjectResponse> it = mapper.readValues(parser,
					SubjectResponse.class);
			return it.next();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				SubjectResponse response) {
			// The spinner is stopped before the isAdded check, so it stops even when the rest of
			// the answer is dropped.
			srLayout.setRefreshing(false);
			// An answer that comes after the fragment left its activity has nothing left to show.
			if (!isAdded()) {
				return;
			}
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					initMenu(response.getSubjects());
				} else {
					ToastUtil.showToast(response.getMessage(), getActivity());
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg, getActivity());
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, SubjectResponse arg4) {
			srLayout.setRefreshing(false);
			ToastUtil.showToast(R.string.net_error_msg, getActivity());

		}

	};

	private void initMenu(ArrayList<SubjectBean> sbn) {
		// Clearing first makes a refresh replace the menu rather than append a second copy.
		mMenuView.removeAllViews();
		int num = sbn.size();
		for (int i = 0; i < num; i++) {
			final SubjectBean sn = sbn.get(i);
			// Rows alternate layouts by index: even indexes use menu_right_item and odd ones
			// menu_left_item, so three subjects give right, left, right. Both branches attach the
			// subject as the tag and open ContentListActivity with it under "sj".
			switch (i % 2) {
			case 0:
				View rightView = getActivity().getLayoutInflater().inflate(
						R.layout.menu_right_item, null);
				LinearLayout rightlt = (LinearLayout) rightView
						.findViewById(R.id.right_llt);
				ImageView rightImg = (ImageView) rightView
						.findViewById(R.id.right_img);
				TextView rightTxt = (TextView) rightView
						.findViewById(R.id.right_txt);
				ImageLoader.getInstance().displayImage(
						Utils.getImgById(sn.getSubjectImageId()), rightImg,
						options);
				rightTxt.setText(sn.getSubjectName());
				rightlt.setTag(sn);
				rightlt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SubjectBean sj = (SubjectBean) v.getTag();
						Intent intent = new Intent(getActivity(),
								ContentListActivity.class);
						intent.putExtra("sj", sj);
						startActivity(intent);
					}
				});
				mMenuView.addView(rightView);
				break;
			case 1:
				View leftView = getActivity().getLayoutInflater().inflate(
						R.layout.menu_left_item, null);
				LinearLayout leftllt = (LinearLayout) leftView
						.findViewById(R.id.left_llt);
				ImageView leftImg = (ImageView) leftView
						.findViewById(R.id.left_img);
				TextView leftTxt = (TextView) leftView
						.findViewById(R.id.left_txt);
				leftTxt.setText(sn.getSubjectName());
				ImageLoader.getInstance().displayImage(
						Utils.getImgById(sn.getSubjectImageId()), leftImg,
						options);
				leftllt.setTag(sn);
				leftllt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SubjectBean sj = (SubjectBean) v.getTag();
						Intent intent = new Intent(getActivity(),
								ContentListActivity.class);
						intent.putExtra("sj", sj);
						startActivity(intent);
					}
				});
				mMenuView.addView(leftView);
				break;
			}
		}
	}

	private void showPop() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_experience_header_view, null);
		TextView mCancel = (TextView) view.findViewById(R.id.dis_f);
		TextView mOk = (TextView) view.findViewById(R.id.car_f);
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/jpeg");
				// The picker result uses request code 2 on KitKat and later and 3 before;
				// onActivityResult treats both the same way.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					startActivityForResult(intent, 2);
				} else {
					startActivityForResult(intent, 3);
				}
			}
		});
		mOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Without an output location the capture activity returns a small bitmap in the
				// "data" extra, which request code 1 reads.
				startActivityForResult(intent, 1);
			}
		});
		dialog.setContentView(view, new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,  
                LayoutParams.MATCH_PARENT)); 
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_img:
			mpMenu.openmenu();
			break;
		case R.id.header_img:
			showPop();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();
		// Each branch requires RESULT_OK, so a cancelled camera or picker goes straight to super
		// with nothing uploaded.
		if (requestCode == 1 && resultCode == activity.RESULT_OK) {
			Bitmap photo = (Bitmap) data.getParcelableExtra("data");
			// The camera thumbnail is encoded on the calling thread, unlike a picked file, which
			// goes through getYImage.
			String pstr = Base64Util.encode(Utils.Bitmap2Bytes(photo));
			updateImage(pstr);
		} else if (requestCode == 2 && resultCode == activity.RESULT_OK) {
			Uri uri = data.getData();
			getYImage(uri);
		} else if (requestCode == 3 && resultCode == activity.RESULT_OK) {
			Uri uri = data.getData();
			getYImage(uri);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getYImage(final Uri uri) {
		ToastUtil.showToast("正在上传头像!", getActivity());
		// Resolving the path and decoding the file run on a worker thread, and the Base64 result
		// returns through handler with what 1 so that updateImage is called from the handler's
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String path = ImageURI.getPath(getActivity(), uri);
				Bitmap photo = BitmapYs.getimage(path);
				String pstr = Base64Util.encode(Utils.Bitmap2Bytes(photo));
				Message msg = new Message();
				msg.what = 1;
				msg.obj = pstr;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * A Handler built without a Looper binds to the thread that creates this fragment; only
	 * messages with what 1 start an upload, and others are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String photo = (String) msg.obj;
				updateImage(photo);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void updateImage(String photo) {
		UpdateImageRequest ur = new UpdateImageRequest();
		// The Base64 string passes through Utils.getPhoto before being sent as the photo
		// parameter.
		ur.put("photo", Utils.getPhoto(photo));
		GxMoblieClient.getIntance(getActivity()).post(ur.getRp(), updateImage);
	}

	ResponseHandlerInterface updateImage = new BaseJsonHttpResponseHandler<UpdateImageResponse>() {

		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				String arg3, UpdateImageResponse errorResponse) {
			ToastUtil.showToast(R.string.net_error_msg, getActivity());

		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2,
				UpdateImageResponse response) {
			if (response != null) {
				if (response.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// On success the header shows the picture at the returned picAddr, using the
					// header display options.
					ImageLoader.getInstance().displayImage(
							Utils.getHeaderImageByURL(response.getPicAddr()),
							myheader, option);
				} else {
					ToastUtil.showToast(response.getMessage(), getActivity());
				}
			} else {
				ToastUtil.showToast(R.string.net_error_msg, getActivity());
			}

		}

		@Override
		protected UpdateImageResponse parseResponse(String arg0, boolean arg1)
				throws Throwable {
			ObjectMapper mapper = new ObjectMapper();
			JsonParser parser = new JsonFactory().createParser(arg0);
			MappingIterator<UpdateImageResponse> it = mapper.readValues(parser,
					UpdateImageResponse.class);
			return it.next();
		}

	};
}
