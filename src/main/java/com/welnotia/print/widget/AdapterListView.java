/*
 * ListView that measures its height with an AT_MOST spec of Integer.MAX_VALUE >> 2, so it grows to
 * the total height of its rows instead of scrolling within a fixed height.
 */
package com.welnotia.print.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Class of listView which is used in Adapter
 */
public class AdapterListView extends ListView {

	public AdapterListView(Context context) {
		super(context);
	}


	public AdapterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public AdapterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec, whose top two bits hold the
        // mode; AT_MOST lets the list report the sum of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
