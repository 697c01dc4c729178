/*
 * Turns a list of content details into ViewPager pages, one per item, and reports each change of
 * the shown page to an optional listener. setPrimaryItem keeps the last primary position, so the
 * listener hears of a change once rather than on every call. Pages are the views themselves:
 * destroyItem removes the page object as a View, and isViewFromObject matches by identity.
 */
package com.braronor.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gxmoblie.bean.ContentDetailBean;

import java.util.List;

/**
 * Pager over a list of content details, one view a page; tells a listener when the shown page
 * changes.
 */
public class BasePagerAdapter extends PagerAdapter {

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	protected final List<ContentDetailBean> mResources;
	protected final Context mContext;
	/**
	 * -1 means no page has been primary yet, so the first setPrimaryItem call (position 0, say)
	 * always counts as a change and notifies the listener.
	 */
	protected int mCurrentPosition = -1;
	protected OnItemChangeListener mOnItemChangeListener;

	public BasePagerAdapter(Context context, List<ContentDetailBean> resources) {
		this.mContext = context;
		this.mResources = resources;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// ViewPager can call setPrimaryItem again for the same position, and this guard keeps
		// onItemChange to real changes.
		if (mCurrentPosition == position) {
			return;
		}
		mCurrentPosition = position;
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(position);
		}
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		// The list is held as passed, so after it changes notifyDataSetChanged must be called, as
		// PagerAdapter requires.
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}
}
