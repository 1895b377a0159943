/*
 * Plain data for one CommonChooseAdapter row; isCheck holds its selection state.
 */
package com.welnotia.print.widget;

public class CommonChooseBean {
	public int id;
	public String stringId;
	public String chooseName;
	public String chooseTip;
	public boolean isCheck;
}
