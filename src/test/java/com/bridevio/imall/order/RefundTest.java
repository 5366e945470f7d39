/*
 * Applies for a refund on a shipped order, withdraws it, and sends goods back once the seller
 * agrees, checking the stored refund after each step. Orders are bought, paid, shipped and
 * answered by the seller over HTTP. The screens are the order detail, the refund form, the refund
 * state, the return shipment form and an older shipment screen. The `refund(detail)` helper clears
 * earlier started intents so it returns the screen its own tap opened.
 */
package com.bridevio.imall.order;

import static com.bridevio.imall.order.Orders.row;
import static com.bridevio.imall.order.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.DeliveryActivity;
import com.bridevio.imall.activity.my.MyOrderDetailActivity;
import com.bridevio.imall.activity.my.RefundApplyForActivity;
import com.bridevio.imall.activity.my.RefundGoodActivity;
import com.bridevio.imall.activity.my.RefundStateActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import imall.server.UploadApi;

public class RefundTest extends AppTestBase {

	/**
	 * Reads one field of the single stored refund, holding the store's lock.
	 */
	String refund(String key) {
		synchronized (server.store()) {
			return server.store().rows("refunds").get(0).get(key).getAsString();
		}
	}

	/** The order's detail screen, loaded with that status. */
	ActivityController<MyOrderDetailActivity> detail(String id, String status) {
		// The detail screen loads its order from the order_id extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class).putExtra("order_id", id);
		ActivityController<MyOrderDetailActivity> detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup();
		// The detail screen writes two spaces after the colon in its status label.
		waitUntil("the order", () -> text(detail.get(), R.id.tv_status).equals("订单状态:  " + status));
		return detail;
	}

	/** Taps the refund button of the order's first goods: the refund form, or the refund's state. */
	Intent refund(MyOrderDetailActivity detail) {
		// Earlier started intents are dropped, so the intent returned below is the one this tap
		// started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		row(detail.findViewById(R.id.lv_product), 0).findViewById(R.id.btn_return).performClick();
		// A one-element array lets the wait's lambda keep the intent it finds.
		Intent[] next = new Intent[1];
		// The tap may start its screen only after a reply, so the wait polls until an intent
		// appears.
		waitUntil("the refund screen", () -> (next[0] = Orders.next()) != null);
		return next[0];
	}

	/**
	 * Buying, paying and shipping give an order in 卖家已发货 with one goods row.
	 */
	String shipped() throws Exception {
		String id = Orders.buy(server, "1", "");
		Orders.admin(server, "pay", id);
		Orders.admin(server, "ship", id);
		return id;
	}

	@Test
	public void appliesForARefundWithAPhotoThenWithdrawsIt() throws Exception {
		signIn();
		ActivityController<MyOrderDetailActivity> detail = detail(shipped(), "卖家已发货");
		RefundApplyForActivity form = Robolectric.buildActivity(RefundApplyForActivity.class, refund(detail.get())).setup().get();
		// The form is loaded once it shows the refundable maximum of ¥599.00.
		waitUntil("the amounts", () -> text(form, R.id.tv_money).startsWith("(最多 ¥599.00"));
		form.findViewById(R.id.btn_submit).performClick();
		// Submitting before anything is chosen only shows this toast.
		assertEquals("请填写完整所有必填项！", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.tv_state_yes).performClick();
		form.findViewById(R.id.tv_type_2).performClick(); // 退货退款
		form.findViewById(R.id.rla_type).performClick();
		((AdapterView<?>) form.findViewById(R.id.list_type)).performItemClick(null, 1, 1); // 质量问题
		form.findViewById(R.id.img_product1).performClick();
		Orders.pickPhoto(form);
		waitUntil("the photo", () -> form.findViewById(R.id.btn_product_del1).getVisibility() == View.VISIBLE);
		// A second photo, then the first deleted: the second moves up and is the one sent.
		form.findViewById(R.id.img_product2).performClick();
		Orders.pickPhoto(form);
		waitUntil("the second photo", () -> form.findViewById(R.id.btn_product_del2).getVisibility() == View.VISIBLE);
		form.findViewById(R.id.btn_product_del1).performClick();
		form.findViewById(R.id.btn_submit).performClick();
		// A dialog holding btn_determine shows that the application went through.
		waitUntil("the application", () -> Orders.dialogWith(R.id.btn_determine) != null);
		synchronized (server.store()) {
			List<JsonObject> uploads = server.store().rows(UploadApi.TABLE);
			// img_ids holds only the newest upload's file id, so the deleted first photo was not
			// sent.
			assertEquals("[\"" + uploads.get(uploads.size() - 1).get("fileid").getAsString() + "\"]",
					server.store().rows("refunds").get(0).get("img_ids").toString());
		}
		// Cancelling the dialog also finishes the form.
		Orders.tap(R.id.btn_cancel);
		assertTrue(form.isFinishing());

		// Resuming reloads the order, which is now 退款中.
		detail.pause().resume();
		waitUntil("the order", () -> text(detail.get(), R.id.tv_status).equals("订单状态:  退款中"));
		RefundStateActivity state = Robolectric.buildActivity(RefundStateActivity.class, refund(detail.get())).setup().get();
		AdapterView<?> steps = state.findViewById(R.id.list_refund);
		waitUntil("the progress", () -> steps.getAdapter().getCount() == 1);
		assertEquals("买家发起了退货退款申请", text(row(steps, 0), R.id.tv_action_title));
		state.findViewById(R.id.tv_undo).performClick();
		Orders.tap(R.id.btn_determine);
		// Withdrawing marks the stored refund cancelled.
		waitUntil("the withdrawal", () -> "cancelled".equals(refund("status")));
	}

	/** A shipped order whose goods the seller has agreed to take back; returns the order id. */
	String returnAgreed() throws Exception {
		String id = shipped();
		// The refund asks for 599 as a return of goods (refund_type 1), and the returned id is
		// used to approve it.
		JSONObject refund = (JSONObject) Orders.post(server, "/mobile/refund/submit_refund_request", "token", Orders.token(),
				"order_id", id, "rec_id", "1", "refund_reason_id", "6", "refund_price", "599", "refund_type", "1", "goods_status", "2");
		Orders.post(server, "/admin/refund_approve", "refund_id", refund.getString("refund_id"));
		return id;
	}

	@Test
	public void sendsTheGoodsBackOnceTheSellerAgrees() throws Exception {
		signIn();
		String id = returnAgreed();
		RefundStateActivity state = Robolectric.buildActivity(RefundStateActivity.class, refund(detail(id, "退款中").get())).setup().get();
		AdapterView<?> steps = state.findViewById(R.id.list_refund);
		// The approved return shows three progress steps, the seller's approval second.
		waitUntil("the progress", () -> steps.getAdapter().getCount() == 3);
		assertEquals("卖家同意了退货申请", text(row(steps, 1), R.id.tv_action_title));
		state.findViewById(R.id.layout_refund_good).performClick();

		RefundGoodActivity goods = Robolectric.buildActivity(RefundGoodActivity.class, Orders.next()).setup().get();
		AdapterView<?> express = goods.findViewById(R.id.list_type);
		// The courier list holds three entries, and row 1 is chosen below.
		waitUntil("the couriers", () -> express.getAdapter().getCount() == 3);
		goods.findViewById(R.id.rla_type).performClick();
		express.performItemClick(null, 1, 1);
		((EditText) goods.findViewById(R.id.express_num)).setText("YT123456789");
		goods.findViewById(R.id.btn_submit).performClick();
		waitUntil("the return", () -> Orders.dialogWith(R.id.btn_determine) != null);
		// Picking row 1 stores express_code "YTO", and the submitted return moves the refund to
		// returned.
		assertEquals("YTO", refund("express_code"));
		assertEquals("returned", refund("status"));
	}

	@Test
	public void theOlderShipmentScreenSendsTheCourierNumberAndPhone() throws Exception {
		signIn();
		returnAgreed();
		// The older screen is opened straight with the stored refund's id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryActivity.class).putExtra("refund_id", refund("refund_id"));
		DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class, intent).setup().get();
		delivery.findViewById(R.id.rl_express).performClick();
		// Feeds the courier picker's answer back as result code 2 with the courier's code and
		// name.
		shadowOf(delivery).receiveResult(Orders.next(), 2, new Intent().putExtra("express_code", "YTO").putExtra("express_name", "圆通速递"));
		((EditText) delivery.findViewById(R.id.et_express_sn)).setText("YT123456789");
		((EditText) delivery.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) delivery.findViewById(R.id.et_content)).setText("已寄回");
		delivery.findViewById(R.id.btn_save).performClick();
		waitUntil("the return", () -> "returned".equals(refund("status")));
		// The phone entered on this screen is stored as return_phone.
		assertEquals("13800000000", refund("return_phone"));
	}
}
