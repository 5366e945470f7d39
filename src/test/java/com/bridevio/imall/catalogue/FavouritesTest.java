/*
 * Collects a goods item from its page and a shop from its info page, and checks the stub server's
 * store after each. It then opens the account's favourites from the main screen, lists both kinds
 * and drops the shop. The shop info screen's result is handed back to the shop page by hand, so
 * the page can be checked to show the shop as collected. Store counts are read under the store's
 * monitor, so they do not race the server's writes.
 */
package com.bridevio.imall.catalogue;

import static com.bridevio.imall.catalogue.Screens.beforeReply;
import static com.bridevio.imall.catalogue.Screens.next;
import static com.bridevio.imall.catalogue.Screens.open;
import static com.bridevio.imall.catalogue.Screens.row;
import static com.bridevio.imall.catalogue.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.activity.home.StoreDetailsActivity;
import com.bridevio.imall.activity.my.MyCollectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends AppTestBase {

	/**
	 * Counts the stored collections of one type, such as "goods" or "store"; the lock keeps the
	 * count from being read in the middle of a server write.
	 */
	private int collected(String type) {
		synchronized (server.store()) {
			return server.store().where("collections", "type", type).size();
		}
	}

	@Test
	public void collectsAGoodsAndAShopThenListsAndDropsThem() {
		signIn();
		ProductDetailActivity page = open(server, ProductDetailActivity.class, "url", "product_id=6");
		waitUntil("the goods", () -> text(page, R.id.tv_product_name).startsWith("美孚1号"));
		page.findViewById(R.id.btn_collect).performClick();
		// The collect button is only known to have worked once the stored row appears.
		waitUntil("the goods collected", () -> collected("goods") == 1);

		// The heart on the shop's info page; back on the shop page it shows collected too.
		ShopDetailActivity shop = open(server, ShopDetailActivity.class, "shopId", "2");
		waitUntil("the shop", () -> "美孚机油专营店".equals(text(shop, R.id.tv_company)));
		shop.findViewById(R.id.layout_details).performClick();
		// Peeking leaves the intent queued for next() below, while keeping it for the
		// receiveResult call that answers it.
		Intent toInfo = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		StoreDetailsActivity info = next(server, StoreDetailsActivity.class);
		waitUntil("the shop's details", () -> "美孚机油专营店".equals(text(info, R.id.tv_name)));
		info.findViewById(R.id.tv_collect).performClick();
		waitUntil("the shop collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		info.findViewById(R.id.btn_back).performClick();
		// Hands the info screen's result back to the shop page, so the page can refresh its heart.
		shadowOf(shop).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		TextView heart = shop.findViewById(R.id.tv_collect);
		// getCompoundDrawables returns left, top, right and bottom, so index 1 is the heart above
		// the text; it must come from the collected drawable.
		assertEquals(R.drawable.collect_pre, shadowOf(heart.getCompoundDrawables()[1]).getCreatedFromResId());

		// Account's goods favourites, then its shop tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// imageView4 and then layout_collect lead from the main screen to the favourites screen.
		main.findViewById(R.id.imageView4).performClick();
		main.findViewById(R.id.layout_collect).performClick();
		MyCollectActivity mine = next(server, MyCollectActivity.class);
		ListView goods = mine.findViewById(R.id.lv_collect_product);
		waitUntil("the goods favourites", () -> goods.getAdapter().getCount() == 1);
		assertTrue(row(goods, 0, R.id.tv_product_content).startsWith("美孚1号"));
		// With no row ticked, cancelling is refused with a toast and sends nothing.
		mine.findViewById(R.id.btn_cancel).performClick();
		assertEquals("请选择需要取消收藏的商品", ShadowToast.getTextOfLatestToast());

		// Switching to the shop tab loads the shop list, so the click runs before the reply may
		// come.
		beforeReply(server, () -> mine.findViewById(R.id.btn_r).performClick());
		ListView shops = mine.findViewById(R.id.lv_collect_shop);
		waitUntil("the shop favourites", () -> shops.getAdapter().getCount() == 1);
		assertEquals("美孚机油专营店", row(shops, 0, R.id.tv_shop_name));
		// The select-all box beside the cancel button (rows have boxes of the same id).
		((View) mine.findViewById(R.id.btn_cancel).getParent()).findViewById(R.id.cb_select).performClick();
		// Drops every shop that is ticked.
		beforeReply(server, () -> mine.findViewById(R.id.btn_cancel).performClick());
		waitUntil("the shop dropped", () -> "取消收藏店铺成功".equals(ShadowToast.getTextOfLatestToast()));
		// The shop list and the stored shop collections are both empty, and the goods collection
		// is untouched.
		assertEquals(0, shops.getAdapter().getCount());
		assertEquals(0, collected("store"));
		assertEquals(1, collected("goods"));
	}
}
