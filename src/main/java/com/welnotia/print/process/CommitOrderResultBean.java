/*
 * Public-field result of a committed order: priced product lines reusing BeanPayInfo.ProductInfo,
 * order code and id, amounts and balances, store entries and status.
 */
package com.welnotia.print.process;

import com.welnotia.print.base.BaseBean;
import com.welnotia.print.pay.BeanPayInfo;

import java.util.ArrayList;

/**
 * 提交订单之后获取到的订单信息的JavaBean
 */
public class CommitOrderResultBean extends BaseBean {
    public ArrayList<BeanPayInfo.ProductInfo> prices;
    public String code;
    public double amountF;
    public double balanceF;
    public double teamBalanceF;
    public double canUsedBalanceF;
    public ArrayList<StoreBean> store;
    public int orderId;
    public int status;
}
