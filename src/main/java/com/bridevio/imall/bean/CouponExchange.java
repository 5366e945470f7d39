/*
 * Response wrapper with an error code, a message and a nested data object whose status string
 * gives the result. Every field has a getter only.
 */
package com.bridevio.imall.bean;

/**
 * 优惠券兑换结果（coupons/check_coupons，Gson 解析）
 */
public class CouponExchange {

	private int errcode;
	private String errmsg;
	private DataEntity data;

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private String status; // "1" 兑换成功

		public String getStatus() {
			return status;
		}
	}
}
