/*
 * Order data the payment screen receives through its Intent, either as a Serializable extra or as
 * JSON parsed by Gson, which maps JSON keys to these field names.
 */
package com.welnotia.print.pay;

import com.welnotia.print.base.BaseBean;

import java.util.ArrayList;

/**
 * 支付的信息bean
 */
public class BeanPayInfo extends BaseBean {
	public static class ProductInfo extends BaseBean {
		/** 产品的名字 */
		public String name;
		/** 产品的数量 */
		public String number;
		/** 总价 */
		public double totalF;
		/** 单价 */
		public double priceF;
	}

	public ArrayList<ProductInfo> productInfos;
	/** 总价 */
	public double totalPrice;
}
