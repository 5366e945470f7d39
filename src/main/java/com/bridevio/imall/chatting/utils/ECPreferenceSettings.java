/*
 * Enum of chat settings, each carrying the string key it is stored under.
 */
package com.bridevio.imall.chatting.utils;

/**
 * 聊天设置项在配置文件中的键
 */
public enum ECPreferenceSettings {

	/** 新消息声音提醒 */
	SETTINGS_NEW_MSG_SOUND("com.bridevio.imall.setting_new_msg_sound"),
	/** 新消息震动提醒 */
	SETTINGS_NEW_MSG_SHAKE("com.bridevio.imall.setting_new_msg_shake");

	/**
	 * Callers pass this id, not the enum name, as the preference key.
	 */
	private final String mId;

	ECPreferenceSettings(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}
}
