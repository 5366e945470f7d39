/*
 * Holds one shop's group within the cart: shop id, name and region, an edit flag, the list of cart
 * items, buyer message and receiver fields, coupon data and express options. Lists are stored and
 * returned as the same references, so changes made through getProducts or getExpress affect this
 * group directly. Prices are strings, and coupons_num is an int that defaults to 0.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * 购物车中一个店铺的分组
 */
public class ShoppingCartGroup {

	private String shop_id;
	private String shop_name;
	private String region_id;
	/**
	 * edit is a primitive boolean, false until set.
	 */
	private boolean edit;
	private List<ShoppingCartChild> products;
	private String msg; // 买家留言
	private String name; // 收货人
	/**
	 * The field is spelled moblie, so its accessors are getMoblie and setMoblie.
	 */
	private String moblie; // 收货人电话
	private int coupons_num;
	/**
	 * coupons_num, coupons_id and coupons_price are separate; nothing here keeps the count in line
	 * with the id or price.
	 */
	private String coupons_id;
	private String coupons_price;
	private String express_price;
	/**
	 * express reuses PopOneList, so each option carries its own selected flag, and this class does
	 * not ensure that only one is selected.
	 */
	private List<PopOneList> express;

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public List<ShoppingCartChild> getProducts() {
		return products;
	}

	public void setProducts(List<ShoppingCartChild> products) {
		this.products = products;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public int getCoupons_num() {
		return coupons_num;
	}

	public void setCoupons_num(int coupons_num) {
		this.coupons_num = coupons_num;
	}

	public String getCoupons_id() {
		return coupons_id;
	}

	public void setCoupons_id(String coupons_id) {
		this.coupons_id = coupons_id;
	}

	public String getCoupons_price() {
		return coupons_price;
	}

	public void setCoupons_price(String coupons_price) {
		this.coupons_price = coupons_price;
	}

	public String getExpress_price() {
		return express_price;
	}

	public void setExpress_price(String express_price) {
		this.express_price = express_price;
	}

	public List<PopOneList> getExpress() {
		return express;
	}

	public void setExpress(List<PopOneList> express) {
		this.express = express;
	}
}
