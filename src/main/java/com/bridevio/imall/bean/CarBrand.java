/*
 * Mutable holder with a getter and setter for every field and no logic, so list code can fill or
 * change any value after parsing.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * 汽车品牌（也用于车系：brand_id 存车系 id，brand 存车系名，models 存车型）
 */
public class CarBrand {

	private String brand;
	private String brand_id;
	private String brand_img;
	/**
	 * Not derived in this class; a caller must set it.
	 */
	private String sortLetters;
	/**
	 * Stays null until it is parsed or set.
	 */
	private List<PopOneList> models;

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

	public List<PopOneList> getModels() {
		return models;
	}

	public void setModels(List<PopOneList> models) {
		this.models = models;
	}
}
