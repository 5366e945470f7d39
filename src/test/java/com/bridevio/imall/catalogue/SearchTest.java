/*
 * Drives the search screen in both of its modes. In goods mode it searches by keyword, sorts by
 * price and filters by another city until nothing is left. In shop mode it searches for shops. The
 * same search screen stays in use throughout, while each result screen is started from the intent
 * it queued. Requests made by the sort and filter clicks run inside beforeReply, so their lists
 * are laid out before the stub server answers.
 */
package com.bridevio.imall.catalogue;

import static com.bridevio.imall.catalogue.Screens.beforeReply;
import static com.bridevio.imall.catalogue.Screens.next;
import static com.bridevio.imall.catalogue.Screens.open;
import static com.bridevio.imall.catalogue.Screens.popup;
import static com.bridevio.imall.catalogue.Screens.row;
import static com.bridevio.imall.catalogue.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchActivity;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.activity.find.SearchShopResultActivity;
import com.bridevio.imall.application.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	@Test
	public void searchesGoodsSortedByPriceAndShops() {
		// The data service that Main binds at start stores the hot words first.
		waitUntil("the hot words stored", () -> MyApplication.getInstance().getDbUtil().QueyAllHotSearch().size() == 5);
		SearchActivity search = open(server, SearchActivity.class);
		AdapterView<?> hot = search.findViewById(R.id.grid_hot);
		// The hot-word grid shows the five words the data service stored.
		waitUntil("the hot words", () -> hot.getAdapter().getCount() == 5);
		assertEquals("米其林", row(hot, 0, R.id.tv_hot));

		// Searching with an empty box is refused with a toast and starts no screen.
		search.findViewById(R.id.tv_right).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		((TextView) search.findViewById(R.id.et_search)).setText("米其林");
		search.findViewById(R.id.tv_right).performClick();
		SearchProductResultActivity result = next(server, SearchProductResultActivity.class);
		ListView goods = result.findViewById(R.id.lv_product);
		waitUntil("the goods", () -> goods.getAdapter().getCount() == 2);
		// Sorting by price reloads the list, so the click happens before the reply may come.
		beforeReply(server, () -> result.findViewById(R.id.layout_price).performClick());
		waitUntil("the goods by price", () -> row(goods, 0, R.id.tv_product_desc).contains("旅悦"));
		// The sort only reorders: the same two goods are shown.
		assertEquals(2, goods.getAdapter().getCount());
		// The area filter: another city (from the region picker), then confirm.
		result.findViewById(R.id.layout_regionscreening).performClick();
		View filter = popup();
		// Choosing another area starts the region picker, whose intent is then answered by hand
		// with result code 2 and a city's name and id.
		filter.findViewById(R.id.la_other).performClick();
		Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(result).receiveResult(picker, 2, new Intent().putExtra("area_name", "深圳").putExtra("id", "440300"));
		// Confirming the filter sends the search again, now limited to the picked city.
		beforeReply(server, () -> filter.findViewById(R.id.btn_determine).performClick());
		waitUntil("no goods there", () -> result.findViewById(R.id.layout_none).getVisibility() == View.VISIBLE);
		// The empty-result tip repeats the keyword that was searched.
		assertEquals("很抱歉，目前暂无找到“米其林”的商品搜索结果", text(result, R.id.tv_tip));

		// Shop mode: the type menu's second entry, then the same search bar.
		search.findViewById(R.id.rl_type).performClick();
		ListView types = popup().findViewById(R.id.lv_type);
		// Picking the second entry of the type menu switches the still-open search screen to shop
		// mode before the next search.
		types.performItemClick(null, 1, 1);
		((TextView) search.findViewById(R.id.et_search)).setText("轮胎");
		search.findViewById(R.id.tv_right).performClick();
		SearchShopResultActivity shops = next(server, SearchShopResultActivity.class);
		ListView lv = shops.findViewById(R.id.lv_shop);
		waitUntil("the shops", () -> lv.getAdapter().getCount() == 1);
		assertEquals("驰风轮胎旗舰店", row(lv, 0, R.id.tv_shop_name));
	}
}
