/*
 * Draws the image clipped to the largest circle that fits in the view after both ring widths are
 * taken off. It then strokes the divider ring just outside that circle and the border ring at the
 * outer edge. The constructor sets the widths to 2 dp and 1 dp, and the setters replace them with
 * pixel values and redraw.
 */
package com.welnotia.print.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView cut to a circle, with a white divider ring around the picture and a grey border
 * ring outside it. Both widths are in pixels; 0 leaves a ring out.
 */
public class CircleImageView extends ImageView {
	private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	private int mDividerWidth;
	private int mBorderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// The defaults are given in dp and turned into pixels: at density 3.0 the divider is 6 px
		// and the border 3 px.
		mDividerWidth = Math.round(2 * density);
		mBorderWidth = Math.round(density);
		mDividerPaint.setStyle(Paint.Style.STROKE);
		mDividerPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(0xFFD0D0D0);
		// FIT_CENTER is the ImageView default, so an unset scale type, or an explicit FIT_CENTER,
		// becomes CENTER_CROP to fill the circle. Any other scale type is kept.
		if (getScaleType() == ScaleType.FIT_CENTER) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		invalidate();
	}

	public void setBorderWidth(int width) {
		mBorderWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// Worked example: a 100x80 view gives radius 40, and with a divider of 6 and a border of 3
		// the image circle has radius 31. The value is clamped at 0 so that wide rings on a small
		// view cannot give a negative radius.
		float inner = Math.max(0, radius - mBorderWidth - mDividerWidth);
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, inner, Path.Direction.CW);
		// The canvas is saved and restored around the image draw so that the rings drawn
		// afterwards are not clipped away.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mDividerWidth > 0) {
			mDividerPaint.setStrokeWidth(mDividerWidth);
			// A stroke is centred on its path, so a radius of inner plus half the width makes the
			// divider span exactly inner to inner + width, which is 31 to 37 in the example.
			canvas.drawCircle(cx, cy, inner + mDividerWidth / 2f, mDividerPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// The border likewise spans radius minus its width up to radius, 37 to 40 in the
			// example, so it touches the divider.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
