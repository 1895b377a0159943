/*
 * Holds a list of store entries together with an order ID string.
 */
package com.welnotia.print.swip;

import com.welnotia.print.base.BaseBean;
import com.welnotia.print.process.StoreBean;

import java.util.List;

public class BeanSwipInfo extends BaseBean {

    public List<StoreBean> mAddrs; // 店铺信息
    public String mOrderId;
}
