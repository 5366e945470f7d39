/*
 * Plain holder for one SKU row. Every value, prices included, is kept as the text it was given,
 * and no setter checks, trims or converts it.
 */
package com.bridevio.imall.bean;

/**
 * 一个 SKU：价格、库存及其两个规格值（key 为规格组的 type_name）
 */
public class Sku {

	private String sku_id;
	private String price;
	private String sku_num;
	private String install_price;
	private String discount_price;
	/**
	 * The two spec pairs are separate fields. A SKU with only one spec leaves key2 and value2 at
	 * their default null, because nothing here fills them.
	 */
	private String key1;
	private String value1;
	private String key2;
	private String value2;

	public String getSku_id() {
		return sku_id;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSku_num() {
		return sku_num;
	}

	public void setSku_num(String sku_num) {
		this.sku_num = sku_num;
	}

	public String getInstall_price() {
		return install_price;
	}

	public void setInstall_price(String install_price) {
		this.install_price = install_price;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public String getKey1() {
		return key1;
	}

	public void setKey1(String key1) {
		this.key1 = key1;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getKey2() {
		return key2;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}
}
