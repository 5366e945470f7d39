package com.bridevio.imall.bean;

/**
 * 汽车品牌（旧版品牌页）
 */
public class CartBrandGrid {

	private String brand;
	private String brand_id;
	private String brand_img;
	private String sortLetters;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_img() {
		return brand_img;
	}

	public void setBrand_img(String brand_img) {
		this.brand_img = brand_img;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
