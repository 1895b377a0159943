/*
 * Holds the from and to values, copies, colour, sided and paper codes, file and store ids, and a
 * service string.
 */
package com.welnotia.print.process;

/**
 * 门店提交订单的使用到的JavaBean
 */
public class CommitOrderBean {
    public String service;
    public int from;
    public int to;
    public int copies;
    public int color;
    public int sidedType;
    public int paper;
    public int fileId;
    public int storeId;
}
