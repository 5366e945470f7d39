/*
 * Holds one shop entry with id, image, name and praise as strings and score, collection count and
 * star as ints, plus a selected flag.
 */
package com.bridevio.imall.bean;

/**
 * 收藏（或搜索到）的店铺
 */
public class MyCollectShop {

	private String store_id;
	private String store_img;
	private String store_name;
	/**
	 * The int fields store_score, store_collection_num and star default to 0 when never set, so a
	 * real 0 cannot be told apart from a missing value.
	 */
	private int store_score;
	private int store_collection_num;
	private int star;
	private String praise;
	/**
	 * selected defaults to false and changes only through setSelected.
	 */
	private boolean selected;

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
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

	public int getStore_score() {
		return store_score;
	}

	public void setStore_score(int store_score) {
		this.store_score = store_score;
	}

	public int getStore_collection_num() {
		return store_collection_num;
	}

	public void setStore_collection_num(int store_collection_num) {
		this.store_collection_num = store_collection_num;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
