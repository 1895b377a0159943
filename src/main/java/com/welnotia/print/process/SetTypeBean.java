package com.welnotia.print.process;

import com.welnotia.print.base.BaseBean;

import java.util.List;

/**
 * Plain data holder for one print job's settings: file and store ids, a from/to page range, page
 * count, copies, paper, colour and sided type, plus the service price entries.
 */
public class SetTypeBean extends BaseBean {
    public int color;
    public int copies;
    public int fileId;
    public int from;
    public int pages;
    public int paper;
    public List<SetTypeServicePriceBean> servicePricing;
    public int sidedType;
    public int to;
    public int storeId;
}
