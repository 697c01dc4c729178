package com.welmerex.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the view and can be zoomed with two fingers and panned with one. It tells the
 * gallery pager whether it may page (not zoomed) and whether the image stands at its left or right
 * edge, so a drag past that edge turns the page.
 */
public class TouchImageView extends ImageView {
	/**
	 * Upper zoom limit, relative to the fitted size; 1 is the lower limit.
	 */
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final PointF last = new PointF();
	/** zoom over the fitted size: 1 is fitted */
	private float scale = 1f;

	/**
	 * Read by the pager; both stay true while the image fits the width, so a drag either way may
	 * turn the page.
	 */
	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With MATRIX scale type the view draws through setImageMatrix, which every transform here
		// relies on.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	/** True when the image is not zoomed in, so the pager may turn pages. */
	public boolean pagerCanScroll() {
		return scale <= 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image drops any zoom and is fitted again.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fitting needs a nonzero view size, so it runs again once the size is known or changes.
		fit();
	}

	/** Scales the image to fit the view and centres it. */
	private void fit() {
		Drawable d = getDrawable();
		scale = 1f;
		matrix.reset();
		// Until both the drawable and the view have a positive size, the matrix stays identity and
		// scale stays 1.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
				&& getWidth() > 0 && getHeight() > 0) {
			// Example: an 800x600 image in a 400x600 view gives s = min(0.5, 1) = 0.5, so it is
			// drawn 400x300 with 150 px above and below.
			float s = Math.min((float) getWidth() / d.getIntrinsicWidth(),
					(float) getHeight() / d.getIntrinsicHeight());
			matrix.setScale(s, s);
			matrix.postTranslate((getWidth() - s * d.getIntrinsicWidth()) / 2,
					(getHeight() - s * d.getIntrinsicHeight()) / 2);
		}
		apply();
	}

	/** Zooms by a factor around a point, keeping the zoom between fitted and MAX_SCALE. */
	public void zoom(float factor, float focusX, float focusY) {
		float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		// The matrix receives only the allowed part of the factor: at scale 3.5, a factor of 2
		// becomes 4 / 3.5 ≈ 1.14.
		factor = next / scale;
		scale = next;
		matrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	/** Moves the image by a distance, as far as its edges allow. */
	public void pan(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		apply();
	}

	/**
	 * Keeps the image over the view (centred on an axis where it is smaller than the view) and
	 * works out whether it stands at its left or right edge.
	 */
	private void apply() {
		Drawable d = getDrawable();
		if (d != null) {
			float[] v = new float[9];
			matrix.getValues(v);
			float w = v[Matrix.MSCALE_X] * d.getIntrinsicWidth();
			float h = v[Matrix.MSCALE_Y] * d.getIntrinsicHeight();
			float x = v[Matrix.MTRANS_X], y = v[Matrix.MTRANS_Y];
			// Where the image is wider than the view, x is held between (width - w) and 0, so no
			// gap shows on either side.
			float nx = w <= getWidth() ? (getWidth() - w) / 2 : Math.min(0, Math.max(getWidth() - w, x));
			float ny = h <= getHeight() ? (getHeight() - h) / 2 : Math.min(0, Math.max(getHeight() - h, y));
			matrix.postTranslate(nx - x, ny - y);
			// Left edge counts as reached when the image starts at or right of the view's left
			// side, or when it is no wider than the view.
			onLeftSide = nx >= 0 || w <= getWidth();
			// The 0.5 px allowance absorbs float rounding, so an image flush with the right side
			// still counts as at its edge.
			onRightSide = nx + w <= getWidth() + 0.5f;
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress below reflects this event.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only with one finger and no pinch under way; otherwise the moving pinch focus
			// would also drag the image.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				pan(event.getX() - last.x, event.getY() - last.y);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, tracking moves to the remaining one (index 1 if index 0 lifted,
			// else 0), so the next move does not jump.
			last.set(event.getX(event.getActionIndex() == 0 ? 1 : 0),
					event.getY(event.getActionIndex() == 0 ? 1 : 0));
			break;
		default:
			break;
		}
		// Returns true to keep receiving the rest of the gesture.
		return true;
	}
}
