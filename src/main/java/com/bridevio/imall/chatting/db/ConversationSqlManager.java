/*
 * Lazy singleton that reads unread counts for the current user from ChatDBUtil and closes the
 * database after each query.
 */
package com.bridevio.imall.chatting.db;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.db.ChatDBUtil;

/**
 * 会话的未读数，取自聊天数据库的会话列表
 */
public class ConversationSqlManager {

	private static ConversationSqlManager instance;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ConversationSqlManager getInstance() {
		if (instance == null) {
			instance = new ConversationSqlManager();
		}
		return instance;
	}

	/**
	 * 有未读消息的会话数
	 */
	public int qureySessionUnreadCount() {
		ChatDBUtil db = MyApplication.getInstance().getChatDB();
		int count = db.getUnReadSessionCount();
		db.close();
		return count;
	}

	/**
	 * 全部会话的未读消息数
	 */
	public int qureyAllSessionUnreadCount() {
		ChatDBUtil db = MyApplication.getInstance().getChatDB();
		int count = db.getAllUnReadCount();
		db.close();
		return count;
	}
}
