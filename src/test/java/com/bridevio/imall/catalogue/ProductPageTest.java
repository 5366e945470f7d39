/*
 * Opens one goods item's page and follows what leads out of it: the banner into the image viewer,
 * the reviews with the bad-review filter, and the share sheet's copy-link action. Screens lays
 * each screen out before the stub server answers it, and the filter click is made inside
 * beforeReply for the same reason. The test ends by reading the system clipboard to check the
 * copied link.
 */
package com.bridevio.imall.catalogue;

import static com.bridevio.imall.catalogue.Screens.beforeReply;
import static com.bridevio.imall.catalogue.Screens.next;
import static com.bridevio.imall.catalogue.Screens.open;
import static com.bridevio.imall.catalogue.Screens.popup;
import static com.bridevio.imall.catalogue.Screens.row;
import static com.bridevio.imall.catalogue.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ImagePagerActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ProductEvaluationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProductPageTest extends AppTestBase {

	@Test
	public void showsTheGoodsItsImagesReviewsAndShareLink() {
		// A result list opens the page with "product_id=<goods_id>".
		ProductDetailActivity page = open(server, ProductDetailActivity.class, "url", "product_id=1");
		waitUntil("the goods", () -> text(page, R.id.tv_product_name).startsWith("米其林 浩悦3代"));
		// The shop name comes in separately from the goods, so it has its own wait.
		waitUntil("its shop", () -> "驰风轮胎旗舰店".equals(text(page, R.id.tv_store_name)));
		assertEquals("￥599.00", text(page, R.id.tv_product_price));
		assertEquals("广州市", text(page, R.id.tv_address));

		// The second banner image opens the image viewer there.
		ViewGroup banner = page.findViewById(R.id.vp_advertisement);
		// Clicks the image in the banner's second page; the viewer's "2/2" indicator shows it
		// opened on that page of two.
		banner.getChildAt(1).findViewById(R.id.img_ad).performClick();
		ImagePagerActivity images = next(server, ImagePagerActivity.class);
		assertEquals("2/2", text(images, R.id.indicator));

		// Reviews: all three, then the bad ones.
		page.findViewById(R.id.tv_comment_none).performClick();
		ProductEvaluationActivity reviews = next(server, ProductEvaluationActivity.class);
		ListView lv = reviews.findViewById(R.id.lv_comment);
		waitUntil("the reviews", () -> lv.getAdapter().getCount() == 3);
		// Stripping the non-digits from the bad-review label leaves its count, "1", matching the
		// single row the filter shows.
		assertEquals("1", text(reviews, R.id.tv_comment_cha_num).replaceAll("\\D", ""));
		// Filtering reloads the reviews, so the click happens before the reply may come.
		beforeReply(server, () -> reviews.findViewById(R.id.layout_comment_cha).performClick());
		waitUntil("the bad reviews", () -> lv.getAdapter().getCount() == 1);
		assertEquals("发货太慢，等了一个星期。", row(lv, 0, R.id.tv_content));

		// Share: the sheet copies the goods's link.
		page.findViewById(R.id.btn_share).performClick();
		// The share sheet is a popup window, which popup() reaches through the latest one shown.
		popup().findViewById(R.id.tv_copy_link).performClick();
		assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link ends with a fragment naming the page's goods id, 1.
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("#product/~goods_id=1"));
	}
}
