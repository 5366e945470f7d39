/*
 * Holds one brand used for filtering: ids, image, name, first character and a chosen flag; it is
 * Serializable with serialVersionUID 1L.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;

/**
 * 筛选用的品牌
 */
public class ScreeningBrand implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type_id; // 首字母分组
	private String id;
	private String img;
	private String name;
	private String first_char;
	private boolean whether_choose;

	public ScreeningBrand() {
	}

	/**
	 * The three-argument constructor takes img, id and name in that order, leaving type_id and
	 * first_char null and whether_choose false.
	 */
	public ScreeningBrand(String img, String id, String name) {
		this.img = img;
		this.id = id;
		this.name = name;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirst_char() {
		return first_char;
	}

	public void setFirst_char(String first_char) {
		this.first_char = first_char;
	}

	/**
	 * The boolean getter is named getWhether_choose, not isWhether_choose.
	 */
	public boolean getWhether_choose() {
		return whether_choose;
	}

	public void setWhether_choose(boolean whether_choose) {
		this.whether_choose = whether_choose;
	}
}
