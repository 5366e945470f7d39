/*
 * Drives one order from purchase to review, then checks that the review shows up in three places.
 * It buys product "1", pays for it and ships it through the admin endpoints, and confirms
 * delivery. It then opens the order detail, waits for the finished status and taps appraise; the
 * appraise screen is built from the intent that click started (Orders.next()). After the text, a
 * delivery rating and an uploaded photo are saved, the review is read back from the order's review
 * screen, from the product's review list and from the store's goods_comments record.
 */
package com.bridevio.imall.order;

import static com.bridevio.imall.order.Orders.row;
import static com.bridevio.imall.order.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ProductEvaluationActivity;
import com.bridevio.imall.activity.my.MyOrderAppraiseActivity;
import com.bridevio.imall.activity.my.MyOrderDetailActivity;
import com.bridevio.imall.activity.my.OrderEvaluationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReviewTest extends AppTestBase {

	@Test
	public void reviewsAFinishedOrderWithAPhotoAndTheProductShowsIt() throws Exception {
		signIn();
		String id = Orders.buy(server, "1", "");
		Orders.admin(server, "pay", id);
		Orders.admin(server, "ship", id);
		// Delivery is confirmed through the mobile endpoint with the buyer's token. Only after
		// this does the detail screen show the finished status that the appraise button follows.
		Orders.post(server, "/mobile/order/delivery_confirm", "token", Orders.token(), "order_id", id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class).putExtra("order_id", id);
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
		waitUntil("the finished order", () -> text(detail, R.id.tv_status).equals("订单状态:  交易成功"));
		detail.findViewById(R.id.btn_appraise).performClick();

		MyOrderAppraiseActivity appraise = Robolectric.buildActivity(MyOrderAppraiseActivity.class, Orders.next()).setup().get();
		// Row 0 is the single product of the order bought above, so the text and the photo go on
		// that item.
		View goods = row(appraise.findViewById(R.id.lv_product), 0);
		((EditText) goods.findViewById(R.id.et_product_content)).setText("轮胎不错，就是发货慢");
		goods.findViewById(R.id.btn_app_c).performClick();
		((RatingBar) appraise.findViewById(R.id.rb_delivery)).setRating(2);
		// The first image cell asks for a photo and Orders.pickPhoto answers it. Waiting for the
		// upload toast makes sure the image is on the server before save is pressed, so the saved
		// review can carry it.
		row(goods.findViewById(R.id.gv_img_products), 0).findViewById(R.id.img_product).performClick();
		Orders.pickPhoto(appraise);
		waitUntil("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		appraise.findViewById(R.id.btn_product_save).performClick();
		// The screen finishes itself once the save succeeds, so its finishing flag marks the
		// server's reply.
		waitUntil("the review", () -> appraise.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		intent = new Intent(RuntimeEnvironment.getApplication(), OrderEvaluationActivity.class).putExtra("order_id", id);
		OrderEvaluationActivity mine = Robolectric.buildActivity(OrderEvaluationActivity.class, intent).setup().get();
		AdapterView<?> products = mine.findViewById(R.id.lv_order_evaluations);
		waitUntil("my review", () -> products.getAdapter() != null);
		assertEquals("轮胎不错，就是发货慢", text(row(row(products, 0).findViewById(R.id.lv_evaluation), 0), R.id.tv_content));

		intent = new Intent(RuntimeEnvironment.getApplication(), ProductEvaluationActivity.class)
				.putExtra("id", "1").putExtra("url", "product/get_remark_list").putExtra("title", "商品评价");
		ProductEvaluationActivity reviews = Robolectric.buildActivity(ProductEvaluationActivity.class, intent).setup().get();
		AdapterView<?> list = reviews.findViewById(R.id.lv_comment);
		// The wait is for a count of four, not just any adapter, so the list has loaded with this
		// review in it; the new review is then expected at the top.
		waitUntil("the product's reviews", () -> list.getAdapter().getCount() == 4);
		assertEquals("轮胎不错，就是发货慢", text(row(list, 0), R.id.tv_content));
		// The store is read under its own lock, like the other store reads in these tests.
		synchronized (server.store()) {
			String img = server.store().find("goods_comments", "order_id", id).getAsJsonArray("images").get(0).getAsString();
			// Only the suffix is asserted, since the prefix before /upload is not fixed here; the
			// path itself is the failure message.
			assertTrue(img, img.endsWith("/upload/files/1.png"));
		}
	}
}
