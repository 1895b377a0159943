/*
 * Holds the store id, name and image shown in the pick-up list's store header.
 */
package com.welnotia.print.process;

import com.welnotia.print.base.BaseBean;

/**
 * @Filename PickUpStoreBean.java
 * @Description 取件列表店铺信息
 */
public class PickUpStoreBean extends BaseBean {
	public String storeImg, storeName;
	public int storeId;
}
