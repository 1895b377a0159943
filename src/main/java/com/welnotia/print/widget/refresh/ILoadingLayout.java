package com.welnotia.print.widget.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Settings for a refresh indicator's labels, icon and font, covering the pull, release, refreshing
 * and last-updated text.
 */
public interface ILoadingLayout {

	/**
	 * 设置上下拉刷新时的栏目切换
	 * 
	 * @param releaseLabel
	 *            可以看到提示松开刷新时的文本
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置上下拉刷新时的栏目切换
	 * 
	 * @param pullLabel
	 *            下拉时的文本
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置最后刷新的信息
	 * 
	 * @param label
	 *            信息文本
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置刷新中的图标
	 * 
	 * @param drawable
	 *            图片文件
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * 设置刷新时候的信息
	 * 
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置文本样式
	 * 
	 * @param tf
	 *            样式文件
	 */
	public void setTextTypeface(Typeface tf);
}
