package com.belrefen.pay.model;

/**
 * An order being confirmed: the product (a live course or a paper), the buyer and the optional
 * invoice.
 */
public class OrderInfo {

	/** 1 live course, 2 paper */
	public int type;
	/** id of the live course or paper */
	public int productId;
	public String title;
	public String teacher;
	public double price;
	public String priceString;

	public String userName;
	public String phone;

	/* invoice */
	public String invoiceTitle;
	public String receiveName;
	public String receivePhone;
	public String location;
	public String address;
	public String postcode;
	public String remark;
}
