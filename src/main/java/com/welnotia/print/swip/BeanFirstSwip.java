/*
 * Reply to a first scan; handleFirstSwip branches on hasError then code, and requestFirstSwip
 * keeps storeId.
 */
package com.welnotia.print.swip;

import com.welnotia.print.process.StoreBean;

import java.util.ArrayList;

public class BeanFirstSwip {
    public boolean hasError;
    public int fault;
    public int storeId;
    public int sort;
    public ArrayList<StoreBean> stores;
    public String faultLabel;
    public int code;
}
