/*
 * Holds one order record in public fields. The double fields ending in F carry the file size,
 * price and coordinates, and the int fields carry ids, counts and state codes.
 */
package com.welnotia.print.order;

public class MyOrderBean {

	public int id;
	public int state;
	public int payState;
	public int copies;
	public int pages;
	public double fileSizeF;
	public String fileName;
	public String thumb;
	public String store;
	public double lngF;
	public int storeId;
	public int canContinue;
	public int printedNumber;
	public String stateLabel;
	public int type;
	public int printedCopies;
	public double priceF;
	public double latF;

	//自提码
	public String pickUpCode;
}
