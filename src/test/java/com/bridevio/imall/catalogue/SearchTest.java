package com.bridevio.imall.catalogue;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	/** The text of a view in row i of a list, as the adapter draws it. */
	static String row(AdapterView<?> list, int i, int textId) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(textId)).getText().toString();
	}

	@Test
	public void searchesGoodsSortedByPriceAndShops() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AdapterView<?> hot = search.findViewById(R.id.grid_hot);
		waitUntil("the hot words", () -> hot.getAdapter().getCount() == 5);
		assertEquals("米其林", row(hot, 0, R.id.tv_hot));

		search.findViewById(R.id.tv_right).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		((TextView) search.findViewById(R.id.et_search)).setText("米其林");
		search.findViewById(R.id.tv_right).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SearchProductResultActivity result = Robolectric.buildActivity(SearchProductResultActivity.class, next).setup().get();
		ListView goods = result.findViewById(R.id.lv_product);
		waitUntil("the goods", () -> goods.getAdapter().getCount() == 2);
		result.findViewById(R.id.layout_price).performClick();
		waitUntil("the goods by price", () -> row(goods, 0, R.id.tv_product_desc).contains("旅悦"));
		assertEquals(2, goods.getAdapter().getCount());

		// Shop mode: the type menu's second entry, then the same search bar.
		search.findViewById(R.id.rl_type).performClick();
		ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_type);
		types.performItemClick(null, 1, 1);
		((TextView) search.findViewById(R.id.et_search)).setText("轮胎");
		search.findViewById(R.id.tv_right).performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchShopResultActivity.class.getName(), next.getComponent().getClassName());
		SearchShopResultActivity shops = Robolectric.buildActivity(SearchShopResultActivity.class, next).setup().get();
		ListView lv = shops.findViewById(R.id.lv_shop);
		waitUntil("the shops", () -> lv.getAdapter().getCount() == 1);
		assertEquals("驰风轮胎旗舰店", row(lv, 0, R.id.tv_shop_name));
	}
}
