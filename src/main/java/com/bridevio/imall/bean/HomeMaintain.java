/*
 * Holds one home-page maintenance menu entry as three plain strings (image, title, type), each
 * null until its setter runs, with no validation.
 */
package com.bridevio.imall.bean;

/**
 * 首页保养菜单
 */
public class HomeMaintain {

	private String image;
	private String title;
	private String type;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
