/*
 * Exchange response with the updated point balance and any granted gifts.
 */
package com.welnotia.print.ecshop.integral;

import com.welnotia.print.base.BaseBean;

import java.util.List;

public class BeanEchangeBack extends BaseBean
{
    public int currentPoint;

    public List<BeanGIft> gifts;
}
