/*
 * Checks two ways into goods lists: from a top-level category, through its sub-categories, to
 * their goods; and from the same-city goods screen after a city has been picked. Each screen is
 * opened or followed through Screens, so it is laid out before the stub server answers. The city
 * picker is never built; its reply is handed straight to the local screen.
 */
package com.bridevio.imall.catalogue;

import static com.bridevio.imall.catalogue.Screens.beforeReply;
import static com.bridevio.imall.catalogue.Screens.next;
import static com.bridevio.imall.catalogue.Screens.open;
import static com.bridevio.imall.catalogue.Screens.row;
import static com.bridevio.imall.catalogue.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.LocalProductActivity;
import com.bridevio.imall.activity.find.ProductTypeActivity;
import com.bridevio.imall.activity.find.SearchProductResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CategoryTest extends AppTestBase {

	@Test
	public void opensASubCategoryAndTheSameCityGoods() {
		// Find's grid passes the top-level type's id and name.
		ProductTypeActivity types = open(server, ProductTypeActivity.class, "id", "1", "title", "轮胎");
		ListView lv = types.findViewById(R.id.lv_type);
		waitUntil("the sub-categories", () -> lv.getAdapter().getCount() == 2);
		// The sub-categories of the first top-level row sit in a grid nested inside that row's
		// view, which the adapter builds anew here.
		AdapterView<?> children = lv.getAdapter().getView(0, null, lv).findViewById(R.id.grid_type);
		assertEquals("轿车轮胎", row(children, 0, R.id.tv_hot));
		// Clicking the first sub-category starts the result screen, and next() checks that this is
		// the screen that was started.
		children.performItemClick(null, 0, 0);

		SearchProductResultActivity result = next(server, SearchProductResultActivity.class);
		ListView goods = result.findViewById(R.id.lv_product);
		waitUntil("the category's goods", () -> goods.getAdapter().getCount() == 4);
		assertEquals("轿车轮胎", text(result, R.id.tv_title));

		// Find's tv_local, then a city from the picker.
		LocalProductActivity local = open(server, LocalProductActivity.class);
		ListView localGoods = local.findViewById(R.id.lv_product);
		waitUntil("the goods", () -> localGoods.getAdapter().getCount() > 0);
		local.findViewById(R.id.layout_address).performClick();
		// Only the picker's intent is needed, to say which request the reply answers.
		Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The reply makes the screen reload its goods, so it is delivered inside beforeReply, so
		// the new list cannot come in before the screen is laid out.
		beforeReply(server, () -> shadowOf(local).receiveResult(picker, 2,
				new Intent().putExtra("area_name", "长沙").putExtra("id", "430100")));
		// Five goods for the picked city, where the first load showed some other number.
		waitUntil("the goods of Changsha", () -> localGoods.getAdapter().getCount() == 5);
		assertEquals("长沙", text(local, R.id.tv_address));
		assertEquals("长沙市", row(localGoods, 0, R.id.tv_city));
	}
}
