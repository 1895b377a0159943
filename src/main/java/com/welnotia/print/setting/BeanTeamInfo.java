/*
 * Team details parsed from the team-info response: creator name, file count and team name.
 */
package com.welnotia.print.setting;

import com.welnotia.print.base.BaseBean;

public class BeanTeamInfo extends BaseBean {

    //团队创建者
    public String createName;
    //团队文件个数
    public int teamFiles;
    //团队名称
    public String teamName;
}
