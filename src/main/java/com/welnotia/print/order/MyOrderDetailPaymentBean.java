package com.welnotia.print.order;

/**
 * Amounts mix precisions: costs have two decimals, while paid amount and balance have three.
 */
public class MyOrderDetailPaymentBean {
    public int payState;//支付状态：0未支付，1已支付
    public String createTime;//创建时间
    public double printCostF;//打印费，两位小数
    public double serviceCostF;//服务费，两位小数
    public double actualF;//实际支付金额，两位小数。下单时为预计支付金额
    public double payAmount3F;//已支付金额，三位小数
    public double payAmourtBalanceF;//账户余额，三位小数
}
