/*
 * Holds one folder row's values: name, count text and cover path.
 */
package com.welnotia.print.widget.choosepics;

import com.welnotia.print.base.BaseBean;

public class RootBean extends BaseBean {
	public String name;
	public String count;
	public String imgPath;

}
