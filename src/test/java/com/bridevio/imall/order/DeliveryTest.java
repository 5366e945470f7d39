/*
 * Takes a paid and shipped order through the to-receive tab: the courier tracking, a delayed
 * receipt and then the confirmed receipt. The order is bought and moved along over HTTP, and the
 * screens are driven from the row the adapter draws. The stored order is checked at the end.
 */
package com.bridevio.imall.order;

import static com.bridevio.imall.order.MyOrdersTest.tab;
import static com.bridevio.imall.order.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.LogisticsCheckActivity;
import com.bridevio.imall.activity.my.MyOrderActivity;
import com.bridevio.imall.activity.my.MyOrderAppraiseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DeliveryTest extends AppTestBase {

	@Test
	public void tracksTheParcelDelaysAndConfirmsReceipt() throws Exception {
		signIn();
		String id = Orders.buy(server, "1", "");
		Orders.admin(server, "pay", id);
		Orders.admin(server, "ship", id);
		// The type and orderType extras choose the to-receive listing for this screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)
				.putExtra("type", "receipt").putExtra("orderType", "wait_for_receive");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
		// Tab 3 of the order pager holds the to-receive list.
		ListView list = tab(orders, 3);
		waitUntil("the shipped order", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row is drawn once and kept, and its buttons are tapped further down.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("卖家已发货", text(row, R.id.txt_order_status));

		row.findViewById(R.id.btn_logistics).performClick();
		LogisticsCheckActivity track = Robolectric.buildActivity(LogisticsCheckActivity.class, Orders.next()).setup().get();
		ListView steps = track.findViewById(R.id.lv_logistics);
		waitUntil("the tracking", () -> steps.getAdapter().getCount() == 1);
		View step = steps.getAdapter().getView(0, null, steps);
		// The actual text is the failure message, since only the prefix of the tracking line is
		// fixed.
		assertTrue(text(step, R.id.tv_content), text(step, R.id.tv_content).startsWith("卖家已发货，顺丰速运 运单号 SF"));

		// The delay and receipt buttons each ask first through a TipDialog, which `confirmTip`
		// accepts.
		row.findViewById(R.id.btn_delay_receive).performClick();
		Orders.confirmTip();
		waitUntil("the delay", () -> "延迟收货成功".equals(ShadowToast.getTextOfLatestToast()));
		row.findViewById(R.id.btn_delivery).performClick();
		Orders.confirmTip();
		waitUntil("the receipt", () -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()));
		// After the receipt, the app opens the review screen for the order.
		assertEquals(MyOrderAppraiseActivity.class.getName(), Orders.next().getComponent().getClassName());
		synchronized (server.store()) {
			// A received order has status_code "40", and the delay is kept as delayed "1".
			assertEquals("40", server.store().find("orders", "order_id", id).get("status_code").getAsString());
			assertEquals("1", server.store().find("orders", "order_id", id).get("delayed").getAsString());
		}
	}
}
