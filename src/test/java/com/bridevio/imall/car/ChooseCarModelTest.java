/*
 * Covers two ways the home screen's car row gets a model. In the first, a signed-in user picks
 * brand, line and model in the brand screen. In the second, a VIN lookup offers the models of one
 * line. In both, each picker's result is handed back by hand to the screen that started it, and
 * then the home labels are read. The first test also checks the model stored for the user on the
 * server.
 */
package com.bridevio.imall.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.CarBrandActivity;
import com.bridevio.imall.activity.my.VINResultActivity;
import com.bridevio.imall.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import imall.server.Json;

public class ChooseCarModelTest extends CarScreens {

	@Test
	public void brandThenLineThenModelIsSavedAsMyCarAndShownOnHome() {
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_car).performClick();
		Intent toBrand = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The "add" type sent here is what makes the brand screen save the picked car, as the
		// success toast below shows.
		assertEquals("add", toBrand.getStringExtra("type"));

		CarBrandActivity brand = Robolectric.buildActivity(CarBrandActivity.class, toBrand).setup().get();
		pickModel(brand, 3, 1, 0); // header, 奥迪, 宝马, 本田; 思域 2016款 1.5T 劲动版
		// The result is handed back only after this toast, once the server has taken the car.
		waitUntil("the save", () -> "增加车辆成功".equals(ShadowToast.getTextOfLatestToast()));

		shadowOf(main).receiveResult(toBrand, shadowOf(brand).getResultCode(), shadowOf(brand).getResultIntent());
		assertEquals("本田  思域", ((TextView) main.findViewById(R.id.tv_brand)).getText().toString());
		assertEquals("2016款 1.5T 劲动版", ((TextView) main.findViewById(R.id.tv_model)).getText().toString());
		// The store is read under its lock. The user is found by the app's token, and that user's
		// first car must hold model 321.
		synchronized (server.store()) {
			String uid = Json.str(server.store().userByToken(Constant.TOKEN), "user_id");
			assertEquals("321", Json.str(server.store().where("user_cars", "user_id", uid).get(0), "model_id"));
		}
	}

	@Test
	public void vinLookupOffersItsModelsAndReturnsThePickToHome() {
		// The screen is kept as a controller so it can be paused and resumed after the results
		// arrive.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		mc.get().findViewById(R.id.rl_car).performClick();
		Intent toBrand = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CarBrandActivity brand = Robolectric.buildActivity(CarBrandActivity.class, toBrand).setup().get();
		ListView brands = brand.findViewById(R.id.lv_brand);
		// The VIN is typed only after the brand list has loaded.
		waitUntil("the brands", () -> brands.getAdapter().getCount() == 6);
		EditText search = brand.findViewById(R.id.et_search);
		search.setText("LFV2A21K8E3000001");
		// The search action on the typed VIN starts the VIN result screen, which is read from the
		// brand screen's shadow.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent toVin = shadowOf(brand).getNextStartedActivity();

		VINResultActivity vin = Robolectric.buildActivity(VINResultActivity.class, toVin).setup().get();
		waitUntil("the VIN result", () -> vin.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
		assertEquals("朗逸", ((TextView) vin.findViewById(R.id.tv_line_name)).getText().toString());
		vin.findViewById(R.id.btn_save).performClick();
		// A save before any model is chosen is refused with this prompt toast.
		assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
		vin.findViewById(R.id.tv_model).performClick();
		// The model popup is confirmed at the entry it first shows, and the final label check
		// expects that entry.
		popup().getContentView().findViewById(R.id.submit).performClick();
		vin.findViewById(R.id.btn_save).performClick();

		// Results go back in reverse order, VIN to brand and then brand to home. pause().resume()
		// then runs the home screen's resume again before its labels are read.
		shadowOf(brand).receiveResult(toVin, shadowOf(vin).getResultCode(), shadowOf(vin).getResultIntent());
		shadowOf(mc.get()).receiveResult(toBrand, shadowOf(brand).getResultCode(), shadowOf(brand).getResultIntent());
		mc.pause().resume();
		assertEquals("大众  朗逸", ((TextView) mc.get().findViewById(R.id.tv_brand)).getText().toString());
		assertEquals("2015款 1.6L 自动舒适版", ((TextView) mc.get().findViewById(R.id.tv_model)).getText().toString());
	}
}
