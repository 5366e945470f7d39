/*
 * Checks where the scan screen sends a decoded QR code. Each case goes through scan(): it builds
 * the scan screen, lets the delayed camera start run, feeds one greyscale frame made by frame(),
 * waits until the screen finishes or shows a toast, then tears the screen down and returns the
 * intent it started. Links to this server's H5 product or shop pages open the native screens with
 * the id in the extras. Other pages of this server open the web screen. Links of another host
 * start nothing and show a toast.
 */
package com.bridevio.imall.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ScanActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.activity.home.WebActivity;
import com.bridevio.imall.qrcode.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class ScanTest extends AppTestBase {

	@Test
	public void opensTheScannedProductShopOrPageAndRefusesAnotherServersCode() throws Exception {
		String page = server.base() + "/h5/index.html#";
		Intent product = scan(page + "product/~goods_id=2");
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, product).setup().get();
		TextView name = detail.findViewById(R.id.tv_product_name);
		waitUntil("the scanned product", () -> name.getText().toString().startsWith("普利司通 泰然者"));
		Intent channel = scan(page + "product/~goods_id=2&channel_id=5&channel_type=1");
		// With channel parameters added, the url extra keeps only goods_id=2 and drops channel_id
		// and channel_type.
		assertEquals("goods_id=2", channel.getStringExtra("url"));

		Intent shop = scan(page + "shop/~shop_id=2");
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("shopId"));

		Intent web = scan(server.base() + "/subject/1.html");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.base() + "/subject/1.html", web.getStringExtra("url"));

		// The same path as the first product link, but on another host; null means no screen was
		// started.
		assertEquals(null, scan("http://shop.example.com/h5/index.html#product/~goods_id=2"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不可识别"));
		// Another site's link that merely names the brand is refused too.
		assertEquals(null, scan("http://shop.example.com/bridevio.html"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不可识别"));
	}

	/** Opens the scan screen, holds the code before the camera stand-in and returns the screen it opens. */
	private static Intent scan(String code) throws Exception {
		// Clearing the toasts first means the wait below counts only this scan's toasts, and the
		// assertions in the test read this scan's text.
		ShadowToast.reset();
		ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the camera opens 100 ms after onResume
		CameraManager.get().feedFrame(frame(code, 240), 240, 240);
		// Either outcome ends the wait: a recognised code finishes the screen after starting the
		// next one, and a refused code shows a toast.
		waitUntil("the decoded code", () -> controller.get().isFinishing() || ShadowToast.shownToastCount() > 0);
		controller.pause().stop().destroy();
		// Robolectric removes the intent it returns from its queue, so each scan returns only the
		// screen it caused, or null when none was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The camera's picture of the printed code (luminance plane first). The code is printed with the
	 * first mask pattern that zxing finds: its detector misses one in a few hundred codes in a given mask.
	 */
	private static byte[] frame(String code, int size) throws Exception {
		// The loop has no upper bound; it ends at the first mask whose frame decodes.
		for (int mask = 0;; mask++) {
			BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size, Map.of(EncodeHintType.QR_MASK_PATTERN, mask));
			// The buffer holds the luminance plane (size * size) plus half as much again for
			// colour. For 240 that is 57600 + 28800 = 86400 bytes. The colour bytes stay zero.
			byte[] yuv = new byte[size * size * 3 / 2];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Dark modules become 0 and light ones 255 (stored as the signed byte -1), row
					// by row.
					yuv[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
				}
			}
			try {
				// The frame is decoded here with the same width and height it will be fed with.
				// This source reads only the luminance plane, which is why the colour bytes can
				// stay zero.
				new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(yuv, size, size, 0, 0, size, size, false))));
				return yuv;
			} catch (NotFoundException e) {
				// printed with the next mask
			}
		}
	}
}
