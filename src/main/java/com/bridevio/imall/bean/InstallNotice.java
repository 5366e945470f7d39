/*
 * Holds one install notice tied to an order, with its time, read marker and text, plus constants
 * naming the table and columns for it.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;

public class InstallNotice implements Serializable {
	private String order_id;// 订单id
	private String create_time;//收货时间
	private String readed;
	private String content;//消息内容
	/**
	 * Each column constant spells the same text as its field name.
	 */
	public final static String TABLE_NAME = "InstallNotice";
	public final static String ORDERID = "order_id";
	public final static String CREATE_TIME = "create_time";
	public final static String READED="readed";
	public final static String CONTENT="content";
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6244676516947402994L;
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getReaded() {
		return readed;
	}
	public void setReaded(String readrd) {
		this.readed = readrd;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
