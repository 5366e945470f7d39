/*
 * Shows status-bar notifications for incoming chat messages and for being kicked offline, through
 * one shared instance bound to the context that IMManager supplies. For a new message,
 * showCustomNewMessageNotification looks up the contact and builds a tap intent to
 * ChattingActivity. It reads the unread counts from ConversationSqlManager and, unless the payload
 * is JSON with a "type" key, builds the ticker, title and body with the three text helpers. It
 * picks sound, vibration or lights from the user's preferences and posts the result. Both show
 * methods post under NOTIFY_ID_PUSHCONTENT with the same PendingIntent request code, so a later
 * notification replaces an earlier one, and forceCancelNotification clears it.
 */
package com.bridevio.imall.activity.chatting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.IMContacts;
import com.bridevio.imall.chatting.db.ContactSqlManager;
import com.bridevio.imall.chatting.db.ConversationSqlManager;
import com.bridevio.imall.chatting.utils.ECPreferenceSettings;
import com.bridevio.imall.chatting.utils.ECPreferences;
import com.bridevio.imall.chatting.utils.NotificationUtil;
import com.bridevio.imall.util.IMManager;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 通知栏显示
 */

public class ECNotificationManager {
	private static NotificationManager mNotificationManager;
	private Context mContext;

	public static final int CCP_NOTIFICATOIN_ID_CALLING = 0x00000001;
	/**
	 * Serves both as the notification id and as the PendingIntent request code in both show
	 * methods.
	 */
	public static final int NOTIFY_ID_PUSHCONTENT = 0x00000023;

	/** 消息提醒管理对象 */
	public static ECNotificationManager mInstance;

	/**
	 * 获得实例对象
	 * 
	 * @return ECNotificationManager
	 */
	public static ECNotificationManager getInstance() {
		// The first call builds the instance with IMManager's context, and later calls return that
		// same object, so mContext never changes afterwards.
		if (mInstance == null) {
			mInstance = new ECNotificationManager(IMManager.getContext());
		}
		return mInstance;
	}

	/**
	 * 通知栏管理类构造函数
	 * 
	 * @param context
	 */
	private ECNotificationManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns true only when data parses as a JSON object that also has a "type" entry, because
	 * getString throws JSONException when the key is missing. For example, "hello" gives false and
	 * {"type":"x"} gives true.
	 */
	public boolean isJsonData(String data) {
		boolean isJson = false;
		try {
			JSONObject jsonStr = new JSONObject(data);
			String type = jsonStr.getString("type");
			isJson = true;
		} catch (JSONException e) {
				e.printStackTrace();
			isJson = false;
		}
		return isJson;
	}
	/** session unread count */
	int sessionUnreadCount;
	/**
	 * Both counts are reloaded from ConversationSqlManager on every
	 * showCustomNewMessageNotification call and then passed to the title and text helpers.
	 */
	int allSessionUnreadCount;

	/**
	 * 显示市自定义通知消息提示
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param pushContent
	 *            推送内容
	 * @param fromUserName
	 *            消息发送方 用户帐号
	 * @param sessionId
	 *            消息接收方 会话ID
	 * @param lastMsgType
	 *            消息类型
	 */

	public final void showCustomNewMessageNotification(Context context, String pushContent,
			String fromUserName, String sessionId,
			int lastMsgType) {
		System.out.println("-----------收到消息" + pushContent);
		// The session's contact row supplies the remark and nickname extras that the chat screen
		// opens with.
		IMContacts model = ContactSqlManager.getContact(sessionId);
		Intent mNewMsgIntent = new Intent(mContext, ChattingActivity.class);
		mNewMsgIntent.putExtra("recipients", sessionId);
		mNewMsgIntent.putExtra("img", model.getRemark());
		mNewMsgIntent.putExtra("contact_user", model.getNickname());

		// SINGLE_TOP with CLEAR_TOP reuses a running ChattingActivity and removes the activities
		// stacked above it, instead of opening a second copy.
		mNewMsgIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mNewMsgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// With a fixed request code and FLAG_UPDATE_CURRENT, each new message overwrites the
		// extras of the existing PendingIntent, so a tap opens the most recent session.
		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext,
				NOTIFY_ID_PUSHCONTENT, mNewMsgIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String messageTotlContent = getTickerText(mContext, fromUserName,
				lastMsgType);
		sessionUnreadCount = ConversationSqlManager
				.getInstance().qureySessionUnreadCount();
		allSessionUnreadCount = ConversationSqlManager
				.getInstance().qureyAllSessionUnreadCount();
		// A payload that carries a JSON "type" field only adjusts the two counters, and no
		// notification is posted for it.
		if (isJsonData(pushContent)) {
			sessionUnreadCount--;
			allSessionUnreadCount--;
		} else {
			String mTitle = getContentTitle(context, sessionUnreadCount,
					fromUserName);
			String mText = getContentText(context, sessionUnreadCount, allSessionUnreadCount,
					pushContent, lastMsgType);
			// Both preferences default to true when they have never been set.
			boolean shake = ECPreferences
					.getSharedPreferences()
					.getBoolean(
							ECPreferenceSettings.SETTINGS_NEW_MSG_SHAKE.getId(),
							true);

			boolean sound = ECPreferences
					.getSharedPreferences()
					.getBoolean(
							ECPreferenceSettings.SETTINGS_NEW_MSG_SOUND.getId(),
							true);
			int iconId = R.drawable.logo;
			// 提醒操作
			int defaults = -1;
			boolean vibrate = false;
			// Sound and shake give DEFAULT_ALL, sound alone gives DEFAULT_SOUND, shake alone gives
			// DEFAULT_VIBRATE, and neither gives DEFAULT_LIGHTS. The vibrate flag handed to
			// NotificationUtil is true in the last two branches.
			if (sound && shake) {
				defaults = Notification.DEFAULT_ALL;
			} else if (sound && !shake) {
				defaults = Notification.DEFAULT_SOUND;
			} else if (!sound && shake) {
				defaults = Notification.DEFAULT_VIBRATE;
				vibrate = true;
			} else if (!sound && !shake) {
				vibrate = true;
				defaults = Notification.DEFAULT_LIGHTS;
			}
			Notification mNotification = NotificationUtil.buildNotification(
					context, iconId, defaults, vibrate, messageTotlContent,
					mTitle, mText, null, mPendingIntent);
			// Auto-cancel removes the notification from the status bar once the user taps it.
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			((NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(NOTIFY_ID_PUSHCONTENT, mNotification);
		}

	}

	/**
	 * 显示私信、群组、讨论组事件触发
	 * 
	 * @param contex
	 * @param fromUserName
	 * @param msgType
	 * @return
	 */
	public final String getTickerText(Context contex, String fromUserName,
			int msgType) {
		// msgType is compared against ECMessage.Type ordinals, so reordering that enum would
		// change which template is chosen.
		if (msgType == ECMessage.Type.TXT.ordinal()) {
			return contex.getResources().getString(
					R.string.notification_fmt_one_txttype, fromUserName);
		} else if (msgType == ECMessage.Type.IMAGE.ordinal()) {
			return contex.getResources().getString(
					R.string.notification_fmt_one_imgtype, fromUserName);
		} else if (msgType == ECMessage.Type.VOICE.ordinal()) {
			return contex.getResources().getString(
					R.string.notification_fmt_one_voicetype, fromUserName);
		} else if (msgType == ECMessage.Type.FILE.ordinal()) {
			return contex.getResources().getString(
					R.string.notification_fmt_one_filetype, fromUserName);
		} else if(msgType == 1000){
			return contex.getResources().getString(
					R.string.str_system_message_group_notice);
		}else {
			// 返回应用程序名称
			return contex.getPackageManager()
					.getApplicationLabel(contex.getApplicationInfo())
					.toString();
		}
	}

	/**
	 * 显示联系人、群组、讨论组事件触发 标题内容
	 * 
	 * @param context
	 * @param count
	 * @param fromUserName
	 * @return
	 */
	public final String getContentTitle(Context context, int count,
			String fromUserName) {
		String mTitle = null;
		// More than one unread session gives the app name as the title, and 0 or 1 gives the
		// sender's name. For example, a count of 3 shows the app name.
		if (count > 1) {
			// 多个用户发送消息
			mTitle = context.getString(R.string.app_name);
		} else {
			// 只有一个用户发消息
			mTitle = fromUserName;
		}

		return mTitle;
	}

	/**
	 * 显示联系人、群组、讨论组事件触发 显示内容内容
	 * 
	 * @param context
	 * @param count
	 * @param allCount
	 * @param lastMessageFrom
	 * @param lastMessageType
	 * @return
	 */
	public final String getContentText(Context context, int count, int allCount,
			String lastMessageFrom, int lastMessageType) {
		// The body defaults to the raw push text and is replaced only in the cases below.
		String mContent = lastMessageFrom;
		// 个以上联系人发送消息
		if (count > 1) {
			// Several sessions: count picks the plural form, and count and allCount fill it.
			// For example, 3 sessions holding 7 messages format with 3 and 7.
			mContent = context.getResources().getQuantityString(
					R.plurals.notification_fmt_multi_msg_and_talker, count, count,
					allCount);
		} else {
			Resources resource = context.getResources();
			// Several messages from one session use the one-talker plural, filled with allCount.
			// For example, 4 messages format with 4.
			if (allCount > 1) {
				// 只有一个用户一次发送多条消息
				mContent = resource.getQuantityString(
						R.plurals.notification_fmt_multi_msg_and_one_talker,
						allCount, allCount);
			} else {
				// A single text message, or any type not listed here, keeps the push text. File,
				// voice and image messages show a fixed placeholder string instead.
				if (lastMessageType == ECMessage.Type.TXT.ordinal()) {

				} else if (lastMessageType == ECMessage.Type.FILE.ordinal()) {
					mContent = resource.getString(R.string.app_file);
				} else if (lastMessageType == ECMessage.Type.VOICE.ordinal()) {
					mContent = resource.getString(R.string.app_voice);
				} else if (lastMessageType == ECMessage.Type.IMAGE.ordinal()) {
					mContent = resource.getString(R.string.app_pic);
				}
			}
		}

		return mContent;
	}

	/**
	 * Clears whatever notification was posted under id 0 through IMManager's context.
	 */
	private void cancel() {
		NotificationManager manager = (NotificationManager) IMManager
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(0);
		}

	}

	/**
	 * Clears id 0 and the shared NOTIFY_ID_PUSHCONTENT id, which removes both the message
	 * notification and the kick-off notification.
	 */
	public final void forceCancelNotification() {
		cancel();

		// 取消某个通知，id为发出该通知时设定的id
		NotificationManager notificationManager = (NotificationManager) IMManager
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFY_ID_PUSHCONTENT);
		}
	}

	/**
	 * Get the Looper for our own thread
	 * 
	 * @return {@link Looper}
	 */
	public final Looper getLooper() {
		// Always returns the main thread's looper, whichever thread calls it.
		return Looper.getMainLooper();
	}

	/**
	 * 被踢下线通知栏提示
	 * 
	 * @param context
	 *            activity实例
	 * @param kickofftext
	 *            被踢通知栏内容
	 * **/
	public final void showKickoffNotification(Context context, String kickofftext) {
		// This intent carries only a type marker, with no recipients extra, so ChattingActivity
		// gets no session to open from it.
		Intent mNewMsgIntent = new Intent(mContext, ChattingActivity.class);
		mNewMsgIntent.putExtra("nofification_type", "pushcontent_notification");
		mNewMsgIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mNewMsgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext,
				NOTIFY_ID_PUSHCONTENT, mNewMsgIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification mNotification = new Notification(R.drawable.logo, null,
				System.currentTimeMillis());
		mNotification.tickerText = kickofftext;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Plays sound only, without checking the shake or sound preferences used for message
		// notifications.
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		// The kick-off text is used as the title, and the body is left empty.
		mNotification.setLatestEventInfo(context, kickofftext, "",
				mPendingIntent);
		((NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NOTIFY_ID_PUSHCONTENT, mNotification);

	}

}
