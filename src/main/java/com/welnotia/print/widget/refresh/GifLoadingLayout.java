/*
 * Shows an animated GIF from R.drawable.loading as the pull-to-refresh header image. The animation
 * is restarted once at construction, stopped while the user pulls or on reset, and started again
 * when refreshing begins.
 */
package com.welnotia.print.widget.refresh;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.welnotia.print.R;
import com.welnotia.print.gif.GifDrawable;

import java.io.IOException;

/**
 * 使用GIF动画的加载布局
 * 
 */
public class GifLoadingLayout extends LoadingLayout {

	private GifDrawable mGifDrawable;

	public GifLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		// If the resource is missing or can't be read, the error is printed and mGifDrawable stays
		// null, which is why each callback checks it before use.
		try {
			mGifDrawable = new GifDrawable(getResources(),
					R.drawable.loading);

			mHeaderImage.setImageDrawable(mGifDrawable);

			// 停止
			mGifDrawable.stop();

			// 重置复位
			mGifDrawable.reset();

			// 开始
			mGifDrawable.start();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.loading;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {

	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		if (mGifDrawable != null) {
			mGifDrawable.stop();
		}
	}

	@Override
	protected void pullToRefreshImpl() {

	}

	@Override
	protected void refreshingImpl() {
		if (mGifDrawable != null) {
			mGifDrawable.start();
		}
	}

	@Override
	protected void releaseToRefreshImpl() {

	}

	@Override
	protected void resetImpl() {
		if (mGifDrawable != null) {
			mGifDrawable.stop();
		}
	}
}
