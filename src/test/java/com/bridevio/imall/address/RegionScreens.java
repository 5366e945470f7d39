package com.bridevio.imall.address;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.my.ProvinceActivity;

/** The steps the region tests share: a row picked in Province, City or Region, and a result handed back. */
abstract class RegionScreens extends AppTestBase {

	/** Taps a row of the list once it holds count rows; returns the screen that starts. */
	static Intent pick(Activity screen, int list, int count, int row) {
		ListView lv = screen.findViewById(list);
		waitUntil("the list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		if (screen instanceof ProvinceActivity) {
			lv.getAdapter().getView(row, null, lv).performClick();
		} else {
			shadowOf(lv).performItemClick(row);
		}
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Hands the result that from set to to, which started from with request. */
	static void passBack(Activity from, Activity to, Intent request) {
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
