package com.bridevio.imall.maintain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

/** What the maintenance tests read off the screens, and the car the app keeps for the user. */
final class Screens {
	private Screens() {
	}

	/** The car the user chose earlier, kept in the preferences that Home keeps it in. */
	static void myCar(String brand, String line, String modelId, String model) {
		SharedPreferencesUtil prefs = MyApplication.getInstance().getSharedPreferences();
		prefs.setBoolean("hasCar", true);
		prefs.setString("brand_name", brand);
		prefs.setString("line_name", line);
		prefs.setString("model_id", modelId);
		prefs.setString("model_name", model);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of a view in row i of a list, as the adapter draws it. */
	static String row(AdapterView<?> list, int i, int textId) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(textId)).getText().toString();
	}

	/** The rows of a list without its loading footer. */
	static int rows(android.widget.ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
