package com.welnotia.print.process;

import com.welnotia.print.base.BaseBean;

/**
 * One named service price entry with its type, priceF, and the integer fields selected and once.
 */
public class SetTypeServicePriceBean extends BaseBean {
    public String name;
    public double priceF;
    public int selected;
    public int type;
    public int once;

}
