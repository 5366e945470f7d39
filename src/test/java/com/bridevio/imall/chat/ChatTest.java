/*
 * Drives the customer-service chat end to end under Robolectric. A signed-in user opens chat from
 * a product page and sends text, a product card and a picked image. Then, with the app in the
 * background, the user receives the shop's reply. Outgoing messages are checked in the server's
 * store as im_messages rows addressed to cs_1. The reply is checked in the chat list, the local
 * chat database and the posted notification. The IM client is a process-wide singleton, so the
 * test resets it before any screen starts.
 */
package com.bridevio.imall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.chatting.ChatActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.bean.Message;
import com.bridevio.imall.db.ChatDBUtil;
import com.bridevio.imall.util.IMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;

public class ChatTest extends AppTestBase {

	@Test
	public void sendsTextProductAndImageAndTheShopsReplyArrives() throws Exception {
		IMManager.getInstance().exit(); // a static singleton: a new process starts unconnected
		IMManager.getInstance().setCanBeConn(true);
		Application app = RuntimeEnvironment.getApplication();
		signIn();
		// The detail page is opened for product p=1; that id is what the product card later
		// carries as goods_id=1.
		Intent intent = new Intent(app, ProductDetailActivity.class).putExtra("url", "p=1").putExtra("type", "product");
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		Intent[] chatIntent = new Intent[1];
		// The tap is retried on each check until the application reports a started activity. The
		// intent is stored in a one-element array because a lambda cannot assign a captured local
		// variable.
		waitUntil("the chat screen", () -> {
			detail.findViewById(R.id.rl_chat).performClick();
			return (chatIntent[0] = shadowOf(app).getNextStartedActivity()) != null;
		});
		// The controller is kept, not just the activity, so the test can later pause and stop the
		// screen to put the app in the background.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatIntent[0]).setup();
		ChatActivity chat = controller.get();
		assertEquals("驰风客服", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());

		((EditText) chat.findViewById(R.id.chatting_content_et)).setText("有货吗");
		// Each send is followed by a second of main-looper time so the work it queues runs before
		// the next control is used.
		chat.findViewById(R.id.chatting_send_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The second message is the product card; its content must end with the goods id taken
		// from the p=1 url.
		chat.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Tapping the image option starts a picker for a result. The test answers it directly with
		// RESULT_OK and a content URI whose stream the shadow resolver serves as PNG bytes.
		chat.findViewById(R.id.tv_image).performClick();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		// ticking moves the clock while waiting, since the messages reach the store through the
		// chat's timed polls; exactly three must arrive, one per send.
		ticking("the three messages at the shop", () -> sentToStaff().size() == 3);
		List<JsonObject> sent = sentToStaff();
		assertEquals("有货吗", sent.get(0).get("content").getAsString());
		assertTrue(sent.get(1).get("content").getAsString().endsWith("#product/~goods_id=1"));
		// The image message is recognised by its type field of 1 rather than by its content.
		assertEquals(1, sent.get(2).get("type").getAsInt());

		// The user leaves the app; the shop's staff answer.
		controller.pause().stop();
		// The app's own process is reported at background importance, so the reply arrives as if
		// the user had left and must end in a notification.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
		// The reply goes through the server's admin endpoint from cs_1 to user_1, with the text
		// URL-encoded as UTF-8; opening and closing the stream is enough to send the request.
		new URL(server.base() + "/admin/im_reply?from=cs_1&to=user_1&content=" + URLEncoder.encode("有的，今天发货", "UTF-8")).openStream().close();
		ListView list = chat.findViewById(R.id.chat_clv_list);
		// getCount() - 1 is the last adapter position, so the newest row of the chat list must
		// hold the reply.
		ticking("the reply", () -> "有的，今天发货".equals(((Message) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getMsgContent()));
		assertEquals("有的，今天发货", new ChatDBUtil(app).getLastMessage("user_11").getInfo());
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// The notification text is the chat screen's title, a colon and a space, then the reply.
		assertEquals("驰风客服: 有的，今天发货", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/**
	 * Reads the messages while holding the store's monitor, so the read does not interleave with
	 * other code that synchronizes on it.
	 */
	private List<JsonObject> sentToStaff() {
		synchronized (server.store()) {
			return server.store().where("im_messages", "to", "cs_1");
		}
	}

	/** Runs the main looper with the clock moving, so that the chat's 3 s polls come round. */
	private static void ticking(String what, BooleanSupplier condition) {
		// Each check first idles the main looper for 500 ms of clock time, so a 3 s poll comes
		// round within six checks.
		waitUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.getAsBoolean();
		});
	}

	/**
	 * Encodes a blank 8×8 ARGB bitmap as PNG at quality 100, giving real image bytes to serve for
	 * the picked URI.
	 */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
