/*
 * Opens the signed-in order list on the "all" tab, then taps the fourth tab. It checks that the
 * pager moved to page 3 and that the tab titles were recoloured: red on the tapped tab, the colour
 * text_hui3 on the first tab that was left.
 */
package com.bridevio.imall.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.MyOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PagerTabsTest extends AppTestBase {

	@Test
	public void tappingAnOrderTabTurnsThePagerAndMarksThatTab() {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)
				.putExtra("type", "all").putExtra("orderType", "all");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
		ViewGroup tabs = orders.findViewById(R.id.pager_sliding_tab);
		// The test relies on the tab strip's children being in pager order, so child 3 belongs to
		// page 3.
		tabs.getChildAt(3).performClick();
		assertEquals(3, ((ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem());
		int red = orders.getResources().getColor(R.color.red);
		assertEquals(red, ((TextView) tabs.getChildAt(3).findViewById(R.id.tab_title)).getCurrentTextColor());
		assertEquals(orders.getResources().getColor(R.color.text_hui3),
				((TextView) tabs.getChildAt(0).findViewById(R.id.tab_title)).getCurrentTextColor());
	}
}
