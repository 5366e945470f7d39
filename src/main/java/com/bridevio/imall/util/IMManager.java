/*
 * Stand-in for the chat SDK's connection, which cannot be had: messages go over HTTP to the
 * backend replacement's /im/poll and /im/send paths (documented below).
 */
package com.bridevio.imall.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ChattingInfo;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.db.ChatDBUtil;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天连接：登录用户(配置中的client_id)与店铺客服之间收发消息。
 *
 * The chat goes over HTTP to the backend at Constant.HOST (through HttpRequest, so the stored
 * token and the signing fields come along with every request):
 * <pre>
 * GET  /im/poll  client_id
 *      -> {"errcode":0,"errmsg":"","data":{"messages":[message, ...]}}
 *      the messages waiting for client_id, each handed out once. Asked every POLL_INTERVAL ms
 *      while connected.
 * POST /im/send  client_id (sender), to (receiver's client_id), store_id (the receiver's store),
 *                type (0 text, 1 image, 4 product), content, image_url, msg_time (ms)
 *      -> errcode 0: delivered; any other reply or no reply: the send failed.
 * message = {"msg_content":{"type":0, "from_client_id":"..", "from_store_id":"..",
 *            "from_name":"..", "from_avater":"..", "to_client_id":"..",
 *            "data":{"content":"..", "image_url":""}}}
 * </pre>
 * A received message is saved in the chat database (and its store's unread count raised), then
 * its JSON text is passed to the ChattingSession observers.
 */
public class IMManager {

	private static final String POLL_URL = "/im/poll";
	private static final String SEND_URL = "/im/send";
	/**
	 * Delay in ms between the end of one poll (reply or failure) and the start of the next, so
	 * polls of one connection never overlap.
	 */
	private static final long POLL_INTERVAL = 3000;

	private static IMManager instance;
	/**
	 * Application context set by init; getContext, reConnect, the requests and the database writes
	 * use it, so it is null until init runs.
	 */
	private static Context mContext;

	/**
	 * Main-thread handler: polls start, repeat and handle replies on it, and send results reach
	 * ChattingSession through it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** init已调用 */
	private boolean isInit = false;
	/** 是否允许连接，退出聊天后为false，重新登录后置为true */
	private boolean canBeConn = true;
	/**
	 * True from a started loop until exit; keeps checkIM from starting a second poll loop.
	 */
	private boolean isConnected = false;
	/** 每次连接加一，旧连接的轮询就此停止 */
	private int connection = 0;

	public static synchronized IMManager getInstance() {
		if (instance == null) {
			instance = new IMManager();
		}
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		isInit = true;
		// Connects at once if a user is already logged in; otherwise checkIM has to be called
		// again once a token and client_id are stored.
		checkIM(context);
	}

	public void setCanBeConn(boolean canBeConn) {
		this.canBeConn = canBeConn;
	}

	/**
	 * 已登录且未连接时连接聊天
	 */
	public void checkIM(Context context) {
		// Each guard ends the call quietly: before init, after setCanBeConn(false), or while a
		// poll loop is already running.
		if (!isInit || !canBeConn || isConnected) {
			return;
		}
		// Needs both a stored token and a client_id; without either no loop starts and isConnected
		// stays false.
		if (TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("token"))
				|| TextUtils.isEmpty(getIUserInfo().getClient_id())) {
			return;
		}
		isConnected = true;
		// The loop keeps its connection number; once exit or a later checkIM raises the counter,
		// this loop's next poll returns without asking. E.g. a loop started as 1 stops once exit
		// makes connection 2.
		final int current = ++connection;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Passes this runnable as next, so each finished poll reposts the same runnable
				// with the same connection number.
				poll(current, this);
			}
		});
	}

	/**
	 * 断开聊天
	 */
	public void exit() {
		isConnected = false;
		// Stops the running loop at its next poll; a poll reply already in flight is still handled
		// once.
		connection++;
	}

	/**
	 * 网络恢复后重新连接
	 */
	public void reConnect() {
		exit();
		// exit first clears isConnected, so checkIM's guard lets it start a fresh loop with a new
		// connection number.
		checkIM(mContext);
	}

	/**
	 * 当前登录用户
	 */
	public UserInfo getIUserInfo() {
		// Built anew from preferences on each call, so it follows the latest login; no store id is
		// set on it.
		UserInfo user = new UserInfo();
		user.setClient_id(MyApplication.getInstance().getSharedPreferences().getString("client_id"));
		user.setName(MyApplication.getInstance().getSharedPreferences().getString("nickname"));
		user.setAvater(MyApplication.getInstance().getSharedPreferences().getString("user_head"));
		return user;
	}

	/**
	 * 应用是否在前台
	 */
	public boolean isApplicationBroughtToTop() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(mContext.getPackageName())) {
					// Only this app's own process entry counts; any importance other than
					// foreground, or no matching entry, gives false.
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public void sendTextMessage(String content, String imgurl, long sendTime, UserInfo from, UserInfo to) {
		send(com.bridevio.imall.bean.Message.TYPE_TEXT, content, imgurl, sendTime, from, to);
	}

	public void sendProductMessage(String content, String imgurl, String productUrl, long sendTime,
			UserInfo from, UserInfo to) {
		send(com.bridevio.imall.bean.Message.PRODUCT, productUrl, imgurl, sendTime, from, to);
	}

	public void sendImageMessage(String content, String imgurl, long sendTime, UserInfo from, UserInfo to) {
		send(com.bridevio.imall.bean.Message.TYPE_IMAGE, content, imgurl, sendTime, from, to);
	}

	/**
	 * sendTime goes out as msg_time and is also the key the send observers get back, so a caller
	 * can match the result to its pending message.
	 */
	private void send(int type, String content, String imgurl, final long sendTime, UserInfo from, UserInfo to) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client_id", from.getClient_id());
		map.put("to", to.getClient_id());
		map.put("store_id", to.getStoreId());
		map.put("type", type);
		map.put("content", content);
		map.put("image_url", imgurl);
		map.put("msg_time", sendTime);
		HttpRequest.getInstance().request(Constant.HOST + SEND_URL, "POST", map, mContext, new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendResult(false, sendTime);
			}

			@Override
			public void onComplete(String values) {
				boolean ok = false;
				try {
					// Only errcode "0" counts as delivered; a reply that is not JSON or has no
					// errcode counts as a failure.
					ok = "0".equals(new JSONObject(values).getString("errcode"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendResult(ok, sendTime);
			}
		});
	}

	private void sendResult(final boolean ok, final long sendTime) {
		// Posted to the main handler whatever thread the HTTP callback used, so ChattingSession
		// observers run on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					ChattingSession.getinstance().OB_IMManager_sendSuccess(sendTime);
				} else {
					ChattingSession.getinstance().OB_IMManager_sendError(sendTime);
				}
			}
		});
	}

	/**
	 * 取一次待收的消息，处理后安排下一次
	 */
	private void poll(final int current, final Runnable next) {
		// A stale loop, from before an exit or a newer connection, ends here and is not
		// rescheduled.
		if (current != connection) {
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("client_id", getIUserInfo().getClient_id());
		HttpRequest.getInstance().request(Constant.HOST + POLL_URL, "GET", map, mContext, new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				// A failed request only retries after POLL_INTERVAL; nothing is reported.
				mHandler.postDelayed(next, POLL_INTERVAL);
			}

			@Override
			public void onComplete(final String values) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(values);
							// A non-zero errcode is skipped; a malformed message ends the rest of
							// this batch, but the next poll is still scheduled below.
							if ("0".equals(json.getString("errcode"))) {
								JSONArray messages = json.getJSONObject("data").getJSONArray("messages");
								for (int i = 0; i < messages.length(); i++) {
									onMessage(messages.getJSONObject(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mHandler.postDelayed(next, POLL_INTERVAL);
					}
				});
			}
		});
	}

	/**
	 * 保存收到的消息并通知观察者
	 */
	private void onMessage(JSONObject message) throws JSONException {
		JSONObject content = message.getJSONObject("msg_content");
		JSONObject data = content.getJSONObject("data");
		String storeId = content.getString("from_store_id");

		ChattingInfo info = new ChattingInfo();
		info.setSendID(content.getString("from_client_id"));
		info.setSendName(content.optString("from_name"));
		info.setReceiverID(content.getString("to_client_id"));
		// The stored time is the local clock when the message is handled, not a time taken from
		// the message.
		info.setDate(System.currentTimeMillis());
		info.setInfo(data.getString("content"));
		info.setImgurl(data.optString("image_url"));
		info.setSytle(content.getInt("type"));
		// The conversation key is the receiver's client_id followed by the sender's store id, e.g.
		// "u1" and "s9" give "u1s9".
		info.setUniqueId(content.getString("to_client_id") + storeId);
		info.setAvater(content.optString("from_avater"));

		UserInfo sender = new UserInfo();
		sender.setClient_id(content.getString("from_client_id"));
		sender.setStoreId(storeId);
		sender.setName(content.optString("from_name"));
		sender.setAvater(content.optString("from_avater"));

		// The message, its sender and the raised unread count are written before the observers are
		// notified.
		ChatDBUtil db = new ChatDBUtil(mContext);
		db.addChattingInfo(info);
		db.addUserInfo(sender);
		db.addUnread(storeId);
		db.close();

		// Observers get the whole received JSON as text, not the ChattingInfo built above.
		ChattingSession.getinstance().OB_IMManager_onMessageReceived(message.toString());
	}
}
