/*
 * Reads the border thickness and two colors from attributes once; onDraw then paints up to two
 * filled discs and a disc filled by a BitmapShader scaled to cover the circle.
 */
package com.welmerex.gxmoblie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welmerex.gxmoblie.R;

/**
 * 圆形头像：图片裁成圆形，外面可以有内外两圈边框（roundedimageview属性）
 */
public class CircleImageView extends ImageView {
	private int borderThickness;
	private int insideColor;
	private int outsideColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Non-bitmap drawables and a view not yet laid out fall back to ImageView's normal
		// drawing.
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		paint.setStyle(Paint.Style.FILL);
		if (borderThickness > 0) {
			paint.setShader(null);
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			paint.setColor(insideColor);
			// The inner disc is half a thickness smaller, so the outside color shows as the outer
			// half of the ring; for example, radius 50 and thickness 4 give outside to 50, inside
			// to 48 and the image to 46.
			canvas.drawCircle(cx, cy, radius - borderThickness / 2f, paint);
			radius -= borderThickness;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scales the shorter bitmap side to the diameter and centres the bitmap, so a 200x100
		// bitmap at radius 46 scales by 0.92 and its extra width falls outside the circle.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setShader(null);
	}
}
