/*
 * Mutable record of one chat message, with a plain getter and setter for each field and no logic.
 * The message kind is kept as an int code and the time as a long.
 */
package com.bridevio.imall.bean;

/**
 * 一条聊天记录
 */
public class ChattingInfo {

	private String sendID;
	private String sendName;
	private String receiverID;
	private long date;
	private String info;
	private int style; // 0 文本, 1 图片, 2 文件, 3 语音, 4 商品
	private String uniqueId;
	private String avater;
	private String imgurl;
	/**
	 * Stays 0 until set; this class gives the value no meaning.
	 */
	private int status;

	public String getSendID() {
		return sendID;
	}

	public void setSendID(String sendID) {
		this.sendID = sendID;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * The setter is spelled setSytle while the getter is getStyle, and callers must use this
	 * spelling.
	 */
	public void setSytle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getAvater() {
		return avater;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
