/*
 * Holds one pick-up order entry: its file, thumbnail, pick-up code, state and price fields, plus
 * its store's id, name and location.
 */
package com.welnotia.print.process;

/**
 * @Filename PickUpListBean.java
 * @Description 取件列表
 */
public class PickUpListBean {
	public String fileName, thumb, pickUpCode, stateLabel, store;
	public int payState, pages, copies, type, id, printedCopies, printedNumber, state, canContinue, storeId;
	public double latF, lngF, priceF;
}
