/*
 * Holds one order-list entry: store and price details, status text and flags, and its list of
 * OrderProduct items. Every field has a getter but no setter, so nothing can be assigned through
 * this class's methods, and numbers such as amount and price stay strings. getProduct returns the
 * internal list itself, so a caller that changes it alters this order's contents.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * 订单（旧版订单列表）
 */
public class MyOrder {

	private String store_name;
	private String shop_name;
	private String store_img;
	private String type;
	private String amount;
	private String price;
	private String status_code;
	private String order_status;
	private String product_total;
	private String order_price;
	private String service_order_total;
	private String to_sstore;
	private String remind_buyer_status;
	private String evaluation_status;
	private String service_order_code;
	private String service_evaluation_status;
	/**
	 * service is a primitive boolean, false when never set, while the other flag-like fields are
	 * strings.
	 */
	private boolean service;
	/**
	 * product is null, not empty, when never assigned.
	 */
	private List<OrderProduct> product;

	public String getStore_name() {
		return store_name;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getStore_img() {
		return store_img;
	}

	public String getType() {
		return type;
	}

	public String getAmount() {
		return amount;
	}

	public String getPrice() {
		return price;
	}

	public String getStatus_code() {
		return status_code;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getProduct_total() {
		return product_total;
	}

	public String getOrder_price() {
		return order_price;
	}

	public String getService_order_total() {
		return service_order_total;
	}

	public String getTo_sstore() {
		return to_sstore;
	}

	public String getRemind_buyer_status() {
		return remind_buyer_status;
	}

	public String getEvaluation_status() {
		return evaluation_status;
	}

	public String getService_order_code() {
		return service_order_code;
	}

	public String getService_evaluation_status() {
		return service_evaluation_status;
	}

	public boolean isService() {
		return service;
	}

	public List<OrderProduct> getProduct() {
		return product;
	}
}
