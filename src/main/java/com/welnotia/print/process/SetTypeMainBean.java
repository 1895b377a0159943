package com.welnotia.print.process;

import com.welnotia.print.base.BaseBean;

import java.util.List;

/**
 * Holds two price lists, one of print prices and one of service prices, with no logic of its own.
 */
public class SetTypeMainBean extends BaseBean {
    public List<SetTypePrintPriceBean> printPricing;
    public List<SetTypeServicePriceBean> servicePricings;
}
