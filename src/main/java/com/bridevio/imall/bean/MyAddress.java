/*
 * Represents one delivery address as nine string fields with plain getters and setters and no
 * validation of any value.
 */
package com.bridevio.imall.bean;

/**
 * 收货地址
 */
public class MyAddress {

	private String address_id;
	private String consignee;
	private String mobile;
	private String tel;
	private String district;
	/**
	 * district and district_id are separate fields that nothing here keeps in step, so change them
	 * together.
	 */
	private String district_id;
	private String address;
	/**
	 * is_default is a String, not a boolean, so callers compare its text, and it is null when
	 * never set.
	 */
	private String is_default;
	/**
	 * zipcode is held as text, so leading zeros are kept as given.
	 */
	private String zipcode;

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
