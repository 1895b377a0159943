/*
 * One product in the point-shop grid, parsed by Gson from the "list" array.
 */
package com.welnotia.print.ecshop.integral;

import com.welnotia.print.base.BaseBean;

public class BeanIntegralMainItem extends BaseBean
{
    public String name;

    public int id;

    public String img;

    public String remark;

    public int point;

    public int exchangeMethod;

}
