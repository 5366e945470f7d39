/*
 * Holds two tests around install shops. The first seeds a tyre row in the demo user's cart and
 * feeds the location library a position. It waits for the converted coordinates in preferences,
 * then opens that row's shop list and follows the nearest shop to its map, its detail page and its
 * selection. The second points the app's host at a local server that answers every request with
 * 503. It checks that the default-data service tries once, schedules the next try about a minute
 * ahead, and makes it only when the looper clock gets there.
 */
package com.bridevio.imall.cart;

import static com.bridevio.imall.cart.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopDetailActivity;
import com.bridevio.imall.activity.find.InstallShopMapActivity;
import com.bridevio.imall.activity.home.InstallShopListActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.service.GetDefaultDataService;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import imall.server.CartApi;
import imall.server.Store;

public class InstallShopTest extends AppTestBase {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void picksTheNearestInstallShopForACartRow() {
		signIn();
		String tyre;
		synchronized (server.store()) {
			Store st = server.store();
			String uid = st.userByNameOrPhone("demo").get("user_id").getAsString();
			// The rec_id is kept so the row's install service can be looked up at the end.
			tyre = CartApi.addGoods(st, uid, "1", 2, "", "", true, true, false).get("rec_id").getAsString();
		}
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		// The device reports its position: Shenzhen, Futian.
		AMapLocation fix = new AMapLocation("lbs");
		fix.setProvince("广东省");
		fix.setCity("深圳市");
		fix.setLatitude(22.54);
		fix.setLongitude(114.05);
		// deliver passes the fix to the app's location listener as if the device had reported it.
		LocationManagerProxy.deliver(fix);
		// The service keeps the fix in Baidu's coordinates, the latitude under lat.
		SharedPreferencesUtil prefs = MyApplication.getInstance().getSharedPreferences();
		waitUntil("the converted fix", () -> !prefs.getString("lat").isEmpty());
		// The stored values differ from the raw fix, 22.54 becoming about 22.5457, so the check
		// allows a tolerance of 0.0001.
		assertEquals(22.5457, Double.parseDouble(prefs.getString("lat")), 0.0001);
		assertEquals(114.0565, Double.parseDouble(prefs.getString("lon")), 0.0001);
		mc.get().findViewById(R.id.imageView3).performClick();
		ViewGroup cart = mc.get().findViewById(R.id.layout_shoppingcat);
		// One child means one shop group holding the seeded row.
		waitUntil("the cart", () -> cart.getChildCount() == 1);
		cart.findViewById(R.id.rl_select_install).performClick();
		Intent next = next();
		// Home is paused before the list opens, so the later resume reloads the cart.
		mc.pause();
		InstallShopListActivity list = Robolectric.buildActivity(InstallShopListActivity.class, next).setup().get();
		ListView shops = list.findViewById(R.id.lv_install_shop);
		// Row 0 of the three listed shops is expected to be the one nearest the fix.
		waitUntil("the install shops", () -> shops.getAdapter().getCount() == 3);
		View nearest = shops.getAdapter().getView(0, null, shops);
		assertEquals("福田车管家", text(nearest, R.id.tv_sstore));

		nearest.findViewById(R.id.map).performClick();
		next = next();
		InstallShopMapActivity map = Robolectric.buildActivity(InstallShopMapActivity.class, next).setup().get();
		assertEquals("福田车管家", text(map.getWindow().getDecorView(), R.id.tv_store_name));
		// An item click on the same row opens the detail page, while the map button above opened
		// the map.
		shops.performItemClick(nearest, 0, 0);
		next = next();
		InstallShopDetailActivity detail = Robolectric.buildActivity(InstallShopDetailActivity.class, next).setup().get();
		waitUntil("the shop page", () -> "福田车管家".equals(text(detail.getWindow().getDecorView(), R.id.tv_store_name)));

		// Choose it: the cart row now names the shop and the server holds its install service.
		nearest.findViewById(R.id.btn_select).performClick();
		// Selecting a shop finishes the list. Resuming home then reloads the cart row, which now
		// shows the shop.
		waitUntil("the choice", list::isFinishing);
		mc.resume();
		waitUntil("the cart with its shop", () -> cart.findViewById(R.id.rl_install_shop).getVisibility() == View.VISIBLE);
		assertEquals("由福田车管家提供轮胎安装", text(cart, R.id.tv_install_shop));
		synchronized (server.store()) {
			Store st = server.store();
			// The service row linked to the tyre row must point at shop 104.
			assertEquals("104", CartApi.serviceRec(st, st.find("cart", "rec_id", tyre)).get("sstore_id").getAsString());
		}
	}

	@Test
	public void aFailedCoordinateConversionIsTriedAgainAMinuteLaterNotAtOnce() throws IOException {
		AtomicInteger tries = new AtomicInteger();
		// Port 0 takes any free port. The handler counts every request and replies 503 with no
		// body, which is the -1 length.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", ex -> {
			tries.incrementAndGet();
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		String host = Constant.HOST;
		// Constant.HOST is static, so it is restored in finally, and the local server is stopped,
		// even when an assertion fails.
		Constant.HOST = "http://127.0.0.1:" + down.getAddress().getPort();
		try {
			Robolectric.buildService(GetDefaultDataService.class).create();
			// A task due more than 30 seconds past the current uptime shows the retry is deferred,
			// not immediate.
			waitUntil("the retry a minute ahead", () -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime()
					.toMillis() > SystemClock.uptimeMillis() + 30000);
			// Exactly one request so far means the failure was not retried at once.
			assertEquals(1, tries.get());
			// Advancing the main looper by a minute runs the scheduled retry.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			waitUntil("the second try", () -> tries.get() == 2);
		} finally {
			Constant.HOST = host;
			down.stop(0);
		}
	}
}
