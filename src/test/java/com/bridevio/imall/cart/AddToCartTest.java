package com.bridevio.imall.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddToCartTest extends AppTestBase {

	@Test
	public void addsToCartAndTheBadgeCountsIt() {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra("url", "p=1").putExtra("type", "product");
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		TextView name = detail.findViewById(R.id.tv_product_name);
		waitUntil("the product", () -> name.getText().length() > 0);
		detail.findViewById(R.id.tv_add).performClick();
		PopupWindow buy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View pop = buy.getContentView();
		pop.findViewById(R.id.btn_add).performClick();
		pop.findViewById(R.id.btn_confirm).performClick();
		waitUntil("the toast", () -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		TextView badge = detail.findViewById(R.id.txt_cart_num);
		waitUntil("the badge", () -> "2".equals(badge.getText().toString()));
	}
}
