/*
 * Holds one coupon's id, description and status with plain accessors. All three are strings, so
 * status is kept as a text code.
 */
package com.bridevio.imall.bean;

/**
 * 店铺优惠券
 */
public class ConponList {

	private String id;
	private String desc;
	private String status; // "0" 可领取

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
