/*
 * Holds one product review: reviewer name and head image, text content, time, remark status and up
 * to five image slots.
 */
package com.bridevio.imall.bean;

/**
 * 商品评价
 */
public class ProductDetailCommit {

	private String name;
	private String head;
	private String content;
	private String time;
	/**
	 * remark_status is text, and the class does not restrict its values.
	 */
	private String remark_status;
	/**
	 * Images live in five fixed fields, img1 to img5, rather than a list, so each slot is read and
	 * set on its own, any unused slot stays null, and a sixth image has nowhere to go.
	 */
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private String img5;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemark_status() {
		return remark_status;
	}

	public void setRemark_status(String remark_status) {
		this.remark_status = remark_status;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getImg4() {
		return img4;
	}

	public void setImg4(String img4) {
		this.img4 = img4;
	}

	public String getImg5() {
		return img5;
	}

	public void setImg5(String img5) {
		this.img5 = img5;
	}
}
