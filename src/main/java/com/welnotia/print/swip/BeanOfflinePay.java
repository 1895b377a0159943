/*
 * Holds the result of an offline payment: its status, ID, balances, an amount and a list of
 * product price entries.
 */
package com.welnotia.print.swip;

import com.welnotia.print.base.BaseBean;
import com.welnotia.print.pay.BeanPayInfo;

import java.util.ArrayList;

public class BeanOfflinePay extends BaseBean {
    public int status; // 支付状态
    public int id; // 线下支付ID
    public double balanceF; // 线下余额
    public double teamBalanceF; // 团队余额

    public double amountF;
    public ArrayList<BeanPayInfo.ProductInfo> prices;

}
