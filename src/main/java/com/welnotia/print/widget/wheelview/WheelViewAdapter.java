package com.welnotia.print.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Get a View that displays the data at the specified scrollable wheel
	 * position in your data set. The view is recycled from the previously used
	 * view. The content of the view should be modified to reflect the data at the index
	 * @param index
	 *            the position of the item within the adapter's data set
	 * @param convertView
	 *            the old view to reuse
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * The view is used to fill wheel. To make a centered text for example.
	 * 
	 * @param convertView
	 *            the old view to reuse
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register new data set observer
	 * 
	 * @param observer
	 *            the data set observer this adapter should register
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister data set observer
	 * 
	 * @param observer
	 *            the data set observer this adapter should unregister
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

}
