/*
 * Walks a signed-in user through placing an order on the confirm-order screen, from a cart row
 * seeded straight into the stub server's store. Each sub-screen (address, coupon, invoice) is
 * built from the intent the confirm screen started, driven, and then its result is handed back to
 * the confirm screen through Steps.back. The test checks the screen's totals and toasts along the
 * way. It ends by reading the stored order, coupon and cart rows to confirm that what was shown is
 * what the server kept.
 */
package com.bridevio.imall.cart;

import static com.bridevio.imall.cart.Steps.back;
import static com.bridevio.imall.cart.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.MyAddressActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmOrderActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmSuccessActivity;
import com.bridevio.imall.activity.shoppingcart.CouponChooseActivity;
import com.bridevio.imall.activity.shoppingcart.InvoiceActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import imall.server.CartApi;
import imall.server.Json;
import imall.server.Store;

public class PlaceOrderTest extends AppTestBase {

	/**
	 * Reads a TextView's current text; it throws ClassCastException if the id names a view of
	 * another kind.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void placesAnOrderWithAddressCouponAndInvoice() {
		signIn();
		String oil;
		// Holding the store's monitor keeps the stub server from reading these rows while they are
		// only half written.
		synchronized (server.store()) {
			Store st = server.store();
			// Puts one unit of goods "6" in the cart and keeps the new cart row's rec_id, which
			// the confirm screen is opened with and which must be gone from the cart at the end.
			oil = CartApi.addGoods(st, "1", "6", 1, "", "", false, false, false).get("rec_id").getAsString();
			st.insert("user_coupons", Json.obj("user_coupon_id", "1", "user_id", "1", "coupon_id", "3", "coupon_status", "1", "receive_time", ""));
			// The user's one address is not the default: the order screen starts without one.
			st.find("addresses", "address_id", "1").addProperty("is_default", "0");
		}
		// The confirm screen is opened on that single cart row, with to_store "0".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
				.putExtra("rec_id", oil).putExtra("to_store", "0");
		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
		ListView groups = confirm.findViewById(R.id.lv_order);
		// Confirming before the total has loaded would test an empty order, so the test first
		// waits for the ￥398.00 total.
		waitUntil("the order", () -> "￥398.00".equals(text(confirm, R.id.tv_total_price)));
		confirm.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请选择配送地址", ShadowToast.getTextOfLatestToast());

		// The empty-address row starts the address screen; next() takes its intent so the screen
		// can be built and its result returned.
		confirm.findViewById(R.id.rl_none).performClick();
		Intent started = next();
		MyAddressActivity address = Robolectric.buildActivity(MyAddressActivity.class, started).setup().get();
		ListView addresses = address.findViewById(R.id.lv_address);
		waitUntil("the addresses", () -> addresses.getCount() > 0);
		addresses.performItemClick(null, 0, 0);
		back(confirm, started, address);
		assertEquals("收货地址：广东省广州市天河区天河路100号", text(confirm, R.id.tv_address));

		// The group opens the coupon screen only once it knows how many coupons fit it.
		waitUntil("the coupon count", () -> "1张可用".equals(((TextView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.tv_coupon_num)).getText().toString()));
		// The adapter builds a fresh row view, and clicking its coupon area reaches the adapter's
		// own listeners even though the view is not attached to the list.
		View group = groups.getAdapter().getView(0, null, groups);
		group.findViewById(R.id.coupon_layout).performClick();
		started = next();
		CouponChooseActivity coupons = Robolectric.buildActivity(CouponChooseActivity.class, started).setup().get();
		ListView lv = coupons.findViewById(R.id.lv_coupon);
		waitUntil("the coupons", () -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		coupons.findViewById(R.id.btn_choose).performClick();
		back(confirm, started, coupons);
		// The chosen coupon takes 20 off the total: 398.00 − 20 = 378.00.
		assertEquals("￥378.00", text(confirm, R.id.tv_total_price));

		groups.getAdapter().getView(0, null, groups).findViewById(R.id.rl_invoice).performClick();
		started = next();
		InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, started).setup().get();
		// Asks for an invoice and saves it, so the confirm screen gets an invoice result back.
		invoice.findViewById(R.id.btn_needInvoice).performClick();
		invoice.findViewById(R.id.btn_save).performClick();
		back(confirm, started, invoice);

		confirm.findViewById(R.id.btn_confirm).performClick();
		// The confirm screen finishes once the order is placed, and only then has it started the
		// success screen.
		waitUntil("the order placed", confirm::isFinishing);
		Intent success = next();
		assertEquals(ConfirmSuccessActivity.class.getName(), success.getComponent().getClassName());
		synchronized (server.store()) {
			Store st = server.store();
			JsonObject order = st.find("orders", "order_id", success.getStringExtra("order_id"));
			// The stored total matches the discounted one on screen, which shows the coupon
			// reached the server.
			assertEquals("378.00", order.get("order_total").getAsString());
			assertEquals("1", order.get("address_id").getAsString());
			assertEquals("个人", order.getAsJsonObject("invoice").get("invoice_title").getAsString());
			// Placing the order moves the coupon from status "1", as seeded, to "6", and it
			// deletes the ordered cart row.
			assertEquals("6", st.find("user_coupons", "user_coupon_id", "1").get("coupon_status").getAsString());
			assertNull(st.find("cart", "rec_id", oil));
		}
	}
}
