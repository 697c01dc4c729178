/*
 * Shows the images of one content item, passed in the intent as "cb", in a swipeable gallery with
 * an "n/total" counter. getData posts a ContentDetailRequest with the item's id, and the detail
 * handler fills detailBeans, which the UrlPagerAdapter set up in initView pages through. Page
 * changes update the counter through the adapter's item-change listener. A session-timeout code
 * sends the user to LoginActivity, and other failures show a toast.
 */
package com.welmerex.gxmoblie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmerex.gxmoblie.MainViewActivity;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.bean.ContentDetailBean;
import com.welmerex.gxmoblie.request.ContentDetailRequest;
import com.welmerex.gxmoblie.response.ContentDetailResponse;
import com.welmerex.gxmoblie.utils.Contants;
import com.welmerex.gxmoblie.utils.ToastUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.braronor.GalleryWidget.BasePagerAdapter;
import com.braronor.GalleryWidget.GalleryViewPager;
import com.braronor.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;

import org.apache.http.Header;

public class ContentImageActivity	 extends MainViewActivity {	
	private TextView title;
	private TextView mcount;
	private ImageView mBack;
	private GalleryViewPager galleryViewPager;
	private ContentBean cb;
	private ArrayList<ContentDetailBean> detailBeans;
	private UrlPagerAdapter cPageAdapter;
	
	@Override
	public void setMyContentView() {
		// cb has to be read first because initView shows its title and getData sends its id.
		cb =(ContentBean) getIntent().getSerializableExtra("cb");
		setContentView(R.layout.activity_content_image_view);
		initData();
		initView();
		getData();
	}

	private void initData() {
		detailBeans = new ArrayList<ContentDetailBean>();
		cPageAdapter = new UrlPagerAdapter(this, detailBeans);
		
	}

	private void initView() {
		title = (TextView)findViewById(R.id.title_txt);
		title.setText(cb.getTitle());
		mcount = (TextView)findViewById(R.id.count_txt);
		mBack = (ImageView)findViewById(R.id.back_img);
		mBack.setOnClickListener(this);
		 galleryViewPager = (GalleryViewPager)findViewById(R.id.myGalleryPager);
		 galleryViewPager.setAdapter(cPageAdapter);
		 // The adapter is empty at this point, and the images appear only when the detail handler
		 // fills detailBeans.
		 cPageAdapter.notifyDataSetChanged();
		 cPageAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

			@Override
			public void onItemChange(int currentPosition) {
				// The addition runs left to right as ints first, so position 0 of 5 images shows
				// "1/5" rather than "01/5".
				mcount.setText(currentPosition+1 + "/" + detailBeans.size());
			}
		});
	}
	
	
	private void getData(){
		ContentDetailRequest cdr = new ContentDetailRequest();
		cdr.put("id", cb.getId());
		GxMoblieClient.getIntance(this).post(cdr.getRp(), detail);
	}
	
	ResponseHandlerInterface detail = new BaseJsonHttpResponseHandler<ContentDetailResponse>() {

		@Override
		public void onFailure(int i, Header[] headers, Throwable throwable,
				String s, ContentDetailResponse contentDetailResponse) {
			ToastUtil.showToast(R.string.net_error_msg,ContentImageActivity.this);
		}

		@Override
		public void onSuccess(int i, Header[] headers, String s,
				ContentDetailResponse contentDetailResponse) {
			if (contentDetailResponse != null) {
				if (contentDetailResponse.getCode().equalsIgnoreCase(Contants.RESULT_OK)) {
					// An empty or missing detail list leaves the pager and the counter unchanged.
					if (contentDetailResponse.getDetail() != null
							&& contentDetailResponse.getDetail().size() > 0) {
						detailBeans.clear();
						detailBeans.addAll(contentDetailResponse.getDetail());
						cPageAdapter.notifyDataSetChanged();
						// The counter is set here because the item-change listener reports only
						// later page changes.
						mcount.setText( "1/" + detailBeans.size());
					}
				}
				else if(contentDetailResponse.getCode().equalsIgnoreCase(Contants.RESULT_OUTTIME)){
					ToastUtil.showToast(R.string.out_time_login,ContentImageActivity.this);
					MyApplication application = (MyApplication) getApplication();
					application.getActivityManager().popAllActivityExceptOne();
					Intent intent = new Intent(ContentImageActivity.this,
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}else{
					ToastUtil.showToast(contentDetailResponse.getMessage(),ContentImageActivity.this);
				}
			}else{
				ToastUtil.showToast(R.string.net_error_msg,ContentImageActivity.this);
			}
		}

		@Override
		protected ContentDetailResponse parseResponse(String s, boolean b)
				throws Throwable {
			// Only the first JSON value in the body is read into the response.
			return new ObjectMapper()
                    .readValues(new JsonFactory().createParser(s),
                            ContentDetailResponse.class).next();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		default:
			break;
		}
	}
}
