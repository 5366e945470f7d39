/*
 * Holds one product list entry as nine string fields with get/set pairs and no derived values.
 */
package com.bridevio.imall.bean;

/**
 * 商品列表中的一件商品
 */
public class Product {

	private String goods_id;
	private String img_url;
	/**
	 * price, origin_price and discount_price are three independent strings; nothing here computes
	 * one from the others or checks that they are numeric, so callers parse them and handle null.
	 */
	private String price;
	private String origin_price;
	private String discount_price;
	private String product_title;
	/**
	 * shipping_city and shop_name are plain text, stored exactly as set.
	 */
	private String shipping_city;
	private String shop_name;
	/**
	 * commit is kept as text; its meaning and format are not checked here.
	 */
	private String commit;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrigin_price() {
		return origin_price;
	}

	public void setOrigin_price(String origin_price) {
		this.origin_price = origin_price;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public String getProduct_title() {
		return product_title;
	}

	public void setProduct_title(String product_title) {
		this.product_title = product_title;
	}

	public String getShipping_city() {
		return shipping_city;
	}

	public void setShipping_city(String shipping_city) {
		this.shipping_city = shipping_city;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getCommit() {
		return commit;
	}

	public void setCommit(String commit) {
		this.commit = commit;
	}
}
