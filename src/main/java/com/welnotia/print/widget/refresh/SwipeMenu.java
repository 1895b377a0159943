package com.welnotia.print.widget.refresh;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a row's swipe menu, from left to right.
 */
public class SwipeMenu {

	private final List<CharSequence> mTitles = new ArrayList<CharSequence>();

	public void addItem(CharSequence title) {
		mTitles.add(title);
	}

	public int getItemCount() {
		return mTitles.size();
	}

	public CharSequence getItemTitle(int index) {
		return mTitles.get(index);
	}
}
