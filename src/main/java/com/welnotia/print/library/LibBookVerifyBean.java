/*
 * Parsed purchase-check reply; code 0 lets the detail screen print fileId directly.
 */
package com.welnotia.print.library;

import com.welnotia.print.base.BaseBean;

public class LibBookVerifyBean extends BaseBean {

	public int	code;

	public int	pages;

	public int	fileId;

	public int	currentPoint;

	public int	point;

}
