/*
 * Holds the balance index response: both balances and team membership.
 */
package com.welnotia.print.mine.balance;

import com.welnotia.print.base.BaseBean;

public class BeanBalanceMainInfo extends BaseBean {
	public boolean hasTeam;
	public double balance;
	public double teamBalance;
}
