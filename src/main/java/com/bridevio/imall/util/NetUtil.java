package com.bridevio.imall.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the app counts it.
 */
public class NetUtil {

	/** 无网络 */
	private static final int NETWORN_NONE = 0;
	/** WIFI */
	private static final int NETWORN_WIFI = 1;
	/** 移动网络 */
	private static final int NETWORN_MOBILE = 2;

	/**
	 * 0 when no network is connected, 1 on Wi-Fi, 2 on any other connected network.
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORN_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORN_WIFI;
		}
		return NETWORN_MOBILE;
	}
}
