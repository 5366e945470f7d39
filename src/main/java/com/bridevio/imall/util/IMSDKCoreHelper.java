/*
 * Answers the chat helper's calls from the IMManager connection: init starts chat through the
 * application, and getConnectState reports success once chat is initialised and a user is logged
 * in.
 */
package com.bridevio.imall.util;

import android.content.Context;
import android.text.TextUtils;

import com.bridevio.imall.application.MyApplication;
import com.yuntongxun.ecsdk.ECDevice;

/**
 * 旧版（容联云通讯）聊天的连接入口。聊天现由IMManager连接，这里只反映它的连接状态。
 */
public class IMSDKCoreHelper {

	/** 当前登录用户的id */
	public static String mUserId;

	/**
	 * 连接聊天
	 */
	public static void init(Context context) {
		MyApplication.getInstance().initChat();
	}

	/**
	 * IMManager在聊天已初始化、且有登录用户(token与client_id)时连接
	 */
	public static ECDevice.ECConnectState getConnectState() {
		// Judged from the same token and client_id test checkIM uses, not from whether a poll loop
		// is running.
		if (MyApplication.getInstance().isInitIM
				&& !TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("token"))
				&& !TextUtils.isEmpty(IMManager.getInstance().getIUserInfo().getClient_id())) {
			return ECDevice.ECConnectState.CONNECT_SUCCESS;
		}
		return ECDevice.ECConnectState.CONNECT_FAILED;
	}

	/**
	 * 是否被挤下线：IMManager的连接没有这种状态
	 */
	public static boolean isKickOff() {
		return false;
	}
}
