/*
 * Follows the notice centre for a signed-in user, from Main's tab to the message centre, then into
 * its notice categories. Row 1, 优惠活动, starts unread, and so does the centre's badge. Opening that
 * row shows its single notice. After the centre is paused and resumed, that row's unread mark is
 * gone while row 0 stays unread.
 */
package com.bridevio.imall.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.chatting.ChatMainActivity;
import com.bridevio.imall.activity.my.MyNoticeDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NoticesTest extends AppTestBase {

	/**
	 * Builds the row the adapter would draw, fresh on each call, so later reads see the current
	 * data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void readingACategoryShowsItsNoticesAndClearsItsUnreadMark() {
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageView4).performClick();
		main.findViewById(R.id.btn_right).performClick();
		Intent toCentre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatMainActivity.class.getName(), toCentre.getComponent().getClassName());

		ActivityController<ChatMainActivity> cc = Robolectric.buildActivity(ChatMainActivity.class, toCentre).setup();
		cc.get().findViewById(R.id.btn_r).performClick();
		ListView species = cc.get().findViewById(R.id.lv_notice);
		// Both categories must be loaded before their rows are inspected.
		waitUntil("the notice categories", () -> species.getAdapter().getCount() == 2);
		assertEquals("优惠活动", ((TextView) row(species, 1).findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, row(species, 1).findViewById(R.id.tv_unread).getVisibility());
		assertEquals(View.VISIBLE, cc.get().findViewById(R.id.tv_notice_unread).getVisibility());

		// The shadow's performItemClick goes through the list's item listener at position 1, which
		// must start the detail screen.
		shadowOf(species).performItemClick(1);
		Intent toDetail = shadowOf(cc.get()).getNextStartedActivity();
		MyNoticeDetailActivity detail = Robolectric.buildActivity(MyNoticeDetailActivity.class, toDetail).setup().get();
		assertEquals("优惠活动", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		ListView notices = detail.findViewById(R.id.lv_notice);
		waitUntil("the notices", () -> notices.getAdapter().getCount() == 1);
		View notice = row(notices, 0);
		assertEquals("春季保养季", ((TextView) notice.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("机油保养套餐限时优惠，到店安装。", ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());

		// The pause and resume are what refresh the categories; the wait allows for the list to be
		// refilled before the marks are read.
		cc.pause().resume();
		waitUntil("the read mark", () -> species.getAdapter().getCount() == 2
				&& row(species, 1).findViewById(R.id.tv_unread).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, row(species, 0).findViewById(R.id.tv_unread).getVisibility());
	}
}
