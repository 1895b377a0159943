package com.welnotia.print.process;

import com.welnotia.print.base.BaseBean;

/**
 * Store record with name, address, phone, image, distanceF, priceF, state and the coordinates latF
 * and lngF. StoreChooseAdapter treats a zero coordinate as no location.
 */
public class StoreBean extends BaseBean {
    public String address;
    public int distanceF;
    public int id;
    public String img;
    public double latF;
    public double lngF;
    public String name;
    public String phone;
    public double priceF;
    public int state;
    public boolean isCheck;
}
