/*
 * Holds one refunded item as four strings: desc, img, amout and price.
 */
package com.bridevio.imall.bean;

/**
 * 退款明细中的一件商品
 */
public class MyOrderRefund {

	private String desc;
	private String img;
	/**
	 * The field is spelled amout, so its accessors are getAmout and setAmout.
	 */
	private String amout;
	private String price;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAmout() {
		return amout;
	}

	public void setAmout(String amout) {
		this.amout = amout;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
