/*
 * Holds one option for a single-column picker: id, name, type, a selected flag and two int image
 * values. It is Serializable with serialVersionUID 1L.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;

/**
 * 通用的单列选项（id、名称、类型）
 */
public class PopOneList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	private boolean selected;
	/**
	 * img_nol and img_pre are ints that default to 0 when unset; this class does not interpret
	 * them.
	 */
	private int img_nol;
	private int img_pre;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getImg_nol() {
		return img_nol;
	}

	public void setImg_nol(int img_nol) {
		this.img_nol = img_nol;
	}

	public int getImg_pre() {
		return img_pre;
	}

	public void setImg_pre(int img_pre) {
		this.img_pre = img_pre;
	}
}
