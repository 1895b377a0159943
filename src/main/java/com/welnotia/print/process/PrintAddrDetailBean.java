/*
 * Holds a print point's details as bound by PrintAddrDetailActivity, together with its list of
 * prices.
 */
package com.welnotia.print.process;

import com.welnotia.print.base.BaseBean;

import java.util.List;

/**
 * @Filename PrintAddrDetailBean.java
 * @Description 打印点地址详情
 */
public class PrintAddrDetailBean extends BaseBean {

	public String name, img, addressDigest, customizedService, des, phone;

	public int state, color;

	public boolean isCenter;

	public double latF, lngF, distanceF;

	/**
	 * Price entries for this print point, one per PrintAddrDetailChildPricesBean.
	 */
	public List<PrintAddrDetailChildPricesBean> prices;

}
