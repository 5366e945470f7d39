/*
 * Checks the home page against the modules the test server seeds, with the already-opened flag set
 * so the launch skips the first-run path. One test lets Splash fill the local cache before Main
 * shows the sale module, then opens the product and hot-goods screens. A second test starts Main
 * with nothing cached, after trimming the server's sale list to one tile. The third makes the
 * homepage endpoint fail on a pull-to-refresh and checks that the cached banners still open their
 * product.
 */
package com.bridevio.imall.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.SplashActivity;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.view.PullToRefreshTest;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import imall.server.ApiError;

public class HomePageTest extends AppTestBase {

	@Test
	public void showsTheSeededModulesAndOpensTheTappedProduct() {
		// As the app runs it: Splash caches the home page, then Main shows it.
		MyApplication.getInstance().getSharedPreferences().setBoolean("is_already_open_app", true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Main is built only after cached brands exist, so it reads a filled cache rather than
		// racing Splash.
		waitUntil("the cached home page", () -> !MyApplication.getInstance().getDbUtil().QueyAllHomeBrand().isEmpty());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView sale = main.findViewById(R.id.tv_sale);
		waitUntil("the sale module", () -> "美孚1号 限时特价".equals(sale.getText().toString()));

		main.findViewById(R.id.img_sale).performClick();
		Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		// The product id is the part after '=' in the url extra; the sale tile must point at 6.
		assertEquals("6", product.getStringExtra("url").split("=")[1]);

		// The hot tile lists its goods, with no shop of its own to sort by category.
		main.findViewById(R.id.img_hot).performClick();
		Intent hot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SearchProductResultActivity goods = Robolectric.buildActivity(SearchProductResultActivity.class, hot).setup().get();
		AdapterView<?> list = goods.findViewById(R.id.lv_product);
		// The hot tile's list must settle at exactly three goods before the sort control is
		// checked.
		waitUntil("the hot goods", () -> list.getAdapter().getCount() == 3);
		assertNull(((TextView) goods.findViewById(R.id.tv_right)).getCompoundDrawables()[0]);
	}

	@Test
	public void showsWhatTheServerSendsWhenNothingIsCachedEvenASingleSaleTile() {
		// The seeded section is edited under the store's lock. Index 2 is removed before index 1
		// so the first removal does not shift the second, leaving only tile 0.
		synchronized (server.store()) {
			JsonArray sales = server.store().section("home").getAsJsonArray("mall_sales");
			sales.remove(2);
			sales.remove(1);
		}
		MyApplication.getInstance().getSharedPreferences().setBoolean("is_already_open_app", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView sale = main.findViewById(R.id.tv_sale);
		waitUntil("the sale module", () -> "美孚1号 限时特价".equals(sale.getText().toString()));
		main.findViewById(R.id.img_hot).performClick();
		// With the trimmed sale list, tapping the hot tile must queue no started activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aRefreshTheServerRefusesKeepsTheCacheThatTheBannersOpen() {
		MyApplication.getInstance().getSharedPreferences().setBoolean("is_already_open_app", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView sale = main.findViewById(R.id.tv_sale);
		waitUntil("the sale module", () -> "美孚1号 限时特价".equals(sale.getText().toString()));

		// From here on, the homepage endpoint answers with an ApiError of code 1 instead of the
		// seeded page.
		server.mobile("index/homepage", req -> {
			throw new ApiError(1, "首页维护中");
		});
		PullToRefreshTest.pull(main.findViewById(R.id.layout_refresh), 1000);
		// The server's refusal message must surface as the latest toast.
		waitUntil("the refusal", () -> "首页维护中".equals(ShadowToast.getTextOfLatestToast()));
		ViewPager banners = main.findViewById(R.id.vp_advertisement);
		// The first banner page still opens the cached product p=1, showing the failed refresh
		// left the cache in place.
		banners.getChildAt(0).findViewById(R.id.img_ad).performClick();
		Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("p=1", product.getStringExtra("url"));
	}
}
