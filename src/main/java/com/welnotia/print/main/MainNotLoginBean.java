/*
 * Plain data holder with a popup flag, store marker list and ad count.
 */
package com.welnotia.print.main;

import com.welnotia.print.base.BaseBean;

import java.util.List;

public class MainNotLoginBean extends BaseBean {
    public boolean popup;
    public List<MarkerInfoBean> stores;
    public int adCnt;
}
