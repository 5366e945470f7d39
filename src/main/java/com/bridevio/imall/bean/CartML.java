/*
 * Flat holder for one row, with a getter and setter for each of its four string fields and no
 * logic. Any field that is never set stays null.
 */
package com.bridevio.imall.bean;

/**
 * 车牌简称 / 车牌字母 / 车型信息的一行
 */
public class CartML {

	private String cars_infos_id;
	private String cars_infos_name;
	private String short_province;
	private String carshort; // 分组字母

	public String getCars_infos_id() {
		return cars_infos_id;
	}

	public void setCars_infos_id(String cars_infos_id) {
		this.cars_infos_id = cars_infos_id;
	}

	public String getCars_infos_name() {
		return cars_infos_name;
	}

	public void setCars_infos_name(String cars_infos_name) {
		this.cars_infos_name = cars_infos_name;
	}

	public String getShort_province() {
		return short_province;
	}

	public void setShort_province(String short_province) {
		this.short_province = short_province;
	}

	public String getCarshort() {
		return carshort;
	}

	public void setCarshort(String carshort) {
		this.carshort = carshort;
	}
}
