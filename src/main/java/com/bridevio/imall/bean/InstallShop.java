/*
 * Describes one installation store with fifteen string fields covering identity, coordinates,
 * distance, ratings and a single service offer. Every value, including coordinates, distance,
 * ratings and price, is kept as a String, so callers must parse numbers themselves and handle null
 * or non-numeric text. address and company have getters only, so no method of this class ever
 * assigns them; they stay null unless set some other way.
 */
package com.bridevio.imall.bean;

/**
 * 安装门店
 */
public class InstallShop {

	private String store_id;
	private String store;
	private String img_url;
	private String latitude;
	/**
	 * The field and its accessors are spelled longutitude, so any code that reaches it by name
	 * must use that exact spelling.
	 */
	private String longutitude;
	private String store_distance;
	private String store_location;
	/**
	 * service_attitude, store_environment and technical_level are score-like values held as text;
	 * no range or format is enforced.
	 */
	private String service_attitude;
	private String store_environment;
	private String technical_level;
	private String service_name;
	private String service_img;
	private String service_price;
	/**
	 * address and company have no setters.
	 */
	private String address;
	private String company;

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongutitude() {
		return longutitude;
	}

	public void setLongutitude(String longutitude) {
		this.longutitude = longutitude;
	}

	public String getStore_distance() {
		return store_distance;
	}

	public void setStore_distance(String store_distance) {
		this.store_distance = store_distance;
	}

	public String getStore_location() {
		return store_location;
	}

	public void setStore_location(String store_location) {
		this.store_location = store_location;
	}

	public String getService_attitude() {
		return service_attitude;
	}

	public void setService_attitude(String service_attitude) {
		this.service_attitude = service_attitude;
	}

	public String getStore_environment() {
		return store_environment;
	}

	public void setStore_environment(String store_environment) {
		this.store_environment = store_environment;
	}

	public String getTechnical_level() {
		return technical_level;
	}

	public void setTechnical_level(String technical_level) {
		this.technical_level = technical_level;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getService_img() {
		return service_img;
	}

	public void setService_img(String service_img) {
		this.service_img = service_img;
	}

	public String getService_price() {
		return service_price;
	}

	public void setService_price(String service_price) {
		this.service_price = service_price;
	}

	public String getAddress() {
		return address;
	}

	public String getCompany() {
		return company;
	}
}
