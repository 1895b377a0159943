/*
 * One gift from an exchange; the first gift fills the result screen.
 */
package com.welnotia.print.ecshop.integral;

import com.welnotia.print.base.BaseBean;

public class BeanGIft extends BaseBean
{
    public String name;

    public String cardNo;

    public String cardsCloses;

    public int pointConsume;

    public int number;

}
