/*
 * Pairs a model id with its display name. Both are strings with plain accessors and stay null
 * until set.
 */
package com.bridevio.imall.bean;

/**
 * 车型
 */
public class CartSize {

	private String cars_model_id;
	private String cars_model_name;

	public String getCars_model_id() {
		return cars_model_id;
	}

	public void setCars_model_id(String cars_model_id) {
		this.cars_model_id = cars_model_id;
	}

	public String getCars_model_name() {
		return cars_model_name;
	}

	public void setCars_model_name(String cars_model_name) {
		this.cars_model_name = cars_model_name;
	}
}
