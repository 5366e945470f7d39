/*
 * Feeds JPush broadcasts to the app's receiver and checks what the signed-in user sees. A push
 * whose user_id list leaves that user out posts nothing. A matching push posts a notification
 * whose content intent opens the screen for its type, with the push's id as order_id. Received
 * notifications and custom messages use different notification ids, while a notification-opened
 * push starts its screen directly. The main looper is idled after each broadcast, so the receiver
 * has run before anything is checked.
 */
package com.bridevio.imall.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.my.InstallOrderDetailActivity;
import com.bridevio.imall.activity.my.MyOrderDetailActivity;
import com.bridevio.imall.activity.my.MyRefundActivity;
import com.bridevio.imall.service.PushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.jpush.android.api.JPushInterface;

public class PushTest extends AppTestBase {
	/**
	 * The test's application: broadcasts are sent through it and started activities are read from
	 * its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** JPush's broadcast to the app: the action with the push's JSON under its extra. */
	private void push(String action, String extra, String json) {
		// The package and a category equal to the package name aim the broadcast at this app.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName()).putExtra(extra, json));
		// Receivers run on the main looper, so idling it delivers the broadcast before push
		// returns.
		idleMain();
	}

	@Test
	public void pushesForTheUserBuildNotificationsThatOpenTheirScreens() throws Exception {
		signIn();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA,
				"{\"user_id\":\"2\",\"type\":\"express\",\"id\":\"7\",\"content\":\"x\"}");
		// A user_id of 2 does not name the signed-in user, so no notification is posted.
		assertEquals(0, notifications.size());
		// user_id is a comma-separated list, and "3,1" names this user. The HTML tags in content
		// are gone from the notification text, as the assertions show.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA,
				"{\"user_id\":\"3,1\",\"type\":\"express\",\"id\":\"7\",\"content\":\"<b>您的订单已发货</b>\"}");
		Notification shipped = notifications.getNotification(PushReceiver.NOTIFY_ID_PUSHCONTENT);
		assertEquals("卖家已发货", shadowOf(shipped).getContentTitle().toString());
		assertEquals("您的订单已发货", shadowOf(shipped).getContentText().toString());
		// Sending the PendingIntent starts its activity; assertOpened then idles the looper and
		// reads that start from the queue.
		shipped.contentIntent.send();
		assertOpened(MyOrderDetailActivity.class, "7");

		// A custom message while the app is in the background becomes a notification as well.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE,
				"{\"user_id\":\"1\",\"type\":\"refund\",\"id\":\"8\",\"content\":\"退款已处理\"}");
		notifications.getNotification(PushReceiver.CCP_NOTIFICATOIN_ID_CALLING).contentIntent.send();
		assertOpened(MyRefundActivity.class, "8");
		// A later push of the same kind opens its own order, not the earlier one.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE,
				"{\"user_id\":\"1\",\"type\":\"refund\",\"id\":\"10\",\"content\":\"退款已处理\"}");
		// Both refund messages post under the same id, so this one replaces the first. Its intent
		// must carry id 10, which shows that each notification keeps its own extras.
		notifications.getNotification(PushReceiver.CCP_NOTIFICATOIN_ID_CALLING).contentIntent.send();
		assertOpened(MyRefundActivity.class, "10");

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
				"{\"user_id\":\"1\",\"type\":\"service_order\",\"id\":\"9\",\"content\":\"到店\"}");
		assertOpened(InstallOrderDetailActivity.class, "9");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
				"{\"user_id\":\"2\",\"type\":\"refund\",\"id\":\"9\",\"content\":\"x\"}");
		// Even when opened, a push for user 2 starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Checks the next started activity's class and its order_id extra, consuming that intent so
	 * the next check sees only later starts.
	 */
	private void assertOpened(Class<?> screen, String orderId) {
		idleMain();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(orderId, started.getStringExtra("order_id"));
	}
}
