package com.bridevio.imall.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.SelectPicActivity;
import com.bridevio.imall.application.MyApplication;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import imall.server.StubServer;

/**
 * Shared steps of the order tests: what happens outside the screens under test (the signed-in
 * user's checkout over HTTP via shoppingcart/addgoods and shopping/submitorder, the other parties'
 * admin steps, the gallery behind SelectPic) and small readers of what the screens show.
 */
final class Orders {
	private Orders() {
	}

	/** POSTs form fields (name, value, ...) and returns the reply's data; fails on errcode != 0. */
	static Object post(StubServer server, String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (reply.getInt("errcode") != 0) {
				throw new AssertionError(path + ": " + reply.getString("errmsg"));
			}
			return reply.get("data");
		}
	}

	/** A seller's, courier's or install store's step on an order: /admin/pay, ship, arrive, install_done. */
	static void admin(StubServer server, String step, String orderId) throws Exception {
		post(server, "/admin/" + step, "order_id", orderId);
	}

	/**
	 * The signed-in user buys one of a sku: sent home (address 1), or with sstoreId delivered to that
	 * install store for installation there. Returns the goods order id.
	 */
	static String buy(StubServer server, String specId, String sstoreId) throws Exception {
		String token = token();
		boolean install = !sstoreId.isEmpty();
		JSONObject rec = (JSONObject) post(server, "/mobile/shoppingcart/addgoods", "token", token, "spec_id", specId,
				"quantity", "1", "sstore_id", sstoreId, "service_quantity", "1", "buy_now", "1",
				"install", install ? "1" : "0", "to_sstore", install ? "1" : "0");
		String recId = rec.getString("rec_ids");
		JSONObject order = (JSONObject) post(server, "/mobile/shopping/submitorder", "token", token,
				"json", "[{\"store_id\":\"\",\"msg\":\"\",\"rec_id\":\"" + recId + "\",\"code\":\"\"}]",
				"address_id", install ? "" : "1", "collection_info", "",
				"receiver_info", "[{\"receiver_tel\":\"13800000000\",\"receiver_name\":\"张三\",\"rec_id\":\"" + recId + "\"}]",
				"anonymous", "1", "coupons_info", "", "invoice_info", "");
		return order.getString("order_id");
	}

	/** The signed-in user's token. */
	static String token() {
		return MyApplication.getInstance().getSharedPreferences().getString("token");
	}

	/** Taps the confirming button of the TipDialog on screen. */
	static void confirmTip() {
		tap(R.id.yes);
	}

	/** The newest dialog on screen that holds a view of that id, or null. */
	static Dialog dialogWith(int id) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				found = d;
			}
		}
		return found;
	}

	/** Taps the view of that id in the newest dialog on screen that holds one. */
	static void tap(int id) {
		dialogWith(id).findViewById(id).performClick();
	}

	/** The caller has just opened SelectPic: the user picks a photo from the gallery there. */
	static void pickPhoto(Activity caller) throws Exception {
		Intent select = next();
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", photo);
		SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, select).setup().get();
		picker.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(picker).getNextStartedActivity();
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(caller).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Row i of a list as its adapter draws it. */
	static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
