/*
 * Numeric wheel items, worked out on demand from min, max and the format, with no stored list.
 */
package com.welnotia.print.widget.wheelview;

import android.content.Context;

/**
 * Numbers from max down to min: item 0 is max and item i is max - i. The format's "{0}" is
 * replaced by the plain number (no grouping), e.g. "{0}年" gives "2024年".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int mMin;
	private final int mMax;
	private final String mFormat;

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		super(context);
		mMin = min;
		mMax = max;
		mFormat = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		String value = String.valueOf(mMax - index);
		return mFormat == null ? value : mFormat.replace("{0}", value);
	}

	@Override
	public int getItemsCount() {
		// Inclusive range: min 2020 and max 2024 give 5 items, with index 4 being 2020; a min
		// above max gives zero or less, and getItemText then returns null for every index.
		return mMax - mMin + 1;
	}
}
