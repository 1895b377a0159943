/*
 * Supplies a wheel's item labels from a list, returning CharSequence elements as they are and the
 * toString() text of any other element.
 */
package com.welnotia.print.widget.wheelview;

import android.content.Context;

import java.util.List;

/**
 * Adapter for string based wheel.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private List<T> items;

	public ArrayWheelAdapter(Context context, List<T> items) {
		super(context);

		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		CharSequence item = null;
		// Indexes outside 0..size-1 give null instead of throwing.
		if (index >= 0 && index < items.size()) {
			T itemObject = items.get(index);
			if (itemObject instanceof CharSequence) {
				item = (CharSequence) itemObject;
			} else {
				item = itemObject.toString();
			}
		}
		return item;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}
}
