/*
 * Holds one after-sales record: order identifiers and date, shop details, totals, refund id and
 * amount, status codes and the products involved. Totals and prices are strings, so any arithmetic
 * needs parsing and null checks by the caller. store_img is the only field with a getter but no
 * setter. products is a List of OrderProduct that is null until set and is stored and returned as
 * the same reference, not a copy.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * 售后单
 */
public class MyRefund {

	/**
	 * order_num and order_sn are both kept; the class does not derive one from the other.
	 */
	private String order_num;
	private String order_sn;
	private String order_date;
	private String shop_name;
	private String store_img;
	private String product_total;
	private String order_price;
	private String refund_id;
	private String refund_total;
	/**
	 * platform_status_code, order_status and status_code are three separate status fields, and
	 * nothing here ties them together.
	 */
	private String platform_status_code;
	private String order_status;
	private String status_code;
	private List<OrderProduct> products;

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_date() {
		return order_date;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getStore_img() {
		return store_img;
	}

	public String getProduct_total() {
		return product_total;
	}

	public void setProduct_total(String product_total) {
		this.product_total = product_total;
	}

	public String getOrder_price() {
		return order_price;
	}

	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}

	public String getRefund_id() {
		return refund_id;
	}

	public void setRefund_id(String refund_id) {
		this.refund_id = refund_id;
	}

	public String getRefund_total() {
		return refund_total;
	}

	public void setRefund_total(String refund_total) {
		this.refund_total = refund_total;
	}

	public String getPlatform_status_code() {
		return platform_status_code;
	}

	public void setPlatform_status_code(String platform_status_code) {
		this.platform_status_code = platform_status_code;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public List<OrderProduct> getProducts() {
		return products;
	}

	public void setProducts(List<OrderProduct> products) {
		this.products = products;
	}
}
