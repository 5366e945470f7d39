/*
 * Lists an unpaid order, opens its detail and starts payment from the detail and from the list
 * row. It then feeds the pay screen's result back to the list, and cancels and deletes the order.
 * The `tab` helper reaches a pager page's list through the fragment adapter, so the page's view
 * must already exist. The final check reads the stored order.
 */
package com.bridevio.imall.order;

import static com.bridevio.imall.order.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.MyOrderActivity;
import com.bridevio.imall.activity.my.MyOrderDetailActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmSuccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyOrdersTest extends AppTestBase {

	/** The list of the order tab with that position (0 all .. 5 to review). */
	static ListView tab(MyOrderActivity orders, int position) {
		ViewPager pager = orders.findViewById(R.id.view_pager);
		// `getItem` on this adapter is expected to return the page fragment whose view was created
		// during setup.
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
		return page.getView().findViewById(R.id.lv_order);
	}

	@Test
	public void listsTheOrderThenPaysAgainCancelsAndDeletesIt() throws Exception {
		signIn();
		String id = Orders.buy(server, "1", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)
				.putExtra("type", "all").putExtra("orderType", "all");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
		// Tab 0 lists all orders.
		ListView list = tab(orders, 0);
		waitUntil("the order", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("等待付款", text(row, R.id.txt_order_status));
		// Opening the detail is checked through the started intent that `Orders.next()` returns.
		list.performItemClick(row, 0, 0);

		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, Orders.next()).setup().get();
		waitUntil("the detail", () -> text(detail, R.id.tv_status).equals("订单状态:  等待付款"));
		assertEquals("收货人:张三", text(detail, R.id.tv_receiver_name));
		detail.findViewById(R.id.btn_pay).performClick();
		Intent pay = Orders.next();
		assertEquals(ConfirmSuccessActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getStringExtra("order_id"));

		// Paid from the list's own button, the pay screen answers 12: the orders go to 待发货.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_pay).performClick();
		Intent payFromList = Orders.next();
		assertEquals(ConfirmSuccessActivity.class.getName(), payFromList.getComponent().getClassName());
		// Result code 12 from the pay screen switches the pager to tab 2, 待发货.
		shadowOf(orders).receiveResult(payFromList, 12, null);
		assertEquals(2, ((ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem());

		// The detail screen stays open, so cancelling and deleting are done there after the list
		// steps.
		detail.findViewById(R.id.btn_cancel).performClick();
		Orders.confirmTip();
		waitUntil("the closed order", () -> text(detail, R.id.tv_status).equals("订单状态:  交易关闭"));
		detail.findViewById(R.id.btn_del).performClick();
		Orders.confirmTip();
		waitUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.store()) {
			// Deleting keeps the order in the store and marks it with deleted "1".
			assertEquals("1", server.store().find("orders", "order_id", id).get("deleted").getAsString());
		}
	}
}
