/*
 * Checks that a touch on the A-to-Z side bar scrolls a list to the first entry under that letter.
 * touch() turns a letter into a height on the bar and sends a down and an up there. The province
 * test expects Z to select the third of three provinces. The brand test sends only a down at M and
 * checks both the letter overlay and the selected brand while the finger is still on the bar.
 */
package com.bridevio.imall.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ChooseBrandActivity;
import com.bridevio.imall.activity.my.ProvinceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SideBarTest extends AppTestBase {

	/** A finger on the letter column at the height of the letter (A at the top, Z at the bottom). */
	static void touch(View bar, char letter) {
		// The bar is split into 26 equal bands and the touch lands in the centre of the letter's
		// band: 'A' at 0.5/26 of the height, 'Z' at 25.5/26. The bar must already be laid out, or
		// its height is 0 and every letter lands on the top edge.
		float y = (letter - 'A' + 0.5f) / 26 * bar.getHeight();
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void touchingZOnTheProvinceSideBarGoesToZhejiang() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvinceActivity.class).putExtra("type", "choose_city");
		ProvinceActivity screen = Robolectric.buildActivity(ProvinceActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.lv_province);
		waitUntil("the provinces", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		touch(screen.findViewById(R.id.sidebar), 'Z'); // 广东 湖南 [浙江]
		// With the provinces ordered by initial, Z selects index 2, the last of the three.
		assertEquals(2, list.getSelectedItemPosition());
	}

	@Test
	public void touchingMOnTheBrandSideBarGoesToTheMBrandsAndShowsTheLetter() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseBrandActivity.class)
				.putExtra("brand_ids", "").putExtra("cate_ids", "201");
		ChooseBrandActivity screen = Robolectric.buildActivity(ChooseBrandActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.lv_brand);
		waitUntil("the oil brands", () -> list.getAdapter().getCount() == 2);
		View bar = screen.findViewById(R.id.sidebar);
		// This is the same height as touch() computes, but only the down is sent, so the
		// assertions see the state while the finger is still on M.
		float y = ('M' - 'A' + 0.5f) / 26 * bar.getHeight();
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("M", ((TextView) screen.findViewById(R.id.dialog)).getText().toString());
		assertEquals(1, list.getSelectedItemPosition()); // 壳牌 [美孚]
	}
}
