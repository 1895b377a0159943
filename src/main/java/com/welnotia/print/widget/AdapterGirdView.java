/*
 * GridView that measures its height with an AT_MOST spec of Integer.MAX_VALUE >> 2, so it grows to
 * the total height of its rows instead of scrolling within a fixed height.
 */
package com.welnotia.print.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Class of GridView which is used in Adapter
 */
public class AdapterGirdView extends GridView {

    
	public AdapterGirdView(Context context) {
		super(context);
	}


	public AdapterGirdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public AdapterGirdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec, whose top two bits hold the
        // mode; AT_MOST lets the grid report the sum of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
