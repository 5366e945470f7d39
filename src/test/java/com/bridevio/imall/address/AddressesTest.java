/*
 * Manages the demo user's delivery addresses from the account tab. Saving a new address without a
 * region is refused. The province, city and district screens are then walked, and their results
 * are handed back down the chain before the save. On the resumed list, addresses are set as
 * default and deleted, each after confirming a dialog, and the remaining one is edited. Each
 * outcome is checked on the server's addresses rows for user 1, read under the store's lock.
 */
package com.bridevio.imall.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.CityActivity;
import com.bridevio.imall.activity.my.MyAddressActivity;
import com.bridevio.imall.activity.my.MyAddressAddActivity;
import com.bridevio.imall.activity.my.ProvinceActivity;
import com.bridevio.imall.activity.my.RegionActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import imall.server.Json;

public class AddressesTest extends RegionScreens {

	/**
	 * Rows of the addresses table with user_id 1. One row exists before the test, so the added
	 * address lands at index 1.
	 */
	private List<JsonObject> demoAddresses() {
		synchronized (server.store()) {
			return server.store().where("addresses", "user_id", "1");
		}
	}

	@Test
	public void addWithItsRegionSetDefaultDeleteAndEdit() {
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageView4).performClick();
		main.findViewById(R.id.layout_address).performClick();
		ActivityController<MyAddressActivity> lc = Robolectric.buildActivity(MyAddressActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		lc.get().findViewById(R.id.tv_right).performClick();
		MyAddressAddActivity add = Robolectric.buildActivity(MyAddressAddActivity.class, shadowOf(lc.get()).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.et_consignee)).setText("李四");
		((EditText) add.findViewById(R.id.et_mobile)).setText("13912345678");
		((EditText) add.findViewById(R.id.et_address)).setText("麓山南路2号");
		add.findViewById(R.id.tv_right).performClick();
		// No area has been chosen yet, so the save is refused before any request.
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.layout_area).performClick();
		Intent toProvince = shadowOf(add).getNextStartedActivity();
		ProvinceActivity province = Robolectric.buildActivity(ProvinceActivity.class, toProvince).setup().get();
		// Each pick returns the intent its screen starts, and that intent builds the next screen;
		// the trailing comments name the row chosen.
		Intent toCity = pick(province, R.id.lv_province, 3, 1); // 湖南省
		CityActivity city = Robolectric.buildActivity(CityActivity.class, toCity).setup().get();
		Intent toRegion = pick(city, R.id.lv_city, 2, 0); // 长沙市
		RegionActivity region = Robolectric.buildActivity(RegionActivity.class, toRegion).setup().get();
		pick(region, R.id.lv_region, 3, 1); // 岳麓区
		// Results travel back in reverse order, from district to city, city to province and
		// province to the add screen, each paired with the intent that opened the sender.
		passBack(region, city, toRegion);
		passBack(city, province, toCity);
		passBack(province, add, toProvince);
		add.findViewById(R.id.tv_right).performClick();
		waitUntil("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject added = demoAddresses().get(1);
		// One joined string checks the district text, its code 430104 and that the new address is
		// marked default.
		assertEquals("湖南省长沙市岳麓区 430104 1", Json.str(added, "district") + " " + Json.str(added, "district_id") + " " + Json.str(added, "is_default"));

		// Back on the list: make the first address the default again, then delete the new one.
		lc.pause().resume();
		ListView list = lc.get().findViewById(R.id.lv_address);
		// The list reloads on resume, so waiting for two rows makes sure the adapter holds fresh
		// data before any row view is built.
		waitUntil("two addresses", () -> list.getAdapter().getCount() == 2);
		// A null convertView makes the adapter inflate a new row, whose buttons act on that
		// position's address.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_select).performClick();
		// The confirmation just shown is the latest dialog, and clicking yes confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitUntil("the default", () -> "1".equals(Json.str(demoAddresses().get(0), "is_default")));
		list.getAdapter().getView(1, null, list).findViewById(R.id.layout_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitUntil("the delete", () -> list.getAdapter().getCount() == 1);
		// The server's rows agree with the list: one address remains.
		assertEquals(1, demoAddresses().size());

		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_update).performClick();
		MyAddressAddActivity edit = Robolectric.buildActivity(MyAddressAddActivity.class, shadowOf(lc.get()).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.et_address)).setText("天河路200号");
		edit.findViewById(R.id.tv_right).performClick();
		// The edit is confirmed on the server's record rather than by a toast.
		waitUntil("the edit", () -> "天河路200号".equals(Json.str(demoAddresses().get(0), "address")));
	}
}
