/*
 * Takes the my-cars list through adding, editing, making a car the default, and deleting, for a
 * user seeded with one car. Adding goes from the list to the add screen to the brand picker.
 * Editing reopens the add screen for an existing row. Each step waits for a toast or a row count
 * and then reads the server's user_cars rows through demoCars. The test relies on those rows
 * coming back in insertion order, seeded car first.
 */
package com.bridevio.imall.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.CarBrandActivity;
import com.bridevio.imall.activity.my.MyCarActivity;
import com.bridevio.imall.activity.my.MyCarAddActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import imall.server.Json;

public class ManageMyCarsTest extends CarScreens {

	private List<JsonObject> demoCars() {
		synchronized (server.store()) {
			return server.store().where("user_cars", "user_id", "1");
		}
	}

	@Test
	public void addEditMakeDefaultAndDeleteACar() {
		signIn();
		synchronized (server.store()) {
			// The seeded row is user 1's default car, so the list starts with one row.
			server.store().insert("user_cars", Json.obj("cars_id", "1", "user_id", "1", "cars_num", "12345",
					"brand_id", "2", "line_id", "21", "model_id", "211", "isdefault", "1"));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageView4).performClick();
		main.findViewById(R.id.layout_mycart).performClick();
		Intent toList = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<MyCarActivity> lc = Robolectric.buildActivity(MyCarActivity.class, toList).setup();
		ListView cars = lc.get().findViewById(R.id.lv_cart);
		waitUntil("my car", () -> cars.getAdapter().getCount() == 1);

		// Add: the add screen opens the brand picker at once, which saves the picked model.
		lc.get().findViewById(R.id.tv_right).performClick();
		Intent toAdd = shadowOf(lc.get()).getNextStartedActivity();
		MyCarAddActivity add = Robolectric.buildActivity(MyCarAddActivity.class, toAdd).setup().get();
		Intent toBrand = shadowOf(add).getNextStartedActivity();
		CarBrandActivity brand = Robolectric.buildActivity(CarBrandActivity.class, toBrand).setup().get();
		pickModel(brand, 4, 0, 0); // 大众 朗逸 2015款 1.6L 自动舒适版
		waitUntil("the new car", () -> "增加车辆成功".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(add).receiveResult(toBrand, shadowOf(brand).getResultCode(), shadowOf(brand).getResultIntent());
		// Pausing and resuming the list makes it reload, and the new car appears as the second
		// row.
		lc.pause().resume();
		waitUntil("two cars", () -> cars.getAdapter().getCount() == 2);

		// Edit the new car: plate prefix, plate date, number (too short first), make it the default.
		cars.getAdapter().getView(1, null, cars).findViewById(R.id.btn_et).performClick();
		// The edit button on row 1 starts another add screen, this time for the car just added.
		MyCarAddActivity edit = Robolectric.buildActivity(MyCarAddActivity.class, shadowOf(lc.get()).getNextStartedActivity()).setup().get();
		TextView prefix = edit.findViewById(R.id.tv_cars_short);
		// The prefix popup is opened only once the screen shows the car's current prefix.
		waitUntil("the plate prefixes", () -> "粤A".equals(prefix.getText().toString()));
		prefix.performClick();
		((GridView) popup().getContentView().findViewById(R.id.gv_short)).performItemClick(null, 1, 1); // 湘
		((GridView) popup().getContentView().findViewById(R.id.gv_letter)).performItemClick(null, 1, 1); // B
		edit.findViewById(R.id.tv_date).performClick();
		// The date popup is confirmed unchanged. The stored plate date then matches the year and
		// month rebuilt from Calendar below.
		popup().getContentView().findViewById(R.id.btn_confirm).performClick();
		EditText number = edit.findViewById(R.id.et_cars_num);
		// A four-character number is refused, and C5678 then passes.
		number.setText("1234");
		edit.findViewById(R.id.btn_save).performClick();
		waitUntil("the refusal", () -> "请填写正确的车牌号码!".equals(ShadowToast.getTextOfLatestToast()));
		number.setText("C5678");
		((CheckBox) edit.findViewById(R.id.cb_select_default)).setChecked(true);
		edit.findViewById(R.id.btn_save).performClick();
		waitUntil("the edit", () -> "编辑车辆成功".equals(ShadowToast.getTextOfLatestToast()));
		// Calendar months are zero-based, hence the +1. For example, MONTH 2 formats as 03.
		Calendar now = Calendar.getInstance();
		JsonObject edited = demoCars().get(1);
		// Built as prefix plus letter, number, default flag and plate date, for example 湘B C5678 1
		// followed by year-month.
		assertEquals(String.format("湘B C5678 1 %d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1),
				Json.str(edited, "cars_short") + Json.str(edited, "cars_letter") + " " + Json.str(edited, "cars_num") + " "
				+ Json.str(edited, "isdefault") + " " + Json.str(edited, "license_plate_time"));
		// Making the new car the default cleared the seeded car's flag.
		assertEquals("0", Json.str(demoCars().get(0), "isdefault"));

		// Delete the first car, now not the default.
		cars.getAdapter().getView(0, null, cars).findViewById(R.id.btn_del).performClick();
		// The delete button only opens a confirm dialog, and the row goes once yes is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitUntil("the delete", () -> cars.getAdapter().getCount() == 1);
		// After the delete, the edited car is index 0 and the list has size 1.
		assertEquals("C5678 1", Json.str(demoCars().get(0), "cars_num") + " " + demoCars().size());
	}
}
