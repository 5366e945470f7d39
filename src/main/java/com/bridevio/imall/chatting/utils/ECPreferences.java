/*
 * Gives chat code the application's default SharedPreferences file.
 */
package com.bridevio.imall.chatting.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bridevio.imall.application.MyApplication;

/**
 * 聊天设置的配置文件
 */
public class ECPreferences {

	public static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
	}
}
