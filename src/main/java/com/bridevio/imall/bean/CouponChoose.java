/*
 * Holds one coupon option: its id, title, amount and range texts, a per-product limit flag, an end
 * date, two timing strings and three state flags. The getters and setters store and return values
 * unchanged, and the boolean accessors keep the is prefix of their field names.
 */
package com.bridevio.imall.bean;

public class CouponChoose {
	private String coupon_id; // 优惠券ID
	private String coupon_title; // 优惠券标题
	private String coupon_price; // 优惠券优惠金额
	private String coupon_range; // 优惠券使用条件
	private boolean limit_in_product;// 每个商品仅限使用一张本优惠券,true是,false否

	/**
	 * end_date is kept as a plain string and is never parsed or compared here.
	 */
	private String end_date;
	/**
	 * All three state flags default to false. is_selected and is_chooseed are separate fields, so
	 * setting one leaves the other as it was, and none of the setters touches is_out_of_date.
	 */
	private boolean is_out_of_date;
	private boolean is_selected;
	private boolean is_chooseed;

	/**
	 * Both timing values stay null until set and are stored unparsed.
	 */
	private String coupon_duration;
	private String coupon_preparing;

	public String getCoupon_preparing() {
		return coupon_preparing;
	}

	public void setCoupon_preparing(String coupon_preparing) {
		this.coupon_preparing = coupon_preparing;
	}

	public String getCoupon_duration() {
		return coupon_duration;
	}

	public void setCoupon_duration(String coupon_duration) {
		this.coupon_duration = coupon_duration;
	}

	public boolean isIs_chooseed() {
		return is_chooseed;
	}

	public void setIs_chooseed(boolean is_chooseed) {
		this.is_chooseed = is_chooseed;
	}

	public boolean isIs_selected() {
		return is_selected;
	}

	public void setIs_selected(boolean is_selected) {
		this.is_selected = is_selected;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getCoupon_title() {
		return coupon_title;
	}

	public void setCoupon_title(String coupon_title) {
		this.coupon_title = coupon_title;
	}

	public String getCoupon_price() {
		return coupon_price;
	}

	public void setCoupon_price(String coupon_price) {
		this.coupon_price = coupon_price;
	}

	public String getCoupon_range() {
		return coupon_range;
	}

	public void setCoupon_range(String coupon_range) {
		this.coupon_range = coupon_range;
	}

	public boolean isLimit_in_product() {
		return limit_in_product;
	}

	public void setLimit_in_product(boolean limit_in_product) {
		this.limit_in_product = limit_in_product;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public boolean isIs_out_of_date() {
		return is_out_of_date;
	}

	public void setIs_out_of_date(boolean is_out_of_date) {
		this.is_out_of_date = is_out_of_date;
	}

}
