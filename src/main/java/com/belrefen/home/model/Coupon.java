/*
 * Holds a coupon's fields, all kept as strings exactly as received. It is filled either through
 * the six-argument constructor or, as SignInRequest does, through the no-argument constructor
 * followed by the setters, and toString lists every field under the server's key names.
 */
package com.belrefen.home.model;

/**
 * 优惠券
 * 
 */
public class Coupon {
	private String id;
	private String couponGroupId;
	/**
	 * Kept as text, so callers must parse it themselves before doing any arithmetic with it.
	 */
	private String days;
	private String name;
	/**
	 * Price text as received; no number format is checked or enforced here.
	 */
	private String offerPrice;
	private String info;

	public Coupon() {
	}

	public Coupon(String id, String couponGroupId, String days, String name,
			String offerPrice, String info) {
		this.id = id;
		this.couponGroupId = couponGroupId;
		this.days = days;
		this.name = name;
		this.offerPrice = offerPrice;
		this.info = info;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCouponGroupId() {
		return couponGroupId;
	}

	public void setCouponGroupId(String couponGroupId) {
		this.couponGroupId = couponGroupId;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOfferPrice() {
		return offerPrice;
	}

	public void setOfferPrice(String offerPrice) {
		this.offerPrice = offerPrice;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public String toString() {
		return "Coupons [id=" + id + ", coupon_group_id=" + couponGroupId
				+ ", days=" + days + ", name=" + name + ", offerprice="
				+ offerPrice + ", info=" + info + "]";
	}
}
