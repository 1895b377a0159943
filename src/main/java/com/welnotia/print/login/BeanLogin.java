/*
 * Plain data holder for the auto-login response. GuidActivity parses the JSON into it with
 * BaseUtils.parseData and keeps the result, which may be null, in AppConfig.currentLogin.
 */
package com.welnotia.print.login;

import com.welnotia.print.base.BaseBean;
import com.welnotia.print.main.MarkerInfoBean;

import java.util.ArrayList;

public class BeanLogin extends BaseBean{

    public boolean isChange;
    public String nickname;
    public String head;
    public int gold;
    public int point;
    public String pointValidDate;
    public int teamId;
    public String teamName;
    public double teamBalanceF;
    public double balanceF;
    public int completeDegree;
    public int msgCnt;
    public ArrayList<MarkerInfoBean> stores;
    public boolean popup;
    public int itemNumber;
    public boolean hasNewAd;
    public int adCnt;
    public String phone;
}
