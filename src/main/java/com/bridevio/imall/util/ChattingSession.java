/*
 * Singleton Observable for chat events. Each method wraps its argument in a ChattingSessionInfo
 * with its event code and notifies every observer. Observers are called synchronously on the
 * caller's thread.
 */
package com.bridevio.imall.util;

import java.util.Observable;

/**
 * 聊天事件的分发：观察者收到的数据都是ChattingSessionInfo
 */
public class ChattingSession extends Observable {

	/** 会话的最后一条消息变了，id为会话id，数据为消息内容 */
	public static final int OB_NEW_LAST_MSG = 3001;
	/** 收到消息，数据为消息的JSON文本 */
	public static final int OB_MESSAGE_RECEIVED = 3005;
	/** 消息发送失败，数据为发送时间 */
	public static final int OB_SEND_ERROR = 3006;
	/** 消息发送成功，数据为发送时间 */
	public static final int OB_SEND_SUCCESS = 3007;

	private static ChattingSession instance;

	/**
	 * Synchronized, so threads that race here all get the same instance.
	 */
	public static synchronized ChattingSession getinstance() {
		if (instance == null) {
			instance = new ChattingSession();
		}
		return instance;
	}

	public void Ob_NewLastMsg(String uniqueId, String msg) {
		send(new ChattingSessionInfo(OB_NEW_LAST_MSG, uniqueId, msg));
	}

	public void OB_IMManager_onMessageReceived(String message) {
		// Received messages and send results carry no session id.
		send(new ChattingSessionInfo(OB_MESSAGE_RECEIVED, null, message));
	}

	public void OB_IMManager_sendError(long sendTime) {
		// sendTime is boxed to Long as the data.
		send(new ChattingSessionInfo(OB_SEND_ERROR, null, sendTime));
	}

	public void OB_IMManager_sendSuccess(long sendTime) {
		send(new ChattingSessionInfo(OB_SEND_SUCCESS, null, sendTime));
	}

	private void send(ChattingSessionInfo info) {
		// notifyObservers does nothing unless the changed flag is set; it clears the flag
		// afterwards.
		setChanged();
		notifyObservers(info);
	}
}
