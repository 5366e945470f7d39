/*
 * Plans a maintenance service for a saved car and checks out its parts. The plan screen needs a
 * mileage, writes a memo from it and lets the user add deep-service items. The confirm screen
 * lists one part per service with a total, lets a part be swapped, and refuses to order before an
 * install shop is chosen. The order is checked by the record ids in the started intent and by the
 * cart rows the server's store holds for user 1.
 */
package com.bridevio.imall.maintain;

import static com.bridevio.imall.maintain.Screens.myCar;
import static com.bridevio.imall.maintain.Screens.next;
import static com.bridevio.imall.maintain.Screens.row;
import static com.bridevio.imall.maintain.Screens.rows;
import static com.bridevio.imall.maintain.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.activity.home.InstallShopListActivity;
import com.bridevio.imall.activity.home.MaintenanceActivity;
import com.bridevio.imall.activity.home.MaintenanceConfirmActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmOrderActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MaintenancePackageTest extends AppTestBase {

	@Test
	public void plansTheServiceAndPutsItsPartsInTheCartWithAnInstallShop() {
		signIn();
		// The plan and its parts are requested for this saved car, model id 411.
		myCar("大众", "朗逸", "411", "2015款 1.6L 自动舒适版");
		MaintenanceActivity plan = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
		// Checking with no mileage must stop at a toast.
		plan.findViewById(R.id.btn_check).performClick();
		assertEquals("请输入行驶里程", ShadowToast.getTextOfLatestToast());
		((TextView) plan.findViewById(R.id.et_cars_distance)).setText("12000");
		plan.findViewById(R.id.btn_check).performClick();
		// For 12000 km the memo names the 15000 km service and the 3000 km left: 15000 - 12000.
		waitUntil("the plan", () -> text(plan, R.id.tv_memo).equals("建议在15000公里时执行一下保养方案，距离下次保养还剩下3000公里。"));
		ListView deep = plan.findViewById(R.id.lv_deep);
		assertEquals("更换雨刮器", row(deep, 0, R.id.tv_name));
		// getView builds the row as drawn; clicking it adds the wiper item, which shows up as
		// wiper in the maintain code.
		deep.getAdapter().getView(0, null, deep).performClick(); // add the wipers
		plan.findViewById(R.id.btn_buy).performClick();

		Intent intent = next();
		// Service codes are joined with '|': the two planned services first, then the added wiper.
		assertEquals("oil|oil_filter|wiper", intent.getStringExtra("maintain_code"));
		MaintenanceConfirmActivity confirm = Robolectric.buildActivity(MaintenanceConfirmActivity.class, intent).setup().get();
		// The confirm button counts the parts; three means one per service.
		waitUntil("the parts", () -> text(confirm, R.id.btn_confirm).equals("去结算(3)"));
		assertEquals("￥327.00", text(confirm, R.id.tv_total_price));
		ListView parts = confirm.findViewById(R.id.lv_shoppingcart);
		assertEquals("嘉实多 磁护 半合成机油 5W-40 SN级 4L", row(parts, 0, R.id.tv_product_desc));
		parts.getAdapter().getView(0, null, parts).findViewById(R.id.tv_maintain_name).performClick();
		waitUntil("the notes", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tip_tv) != null);
		assertEquals("推荐适配您的 更换机油 规格",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_tv)).getText().toString());
		// Row 2 is the wiper part; its update button opens a search of replacements that must list
		// one product.
		parts.getAdapter().getView(2, null, parts).findViewById(R.id.btn_update).performClick(); // swap the wipers
		SearchProductResultActivity swap = Robolectric.buildActivity(SearchProductResultActivity.class, next()).setup().get();
		ListView wipers = swap.findViewById(R.id.lv_product);
		waitUntil("the wipers", () -> rows(wipers) == 1);
		assertEquals("博世 风翼无骨雨刮器 一对装", row(wipers, 0, R.id.tv_product_desc));
		confirm.findViewById(R.id.btn_confirm).performClick();
		// Ordering with no shop chosen must stop at a toast.
		assertEquals("请先选择安装门店", ShadowToast.getTextOfLatestToast());

		confirm.findViewById(R.id.rl_shop).performClick();
		Intent shopsIntent = next();
		InstallShopListActivity shops = Robolectric.buildActivity(InstallShopListActivity.class, shopsIntent).setup().get();
		ListView stores = shops.findViewById(R.id.lv_install_shop);
		waitUntil("the install shops", () -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2);
		stores.getAdapter().getView(0, null, stores).findViewById(R.id.btn_select).performClick();
		// The shop list's result intent is handed back to the confirm screen by hand, with request
		// code 3.
		shadowOf(confirm).receiveResult(shopsIntent, 3, shadowOf(shops).getResultIntent());
		assertEquals("天河快修服务中心", text(confirm, R.id.tv_shop));
		// Choosing the shop raises the total from 327.00 to 417.00, that is 90.00 more.
		assertEquals("￥417.00", text(confirm, R.id.tv_total_price));

		confirm.findViewById(R.id.btn_confirm).performClick();
		waitUntil("the order", () -> confirm.isFinishing());
		Intent order = next();
		// rec_id lists the three cart record ids joined by '|'.
		assertEquals(ConfirmOrderActivity.class.getName() + " 1|3|5", order.getComponent().getClassName() + " " + order.getStringExtra("rec_id"));
		List<String> cart = new ArrayList<>();
		synchronized (server.store()) {
			// Each cart row of user 1 is shown as goods x quantity, or as install@ plus the store
			// id when it has a kind field.
			for (JsonObject r : server.store().where("cart", "user_id", "1")) {
				cart.add(r.has("kind") ? "install@" + r.get("sstore_id").getAsString()
						: r.get("goods_id").getAsString() + "x" + r.get("quantity").getAsString());
			}
		}
		// The parts are goods 8, 9 and 11, each of the first two followed by an install row for
		// shop 101.
		assertEquals("[8x1, install@101, 9x1, install@101, 11x1]", cart.toString());
	}
}
