/*
 * Holds one product's detail data as public mutable fields, including a list of content blocks
 * with type and size, and a list of stores.
 */
package com.welnotia.print.ecshop.integral;

import com.welnotia.print.base.BaseBean;
import com.welnotia.print.process.StoreBean;

import java.util.ArrayList;

public class BeanProductDetailInfo extends BaseBean {
	public int gross,point,inventory,quantity,storeNumber,exchangeMethod;
	public String img,name,remark;
	public ArrayList<BeanDes> des;
	public ArrayList<StoreBean> stores;
	public class BeanDes {
		public String content;
		public int height,type,width;
	}
}
