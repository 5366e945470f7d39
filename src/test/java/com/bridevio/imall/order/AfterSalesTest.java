/*
 * Drives a refund through the after-sales screens and then asks the platform to step in, checking
 * both what the screens show and what the stub server stores. The refund is submitted over HTTP
 * first, so the screens open onto an existing refund. The after-sale list's `check` helper opens
 * the detail page. Each later screen is built from the intent the previous tap started. A final
 * step files a platform request with a photo.
 */
package com.bridevio.imall.order;

import static com.bridevio.imall.order.Orders.text;
import static com.bridevio.imall.order.Orders.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.MyOrderRefundActivity;
import com.bridevio.imall.activity.my.MyRefundActivity;
import com.bridevio.imall.activity.my.MyRefundDetailActivity;
import com.bridevio.imall.activity.my.RefundActivity;
import com.bridevio.imall.activity.my.RequireServiceActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AfterSalesTest extends AppTestBase {

	/**
	 * Reads one field of the first stored refund as a string, holding the store's lock while the
	 * test thread reads rows the server threads may write. Each test here makes exactly one
	 * refund, so row 0 is that refund.
	 */
	String refund(String key) {
		synchronized (server.store()) {
			return server.store().rows("refunds").get(0).get(key).getAsString();
		}
	}

	/**
	 * Taps "查看" on the after-sales row: the after-sale detail page. The screen loads its list on
	 * create and again on resume, and each reply refills it, so the tap waits for both.
	 */
	static MyRefundDetailActivity check(MyRefundActivity list, String status) {
		AdapterView<?> rows = list.findViewById(R.id.lv_refund);
		// Besides one row with the expected status, the wait also requires that no live thread is
		// named "AsyncHttpClient", so no later reply can refill the list after the tap.
		waitUntil("the after-sale", () -> rows.getAdapter().getCount() == 1 && text(row(rows, 0), R.id.tv_status).equals(status)
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "AsyncHttpClient".equals(t.getName())));
		row(rows, 0).findViewById(R.id.btn_check).performClick();
		// `Orders.next()` returns the intent that the tap on 查看 just started, which builds the
		// detail screen.
		return Robolectric.buildActivity(MyRefundDetailActivity.class, Orders.next()).setup().get();
	}

	@Test
	public void withdrawsARefundThenAsksThePlatformToStepIn() throws Exception {
		signIn();
		String id = Orders.buy(server, "1", "");
		Orders.admin(server, "pay", id);
		// The refund is made straight against the server, with refund_price 100, so the list
		// starts with one 退款中 row.
		Orders.post(server, "/mobile/refund/submit_refund_request", "token", Orders.token(),
				"order_id", id, "rec_id", "1", "refund_reason_id", "1", "refund_price", "100", "refund_desc", "不想要了");
		ActivityController<MyRefundActivity> list = Robolectric.buildActivity(MyRefundActivity.class).setup();
		MyRefundDetailActivity detail = check(list.get(), "退款中");

		// The after-sale page (H5) opens the refund information through the app's bridge.
		Object page = shadowOf((WebView) detail.findViewById(R.id.webkit)).getJavascriptInterface("bridevio");
		// The bridge object is only reachable as the registered JavaScript interface, so its
		// method is called by reflection, with an empty JSON object as its argument.
		page.getClass().getMethod("globalEventNavigate", String.class).invoke(page, "{}");
		MyOrderRefundActivity info = Robolectric.buildActivity(MyOrderRefundActivity.class, Orders.next()).setup().get();
		// The refund price 100 sent above is shown with two decimals as "￥100.00".
		waitUntil("the refund", () -> text(info, R.id.tv_refund_price).equals("￥100.00"));
		assertEquals("售后类型:仅退款", text(info, R.id.tv_after_sale_type));

		// 修改申请 attaches a photo to the edited refund.
		info.findViewById(R.id.btn_update).performClick();
		RefundActivity edit = Robolectric.buildActivity(RefundActivity.class, Orders.next()).setup().get();
		// The edit form counts as loaded once its amount line starts with "最多".
		waitUntil("the options", () -> text(edit, R.id.tv_refund_amount).startsWith("最多"));
		edit.findViewById(R.id.img_product1).performClick();
		Orders.pickPhoto(edit);
		waitUntil("the photo", () -> edit.findViewById(R.id.btn_product_del1).getVisibility() == View.VISIBLE);
		edit.findViewById(R.id.btn_save).performClick();
		waitUntil("the edit", edit::isFinishing);
		synchronized (server.store()) {
			// The saved edit leaves exactly one image id on the stored refund.
			assertEquals(1, server.store().rows("refunds").get(0).getAsJsonArray("img_ids").size());
		}
		info.findViewById(R.id.btn_cancel).performClick();
		Orders.confirmTip();
		waitUntil("the withdrawal", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("cancelled", refund("status"));

		// Pausing and resuming the list makes it load again, so it shows the withdrawn refund as
		// 退款关闭.
		list.pause().resume();
		detail = check(list.get(), "退款关闭");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_service).getVisibility());
		detail.findViewById(R.id.tv_service).performClick();
		RequireServiceActivity ask = Robolectric.buildActivity(RequireServiceActivity.class, Orders.next()).setup().get();
		ask.findViewById(R.id.btn_save).performClick();
		// Saving with an empty phone only shows this toast; the filled form is saved further down.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) ask.findViewById(R.id.et_content)).setText("卖家不发货也不回复");
		ask.findViewById(R.id.img_photo).performClick();
		Orders.pickPhoto(ask);
		waitUntil("the photo", () -> ((ImageView) ask.findViewById(R.id.img_photo)).getDrawable() instanceof BitmapDrawable);
		ask.findViewById(R.id.btn_save).performClick();
		waitUntil("the request", () -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
		// The platform request sets platform_status_code to "1" on the refund.
		assertEquals("1", refund("platform_status_code"));
		synchronized (server.store()) {
			JsonArray steps = server.store().rows("refunds").get(0).getAsJsonArray("info");
			// The photo belongs to the newest step in the refund's info array, which holds one
			// image.
			assertEquals(1, steps.get(steps.size() - 1).getAsJsonObject().getAsJsonArray("refund_img").size());
		}
	}
}
