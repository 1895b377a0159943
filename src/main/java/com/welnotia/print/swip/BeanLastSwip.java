/*
 * Reply to a scan against an order; handleLastSwip switches on code, and requestLastSwip stores
 * storeId first.
 */
package com.welnotia.print.swip;

import com.welnotia.print.base.BaseBean;
import com.welnotia.print.pay.BeanPayInfo;
import com.welnotia.print.process.StoreBean;

import java.util.ArrayList;

public class BeanLastSwip extends BaseBean {
    public double actual;
    public double priceSpread;
    public ArrayList<StoreBean> stores;
    public int code; // 0: 表示成功并开始打印； 2 表示卡余额不足，需要去支付页面；
    public ArrayList<BeanPayInfo.ProductInfo> prices;
    public PayObject payObject;
    public int fault;
    public String faultLabel;
    public int storeId;

    /**
     * Payment step for code 2: balanceF and teamBalanceF refresh the signed-in user, and amountF
     * becomes the total.
     */
    public class PayObject extends BaseBean {
        public double amountF;
        public String orderId;
        public double balanceF;
        public double teamBalanceF;
        public double canUsedBalanceF;
    }
}
