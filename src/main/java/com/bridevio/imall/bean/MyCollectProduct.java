/*
 * Holds one favourited product's id, image, name and price as strings, plus a local selected flag.
 */
package com.bridevio.imall.bean;

/**
 * 收藏的商品
 */
public class MyCollectProduct {

	private String goods_id;
	private String goods_img;
	private String goods_name;
	private String goods_price;
	/**
	 * selected is a primitive boolean, unlike the string fields, so it starts false rather than
	 * null and changes only through setSelected.
	 */
	private boolean selected;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
