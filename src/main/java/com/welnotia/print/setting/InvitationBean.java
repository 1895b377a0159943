/*
 * Invitation page data: the user's code and share URL, award amounts, and a status code that
 * InviteFriendActivity reads.
 */
package com.welnotia.print.setting;

import com.welnotia.print.base.BaseBean;

public class InvitationBean extends BaseBean {

    public int code;
    public String nickname;
    public String superiorInvitationCode;

    /*
     * 邀请码
     */
    public String invitationCode;

    public String inviteUrl;
    public int gold;
    public int earnPoint;

    public int point;
    public int totalPoint;

}
