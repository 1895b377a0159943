/*
 * Plain data holder for a pay request: details of the uploaded file, print settings, money
 * amounts, a store id and a list of stores. It has public fields only and no behaviour.
 */
package com.welnotia.print.pay;

import com.welnotia.print.base.BaseBean;
import com.welnotia.print.process.StoreBean;

import java.util.ArrayList;
import java.util.List;

public class BeanCommonPayRequest extends BaseBean {

	public int id;// 文件的上传成功id
	public int fileType;// 上传文件类型
	public String picUrl;// 上传文件url
	public String fileName;// 上传文件的名字
	public int pages;// 上传文件的页数

	public int printNum;// 打印份数
	public List<String> properties;// 文件属性
	public String services;// 文件服务要求
	public double money;// 支付金额
	public double differMoney;// 差价

	public double balance;// 个人余额
	public int storeId;// 打印店id
	public double printMoney;// 打印费
	public double serviceMoney;// 服务费
	
	public ArrayList<StoreBean> addrs;
}
