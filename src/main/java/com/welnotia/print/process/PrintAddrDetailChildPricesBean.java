/*
 * Holds one price entry of a print point: its type, sided-type and colour codes, together with the
 * price.
 */
package com.welnotia.print.process;

import com.welnotia.print.base.BaseBean;

/**
 * @Filename PrintAddrDetailChildPricesBean.java
 * @Description 打印点地址详情 价格
 */
public class PrintAddrDetailChildPricesBean extends BaseBean {

	public int type, sidedType, color;

	public double priceF;
}
