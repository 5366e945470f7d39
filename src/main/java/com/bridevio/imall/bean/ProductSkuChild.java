/*
 * Holds one spec option: an id, a type string and two booleans.
 */
package com.bridevio.imall.bean;

/**
 * 规格分组中的一个选项
 */
public class ProductSkuChild {

	private String id;
	private String type;
	/**
	 * check and canSelect both default to false and are independent; nothing here stops check
	 * being true on an option whose canSelect is false.
	 */
	private boolean check;
	private boolean canSelect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isCanSelect() {
		return canSelect;
	}

	public void setCanSelect(boolean canSelect) {
		this.canSelect = canSelect;
	}
}
