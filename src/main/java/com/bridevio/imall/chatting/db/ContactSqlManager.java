/*
 * Keeps chat contacts in a contacts table inside the shared chat database. Every public method
 * goes through db(), which creates the table on first use, and closes the helper again before
 * returning.
 */
package com.bridevio.imall.chatting.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.IMContacts;
import com.bridevio.imall.db.ChatDBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天联系人（店铺）：id、昵称和备注(店铺logo)，保存在聊天数据库的contacts表
 */
public class ContactSqlManager {

	private static final String TABLE = "contacts";

	/**
	 * ChatDBUtil.onCreate makes only the message and session tables, so this table is created here
	 * with IF NOT EXISTS on every access. Any caller reaching the table by another route must do
	 * the same first.
	 */
	private static ChatDBUtil db() {
		ChatDBUtil db = MyApplication.getInstance().getChatDB();
		db.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (contactid TEXT PRIMARY KEY, nickname TEXT, remark TEXT)");
		return db;
	}

	public static boolean hasContact(String contactId) {
		ChatDBUtil db = db();
		Cursor c = db.getReadableDatabase().rawQuery("SELECT contactid FROM " + TABLE + " WHERE contactid = ?",
				new String[] { contactId });
		boolean has = c.moveToFirst();
		c.close();
		// This closes the application-wide helper; the next getWritableDatabase or
		// getReadableDatabase call on it reopens the database.
		db.close();
		return has;
	}

	public static void insertContact(IMContacts contact) {
		ContentValues values = new ContentValues();
		values.put("contactid", contact.getContactid());
		values.put("nickname", contact.getNickname());
		values.put("remark", contact.getRemark());
		ChatDBUtil db = db();
		// CONFLICT_REPLACE swaps the whole row for an existing contactid. Saving a contact with a
		// null nickname therefore wipes the stored nickname rather than keeping it.
		db.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/**
	 * 联系人；未保存过的只有id
	 */
	public static IMContacts getContact(String contactId) {
		// Never returns null. When no row matches, the result carries only the requested id, with
		// nickname and remark null.
		IMContacts contact = new IMContacts();
		contact.setContactid(contactId);
		ChatDBUtil db = db();
		Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE contactid = ?",
				new String[] { contactId });
		if (c.moveToFirst()) {
			contact.setNickname(c.getString(c.getColumnIndex("nickname")));
			contact.setRemark(c.getString(c.getColumnIndex("remark")));
		}
		c.close();
		db.close();
		return contact;
	}

	public static List<IMContacts> getContacts() {
		List<IMContacts> list = new ArrayList<IMContacts>();
		ChatDBUtil db = db();
		// There is no ORDER BY, so the list order is whatever SQLite returns. With no rows the
		// result is an empty list.
		Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE, null);
		while (c.moveToNext()) {
			IMContacts contact = new IMContacts();
			contact.setContactid(c.getString(c.getColumnIndex("contactid")));
			contact.setNickname(c.getString(c.getColumnIndex("nickname")));
			contact.setRemark(c.getString(c.getColumnIndex("remark")));
			list.add(contact);
		}
		c.close();
		db.close();
		return list;
	}
}
