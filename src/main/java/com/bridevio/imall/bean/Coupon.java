/*
 * Models a paged coupon list response: errcode and errmsg wrap a DataEntity with paging counters,
 * a countdowns int and a list of CouponListEntity items. Each coupon keeps its price, texts, ids
 * and two timing strings as strings, and its two statuses as ints. Access goes only through plain
 * setters and getters, which do no conversion or checking.
 */
package com.bridevio.imall.bean;

import java.util.List;

public class Coupon {

	/**
	 * Until set, errcode is 0 and data and errmsg are null.
	 */
	private int errcode;
	private DataEntity data;
	private String errmsg;

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public void setData(DataEntity data) {
		this.data = data;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public int getErrcode() {
		return errcode;
	}

	public DataEntity getData() {
		return data;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public static class DataEntity {

		/**
		 * Paging counters are ints, so an unset one reads 0, the same as a real zero.
		 */
		private int page_size;
		private int page_no;
		private int count;
		private int page_count;
		/**
		 * countdowns is a single int held beside the list. Nothing in this class links it to each
		 * coupon's coupon_duration or coupon_preparing.
		 */
		private int countdowns;
		/**
		 * getCoupon_list hands back this very list, not a copy, and it is null until set.
		 */
		private List<CouponListEntity> coupon_list;

		public void setPage_size(int page_size) {
			this.page_size = page_size;
		}

		public void setPage_no(int page_no) {
			this.page_no = page_no;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setPage_count(int page_count) {
			this.page_count = page_count;
		}

		public void setCountdowns(int countdowns) {
			this.countdowns = countdowns;
		}

		public void setCoupon_list(List<CouponListEntity> coupon_list) {
			this.coupon_list = coupon_list;
		}

		public int getPage_size() {
			return page_size;
		}

		public int getPage_no() {
			return page_no;
		}

		public int getCount() {
			return count;
		}

		public int getPage_count() {
			return page_count;
		}

		public int getCountdowns() {
			return countdowns;
		}

		public List<CouponListEntity> getCoupon_list() {
			return coupon_list;
		}

		public static class CouponListEntity {

			/**
			 * price is a string, so any arithmetic needs parsing first.
			 */
			private String price;
			private String coupon_desc;
			private String coupon_name;
			private String validity_period;
			/**
			 * Both statuses default to 0, so an unset status cannot be told apart from a 0 sent by
			 * the server.
			 */
			private int coupon_status;
			private int use_status;
			private String store_id;
			private String coupon_id;
			/**
			 * Both timing values stay null until set and are not parsed here.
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

			public void setPrice(String price) {
				this.price = price;
			}

			public void setCoupon_desc(String coupon_desc) {
				this.coupon_desc = coupon_desc;
			}

			public void setCoupon_name(String coupon_name) {
				this.coupon_name = coupon_name;
			}

			public void setValidity_period(String validity_period) {
				this.validity_period = validity_period;
			}

			public void setCoupon_status(int coupon_status) {
				this.coupon_status = coupon_status;
			}

			public void setUse_status(int use_status) {
				this.use_status = use_status;
			}

			public void setStore_id(String store_id) {
				this.store_id = store_id;
			}

			public void setCoupon_id(String coupon_id) {
				this.coupon_id = coupon_id;
			}

			public String getPrice() {
				return price;
			}

			public String getCoupon_desc() {
				return coupon_desc;
			}

			public String getCoupon_name() {
				return coupon_name;
			}

			public String getValidity_period() {
				return validity_period;
			}

			public int getCoupon_status() {
				return coupon_status;
			}

			public int getUse_status() {
				return use_status;
			}

			public String getStore_id() {
				return store_id;
			}

			public String getCoupon_id() {
				return coupon_id;
			}
		}
	}
}
