package com.bridevio.imall.car;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.CarBrandActivity;

import org.robolectric.RuntimeEnvironment;

/** The steps the car tests share: pop-up windows and CarBrandActivity's brand, line and model pick. */
abstract class CarScreens extends AppTestBase {

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps brand row (0 is the hot-brand header) once the list is in, then a line and one of its models. */
	static void pickModel(CarBrandActivity brand, int row, int line, int model) {
		ListView brands = brand.findViewById(R.id.lv_brand);
		waitUntil("the brands", () -> brands.getAdapter().getCount() == 6);
		brands.performItemClick(null, row, row);
		waitUntil("the model window", () -> popup() != null && popup().isShowing());
		ExpandableListView models = popup().getContentView().findViewById(R.id.lv_model);
		models.expandGroup(line);
		models.performItemClick(null, line + 1 + model, 0);
	}
}
