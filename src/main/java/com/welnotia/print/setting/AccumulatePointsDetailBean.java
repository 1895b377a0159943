/*
 * Plain holder for one points-history entry, with public fields and no logic.
 */
package com.welnotia.print.setting;

import com.welnotia.print.base.BaseBean;

public class AccumulatePointsDetailBean extends BaseBean{

    public int type;
    public String img;
    public String remark;
    public String createTime;
    public int point;
    public String title;
    public int taskType;
}
