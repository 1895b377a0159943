/*
 * Server reply to a pay request. ActivityPaymentMain.dispatchPayResponse switches on code and then
 * reads aliUrl or wxPara.
 */
package com.welnotia.print.pay;

import com.welnotia.print.base.BaseBean;

/**
 * 第三方支付平台的返回数据bean
 */
public class BeanThreePlatformPay extends BaseBean {
	public BeanThreePlatformPay() {
		this.aliUrl = null;
		this.wxPara = null;
	}
	
	/** 支付宝的支付参数 */
	public String aliUrl;
	/** 微信的支付参数 */
	public PlatformWeixin.WeixinPayBean wxPara;
	/* 0：支付宝，1：微信，2：个人余额，3：团队余额 */
	public int code;
}
