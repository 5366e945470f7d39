/*
 * Holds a chat event. data's type depends on action: a String for 3001 and 3005, a Long for 3006
 * and 3007.
 */
package com.bridevio.imall.util;

/**
 * 聊天事件：事件编号(见ChattingSession)、会话id和附带的数据
 */
public class ChattingSessionInfo {

	private int action;
	private String id;
	/**
	 * Typed Object because events carry either text or a send time.
	 */
	private Object data;

	public ChattingSessionInfo(int action, String id, Object data) {
		this.action = action;
		this.id = id;
		this.data = data;
	}

	public int getAction() {
		return action;
	}

	public String getId() {
		return id;
	}

	public Object getData() {
		return data;
	}
}
