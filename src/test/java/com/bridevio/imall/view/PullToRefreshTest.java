package com.bridevio.imall.view;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchShopResultActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class PullToRefreshTest extends AppTestBase {

	/** A finger on the view: down, a move past the touch slop, on by the given way, up. */
	public static void pull(View view, float by) {
		float y = 300;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y + Math.signum(by) * 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, y + by, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, y + by, 0));
		idleMain(); // the next frame lays the views out, long before a reply
	}

	@Test
	public void pullingDownReloadsTheShopsAndPullingUpAtTheEndLoadsTheNextPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchShopResultActivity.class).putExtra("keyword", "轮胎");
		SearchShopResultActivity screen = Robolectric.buildActivity(SearchShopResultActivity.class, intent).setup().get();
		ListView shops = screen.findViewById(R.id.lv_shop);
		waitUntil("the one tyre shop", () -> shops.getAdapter().getCount() == 1);

		// 21 more tyre shops open meanwhile: a pull down shows the first page of 20.
		synchronized (server.store()) {
			for (int i = 0; i < 21; i++) {
				JsonObject shop = server.store().find("shops", "store_id", "1").deepCopy();
				shop.addProperty("store_id", String.valueOf(100 + i));
				shop.addProperty("store_name", "新开轮胎店" + i);
				server.store().insert("shops", shop);
			}
		}
		View refresh = screen.findViewById(R.id.layout_refresh);
		pull(refresh, 1000);
		waitUntil("the first page", () -> shops.getAdapter().getCount() == 20);

		// Scrolled to the last row, a pull up appends the second page.
		shops.setSelection(19);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(shops.canScrollVertically(1));
		pull(refresh, -1000);
		waitUntil("the second page", () -> shops.getAdapter().getCount() == 22);
	}
}
