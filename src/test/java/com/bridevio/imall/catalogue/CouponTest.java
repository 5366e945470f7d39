/*
 * Follows coupons from the places where they are got to the account's own list. One is claimed
 * from a goods page's sheet and one from a shop page's dialog; a third is redeemed by a code, and
 * the goods one of them may be used on are then opened. Each step that makes a screen reload runs
 * inside beforeReply, so the list is laid out before the stub server answers. The list screen is
 * paused and stopped while the exchange screen is used, and then restarted, so the redeemed coupon
 * appears through its normal reload.
 */
package com.bridevio.imall.catalogue;

import static com.bridevio.imall.catalogue.Screens.beforeReply;
import static com.bridevio.imall.catalogue.Screens.next;
import static com.bridevio.imall.catalogue.Screens.open;
import static com.bridevio.imall.catalogue.Screens.popup;
import static com.bridevio.imall.catalogue.Screens.row;
import static com.bridevio.imall.catalogue.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.activity.my.CouponExchangeActivity;
import com.bridevio.imall.activity.my.CouponListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class CouponTest extends AppTestBase {

	/**
	 * Types the code and clicks the first Button showing "兑换"; findViewsWithText also matches
	 * views that are not buttons, and get() throws if no button is found.
	 */
	private static void redeem(Activity exchange, String code) {
		((TextView) exchange.findViewById(R.id.et_coupon_exchange)).setText(code);
		ArrayList<View> buttons = new ArrayList<>();
		exchange.getWindow().getDecorView().findViewsWithText(buttons, "兑换", View.FIND_VIEWS_WITH_TEXT);
		buttons.stream().filter(b -> b instanceof Button).findFirst().get().performClick();
	}

	@Test
	public void getsCouponsOnGoodsAndShopPagesRedeemsACodeAndOpensItsGoods() {
		signIn();
		ProductDetailActivity page = open(server, ProductDetailActivity.class, "url", "product_id=1");
		waitUntil("the coupon labels", () -> "满500可用".equals(text(page, R.id.tv_coupons1)));
		// The sheet opens once the goods' coupons have loaded too.
		waitUntil("the coupon sheet", () -> {
			page.findViewById(R.id.rl_coupons).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
		});
		AdapterView<?> claimable = popup().findViewById(R.id.lv_brought);
		assertEquals("驰风轮胎店铺券", row(claimable, 0, R.id.tv_coupon_shop_name));
		// Claiming the first coupon in the sheet makes a request, so it is done before the reply
		// may come.
		beforeReply(server, () -> claimable.performItemClick(null, 0, 0));
		waitUntil("the coupon got", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));

		ShopDetailActivity shop = open(server, ShopDetailActivity.class, "shopId", "2");
		ViewGroup shopCoupons = shop.findViewById(R.id.layout_coupon);
		waitUntil("the shop's coupons", () -> shopCoupons.getChildCount() == 1);
		shopCoupons.getChildAt(0).performClick();
		// The shop's coupon asks for confirmation in a dialog, and its yes button sends the claim.
		beforeReply(server, () -> ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick());
		waitUntil("the shop's coupon shown as got", () -> shopCoupons.getChildAt(0).findViewById(R.id.mText_img).getVisibility() == View.VISIBLE);

		// Account's coupons: the two got, then one more by its code.
		ActivityController<CouponListActivity> screen = Robolectric.buildActivity(CouponListActivity.class);
		// Setup loads the list, so the whole lifecycle start happens while the backend is held
		// back.
		beforeReply(server, screen::setup);
		CouponListActivity coupons = screen.get();
		ListView list = coupons.findViewById(R.id.list_view);
		// The adapter may still be null while waiting, so it is checked before its count is read.
		waitUntil("my coupons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		coupons.findViewById(R.id.tv_get_coupon).performClick();
		// Pausing and stopping the list screen, as Android does when another screen covers it,
		// lets the later restart run its reload.
		screen.pause().stop();
		CouponExchangeActivity exchange = next(server, CouponExchangeActivity.class);
		// An empty code is refused with a toast before any request, and the exchange screen stays
		// open for the real code.
		redeem(exchange, "");
		assertEquals("请输入券码", ShadowToast.getTextOfLatestToast());
		redeem(exchange, "IMALL30");
		waitUntil("the code redeemed", exchange::isFinishing);
		assertEquals("兑换成功，请到优惠券中查看", ShadowToast.getTextOfLatestToast());
		// The restart reloads the list, now three coupons: the two got on the pages and the
		// redeemed one.
		beforeReply(server, () -> screen.restart().start().resume());
		waitUntil("the redeemed coupon listed", () -> list.getAdapter().getCount() == 3);
		assertEquals("平台通用券", row(list, 0, R.id.tv_coupon_shop_name));

		// The platform coupon's goods: every goods.
		list.performItemClick(null, 0, 0);
		SearchProductResultActivity usable = next(server, SearchProductResultActivity.class);
		assertEquals("可使用券商品", text(usable, R.id.tv_title));
		ListView goods = usable.findViewById(R.id.lv_product);
		// The platform coupon's goods list holds 13 entries.
		waitUntil("the coupon's goods", () -> goods.getAdapter().getCount() == 13);
	}
}
