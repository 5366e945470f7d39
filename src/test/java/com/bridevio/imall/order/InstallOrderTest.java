/*
 * Covers install orders, which are goods delivered to an install store and fitted there. The first
 * test checks that the install list's paging restarts on resume. The second takes one order from
 * 待安装 to 已完成, then reviews and deletes it. The second test reopens the `detail` helper with the
 * same intent after each server change, so every check sees freshly loaded data.
 */
package com.bridevio.imall.order;

import static com.bridevio.imall.order.Orders.text;
import static com.bridevio.imall.order.Orders.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.RatingBar;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopMapActivity;
import com.bridevio.imall.activity.my.InstallOrderActivity;
import com.bridevio.imall.activity.my.InstallOrderAppraiseActivity;
import com.bridevio.imall.activity.my.InstallOrderDetailActivity;
import com.bridevio.imall.activity.my.InstallOrderEvaluationActvity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class InstallOrderTest extends AppTestBase {

	/**
	 * Builds the install order's detail screen and waits until the status label reads "订单状态:"
	 * followed by the given status.
	 */
	InstallOrderDetailActivity detail(Intent intent, String status) {
		InstallOrderDetailActivity detail = Robolectric.buildActivity(InstallOrderDetailActivity.class, intent).setup().get();
		waitUntil("the install order", () -> text(detail, R.id.tv_status).equals("订单状态:" + status));
		return detail;
	}

	@Test
	public void aReturnToTheListShowsItFromTheFirstPage() throws Exception {
		signIn();
		String id = Orders.buy(server, "1", "101");
		synchronized (server.store()) {
			JsonObject order = server.store().find("orders", "order_id", id);
			// Twenty copies with ids 9000 to 9019 plus the bought order make 21 orders, so a
			// 20-row first page leaves 1 row for page two.
			for (int i = 0; i < 20; i++) {
				JsonObject copy = order.deepCopy();
				copy.addProperty("order_id", String.valueOf(9000 + i));
				// Each copy also gets its own service order id, matching its order id.
				copy.getAsJsonObject("service").addProperty("service_order_id", String.valueOf(9000 + i));
				server.store().insert("orders", copy);
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallOrderActivity.class)
				.putExtra("type", "install").putExtra("orderType", "wait_for_receive");
		ActivityController<InstallOrderActivity> screen = Robolectric.buildActivity(InstallOrderActivity.class, intent).setup();
		AdapterView<?> list = screen.get().findViewById(R.id.lv_order);
		waitUntil("the first page", () -> list.getAdapter().getCount() == 20);
		// Calls the pull-up handler directly, which loads the next page and appends to it: 20 + 1
		// = 21 rows.
		screen.get().onFooterRefresh(screen.get().findViewById(R.id.layout_refresh));
		waitUntil("the second page", () -> list.getAdapter().getCount() == 21);
		// Back from an order's detail.
		screen.pause().resume();
		waitUntil("the first page again", () -> list.getAdapter().getCount() == 20);
	}

	@Test
	public void showsTheServiceCodeThenReviewsAndDeletesTheInstallation() throws Exception {
		signIn();
		String id = Orders.buy(server, "1", "101");
		// These admin steps run in this order to bring the order to 待安装.
		for (String step : new String[] {"pay", "ship", "arrive"}) {
			Orders.admin(server, step, id);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallOrderActivity.class)
				.putExtra("type", "install").putExtra("orderType", "wait_for_receive");
		InstallOrderActivity orders = Robolectric.buildActivity(InstallOrderActivity.class, intent).setup().get();
		AdapterView<?> list = orders.findViewById(R.id.lv_order);
		waitUntil("the install order", () -> list.getAdapter().getCount() == 1);
		assertEquals("天河快修服务中心", text(row(list, 0), R.id.tv_shop_name));
		// The item click gets a null view, so it relies on the position and id arguments alone.
		list.performItemClick(null, 0, 0);
		Intent open = Orders.next();
		InstallOrderDetailActivity detail = detail(open, "待安装");
		// The service code is shown as six digits after "服务码：".
		assertTrue(text(detail, R.id.tv_service_code).matches("服务码：\\d{6}"));
		detail.findViewById(R.id.ll_navi).performClick();
		// The intent is peeked at, not taken, so the check does not remove it from the started
		// list.
		waitUntil("the map", () -> {
			Intent map = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return map != null && map.getComponent().getClassName().equals(InstallShopMapActivity.class.getName());
		});

		// The store's install_done step completes the order, and the detail screen is rebuilt from
		// the same intent to show 已完成.
		Orders.admin(server, "install_done", id);
		detail(open, "已完成").findViewById(R.id.btn_appraise).performClick();
		InstallOrderAppraiseActivity appraise = Robolectric.buildActivity(InstallOrderAppraiseActivity.class, Orders.next()).setup().get();
		waitUntil("the store", () -> text(appraise, R.id.tv_shop_name).equals("天河快修服务中心"));
		((RatingBar) appraise.findViewById(R.id.rb_env)).setRating(4);
		((RatingBar) appraise.findViewById(R.id.rb_attitude)).setRating(5);
		((RatingBar) appraise.findViewById(R.id.rb_tech)).setRating(3);
		// The environment, attitude and technique ratings are 4, 5 and 3.
		appraise.findViewById(R.id.btn_shop_save).performClick();
		waitUntil("the review", appraise::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		detail = detail(open, "已完成");
		detail.findViewById(R.id.btn_appraise_detail).performClick();
		InstallOrderEvaluationActvity mine = Robolectric.buildActivity(InstallOrderEvaluationActvity.class, Orders.next()).setup().get();
		AdapterView<?> comments = mine.findViewById(R.id.lv_order_evaluations_distinguish);
		waitUntil("my review", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		// The row's label for the review just saved with ratings 4, 5 and 3.
		assertEquals("中评!", text(row(comments, 0), R.id.tv_distinguish));
		detail.findViewById(R.id.btn_del).performClick();
		Orders.confirmTip();
		waitUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.store()) {
			// Deleting an install order sets deleted on its nested service object.
			assertEquals("1", server.store().find("orders", "order_id", id).getAsJsonObject("service").get("deleted").getAsString());
		}
	}
}
