/*
 * Covers a shop's pages and its in-shop search. The first test follows a shop page to its
 * categories, one category's goods, the shop's info page and its QR screen. The second pads the
 * store with twenty copies of goods 1, pages through the shop's goods, and checks that each new
 * search, whether sent by the keyboard action or by the search button, shows a list of its own
 * instead of adding to the pages already shown. The third gives a shop a credit value past five,
 * then checks that the shop still appears on the search results, on its info page and on a goods
 * page.
 */
package com.bridevio.imall.catalogue;

import static com.bridevio.imall.catalogue.Screens.next;
import static com.bridevio.imall.catalogue.Screens.open;
import static com.bridevio.imall.catalogue.Screens.row;
import static com.bridevio.imall.catalogue.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchActivity;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.activity.home.CodeAccordingActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.activity.home.ShopProductClassifyActivity;
import com.bridevio.imall.activity.home.StoreDetailsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

public class ShopTest extends AppTestBase {

	@Test
	public void browsesAShopByCategoryAndOpensItsInfoAndQrCode() {
		// The product page's shop row passes the shop id.
		ShopDetailActivity shop = open(server, ShopDetailActivity.class, "shopId", "1");
		waitUntil("the shop", () -> "驰风轮胎旗舰店".equals(text(shop, R.id.tv_company)));
		// The shop page shows two counts (all goods 5, hot sale 3), and its list holds two goods.
		assertEquals("5", text(shop, R.id.tv_all));
		assertEquals("3", text(shop, R.id.tv_hot_sale));
		assertEquals(2, ((ListView) shop.findViewById(R.id.lv_product)).getAdapter().getCount());

		shop.findViewById(R.id.layout_classify).performClick();
		ShopProductClassifyActivity classify = next(server, ShopProductClassifyActivity.class);
		ListView categories = classify.findViewById(R.id.lv_classify);
		assertEquals("SUV轮胎", row(categories, 1, R.id.tv_province));
		// Clicking the second category opens its goods in a grid holding one entry.
		categories.performItemClick(null, 1, 1);
		SearchProductResultActivity goods = next(server, SearchProductResultActivity.class);
		AdapterView<?> grid = goods.findViewById(R.id.grid_product);
		waitUntil("the category's goods", () -> grid.getAdapter().getCount() == 1);
		assertEquals("SUV轮胎", text(goods, R.id.tv_title));
		assertTrue(row(grid, 0, R.id.tv_product_desc).startsWith("固特异"));

		shop.findViewById(R.id.layout_details).performClick();
		StoreDetailsActivity info = next(server, StoreDetailsActivity.class);
		waitUntil("the shop's details", () -> "驰风轮胎旗舰店".equals(text(info, R.id.tv_name)));
		assertEquals("广州驰风轮胎贸易有限公司", text(info, R.id.tv_company_name));
		assertEquals("09:00-21:00", text(info, R.id.tv_open_time));
		// The code row on the info page starts the QR screen, which names the same shop.
		info.findViewById(R.id.rla_code).performClick();
		CodeAccordingActivity qr = next(server, CodeAccordingActivity.class);
		assertEquals("驰风轮胎旗舰店", text(qr, R.id.tv_name));
	}

	@Test
	public void aNewSearchInTheShopStartsFromTheFirstPage() {
		// Twenty copies of goods 1, with ids 100 to 119, are written under the store lock so the
		// shop has more than one page of goods.
		synchronized (server.store()) {
			for (int i = 0; i < 20; i++) {
				JsonObject copy = server.store().find("goods", "goods_id", "1").deepCopy();
				copy.addProperty("goods_id", String.valueOf(100 + i));
				server.store().insert("goods", copy);
			}
		}
		// The shop's 全部商品, as ShopDetail opens it; a pull up shows the second page.
		SearchProductResultActivity goods = open(server, SearchProductResultActivity.class, "shopId", "1", "product_type_id", "",
				"type", "all", "form", "shop", "store_goods_type", "", "title", "全部商品");
		AdapterView<?> grid = goods.findViewById(R.id.grid_product);
		waitUntil("the first page", () -> grid.getAdapter().getCount() == 20);
		// Calls the pull-up handler directly, as if the footer had been pulled; the grid grows
		// from 20 to 25.
		goods.onFooterRefresh(goods.findViewById(R.id.layout_refresh));
		waitUntil("the second page", () -> grid.getAdapter().getCount() == 25);

		EditText search = goods.findViewById(R.id.et_search);
		search.setText("固特异");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// If the search added its result to the pages already shown, the count would not drop to
		// 1.
		waitUntil("the searched goods", () -> grid.getAdapter().getCount() == 1);

		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty search shows the first page again, 20 goods rather than 25, and paging from
		// there still works.
		waitUntil("the first page", () -> grid.getAdapter().getCount() == 20);
		goods.onFooterRefresh(goods.findViewById(R.id.layout_refresh));
		waitUntil("the second page", () -> grid.getAdapter().getCount() == 25);
		search.setText("固特异");
		// The search button must reset the paging just as the keyboard action does.
		goods.findViewById(R.id.tv_right).performClick();
		waitUntil("the searched goods", () -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void aShopWhoseCreditRunsPastFiveShowsOnEachOfItsPages() {
		synchronized (server.store()) {
			JsonObject credit = server.store().find("shops", "store_id", "1").getAsJsonObject("credit");
			// Gives shop 1 a credit value of 6, past five, and a star of 2.
			credit.addProperty("credit_value", 6);
			credit.addProperty("star", 2);
		}
		SearchActivity search = open(server, SearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("驰风轮胎旗舰店");
		search.findViewById(R.id.tv_right).performClick();
		SearchProductResultActivity found = next(server, SearchProductResultActivity.class);
		// The searched shop's name appears on the result screen as a recommended shop.
		waitUntil("the recommended shop", () -> "驰风轮胎旗舰店".equals(text(found, R.id.tv_store_name)));

		ShopDetailActivity shop = open(server, ShopDetailActivity.class, "shopId", "1");
		waitUntil("the shop", () -> "驰风轮胎旗舰店".equals(text(shop, R.id.tv_company)));
		shop.findViewById(R.id.layout_details).performClick();
		StoreDetailsActivity info = next(server, StoreDetailsActivity.class);
		// The info page shows its details block.
		waitUntil("the shop's details", () -> info.findViewById(R.id.lla_details).getVisibility() == View.VISIBLE);

		ProductDetailActivity page = open(server, ProductDetailActivity.class, "url", "product_id=1");
		waitUntil("its shop", () -> "驰风轮胎旗舰店".equals(text(page, R.id.tv_store_name)));
	}
}
