/*
 * Opens the VIN result screen for a fixed VIN and waits for its result layout. It then taps the
 * model field to open the picker popup, drags the wheel up by exactly one row, confirms, and
 * checks that the next model was written back to the field.
 */
package com.bridevio.imall.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.VINResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PickerViewTest extends AppTestBase {

	@Test
	public void aOneRowDragUpOnTheVinModelPickerPicksTheNextModel() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VINResultActivity.class)
				.putExtra("keyword", "LFV2A21K8E3000001").putExtra("type", "home");
		VINResultActivity vin = Robolectric.buildActivity(VINResultActivity.class, intent).setup().get();
		waitUntil("the VIN result", () -> vin.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
		vin.findViewById(R.id.tv_model).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

		View picker = popup.findViewById(R.id.pv_list); // [2015款 1.6L 自动舒适版] 2015款 1.4TSI DSG 豪华版
		// One row is 40 dp converted to pixels: 40 px at density 1.0, 60 px at density 1.5.
		float row = 40 * picker.getResources().getDisplayMetrics().density;
		// The finger goes down at y 300, moves up by one row and lifts at the same point, so the
		// drag covers exactly one row and the wheel steps from the bracketed model to the one
		// after it.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300 - row, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300 - row, 0));
		// Confirming the popup is what copies the picked model into tv_model.
		popup.findViewById(R.id.submit).performClick();
		assertEquals("2015款 1.4TSI DSG 豪华版", ((TextView) vin.findViewById(R.id.tv_model)).getText().toString());
	}
}
