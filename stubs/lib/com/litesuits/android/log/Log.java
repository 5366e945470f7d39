/*
 * Stand-in for litesuits' com.litesuits.android.log.Log: the static d/i/e calls the app makes,
 * passed on to android.util.Log. d(String, int) logs the number as text.
 */
package com.litesuits.android.log;

public final class Log {

	private Log() {
	}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	public static int d(String tag, int msg) {
		return android.util.Log.d(tag, String.valueOf(msg));
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
