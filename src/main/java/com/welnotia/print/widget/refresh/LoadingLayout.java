package com.welnotia.print.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotia.print.R;

/**
 * The header or footer of a PullToRefreshBase: an image and a label that follow the pull state.
 * The subclass animates the image.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	protected ImageView mHeaderImage;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

		// The layout grows with the pull: the header shows its content from the bottom up, the
		// footer from the top down.
		LayoutParams lp = (LayoutParams) findViewById(R.id.pull_to_refresh_content).getLayoutParams();
		if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			lp.gravity = Gravity.TOP;
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		} else {
			lp.gravity = Gravity.BOTTOM;
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		setLoadingDrawable(context.getResources().getDrawable(getDefaultDrawableResId()));
		reset();
	}

	/** The pull distance that starts a refresh, and the height shown while refreshing */
	public final int getContentSize() {
		return getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
	}

	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		refreshingImpl();
	}

	public final void reset() {
		mHeaderText.setText(mPullLabel);
		resetImpl();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public final void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
		onLoadingDrawableSet(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
		mSubHeaderText.setTypeface(tf);
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
