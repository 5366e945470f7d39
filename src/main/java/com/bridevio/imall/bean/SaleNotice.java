/*
 * Holds one sale notice (order id, create time, read flag and content) as strings. It also defines
 * string constants for a table named SaleNotice whose column names match the field names; for
 * example, ORDERID is order_id.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;

public class SaleNotice implements Serializable{
	
	public static final String TABLE_NAME="SaleNotice";
	public static final String ORDERID="order_id";
	public static final String CREATE_TIME="create_time";
	public static final String READED="readed";
	public static final String CONTENT="content";

	
	/**
	 * Fixed so that serialized instances stay readable while it is unchanged; changing it breaks
	 * reading data written with the old value.
	 */
	private static final long serialVersionUID = -8991143598355717272L;
	
	private String order_id;
	private String create_time;
	private String readed;
	private String content;
	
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
