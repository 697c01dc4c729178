/*
 * Passes touches to the ViewPager only when the current TouchImageView permits paging, and
 * otherwise returns false. Both callbacks run the event through handleMotionEvent, which stores
 * the first pointer in last on ACTION_DOWN and returns the offset from it on ACTION_MOVE or
 * ACTION_UP. The sign of that offset's x, together with pagerCanScroll, onRightSide and
 * onLeftSide, decides whether the superclass sees the event. UrlPagerAdapter sets mCurrentView.
 */
package com.braronor.GalleryWidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welmerex.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager {

	/**
	 * Position of the first pointer at the latest ACTION_DOWN; the MOVE and UP offsets are
	 * measured from it.
	 */
	PointF last;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Null until the adapter makes a page primary; while it is null, only the early ACTION_UP
	 * reaches the pager.
	 */
	public TouchImageView mCurrentView;

	// Returns the movement since the last ACTION_DOWN, or null for other actions
	private float[] handleMotionEvent(MotionEvent v) {
		float[] defaultVal = null;
		switch (v.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			last = new PointF(v.getX(0), v.getY(0));
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			PointF curr = new PointF(v.getX(0), v.getY(0));
			defaultVal = new float[] { curr.x - last.x, curr.y - last.y };
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return defaultVal;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean defaultVal = false;
		// ACTION_UP reaches the superclass here whatever the checks below decide, and any
		// ArrayIndexOutOfBoundsException it throws is swallowed.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			try {
				super.onTouchEvent(event);

			} catch (ArrayIndexOutOfBoundsException e) {
				// nothing to do here
			}
		}
		float[] difference = handleMotionEvent(event);

		if (mCurrentView != null && mCurrentView.pagerCanScroll()) {
			try {
				defaultVal = super.onTouchEvent(event);
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		} else if (difference != null && mCurrentView != null && mCurrentView.onRightSide && difference[0] < 0) {
			try {
				defaultVal = super.onTouchEvent(event);
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		} else if (difference != null && mCurrentView != null && mCurrentView.onLeftSide && difference[0] > 0) {
			try {
				defaultVal = super.onTouchEvent(event);
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		} else if((difference == null && mCurrentView != null && (mCurrentView.onLeftSide ||
				mCurrentView.onRightSide))){
			try {
				defaultVal = super.onTouchEvent(event);
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
		
		return defaultVal;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean defaultVal = false;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(event);
		}

		float[] difference = handleMotionEvent(event);

		// Uses the same checks as onTouchEvent, so the pager intercepts the same drags it would
		// handle.
		if (mCurrentView != null && mCurrentView.pagerCanScroll()) {
			try {
				defaultVal =  super.onInterceptTouchEvent(event);
			} catch (ArrayIndexOutOfBoundsException e) {
			
			}
		} else if (difference != null && mCurrentView != null && mCurrentView.onRightSide && difference[0] < 0) {
			
			defaultVal = super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView != null && mCurrentView.onLeftSide && difference[0] > 0) {
			
			defaultVal = super.onInterceptTouchEvent(event);
		} else if((difference == null && mCurrentView != null && (mCurrentView.onLeftSide ||
				mCurrentView.onRightSide ))){
			
			defaultVal = super.onInterceptTouchEvent(event);
		}
		return defaultVal;

	}


}
