/*
 * Supplies gallery pages as TouchImageViews whose images ImageLoader fetches by the image id of
 * each ContentDetailBean in mResources. While loading, or when the URI is empty, options shows the
 * launcher icon, and it caches on disc and in memory. setPrimaryItem reloads the incoming page and
 * records it as mCurrentView, which GalleryViewPager reads to gate paging.
 */
package com.braronor.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmerex.TouchView.TouchImageView;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.ContentDetailBean;
import com.welmerex.gxmoblie.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {

	
	/**
	 * A message with what 1 refreshes the pages on the thread that created this Handler; other
	 * codes do nothing.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				UrlPagerAdapter.this.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
		
	};
	
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_launcher) 
	.showImageForEmptyUri(R.drawable.ic_launcher)
	.cacheOnDisc().cacheInMemory()
	.build();

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// When a page becomes the current one, frees the old drawing-cache bitmap and clears the page
		// before reloading its image; a page that stays current keeps its image and zoom. Positions at
		// or past mResources.size() skip the reload and leave mCurrentView unchanged.
		if (object != null && object != ((GalleryViewPager) container).mCurrentView) {
			// Page objects are the TouchImageViews built in instantiateItem, and the container
			// casts require a GalleryViewPager.
			TouchImageView iv = (TouchImageView) object;
			Bitmap bitmap = iv.getDrawingCache();
			if (bitmap != null && !bitmap.isRecycled()) {
				iv.getDrawingCache().recycle();
			}
			iv.setDrawingCacheEnabled(false);
			iv.setImageBitmap(null);
			if (position < mResources.size()) {
				ImageLoader.getInstance().displayImage(Utils.getImgById(mResources.get(position).getImage_id()), iv,options);
				((GalleryViewPager) container).mCurrentView = iv;
			}
		}
	}

	public UrlPagerAdapter(Context context, List<ContentDetailBean> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		// Each page is a new view with MATRIX scaling, which leaves placement to its image matrix.
		// It is added at index 0 and returned as the key that setPrimaryItem later receives.
		TouchImageView iv = new TouchImageView(mContext);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		ImageLoader.getInstance().displayImage(Utils.getImgById(mResources.get(position).getImage_id()), iv,options);
		collection.addView(iv, 0);
		return iv;
	}

}
