package com.bridevio.imall.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.FeedbackActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FeedbackTest extends AppTestBase {

	@Test
	public void feedbackWithAChosenTypeIsKeptByTheServer() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent().putExtra("is_feedback", true)).setup().get();
		feedback.findViewById(R.id.btn_submit_feedback).performClick();
		assertEquals("请选择问题的类型", ShadowToast.getTextOfLatestToast());

		feedback.findViewById(R.id.layout_choose_qu_type).performClick();
		waitUntil("the problem types", () -> popup() != null && popup().isShowing());
		ListView types = popup().getContentView().findViewById(R.id.lv_qu_type);
		assertEquals(2, types.getAdapter().getCount());
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		assertEquals("页面问题", ((TextView) feedback.findViewById(R.id.tv_qu_type)).getText().toString());

		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("订单页打不开");
		((EditText) feedback.findViewById(R.id.et_phone_num)).setText("13800000000");
		feedback.findViewById(R.id.btn_submit_feedback).performClick();
		waitUntil("the submission", feedback::isFinishing);
		assertEquals("非常感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		synchronized (server.store()) {
			List<JsonObject> kept = server.store().rows("feedbacks");
			assertEquals(1, kept.size());
			assertEquals("2", kept.get(0).get("problem_type").getAsString());
			assertEquals("订单页打不开", kept.get(0).get("content").getAsString());
		}
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
