/*
 * Holds one product awaiting review together with the review being written: level, comment and
 * image list. It is Serializable with serialVersionUID 1L, so the whole object can be passed on,
 * images list included.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 待评价的一件商品及其评价
 */
public class OrderAppraise implements Serializable {

	private static final long serialVersionUID = 1L;

	private String product_id; // 订单商品 rec_id
	private String desc;
	private String image;
	private String price;
	/**
	 * The level is stored as text, not an int, and nothing checks that it is one of the listed
	 * values.
	 */
	private String appraise; // 评价等级："1" 差评, "2" 中评, "3" 好评
	private String comment;
	/**
	 * imgsList starts as an empty ArrayList, not null, and has no setter, so callers add to the
	 * same instance that getImgsList returns; it is declared as ArrayList so the field's type is
	 * itself Serializable.
	 */
	private ArrayList<String> imgsList = new ArrayList<String>(); // 已上传图片

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAppraise() {
		return appraise;
	}

	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ArrayList<String> getImgsList() {
		return imgsList;
	}
}
