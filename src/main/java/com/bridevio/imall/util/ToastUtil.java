package com.bridevio.imall.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the screens' messages.
 */
public class ToastUtil {

	/**
	 * Shows msg as a short toast. Call it on the main thread: the screens post their results to a
	 * Handler first.
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
