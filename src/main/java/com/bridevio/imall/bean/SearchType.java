/*
 * Holds one top-level category as three strings: type_id, type_name and icon, each null until set
 * and never checked.
 */
package com.bridevio.imall.bean;

/**
 * 一级商品分类
 */
public class SearchType {

	private String type_id;
	private String type_name;
	private String icon;

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
