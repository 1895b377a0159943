/*
 * Callback a list implements so that its adapter can make it rebuild its rows.
 */
package com.welnotia.print.widget;

/**
 * 列表数据变化通知
 */
public interface CanInScrollviewListViewDataNotify {
    public void dataChange();
}
