package com.welnotia.print.process;

import com.welnotia.print.base.BaseBean;

/**
 * One print price entry keyed by type, sided type and colour, holding the priceF and priceMaxF
 * values.
 */
public class SetTypePrintPriceBean extends BaseBean {
    public double priceF;
    public int type;
    public int sidedType;
    public int color;
    public double priceMaxF;

}
