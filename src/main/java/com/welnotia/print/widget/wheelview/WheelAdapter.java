package com.welnotia.print.widget.wheelview;

/**
 * Interface for wheel adapter. 
 * @deprecated use {@link WheelViewAdapter} instead
 */
@Deprecated
public interface WheelAdapter {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a string item at the specified position
	 * 
	 * @param index
	 *            the item position
	 * @return the string item text
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the wheel width. If the
	 * length is unknown or irrelevant then -1 should be returned.
	 * @return the maximum item length or -1
	 */
	public int getMaximumLength();
}
