/*
 * Holds one logistics notice for an order: courier code, tracking number, time, read marker and
 * text, with constants naming the table and its columns. It is Serializable, with a fixed
 * serialVersionUID.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;

public class LogisticsNotice implements Serializable {
	
	/**
	 * Fixing the id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -8991143598355717272L;
	
	private String express_code;//快递公司代码
	private String express_sn;// 快递单号
	private String order_id;// 订单id
	private String create_time;//收货时间
	/**
	 * readed is a String, not a boolean; this class stores whatever text it is given.
	 */
	private String readed;
	private String content;//消息内容
	/**
	 * Column constants spell the same text as the field names, including express_code and
	 * express_sn.
	 */
	public final static String TABLE_NAME = "LogisticsNotice";
	public final static String ORDERID = "order_id";
	public final static String CREATE_TIME = "create_time";
	public final static String READED="readed";
	public final static String CONTENT="content";
	public final static String EXPRESS_CODE = "express_code";
	public final static String EXPRESS_SN = "express_sn";
	
	public String getExpress_code() {
		return express_code;
	}
	public void setExpress_code(String express_code) {
		this.express_code = express_code;
	}
	public String getExpress_sn() {
		return express_sn;
	}
	public void setExpress_sn(String express_sn) {
		this.express_sn = express_sn;
	}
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
