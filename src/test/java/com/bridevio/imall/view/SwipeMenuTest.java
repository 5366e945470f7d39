/*
 * Sends one chat message to a shop's staff so that a row appears in the chat list. It then swipes
 * that row to the left and taps the delete button it reveals, and waits for the list's adapter to
 * become empty. touch() sends a single event and then gives the main looper 50 ms, so whatever the
 * list posts in reply runs before the next event.
 */
package com.bridevio.imall.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.chatting.ChatActivity;
import com.bridevio.imall.activity.chatting.ChatMainActivity;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.util.IMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class SwipeMenuTest extends AppTestBase {

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		// Without this time on the looper, work that the view posted after the event would not run
		// before the next event arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@Test
	public void swipingAChatLeftShowsDeleteAndDeleteRemovesTheChat() {
		IMManager.getInstance().exit();
		signIn();
		// A chat with the shop's staff, as the product page opens it, and one message sent.
		UserInfo shop = new UserInfo();
		shop.setClient_id("cs_1");
		shop.setName("驰风客服");
		shop.setStoreId("1");
		Intent toChat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("USER_INFO", shop);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		((EditText) chat.findViewById(R.id.chatting_content_et)).setText("有货吗");
		chat.findViewById(R.id.chatting_send_btn).performClick();

		ChatMainActivity messages = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
		messages.findViewById(R.id.btn_l).performClick();
		ListView chats = messages.findViewById(R.id.friends_list);
		waitUntil("the chat row", () -> {
			// The looper is advanced inside the condition because the chat row is added by
			// main-thread work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return chats.getChildCount() == 1;
		});
		View row = chats.getChildAt(0);
		// The vertical centre of the first row, in the list's coordinates, which are the ones the
		// list's touch events use.
		float y = row.getTop() + row.getHeight() / 2f;
		float right = chats.getWidth() - 10;
		touch(chats, MotionEvent.ACTION_DOWN, right, y);
		// The short first move gets past the touch slop so the swipe starts; the long second move,
		// 400 px, drags the row far enough to open its menu.
		touch(chats, MotionEvent.ACTION_MOVE, right - 30, y);
		touch(chats, MotionEvent.ACTION_MOVE, right - 400, y);
		touch(chats, MotionEvent.ACTION_UP, right - 400, y);
		// The open row shows its red 删除 button at the right edge: a tap on it.
		touch(chats, MotionEvent.ACTION_DOWN, right, y);
		touch(chats, MotionEvent.ACTION_UP, right, y);
		// The adapter's count, not the child count, shows that the chat was removed from the data
		// behind the list.
		waitUntil("the chat gone", () -> chats.getAdapter().getCount() == 0);
	}
}
