/*
 * SQLite helper for chat messages and the per-user session list. Messages are matched by their
 * send time (date) when updated or deleted, and grouped by unique_id for paging. Session rows are
 * scoped to owner(), the client_id read from app preferences, so every chat_user query depends on
 * who is logged in. Callers such as ConversationSqlManager obtain the helper from MyApplication
 * and close it after use; the methods here do not close it.
 */
package com.bridevio.imall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ChattingInfo;
import com.bridevio.imall.bean.Message;
import com.bridevio.imall.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天记录数据库：消息(chatting_info)和会话列表(chat_user)。
 * 消息以发送时间(date)为键；会话列表按当前登录用户(配置中的client_id)分开保存，以店铺id区分。
 */
public class ChatDBUtil extends SQLiteOpenHelper {

	private final static String DBNAME = "Bridevio_chat.db";
	/**
	 * onUpgrade is empty, so raising this number runs no migration and changes no existing table.
	 */
	private final static int VERSION = 1;

	private static final String TABLE_CHAT = "chatting_info";
	private static final String TABLE_USER = "chat_user";

	public ChatDBUtil(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created. A new column added here will not
		// reach installs that already have the file.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHAT
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, send_id TEXT, send_name TEXT, receiver_id TEXT,"
				+ " date INTEGER, info TEXT, style INTEGER, unique_id TEXT, avater TEXT, imgurl TEXT,"
				+ " status INTEGER, current_size INTEGER, total_size INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, owner_id TEXT, store_id TEXT, client_id TEXT,"
				+ " name TEXT, avater TEXT, unread INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 当前登录用户的聊天id */
	private String owner() {
		// Read on every call, so switching login changes which sessions later queries see.
		return MyApplication.getInstance().getSharedPreferences().getString("client_id");
	}

	/**
	 * 保存一条消息
	 */
	public void addChattingInfo(ChattingInfo info) {
		ContentValues values = new ContentValues();
		values.put("send_id", info.getSendID());
		values.put("send_name", info.getSendName());
		values.put("receiver_id", info.getReceiverID());
		// date acts as the message key for the update and delete methods below. Two messages with
		// the same timestamp are updated or deleted together.
		values.put("date", info.getDate());
		values.put("info", info.getInfo());
		values.put("style", info.getStyle());
		values.put("unique_id", info.getUniqueId());
		values.put("avater", info.getAvater());
		values.put("imgurl", info.getImgurl());
		values.put("status", info.getStatus());
		// current_size and total_size are not set here; updateFileProgress fills them in later.
		getWritableDatabase().insert(TABLE_CHAT, null, values);
	}

	/**
	 * 更新消息的发送状态、内容和图片地址（按发送时间）
	 */
	public void updateChattingInfo(ChattingInfo info) {
		ContentValues values = new ContentValues();
		values.put("status", info.getStatus());
		values.put("info", info.getInfo());
		values.put("imgurl", info.getImgurl());
		getWritableDatabase().update(TABLE_CHAT, values, "date = ?",
				new String[] { String.valueOf(info.getDate()) });
	}

	/**
	 * 更新图片的上传进度
	 */
	public void updateFileProgress(String sendTime, long currentSize, long totalSize) {
		ContentValues values = new ContentValues();
		values.put("current_size", currentSize);
		values.put("total_size", totalSize);
		// sendTime must be the exact decimal text of the stored date, because it is compared as
		// given.
		getWritableDatabase().update(TABLE_CHAT, values, "date = ?", new String[] { sendTime });
	}

	/**
	 * 删除一条消息
	 */
	public void deleteChattingInfo(long sendTime) {
		getWritableDatabase().delete(TABLE_CHAT, "date = ?", new String[] { String.valueOf(sendTime) });
	}

	/**
	 * 批量删除消息，值为消息的发送时间
	 */
	public void bulkDeleteMsg(SparseArray<Long> items) {
		// All deletes run in one transaction, so either every listed message is removed or, on an
		// exception, none are. Only the SparseArray values are used; its keys are ignored.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < items.size(); i++) {
				db.delete(TABLE_CHAT, "date = ?", new String[] { String.valueOf(items.valueAt(i)) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 分页读取一个会话的消息：跳过最新的start条，再取count条，按时间先后排列
	 */
	public List<Message> getScrollMessageOfChattingInfo(int start, int count, String senderId,
			String receiverId, String uniqueId) {
		List<Message> list = new ArrayList<Message>();
		// Newest-first paging. For example, start=20 and count=10 select the 21st to 30th newest
		// messages of the conversation.
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_CHAT
				+ " WHERE unique_id = ? ORDER BY date DESC LIMIT ? OFFSET ?",
				new String[] { uniqueId, String.valueOf(count), String.valueOf(start) });
		while (c.moveToNext()) {
			Message msg = new Message(c.getLong(c.getColumnIndex("date")),
					c.getString(c.getColumnIndex("info")), c.getInt(c.getColumnIndex("style")),
					c.getString(c.getColumnIndex("receiver_id")), uniqueId,
					c.getString(c.getColumnIndex("avater")));
			msg.setId(c.getInt(c.getColumnIndex("id")));
			msg.setSenderName(c.getString(c.getColumnIndex("send_name")));
			msg.setStatus(c.getInt(c.getColumnIndex("status")));
			msg.setImgurl(c.getString(c.getColumnIndex("imgurl")));
			msg.setCurrentSize(c.getLong(c.getColumnIndex("current_size")));
			msg.setTotalSzie(c.getLong(c.getColumnIndex("total_size")));
			list.add(msg);
		}
		c.close();
		// The query gives newest-first order; reversing puts the page oldest-first for display.
		Collections.reverse(list);
		return list;
	}

	/**
	 * 会话的最后一条消息；没有消息时各项为空
	 */
	public ChattingInfo getLastMessage(String uniqueId) {
		// Never returns null. With no message every field keeps its default, so callers check
		// contents, not null.
		ChattingInfo info = new ChattingInfo();
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_CHAT
				+ " WHERE unique_id = ? ORDER BY date DESC LIMIT 1", new String[] { uniqueId });
		if (c.moveToFirst()) {
			info.setSendID(c.getString(c.getColumnIndex("send_id")));
			info.setSendName(c.getString(c.getColumnIndex("send_name")));
			info.setReceiverID(c.getString(c.getColumnIndex("receiver_id")));
			info.setDate(c.getLong(c.getColumnIndex("date")));
			info.setInfo(c.getString(c.getColumnIndex("info")));
			info.setSytle(c.getInt(c.getColumnIndex("style")));
			info.setUniqueId(uniqueId);
			info.setAvater(c.getString(c.getColumnIndex("avater")));
			info.setImgurl(c.getString(c.getColumnIndex("imgurl")));
			info.setStatus(c.getInt(c.getColumnIndex("status")));
		}
		c.close();
		return info;
	}

	/**
	 * 保存聊天对象到会话列表；已有的更新名称、头像和聊天id，未读数不变
	 */
	public void addUserInfo(UserInfo user) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("client_id", user.getClient_id());
		values.put("name", user.getName());
		values.put("avater", user.getAvater());
		// time is set on both the update and the insert path, so the session moves to the top of
		// getAllDataOfUserInfo, which sorts by time DESC.
		values.put("time", System.currentTimeMillis());
		String[] args = new String[] { owner(), user.getStoreId() };
		// Update first and insert only when no row exists for this owner and store, so each pair
		// keeps a single row. owner_id, store_id and unread are added only for the insert.
		if (db.update(TABLE_USER, values, "owner_id = ? AND store_id = ?", args) == 0) {
			values.put("owner_id", owner());
			values.put("store_id", user.getStoreId());
			values.put("unread", user.getUnread());
			db.insert(TABLE_USER, null, values);
		}
	}

	/**
	 * 会话列表，最近有消息的在前
	 */
	public List<UserInfo> getAllDataOfUserInfo() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_USER
				+ " WHERE owner_id = ? ORDER BY time DESC", new String[] { owner() });
		while (c.moveToNext()) {
			UserInfo user = new UserInfo();
			user.setStoreId(c.getString(c.getColumnIndex("store_id")));
			user.setClient_id(c.getString(c.getColumnIndex("client_id")));
			user.setName(c.getString(c.getColumnIndex("name")));
			user.setAvater(c.getString(c.getColumnIndex("avater")));
			user.setUnread(c.getInt(c.getColumnIndex("unread")));
			list.add(user);
		}
		c.close();
		return list;
	}

	/**
	 * 从会话列表删除一个店铺
	 */
	public void deleteUserInfo(String storeId, String ownerId) {
		// Unlike the other session methods, the owner is passed in here rather than taken from
		// owner().
		getWritableDatabase().delete(TABLE_USER, "owner_id = ? AND store_id = ?",
				new String[] { ownerId, storeId });
	}

	/**
	 * 收到一条消息，店铺的未读数加一
	 */
	public void addUnread(String storeId) {
		// Changes nothing when there is no session row yet, so addUserInfo must run before it for
		// a new store.
		getWritableDatabase().execSQL("UPDATE " + TABLE_USER
				+ " SET unread = unread + 1 WHERE owner_id = ? AND store_id = ?",
				new Object[] { owner(), storeId });
	}

	/**
	 * 店铺的未读数置零
	 */
	public void reSetUnread(String storeId) {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		getWritableDatabase().update(TABLE_USER, values, "owner_id = ? AND store_id = ?",
				new String[] { owner(), storeId });
	}

	/**
	 * 全部未读消息数
	 */
	public int getAllUnReadCount() {
		// A SUM or COUNT aggregate always yields one row, so the 0 fallback in queryInt is reached
		// only if the cursor is empty.
		return queryInt("SELECT SUM(unread) FROM " + TABLE_USER + " WHERE owner_id = ?");
	}

	/**
	 * 有未读消息的会话数
	 */
	public int getUnReadSessionCount() {
		return queryInt("SELECT COUNT(*) FROM " + TABLE_USER + " WHERE owner_id = ? AND unread > 0");
	}

	/**
	 * The only bound argument is owner(), so the sql must contain exactly one placeholder.
	 */
	private int queryInt(String sql) {
		Cursor c = getReadableDatabase().rawQuery(sql, new String[] { owner() });
		int n = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return n;
	}
}
