/*
 * Covers the product page's add-to-cart and buy-now taps. openTyre opens the page for product p=1
 * and waits until its name shows, and popup reads the content of the latest popup window. Without
 * a user, add starts the login screen. Signed in, add raises the quantity and confirms, which
 * updates the cart badge. Buy now goes through the install-shop list to the order screen.
 */
package com.bridevio.imall.cart;

import static com.bridevio.imall.cart.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.InstallShopListActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddToCartTest extends AppTestBase {

	static ProductDetailActivity openTyre() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra("url", "p=1").putExtra("type", "product");
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		TextView name = detail.findViewById(R.id.tv_product_name);
		waitUntil("the product", () -> name.getText().length() > 0);
		return detail;
	}

	/** The buy popup the last tap opened. */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void addsToCartAndBuysNowWithAnInstallShop() {
		// No one is signed in yet, so this tap starts the login screen.
		openTyre().findViewById(R.id.tv_add).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		signIn();
		ProductDetailActivity detail = openTyre();
		detail.findViewById(R.id.tv_add).performClick();
		// btn_add raises the quantity before confirming, which is why both the badge and the
		// stored cart quantity read 2 below.
		popup().findViewById(R.id.btn_add).performClick();
		popup().findViewById(R.id.btn_confirm).performClick();
		waitUntil("the toast", () -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		TextView badge = detail.findViewById(R.id.txt_cart_num);
		waitUntil("the badge", () -> "2".equals(badge.getText().toString()));

		// Buy now, installed: pick the install shop, then the order screen gets the new cart row.
		detail.findViewById(R.id.tv_buy).performClick();
		popup().findViewById(R.id.btn_confirm).performClick();
		// The started intent is read only after one has actually been started.
		waitUntil("the install shop list", Steps::started);
		Intent started = next();
		assertEquals("product", started.getStringExtra("type"));
		InstallShopListActivity list = Robolectric.buildActivity(InstallShopListActivity.class, started).setup().get();
		ListView shops = list.findViewById(R.id.lv_install_shop);
		waitUntil("the install shops", () -> shops.getAdapter().getCount() > 0);
		shops.getAdapter().getView(0, null, shops).findViewById(R.id.btn_select).performClick();
		// Selecting a shop finishes the list and starts the order screen.
		waitUntil("the order screen", list::isFinishing);
		Intent order = next();
		assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
		// A to_store value of "1" is the install-at-shop choice made above.
		assertEquals("1", order.getStringExtra("to_store"));
		synchronized (server.store()) {
			assertEquals("2", server.store().find("cart", "spec_id", "1").get("quantity").getAsString());
			// The buy-now tap made its own cart row, flagged buy_now and passed to the order
			// screen by rec_id. The row for spec 1 keeps its quantity of 2.
			assertEquals("1", server.store().find("cart", "rec_id", order.getStringExtra("rec_id")).get("buy_now").getAsString());
		}
	}
}
