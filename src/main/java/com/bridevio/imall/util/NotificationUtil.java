/*
 * Builds, but does not post, a Notification with a green LED, icon, ticker, title, content text
 * and tap intent, using Notification.Builder on API 12 and above and the field-based legacy API
 * below that.
 */
package com.bridevio.imall.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

public class NotificationUtil {

	@TargetApi(11)
	public static Notification buildNotification(Context context, int smallIcon, int defaults, boolean silent, String ticker, String contentTitle, String contentText, Bitmap largeIcon, PendingIntent intent) {
		Notification ret = null;
		
		// HONEYCOMB is API 11, so API 11 itself takes the legacy branch.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(context);
			builder.setLights(Color.GREEN, 300, 1000)
			.setSmallIcon(smallIcon)
			.setTicker(ticker)
			.setContentTitle(contentTitle)
			.setContentIntent(intent);
			
			builder.setContentText(getEmojiString(context, contentText));
			
			// silent: keep only the vibrate default
			builder.setDefaults(silent ? defaults & Notification.DEFAULT_VIBRATE : defaults);
			
			if (largeIcon != null) {
				builder.setLargeIcon(largeIcon);
			}
			
			ret = builder.getNotification();
		}
		else {
			ret = new Notification();
			ret.ledARGB = Color.GREEN;  
			ret.ledOnMS = 300;  
			ret.ledOffMS = 1000;  
			ret.flags |= Notification.FLAG_SHOW_LIGHTS;
			ret.icon = smallIcon;
			ret.tickerText = ticker;
			
			ret.defaults = silent ? defaults & Notification.DEFAULT_VIBRATE : defaults;
			
			ret.setLatestEventInfo(context, contentTitle, contentText, intent);
		}
         		         		
		return ret;
	}

	/**
	 * Runs the text through ExpressionUtil with a pattern matching tokens such as 0x1f plus three
	 * hex digits or 0x plus four hex digits; only the Builder path calls this, so legacy
	 * notifications show the raw text.
	 */
	private static String getEmojiString(Context context, String content) {
        StringBuffer buff = new StringBuffer(content);
        String express = "0x1f[0-9a-f]{3}|0x[0-9a-f]{4}";
        return ExpressionUtil.getExpressionString(context, buff, express).toString();
	}
    
}
