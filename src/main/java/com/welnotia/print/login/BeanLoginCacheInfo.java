/*
 * Plain data holder for cached account and login details; every field is public.
 */
package com.welnotia.print.login;

import com.welnotia.print.base.BaseBean;

public class BeanLoginCacheInfo extends BaseBean{
	public String username;
	public String password;
	public String account;
	public String platformName;
	public String headPic;
	public String phone;
	public boolean isLogout = false;//记录是否被注销
}
