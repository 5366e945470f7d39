/*
 * Process-wide singleton holding the contacts list in memory; load() refreshes it from
 * ContactSqlManager.
 */
package com.bridevio.imall.chatting.utils;

import com.bridevio.imall.bean.IMContacts;
import com.bridevio.imall.chatting.db.ContactSqlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天联系人的内存缓存
 */
public class ContactsCache {

	private static ContactsCache instance;

	/**
	 * Starts empty and stays empty until load() runs.
	 */
	private List<IMContacts> contacts = new ArrayList<IMContacts>();

	public static synchronized ContactsCache getInstance() {
		if (instance == null) {
			instance = new ContactsCache();
		}
		return instance;
	}

	/**
	 * 从数据库重新读取联系人
	 */
	public synchronized void load() {
		// Replaces the list reference as a whole instead of merging, so contacts added to the old
		// list are dropped.
		contacts = ContactSqlManager.getContacts();
	}
}
