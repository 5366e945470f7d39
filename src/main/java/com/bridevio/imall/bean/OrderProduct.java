/*
 * Describes one product line of an order: product identity, image, text, amount and prices, a
 * group of refund fields, and an optional attached store with its price and service count. Every
 * field except hasStore is a String, so amounts and prices need parsing by the caller and read as
 * null when unset. The refund fields are independent, and nothing here keeps refund_status,
 * refund_code and the apply flags consistent with each other. All accessors are plain get/set
 * pairs with no checks.
 */
package com.bridevio.imall.bean;

/**
 * 订单中的一件商品
 */
public class OrderProduct {

	/**
	 * product_id and rec_id are separate identifiers; neither is derived from the other.
	 */
	private String product_id;
	private String product_img;
	private String product_desc;
	private String product_amt;
	private String product_price;
	/**
	 * product_origin_price is stored beside product_price; no comparison or discount is computed
	 * here.
	 */
	private String product_origin_price;
	private String rec_id;
	private String spec;
	private String refund_code;
	private String refund_status;
	private String refund_id;
	/**
	 * refund_is_apply, refund_can_apply, refund_has_service and refund_btn_show are flag-like
	 * strings, not booleans, so callers compare their text and must treat null as unset.
	 */
	private String refund_is_apply;
	private String refund_can_apply;
	private String refund_has_service;
	private String refund_btn_show;
	/**
	 * refund_refuse_type_id and refund_refuse_type_content form a pair that the class never checks
	 * against each other.
	 */
	private String refund_refuse_type_id;
	private String refund_refuse_type_content;
	/**
	 * hasStore is a primitive boolean that defaults to false, so an unset value reads the same as
	 * no service.
	 */
	private boolean hasStore; // 是否带安装服务
	/**
	 * store_img, store_name, price and service_num sit beside hasStore, but nothing here clears or
	 * checks them when hasStore is false.
	 */
	private String store_img;
	private String store_name;
	/**
	 * price is separate from product_price, and the class does not relate the two.
	 */
	private String price;
	private String service_num;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_img() {
		return product_img;
	}

	public void setProduct_img(String product_img) {
		this.product_img = product_img;
	}

	public String getProduct_desc() {
		return product_desc;
	}

	public void setProduct_desc(String product_desc) {
		this.product_desc = product_desc;
	}

	public String getProduct_amt() {
		return product_amt;
	}

	public void setProduct_amt(String product_amt) {
		this.product_amt = product_amt;
	}

	public String getProduct_price() {
		return product_price;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public String getProduct_origin_price() {
		return product_origin_price;
	}

	public void setProduct_origin_price(String product_origin_price) {
		this.product_origin_price = product_origin_price;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getRefund_code() {
		return refund_code;
	}

	public void setRefund_code(String refund_code) {
		this.refund_code = refund_code;
	}

	public String getRefund_status() {
		return refund_status;
	}

	public void setRefund_status(String refund_status) {
		this.refund_status = refund_status;
	}

	public String getRefund_id() {
		return refund_id;
	}

	public void setRefund_id(String refund_id) {
		this.refund_id = refund_id;
	}

	public String getRefund_is_apply() {
		return refund_is_apply;
	}

	public void setRefund_is_apply(String refund_is_apply) {
		this.refund_is_apply = refund_is_apply;
	}

	public String getRefund_can_apply() {
		return refund_can_apply;
	}

	public void setRefund_can_apply(String refund_can_apply) {
		this.refund_can_apply = refund_can_apply;
	}

	public String getRefund_has_service() {
		return refund_has_service;
	}

	public void setRefund_has_service(String refund_has_service) {
		this.refund_has_service = refund_has_service;
	}

	public String getRefund_btn_show() {
		return refund_btn_show;
	}

	public void setRefund_btn_show(String refund_btn_show) {
		this.refund_btn_show = refund_btn_show;
	}

	public String getRefund_refuse_type_id() {
		return refund_refuse_type_id;
	}

	public void setRefund_refuse_type_id(String refund_refuse_type_id) {
		this.refund_refuse_type_id = refund_refuse_type_id;
	}

	public String getRefund_refuse_type_content() {
		return refund_refuse_type_content;
	}

	public void setRefund_refuse_type_content(String refund_refuse_type_content) {
		this.refund_refuse_type_content = refund_refuse_type_content;
	}

	public boolean isHasStore() {
		return hasStore;
	}

	public void setHasStore(boolean hasStore) {
		this.hasStore = hasStore;
	}

	public String getStore_img() {
		return store_img;
	}

	public void setStore_img(String store_img) {
		this.store_img = store_img;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getService_num() {
		return service_num;
	}

	public void setService_num(String service_num) {
		this.service_num = service_num;
	}
}
