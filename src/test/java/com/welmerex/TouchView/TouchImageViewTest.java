/*
 * Robolectric check of TouchImageView with a 100x100 bitmap laid out at 100x100: at base scale a
 * pager may scroll, a 2x zoom stops that, and the edge flags follow panning.
 */
package com.welmerex.TouchView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

	@Test
	public void zoomStopsPagingAndPanReachesEachEdge() {
		TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
		view.setImageDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		view.layout(0, 0, 100, 100);
		assertTrue(view.pagerCanScroll());
		view.zoom(2f, 50, 50);
		assertFalse(view.pagerCanScroll());
		assertFalse(view.onLeftSide || view.onRightSide);
		// A large pan lands on exactly one edge: positive x reaches the left side and negative x
		// the right.
		view.pan(1000, 0);
		assertTrue(view.onLeftSide && !view.onRightSide);
		view.pan(-1000, 0);
		assertTrue(view.onRightSide && !view.onLeftSide);
		// Zooming far out restores paging, with both edge flags set at once.
		view.zoom(0.1f, 50, 50);
		assertTrue(view.pagerCanScroll() && view.onLeftSide && view.onRightSide);
	}
}
