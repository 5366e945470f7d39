/*
 * Drives the main cart tab through editing a quantity, deleting a row and checking out, then opens
 * the stand-alone cart on the same rows. Three goods are seeded for the demo user and show as two
 * shop groups. The wiper and the recorder are in group 0 and the oil is in group 1. rows, row and
 * text walk that layout: a group's product layout, one row inside it, and a text view in that row.
 */
package com.bridevio.imall.cart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.MyShoppingCartActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import imall.server.CartApi;
import imall.server.Store;

public class ManageCartTest extends AppTestBase {

	@Test
	public void changesDeletesAndChecksOut() {
		signIn();
		String wiper, recorder, oil;
		synchronized (server.store()) {
			Store st = server.store();
			String uid = st.userByNameOrPhone("demo").get("user_id").getAsString();
			wiper = CartApi.addGoods(st, uid, "13", 1, "", "", false, false, false).get("rec_id").getAsString();
			recorder = CartApi.addGoods(st, uid, "19", 1, "", "", false, false, false).get("rec_id").getAsString();
			oil = CartApi.addGoods(st, uid, "6", 1, "", "", false, false, false).get("rec_id").getAsString();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageView3).performClick();
		ViewGroup cart = main.findViewById(R.id.layout_shoppingcat);
		// Two children means two shop groups for the three goods.
		waitUntil("the cart", () -> cart.getChildCount() == 2);
		// With nothing ticked, checkout shows the prompt toast.
		main.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请选择要结算的商品!", ShadowToast.getTextOfLatestToast());

		// Edit all: "0" empties the box, which + counts as 1; then the first row (the wiper) to 3
		// pieces; done saves it.
		main.findViewById(R.id.tv_right).performClick();
		// findViewById returns the first et_num in the tree, which is the wiper row's box.
		EditText num = cart.findViewById(R.id.et_num);
		num.setText("0");
		cart.findViewById(R.id.btn_add).performClick();
		assertEquals("2", num.getText().toString());
		num.setText("3");
		// Tapping the title button again leaves edit mode and saves the typed 3, and the row then
		// reads ×3.
		main.findViewById(R.id.tv_right).performClick();
		waitUntil("the saved quantity", () -> "×3".equals(text(cart, 0, 0, R.id.tv_product_num)));
		assertEquals("博世 风翼无骨雨刮器 一对装", text(cart, 0, 0, R.id.tv_product_content));

		// Edit the first shop, delete its second row (the recorder).
		cart.getChildAt(0).findViewById(R.id.tv_edit).performClick();
		// Group 0's own edit mode shows delete on its rows, and row 1 there is the recorder.
		row(cart, 0, 1).findViewById(R.id.tv_product_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitUntil("the deletion", () -> rows(cart, 0).getChildCount() == 1);

		// Check out the oil: the same-service check, then the order screen with its cart row.
		row(cart, 1, 0).findViewById(R.id.cb_select_child).performClick();
		assertEquals("去结算(1)", ((TextView) main.findViewById(R.id.btn_confirm)).getText().toString());
		main.findViewById(R.id.btn_confirm).performClick();
		waitUntil("the order screen", Steps::started);
		Intent next = Steps.next();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		// The order screen gets the oil's cart row by rec_id.
		assertEquals(oil, next.getStringExtra("rec_id"));
		synchronized (server.store()) {
			assertEquals("3", server.store().find("cart", "rec_id", wiper).get("quantity").getAsString());
			// find gives null because the server no longer holds the recorder row.
			assertEquals(null, server.store().find("cart", "rec_id", recorder));
		}

		// The stand-alone cart (from a product page) edits the same rows.
		MyShoppingCartActivity mine = Robolectric.buildActivity(MyShoppingCartActivity.class).setup().get();
		ViewGroup rows = mine.findViewById(R.id.layout_shoppingcat);
		waitUntil("the cart", () -> rows.getChildCount() == 2);
		mine.findViewById(R.id.tv_right).performClick();
		assertEquals(View.VISIBLE, row(rows, 0, 0).findViewById(R.id.layout_num).getVisibility());
		assertEquals("3", text(rows, 0, 0, R.id.et_num));
	}

	static ViewGroup rows(ViewGroup cart, int group) {
		return cart.getChildAt(group).findViewById(R.id.layout_product);
	}

	static ViewGroup row(ViewGroup cart, int group, int i) {
		return (ViewGroup) rows(cart, group).getChildAt(i);
	}

	static String text(ViewGroup cart, int group, int i, int id) {
		return ((TextView) row(cart, group, i).findViewById(id)).getText().toString();
	}
}
