/*
 * Walks a tyre purchase from the home tile with no car saved. The car-brand screen lists hot
 * brands and a popup of models, and choosing a model opens the tyre screen with that car's sizes.
 * A size can be picked from that list or rebuilt on three wheel pickers. Both routes lead to
 * 225/50R17, whose only tyre opens its detail page. Each screen is built from the intent the
 * previous one started, read with next().
 */
package com.bridevio.imall.maintain;

import static com.bridevio.imall.maintain.Screens.next;
import static com.bridevio.imall.maintain.Screens.row;
import static com.bridevio.imall.maintain.Screens.rows;
import static com.bridevio.imall.maintain.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.BuyTiresActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ScreeningTireActivity;
import com.bridevio.imall.activity.home.TheOilTireActivity;
import com.bridevio.imall.activity.my.CarBrandActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BuyTiresTest extends AppTestBase {

	/** Drags a picker up by the given number of items and lets go. */
	static void drag(View picker, int items) {
		// Each item is taken as 40 dp, converted to pixels by the density; with density 1 and two
		// items, the finger moves 80 px up, from y 400 to 320.
		float y = 40 * picker.getResources().getDisplayMetrics().density * items;
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400 - y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400 - y, 0));
	}

	@Test
	public void choosesTheCarThenASizeAndSeesTheTyresOfThatSize() {
		// Home's tyre tile with no car yet: the car picker first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarBrandActivity.class)
				.putExtra("type", "home").putExtra("product_type_id", "maintain_tire");
		CarBrandActivity brand = Robolectric.buildActivity(CarBrandActivity.class, intent).setup().get();
		AdapterView<?> hot = brand.findViewById(R.id.grid_hot);
		// The grid must hold four hot brands before the tap, since the item click reads the
		// adapter.
		waitUntil("the hot brands", () -> hot.getAdapter().getCount() == 4);
		hot.performItemClick(null, 0, 0); // 宝马
		waitUntil("the models", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ExpandableListView models = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_model);
		models.expandGroup(0);
		// In an expanded list the flat position counts the group header as 0, so position 2 is the
		// group's second child.
		models.performItemClick(null, 2, 0); // 宝马3系 2015款 328Li, 225/45R18

		BuyTiresActivity tires = Robolectric.buildActivity(BuyTiresActivity.class, next()).setup().get();
		assertEquals("2015款 328Li 豪华设计套装", text(tires, R.id.tv_model));
		ListView sizes = tires.findViewById(R.id.list_standard);
		// The adapter can still be null while the sizes load, hence the null check before
		// counting.
		waitUntil("the sizes", () -> sizes.getAdapter() != null && sizes.getAdapter().getCount() == 2);
		assertEquals("225/45R18", row(sizes, 0, R.id.tv_standard));
		assertEquals("225/50R17", row(sizes, 1, R.id.tv_standard));
		// Tapping the second size starts a screen whose title extra is that size.
		sizes.performItemClick(null, 1, 1);
		assertEquals("225/50R17", next().getStringExtra("title"));

		// The same size picked by hand: width, aspect ratio and rim on the three pickers.
		tires.findViewById(R.id.lla_other_specifications).performClick();
		ScreeningTireActivity picker = Robolectric.buildActivity(ScreeningTireActivity.class, next()).setup().get();
		// The picker shows a dialog while it loads its sizes; dragging waits until it is
		// dismissed.
		waitUntil("the tyre sizes", () -> !ShadowDialog.getLatestDialog().isShowing());
		drag(picker.findViewById(R.id.pv_wide), 2); // 205 215 [225] 245
		drag(picker.findViewById(R.id.pv_than), 2); // 40 45 [50] 55 60 65
		drag(picker.findViewById(R.id.pv_direct), 1); // 16 [17] 18
		// Confirming with tv_right starts the tyre list for the size the three pickers now hold.
		picker.findViewById(R.id.tv_right).performClick();

		TheOilTireActivity list = Robolectric.buildActivity(TheOilTireActivity.class, next()).setup().get();
		assertEquals("225/50R17", text(list, R.id.tv_title));
		ListView goods = list.findViewById(R.id.lv_product);
		// rows() leaves out the loading footer, so exactly one tyre must match.
		waitUntil("the tyres", () -> rows(goods) == 1);
		assertEquals("米其林 旅悦 225/50R17 98W 轿车轮胎", row(goods, 0, R.id.tv_product_desc));
		goods.performItemClick(null, 0, 0);
		Intent detail = next();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("product_id=3", detail.getStringExtra("url"));
	}
}
