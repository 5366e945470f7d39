/*
 * Drives the home screen's city choice. A tap on the left title starts the province list, and the
 * picked province starts the city list. Each screen's result is then handed back by hand to the
 * screen that started it, before the home label and the saved preferences are checked.
 */
package com.bridevio.imall.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.CityActivity;
import com.bridevio.imall.activity.my.ProvinceActivity;
import com.bridevio.imall.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChooseCityTest extends RegionScreens {

	@Test
	public void homeCityPickGoesThroughProvinceAndCity() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView city = main.findViewById(R.id.tv_left);
		city.performClick();
		// The intent is kept because it is the request handed back to the home screen at the end.
		Intent toProvince = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ProvinceActivity province = Robolectric.buildActivity(ProvinceActivity.class, toProvince).setup().get();
		// pick waits until exactly three provinces are listed, taps row 1, and returns the intent
		// for the city screen.
		Intent toCity = pick(province, R.id.lv_province, 3, 1); // by pinyin: 广东省, 湖南省, 浙江省
		assertEquals("湖南省", toCity.getStringExtra("provinceName"));
		CityActivity cities = Robolectric.buildActivity(CityActivity.class, toCity).setup().get();
		pick(cities, R.id.lv_city, 2, 1); // 长沙市, 株洲市
		// City goes back to province first, so the province screen has the picked city to return
		// to the home screen on the next line.
		passBack(cities, province, toCity);
		passBack(province, main, toProvince);
		assertEquals("株洲市", city.getText().toString());
		assertEquals("株洲市", MyApplication.getInstance().getSharedPreferences().getString("city"));
		// The saved city code has to agree with the name saved on the line above.
		assertEquals("430200", MyApplication.getInstance().getSharedPreferences().getString("city_code"));
	}
}
