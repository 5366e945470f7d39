/*
 * Filters the oil list for a saved car through its screening popup. choose builds the brand or
 * level chooser from the intent the popup started, ticks a row, confirms, and passes the chooser's
 * result back to the oil screen. filters reopens the popup until both attribute rows are loaded,
 * and values reaches one row's grid of values. The test first narrows to a brand and level that
 * match nothing, then changes the level and applies the located city to bring the oil back.
 */
package com.bridevio.imall.maintain;

import static com.bridevio.imall.maintain.Screens.myCar;
import static com.bridevio.imall.maintain.Screens.next;
import static com.bridevio.imall.maintain.Screens.row;
import static com.bridevio.imall.maintain.Screens.rows;
import static com.bridevio.imall.maintain.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ChooseBrandActivity;
import com.bridevio.imall.activity.home.ChooseLevelActivity;
import com.bridevio.imall.activity.home.TheOilTireActivity;
import com.bridevio.imall.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OilFilterTest extends AppTestBase {

	/** Opens the chooser the filter started, ticks one row, confirms, and hands the result back. */
	static <T extends Activity> void choose(Activity caller, Class<T> type, int listId, int pick) {
		// The chooser is built from the most recent started intent, so this must follow the click
		// that opened it.
		Intent started = next();
		T chooser = Robolectric.buildActivity(type, started).setup().get();
		ListView list = chooser.findViewById(listId);
		// Waits until row pick exists; pick 2 needs at least three rows.
		waitUntil("the choices", () -> list.getAdapter().getCount() > pick);
		list.performItemClick(null, pick, pick);
		chooser.findViewById(R.id.tv_right).performClick();
		// The chooser's result intent reaches the caller with request code 0, as if the chooser
		// had finished.
		shadowOf(caller).receiveResult(started, 0, shadowOf(chooser).getResultIntent());
	}

	static View filters(TheOilTireActivity oil) {
		waitUntil("the filters", () -> {
			// The popup is reopened on every check, because the check needs it showing with both
			// attribute rows loaded.
			oil.findViewById(R.id.layout_screening).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Both option lists are fetched again after each product list: wait for the two attribute rows.
			return pop != null && pop.isShowing()
					&& ((ListView) pop.getContentView().findViewById(R.id.list_speed)).getAdapter().getCount() == 2;
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The value grid of the filter's attribute row i (0 粘度, 1 级别). */
	static AdapterView<?> values(View pop, int i) {
		ListView attrs = pop.findViewById(R.id.list_speed);
		// getView draws row i afresh each call so its value grid can be reached.
		return attrs.getAdapter().getView(i, null, attrs).findViewById(R.id.gv_speed);
	}

	@Test
	public void filtersOilsForMyCarByBrandSpecAndLocatedCity() {
		myCar("大众", "朗逸", "412", "2015款 1.4TSI DSG 豪华版"); // 5W-30
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TheOilTireActivity.class)
				.putExtra("product_type_id", "maintain_oil").putExtra("title", "换机油");
		TheOilTireActivity oil = Robolectric.buildActivity(TheOilTireActivity.class, intent).setup().get();
		ListView goods = oil.findViewById(R.id.lv_product);
		waitUntil("the oils", () -> rows(goods) == 1);
		assertEquals("美孚1号 全合成机油 5W-30 SN级", row(goods, 0, R.id.tv_product_desc));

		// Brand 美孚 through "更多品牌", spec 级别 SM through its extra cell: no oil left.
		View pop = filters(oil);
		((AdapterView<?>) pop.findViewById(R.id.gv_brand)).performItemClick(null, 3, 3);
		choose(oil, ChooseBrandActivity.class, R.id.lv_brand, 2); // 嘉实多 壳牌 [美孚]
		// The brand picked in the chooser is written back into the popup's tv_choose.
		assertEquals("美孚", ((TextView) pop.findViewById(R.id.tv_choose)).getText().toString());
		// Cell 2 of the 级别 row opens the level chooser.
		values(pop, 1).performItemClick(null, 2, 2);
		choose(oil, ChooseLevelActivity.class, R.id.lv_level, 1); // SN [SM]
		pop.findViewById(R.id.btn_determine).performClick();
		// With no match, layout_none becomes visible and carries the tip text.
		waitUntil("no oil", () -> oil.findViewById(R.id.layout_none).getVisibility() == View.VISIBLE);
		assertEquals("很抱歉，找不到符合条件的商品！", text(oil, R.id.tv_tip));

		// SN instead, and the located city (深圳, looked up in cities.json): the 美孚 oil again.
		pop = filters(oil);
		values(pop, 1).performItemClick(null, 1, 1);
		values(pop, 1).performItemClick(null, 0, 0);
		pop.findViewById(R.id.la_positioning_refresh).performClick();
		AMapLocation fix = new AMapLocation("lbs");
		fix.setProvince("广东省");
		fix.setCity("深圳市");
		// deliver hands the app a fix for 深圳市 in 广东省, standing in for a real location result.
		LocationManagerProxy.deliver(fix);
		// The located city's id is saved as stores_cityId before the city is applied to the
		// filter.
		assertEquals("440300", MyApplication.getInstance().getSharedPreferences().getString("stores_cityId"));
		pop.findViewById(R.id.la_positioning_city).performClick();
		pop.findViewById(R.id.btn_determine).performClick();
		// The footer is left out by rows(), and layout_none must be hidden again.
		waitUntil("the 美孚 oil", () -> rows(goods) == 1
				&& oil.findViewById(R.id.layout_none).getVisibility() == View.GONE);
	}
}
