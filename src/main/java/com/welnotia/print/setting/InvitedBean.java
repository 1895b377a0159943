/*
 * One invited friend in the awards list: name, avatar, invite time, phone, and earned gold and
 * points.
 */
package com.welnotia.print.setting;

import com.welnotia.print.base.BaseBean;

public class InvitedBean extends BaseBean{

    public int gold;
    public String name;
    public String head;
    public String inviteTime;
    public String point;
    public String phone;
}
