/*
 * Robolectric tests that open the app's web screens with the intents other screens use, then call
 * their JavaScript bridge, registered as "bridevio", straight from Java. After each bridge call
 * the test checks what it produced: the next intent taken in order from the application's queue of
 * started activities, a popup window or a toast. The first test also fetches the loaded address
 * over the network, so it needs that host to answer.
 */
package com.bridevio.imall.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ProductActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.activity.home.WebActivity;
import com.bridevio.imall.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * waitUntil, used by the second test, is inherited from AppTestBase.
 */
public class WebPageTest extends AppTestBase {

	@Test
	public void loadsTheSubjectPageAndItsBridgeOpensTheNamedScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// As Home's subject banner opens it (no url of its own: the page comes from subject_url).
		Intent intent = new Intent(app, WebActivity.class).putExtra("type", "subject").putExtra("id", "1")
				.putExtra("url", "").putExtra("title", "春季保养专题");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("春季保养专题", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		WebView view = web.findViewById(R.id.webkit);
		ShadowWebView page = shadowOf(view);
		String url = page.getLastLoadedUrl();
		// With the url extra empty, the address is Constant.subject_url followed by the id "1",
		// ".html" and a fixed query.
		assertEquals(Constant.subject_url + "1.html?hidden=true&token=", url);
		// Reading the page confirms the server returns the subject page; try-with-resources closes
		// the stream.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("/subject/1.html"));
		}

		// What the page's links call through the bridge.
		WebActivity.WebAppInterface bridge = (WebActivity.WebAppInterface) page.getJavascriptInterface("bridevio");
		bridge.globalEventNavigate("{\"type\":\"goods\",\"id\":\"3\"}");
		// getNextStartedActivity removes the intent it returns, so each check sees only the screen
		// started by the bridge call just before it.
		Intent product = shadowOf(app).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		// A goods event sends the product as the url extra "p=" plus its id, so id "3" gives
		// "p=3".
		assertEquals("p=3", product.getStringExtra("url"));
		bridge.globalEventNavigate("{\"type\":\"store\",\"id\":\"2\"}");
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("shopId"));
		// The route form carries the id after "goods_id="; the started screen's url extra must
		// have "4" after its first "=".
		bridge.globalNavigate("#product/~goods_id=4");
		Intent linked = shadowOf(app).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), linked.getComponent().getClassName());
		assertEquals("4", linked.getStringExtra("url").split("=")[1]);
		// A navigate event with no id must open the login screen.
		bridge.globalEventNavigate("{\"type\":\"navigate\"}");
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOlderProductPageSharesAndReportsAnUnknownShopThroughItsBridge() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ProductActivity.class).putExtra("url", "#product/~goods_id=1").putExtra("type", "product");
		ProductActivity page = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		ProductActivity.WebAppInterface bridge = (ProductActivity.WebAppInterface) shadowOf((WebView) page.findViewById(R.id.webkit))
				.getJavascriptInterface("bridevio");
		// Page scripts call the bridge on a thread of their own.
		Thread script = new Thread(() -> bridge.globalEventNavigate("{\"url\":\"#share/\",\"goods_name\":\"米其林\",\"goods_id\":\"1\"}"));
		// join returns only after the bridge call has finished on the script thread, so the popup
		// check starts after it and is repeated through waitUntil rather than made once.
		script.start();
		script.join();
		waitUntil("the share popup", () -> shadowOf(app).getLatestPopupWindow() != null
				&& shadowOf(app).getLatestPopupWindow().getContentView().isAttachedToWindow());

		// The hotel route is called but not checked; only the toast after the installmap call is
		// asserted.
		bridge.globalNavigate("#hotel/~id=1");
		bridge.globalNavigate("#installmap/~store_id=99");
		// Store id 99 must be reported with the shop-not-found toast text.
		waitUntil("the shop's error", () -> "门店不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
