/*
 * Plain data holder for one store marker: identity, display state and type, address digest, image,
 * distance and coordinates.
 */
package com.welnotia.print.main;

import com.welnotia.print.base.BaseBean;

public class MarkerInfoBean extends BaseBean {
    public int id;
    public String name;
    public int color;
    public int state;
    public int type;
    public boolean isCenter;
    public String addressDigest;
    public String img;
    public double distanceF;
    public double latF;
    public double lngF;
}
