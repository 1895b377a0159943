package com.welnotia.print.setting;

import com.welnotia.print.base.BaseBean;

/**
 * Profile of the logged-in user as returned by the server.
 */
public class BeanPersonInfo extends BaseBean{
    public static final int SEX_MAN = 0;
    public static final int SEX_WOMAN = 1;
    /**
     * SEX_NO (2) is a third value besides the 0 and 1 listed under sex.
     */
    public static final int SEX_NO = 2;
    //用户个性标签名称  格式：运动,读书
    public String userTagName;
    //用户标签id
    public int userTagId;
    //昵称
    public String nickname;
    //已有的积分数
    public int point;
    //资料完整度
    public int completeDegree;
    //团队名称
    public String teamName;
    public int teamId;
    //生日 格式：yyyy-MM-dd
    public String birthday;
    //头像图片路径
    public String head;
    //性别   0-男  1-女
    public int sex;
    
    public String phone;
}
