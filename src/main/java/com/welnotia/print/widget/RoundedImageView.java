package com.welnotia.print.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners and an optional border, both in pixels.
 */
public class RoundedImageView extends ImageView {
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mCornerRadius;
	private float mBorderWidth;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(0xFFD0D0D0);
	}

	public void setCornerRadius(float radius) {
		mCornerRadius = radius;
		invalidate();
	}

	public void setBorderWidth(float width) {
		mBorderWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			float half = mBorderWidth / 2f;
			mRect.inset(half, half);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
		}
	}
}
