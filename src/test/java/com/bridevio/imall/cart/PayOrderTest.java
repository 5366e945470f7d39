/*
 * Checks that an order reads as unpaid until the server marks it paid. post sends url-encoded form
 * fields to the test server and parses the JSON reply. It is used to place the order and, later,
 * to call the server's admin pay path. pay taps pay on the success screen and builds the result
 * screen that tap starts, so each call gives a fresh result screen.
 */
package com.bridevio.imall.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.MyOrderActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmSuccessActivity;
import com.bridevio.imall.activity.shoppingcart.PayResultActivity;
import com.bridevio.imall.application.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import imall.server.CartApi;

public class PayOrderTest extends AppTestBase {

	/** POSTs form fields (name, value, ...) to the server and returns the reply. */
	JSONObject post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields come in name-value pairs, so i steps by 2. For example, ("a", "x y", "b", "1")
		// gives a=x+y&b=1.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		// setDoOutput(true) turns the request into a POST with the body written below.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading the input stream completes the request, and a reply with an error status throws
		// IOException here.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Taps pay and opens the result screen it starts. */
	static PayResultActivity pay(ConfirmSuccessActivity success) {
		success.findViewById(R.id.btn_pay).performClick();
		waitUntil("the pay result", Steps::started);
		return Robolectric.buildActivity(PayResultActivity.class, Steps.next()).setup().get();
	}

	static String text(PayResultActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void unpaidUntilThePaymentIsConfirmed() throws Exception {
		signIn();
		String rec;
		synchronized (server.store()) {
			// A single cart row for user 1, goods 6, is what the submitted order is built from.
			rec = CartApi.addGoods(server.store(), "1", "6", 1, "", "", false, false, true).get("rec_id").getAsString();
		}
		// The order placed on the order screen (PlaceOrderTest drives that screen).
		JSONObject order = post("/mobile/shopping/submitorder", "token", MyApplication.getInstance().getSharedPreferences().getString("token"),
				"json", "[{\"store_id\":\"2\",\"msg\":\"\",\"rec_id\":\"" + rec + "\",\"code\":\"express\"}]", "address_id", "1",
				"collection_info", "", "receiver_info", "[]", "anonymous", "1", "coupons_info", "", "invoice_info", "").getJSONObject("data");
		// The order's id and number from the reply become the extras the success screen starts
		// with.
		String id = order.getString("order_id");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmSuccessActivity.class)
				.putExtra("order_id", id).putExtra("order_sn", order.getString("order_sn")).putExtra("total_price", "398.0");
		ConfirmSuccessActivity success = Robolectric.buildActivity(ConfirmSuccessActivity.class, intent).setup().get();

		// Before any payment, the result screen reports failure and shows the pay-again button.
		PayResultActivity unpaid = pay(success);
		assertEquals("支付失败", text(unpaid, R.id.tv_result));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_pay).getVisibility());
		unpaid.findViewById(R.id.tv_pay).performClick();

		// The payment goes through (the payment provider's part), then paying again shows it.
		assertEquals(0, post("/admin/pay", "order_id", id).getInt("errcode"));
		// A second tap on the same success screen now gets the paid result.
		PayResultActivity paid = pay(success);
		assertEquals("支付成功", text(paid, R.id.tv_result));
		assertEquals("订单号:" + order.getString("order_sn"), text(paid, R.id.tv_order));
		paid.findViewById(R.id.tv_my_order).performClick();
		assertEquals(MyOrderActivity.class.getName(), Steps.next().getComponent().getClassName());
		// Opening my orders also finishes the result screen.
		assertTrue(paid.isFinishing());
		synchronized (server.store()) {
			// The stored order status must now read 20.
			assertEquals("20", server.store().find("orders", "order_id", id).get("status_code").getAsString());
		}
	}
}
