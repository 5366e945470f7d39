/*
 * Stand-in for the push SDK's service (JPush cannot be had): it only runs, as MainActivity
 * starts it; pushes arrive as broadcasts that PushReceiver handles.
 */
package com.bridevio.imall.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务，MainActivity启动时开启。推送消息由PushReceiver接收处理
 */
public class PushService extends Service {

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
