/*
 * Reply for copy-scan payment; startCopyPay reads id, amountF, balanceF and prices to fill the
 * copy-pay screen.
 */
package com.welnotia.print.swip;

import com.welnotia.print.base.BaseBean;
import com.welnotia.print.pay.BeanPayInfo;
import com.welnotia.print.process.StoreBean;

import java.util.ArrayList;

public class BeanCopyPay extends BaseBean {
    public long id;
    public int status;
    public double amountF;
    public double balanceF;
    public ArrayList<BeanPayInfo.ProductInfo> prices;
    public ArrayList<StoreBean> stores;
}
