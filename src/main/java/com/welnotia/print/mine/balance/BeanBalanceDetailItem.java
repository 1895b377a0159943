/*
 * Holds one record of the balance detail list: labels, thumbnail, time and amount.
 */
package com.welnotia.print.mine.balance;

import com.welnotia.print.base.BaseBean;

public class BeanBalanceDetailItem extends BaseBean {
	public int category;
	public int docType;
	public String thumb;
	public String title;
	public String subtitle;
	public String createTime;
	public double amountF;
}
