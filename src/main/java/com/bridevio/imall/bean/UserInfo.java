/*
 * Serializable record of one chat partner, keyed by store id. ChatDBUtil fills storeId, client_id,
 * name, avater and unread from its chat_user rows and stores client_id, name, avater and unread
 * back; lastMsg and lastTime are not read or written there.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;

/**
 * 聊天对象
 */
public class UserInfo implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String client_id;
	private String name;
	private String avater;
	private String storeId;
	private String lastMsg;
	private long lastTime;
	/**
	 * ChatDBUtil.addUserInfo uses this only when it inserts a new row; an update leaves the stored
	 * count as it is.
	 */
	private int unread;

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvater() {
		return avater;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
