/*
 * Browses the local install shops and a shop's detail, then its technicians, one technician's
 * detail and certificates, and the full review lists. Each screen is built with `open` from the
 * intent the previous tap started. `list` waits until a list's async load gives the expected row
 * count. The shop and technician screens stay usable after later screens open, so the test goes
 * back to them for the "more comments" links.
 */
package com.bridevio.imall.order;

import static com.bridevio.imall.order.Orders.text;
import static com.bridevio.imall.order.Orders.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.CertificateAllActivity;
import com.bridevio.imall.activity.find.EvaluateListActivity;
import com.bridevio.imall.activity.find.EvaluateOwnersListActivity;
import com.bridevio.imall.activity.find.InstallShopDetailActivity;
import com.bridevio.imall.activity.find.LocalInstallShopActivity;
import com.bridevio.imall.activity.find.StoreExpertActivity;
import com.bridevio.imall.activity.find.StoreExpertDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InstallShopsTest extends AppTestBase {

	/** The list of that id once it holds that many rows. */
	static AdapterView<?> list(Activity screen, int id, int rows) {
		// Waits for an adapter to be set as well as for the row count, since the adapter may still
		// be null before the first reply.
		AdapterView<?> list = screen.findViewById(id);
		waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Builds the screen and runs it through setup, so its views exist and its loads have started.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void browsesAnInstallShopItsReviewsAndATechnician() {
		// The shop list needs no extras, so it is built with a null intent.
		LocalInstallShopActivity shops = open(LocalInstallShopActivity.class, null);
		AdapterView<?> found = list(shops, R.id.lv_shop, 4);
		int i = 0;
		// The shop's place among the four rows is not fixed, so the loop scans rows for its name.
		while (!text(row(found, i), R.id.tv_sstore).equals("天河快修服务中心")) {
			i++;
		}
		// The row's position serves as both position and id.
		found.performItemClick(null, i, i);

		InstallShopDetailActivity shop = open(InstallShopDetailActivity.class, Orders.next());
		waitUntil("the shop", () -> text(shop, R.id.tv_store_name).equals("天河快修服务中心"));
		assertEquals("营业时间:08:30-20:00", text(shop, R.id.tv_open_time));
		// Row 1 is the second of the shop's two comments.
		assertEquals("师傅很专业，半小时就装好了。", text(row(list(shop, R.id.lv_commit, 2), 1), R.id.tv_evl_text));
		// Waits for both technicians before following the link to the full technician list.
		list(shop, R.id.lv_expert, 2);
		shop.findViewById(R.id.tv_expert).performClick();

		StoreExpertActivity experts = open(StoreExpertActivity.class, Orders.next());
		AdapterView<?> workers = list(experts, R.id.lv_expert, 2);
		assertEquals("李师傅", text(row(workers, 0), R.id.tv_name));
		workers.performItemClick(null, 0, 0);
		Intent worker = Orders.next();
		StoreExpertDetailActivity expert = open(StoreExpertDetailActivity.class, worker);
		waitUntil("the technician", () -> text(expert, R.id.tv_name).equals("李师傅"));
		assertEquals("工作量:1200", text(expert, R.id.tv_gongdan));
		list(expert, R.id.lv_certificate, 2);
		expert.findViewById(R.id.tv_certificate).performClick();

		CertificateAllActivity certificates = open(CertificateAllActivity.class, Orders.next());
		assertEquals("轮胎安装认证技师", text(row(list(certificates, R.id.lv_certificate, 2), 1), R.id.tv_cert_title));

		// With comments loaded, both screens' "more comments" links open the full lists.
		list(expert, R.id.lv_commit, 2);
		assertEquals(View.VISIBLE, expert.findViewById(R.id.tv_commit).getVisibility());
		expert.findViewById(R.id.tv_commit).performClick();
		EvaluateOwnersListActivity owners = open(EvaluateOwnersListActivity.class, Orders.next());
		assertEquals("动平衡做得很仔细。", text(row(list(owners, R.id.lv_commit, 2), 1), R.id.tv_evl_text));
		// The shop screen built earlier is still alive, so its review link can be tapped now.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_evaluate).getVisibility());
		shop.findViewById(R.id.tv_evaluate).performClick();
		EvaluateListActivity reviews = open(EvaluateListActivity.class, Orders.next());
		list(reviews, R.id.lv_commit, 2);
	}
}
