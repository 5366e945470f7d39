/*
 * Opens every activity declared in the manifest, signed in and with realistic extras, and collects
 * every screen that throws or shows no content. Before that, the test builds real data through the
 * server's HTTP API: a default car, a paid order with an install service and a refund request, and
 * a second cart row. It also waits for the hot words to be stored. The ids from that setup fill
 * extras(), whose rows are matched to manifest entries by class name. Each screen gets its first
 * replies, is checked for a content view and is then destroyed. Any table rows left unmatched are
 * failures too.
 */
package com.bridevio.imall.screens;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.activity.*;
import com.bridevio.imall.activity.chatting.*;
import com.bridevio.imall.activity.find.*;
import com.bridevio.imall.activity.home.*;
import com.bridevio.imall.activity.my.*;
import com.bridevio.imall.activity.shoppingcart.*;
import com.bridevio.imall.activity.wxapi.WXEntryActivity;
import com.bridevio.imall.bean.InvoiceData;
import com.bridevio.imall.bean.OrderAppraise;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.util.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.ta.util.http.AsyncHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every activity of the manifest opens, signed in, with the extras one of its callers gives. */
public class EveryScreenOpensTest extends AppTestBase {

	/** Screen, then extra name/value pairs as a caller puts them (ids from stubs/server/data.json). */
	private static Object[][] extras(String order, String sn, String item, String refund, String service, String cartRec) {
		// The image url points at the test server (system property imall.server), so the image
		// extras load a file that exists.
		String img = System.getProperty("imall.server") + "/img/goods1_a.png";
		UserInfo shop = new UserInfo();
		shop.setClient_id("cs_1");
		shop.setName("驰风客服");
		shop.setStoreId("1");
		ArrayList<OrderAppraise> appraises = new ArrayList<>();
		// Gson's lenient parsing accepts the unquoted names and single quotes. The product_id is
		// the cart row id passed in as item, so the appraise screen refers to the ordered item.
		appraises.add(new Gson().fromJson("{product_id:'" + item + "',desc:'米其林',price:'599.00',appraise:'3'}", OrderAppraise.class));
		// Each row holds the class first, then name/value pairs. A value that is not a String,
		// Integer, Boolean or String[] goes through put's Serializable cast, so it must be
		// Serializable, like the ArrayLists, UserInfo and InvoiceData here.
		return new Object[][] {
			{ GetCodeActivity.class, "type", "register" },
			{ RegActivity.class, "type", "register", "phone", "13800000000", "captcha", "123456" },
			{ SelectPicActivity.class, "maxUploadCount", 5 },
			{ ChatActivity.class, "USER_INFO", shop, "product_id", "1", "product_content", "米其林", "product_price", "￥599.00", "product_img", img },
			{ ChattingActivity.class, "recipients", "1", "img", img, "contact_user", "驰风轮胎旗舰店" },
			{ CertificateAllActivity.class, "worker_id", "1" },
			{ EvaluateListActivity.class, "sstore_id", "101" },
			{ EvaluateOwnersListActivity.class, "worker_id", "1" },
			{ InstallShopDetailActivity.class, "shopId", "101" },
			{ InstallShopMapActivity.class, "store_name", "天河快修服务中心", "address", "广州市天河区天河路100号", "time", "8:00-18:00",
					"store_img", img, "lat", "23.1365", "lon", "113.3270", "title", "安装门店地图" },
			{ ProductTypeActivity.class, "id", "1", "title", "轮胎" },
			{ SearchTypeTwoActivity.class, "id", "1", "title", "轮胎" },
			{ SearchProductResultActivity.class, "keyword", "米其林", "title", "", "product_type_id", "", "shopId", "", "store_goods_type", "", "type", "" },
			{ SearchShopResultActivity.class, "keyword", "轮胎" },
			{ StoreExpertActivity.class, "sstore_id", "101" },
			{ StoreExpertDetailActivity.class, "sstore_id", "101", "worker_id", "1" },
			{ BuyTiresActivity.class, "product_type_id", "maintain_tire" },
			{ ChooseBrandActivity.class, "brand_ids", "", "cate_ids", "201" },
			{ ChooseLevelActivity.class, "brand_ids", "", "cate_ids", "201", "attr_name", "粘度", "savelevel", new ArrayList<>() },
			{ CodeAccordingActivity.class, "name", "驰风轮胎旗舰店", "shop_icon", img, "erweima_url", img },
			{ ImagePagerActivity.class, "image_index", 0, "image_urls", new String[] { img } },
			{ InstallShopListActivity.class, "license_id", "1", "spec_id", "1", "quantity", "1", "type", "product" },
			{ MaintenanceConfirmActivity.class, "maintain_code", "oil|oil_filter" },
			{ ProductActivity.class, "url", "#product/~id=1", "type", "product" },
			{ ProductCommentActivity.class, "url", "#product/~id=1", "title", "商品评价", "type", "product" },
			{ ProductDetailActivity.class, "url", "id=1", "type", "product" },
			{ ProductEvaluationActivity.class, "id", "1", "url", "product/get_remark_list", "title", "商品评价" },
			{ ScreeningTireActivity.class, "product_type_id", "maintain_tire", "state", "1" },
			{ ShopDetailActivity.class, "shopId", "1" },
			{ ShopProductClassifyActivity.class, "shopId", "1", "product_type_id", "", "type", "", "form", "shop",
					"store_goods_type", "", "classify", new ArrayList<>() },
			{ StoreDetailsActivity.class, "shopId", "1" },
			{ TheOilTireActivity.class, "product_type_id", "maintain_oil", "title", "换机油" },
			{ WebActivity.class, "url", "#protocol/~hidden=true", "title", "平台服务协议", "type", "protocol" },
			{ CarBrandActivity.class, "type", "add" },
			{ CarLetterActivity.class, "short_name", "粤", "short_province", "广东", "short_id", "1" },
			{ CartMLActivity.class, "cars_brand_id", "4", "cars_brand_name", "大众", "cars_type_id", "41", "cars_type_name", "速腾" },
			{ CartSizeActivity.class, "cars_brand_id", "4", "cars_brand_name", "大众" },
			{ CityActivity.class, "id", "440000", "type", "choose_city", "provinceName", "广东省" },
			{ DeliveryActivity.class, "refund_id", refund },
			{ FeedbackActivity.class, "is_feedback", true },
			{ InstallOrderActivity.class, "type", "install", "orderType", "wait_for_receive" },
			{ InstallOrderAppraiseActivity.class, "orderId", service },
			{ InstallOrderDetailActivity.class, "order_id", service },
			{ InstallOrderEvaluationActvity.class, "type", "appraise", "order_id", service },
			{ InvoiceExtsionDetialActivity.class, "InvoiceData", new Gson().fromJson(
					"{invoice_type:'2',invoice_info:'明细',invoice_title:'广州驰风',invoice_extsion:{IDcode:'91440101',"
					+ "register_addr:'广州',register_tel:'020-38881001',bank_name:'工商银行',bank_num:'6222',receiver_name:'张三',"
					+ "tel:'13800000000',address:'天河路1号',district:'广东省 广州市 天河区'}}", InvoiceData.class) },
			{ LogisticsCheckActivity.class, "order_id", order, "express_code", "SF", "express_sn", "SF1000", "delivery_type", "1", "express_company", "顺丰速运" },
			{ MyAddressActivity.class, "type", "select" },
			{ MyAddressAddActivity.class, "address_id", "", "type", "user" },
			{ MyCarActivity.class, "intentName", "myAccountAvtivity" },
			{ MyCarAddActivity.class, "cars_id", "", "title", "增加车辆", "type", "add" },
			{ MyCartAddActivity.class, "cars_id", "", "title", "增加车辆" },
			{ MyCollectActivity.class, "type", "product" },
			{ MyNoticeDetailActivity.class, "title", "系统通知", "type_id", "1" },
			{ MyOrderActivity.class, "type", "all", "orderType", "all" },
			{ MyOrderAppraiseActivity.class, "appraises", appraises },
			{ MyOrderDetailActivity.class, "order_id", order, "order_sn", sn },
			{ MyOrderRefundActivity.class, "orderId", order, "refund_id", refund, "status_code", "1", "platform_status_code", "1", "rec_id", item },
			{ MyRefundDetailActivity.class, "orderId", order, "refund_id", refund, "status_code", "1", "platform_status_code", "1", "rec_id", item },
			{ NumberVerifyActivity.class, "number", "13800000000" },
			{ OrderEvaluationActivity.class, "order_id", order },
			{ PersonalDataActivity.class, "userid", "" },
			{ ProvinceActivity.class, "type", "choose_city" },
			{ RefundActivity.class, "refund_id", refund, "returnDesc", "", "refundPrice", "", "rec_id", item, "order_id", order },
			{ RefundApplyForActivity.class, "refund_id", refund, "order_status_code", "20", "rec_id", item, "order_id", order, "refund_code", "" },
			{ RefundGoodActivity.class, "refund_id", refund, "rec_id", item, "order_id", order, "order_status_code", "20" },
			{ RefundStateActivity.class, "refund_id", refund, "rec_id", item, "order_id", order, "refund_code", "1", "order_status_code", "20" },
			{ RegionActivity.class, "id", "440100", "type", "choose_city", "area_name", "广东省 广州市" },
			{ ReplacePhoneActivity.class, "number", "13800000000" },
			{ RequireServiceActivity.class, "refund_id", refund },
			{ SmsVerifyActivity.class, "number", "13800000000" },
			{ UpdatePasswordActivity.class, "type", "change_password" },
			{ VINResultActivity.class, "keyword", "LFV2A21K8E3000001", "type", "add" },
			{ CollectionAddressActivity.class, "name", "张三", "mobile", "13800000000" },
			{ CollectionSearchActivity.class, "name", "张三", "mobile", "13800000000" },
			{ ConfirmOrderActivity.class, "rec_id", cartRec, "to_store", "0" },
			{ ConfirmSuccessActivity.class, "order_id", order, "order_sn", sn, "total_price", "599.00" },
			{ CouponChooseActivity.class, "rec_store_ids", "{\"rec_ids\":\"" + cartRec + "\",\"store_id\":\"1\"}", "position", 0, "coupon_id", "", "coupon_ids", new ArrayList<>() },
			{ InvoiceActivity.class, "invoiceJson", "" },
			{ PayResultActivity.class, "result", "0", "order_id", order, "order_sn", sn, "total_price", "599.00", "payment", "alipay" },
			{ WXEntryActivity.class, "_wxapi_baseresp_errcode", 0 }, // WeChat's answer to a share
			{ UpdateConsigneeActivity.class, "name", "张三", "moblie", "13800000000", "position", "0" },
		};
	}

	@Test
	public void everyScreenOfTheManifestOpens() throws Exception {
		signIn();
		post("mycar/save_cars", "cars_id=&brand_id=4&line_id=41&model_id=411&isdefault=1");
		signIn(); // the login stores the default car, as the car screens' callers have it
		// One paid order with an install service and a refund asked for, and one row left in the cart, as the order screens' callers have them.
		String item = post("shoppingcart/addgoods", "spec_id=1&quantity=1&install=1&sstore_id=101&service_quantity=1").getAsJsonObject().get("rec_ids").getAsString();
		// submitorder takes a URL-encoded JSON list of cart rows; address_id 1 comes from the stub
		// data.
		JsonObject order = post("shopping/submitorder", "address_id=1&json=" + URLEncoder.encode("[{\"rec_id\":\"" + item + "\"}]", "UTF-8")).getAsJsonObject();
		String id = order.get("order_id").getAsString();
		// The leading slash sends this to the server's admin endpoint rather than the app's API
		// base (see post). Paying comes before the refund request, which is made on a paid order.
		post("/admin/pay", "order_id=" + id);
		String refund = post("refund/submit_refund_request", "order_id=" + id + "&rec_id=" + item
				+ "&refund_reason_id=1&refund_price=599&refund_type=1&goods_status=1").getAsJsonObject().get("refund_id").getAsString();
		String service;
		synchronized (server.store()) {
			// The install service order exists only in the store, so its id is read there under
			// the store's lock.
			service = server.store().find("orders", "order_id", id).getAsJsonObject("service").get("service_order_id").getAsString();
		}
		// A second cart row, left unordered, for the confirm-order and coupon screens.
		String cartRec = post("shoppingcart/addgoods", "spec_id=1&quantity=1").getAsJsonObject().get("rec_ids").getAsString();
		// The data service that Main binds stores the hot words first, as Search's callers have them.
		waitUntil("the hot words stored", () -> MyApplication.getInstance().getDbUtil().QueyAllHotSearch().size() == 5);
		// The map is keyed by class name so each row can be matched to a manifest entry and
		// removed. Any keys still left at the end are table rows with no manifest activity.
		Map<String, Object[]> given = new HashMap<>();
		for (Object[] row : extras(id, order.get("order_sn").getAsString(), item, refund, service, cartRec)) {
			given.put(((Class<?>) row[0]).getName(), row);
		}
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Lists all activities of the app's own package, as the package manager reads them from
		// the manifest.
		ActivityInfo[] screens = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<>();
		for (ActivityInfo info : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
			// Each row is removed so it is used once. A manifest screen without a row opens with a
			// bare intent.
			Object[] row = given.remove(info.name);
			// Pairs start at index 1, so each row must hold whole name/value pairs after its
			// class.
			for (int i = 1; row != null && i < row.length; i += 2) {
				put(intent, (String) row[i], row[i + 1]);
			}
			// Any Throwable, including assertion errors, is recorded against its screen, so one
			// broken screen does not hide the rest.
			try {
				ActivityController<? extends Activity> screen;
				synchronized (server.store()) { // laid out before its first replies, as on a device
					synchronized (AsyncHttpClient.REPLIES) {
						screen = Robolectric.buildActivity(type, intent).setup();
					}
				}
				// Its first replies. The app fills its lists on the HTTP thread, so the looper (frames
				// included) runs only between replies, as a device's frames come long before a reply.
				for (int i = 0; i < 4; i++) {
					idleMain();
					Thread.sleep(100);
				}
				idleMain();
				ViewGroup content = screen.get().findViewById(android.R.id.content);
				// A screen that is already finishing after setup may leave its content empty; only
				// a screen that stays open without content counts as failed.
				if (content.getChildCount() == 0 && !screen.get().isFinishing()) {
					failed.add(type.getSimpleName() + ": no content view");
				}
				// Each screen is torn down before the next one is built.
				screen.pause().stop().destroy();
			} catch (Throwable e) {
				failed.add(type.getSimpleName() + ": " + e);
			}
		}
		failed.addAll(given.keySet()); // screens of the table that the manifest lacks
		// Comparing with the empty string puts every failure, one per line, into the assertion
		// message.
		assertEquals("", String.join("\n", failed));
	}

	/** What the app's HTTP client does: the user's token and the form, the reply's data. */
	private static JsonElement post(String path, String form) throws IOException {
		// A path with a leading slash goes to the server base from imall.server; any other path
		// goes to Constant.server_url. So "/admin/pay" becomes the server base + "/admin/pay", and
		// "mycar/save_cars" becomes Constant.server_url + "mycar/save_cars".
		String base = path.startsWith("/") ? System.getProperty("imall.server") : Constant.server_url;
		// The form is added to the query as it stands, so callers encode values themselves, as the
		// submitorder call does. openStream sends it as a GET.
		URL url = new URL(base + path + "?token=" + Constant.TOKEN + "&" + form);
		try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			JsonObject reply = JsonParser.parseReader(in).getAsJsonObject();
			// Any non-zero errcode fails the test at once, naming the path and the whole reply.
			assertEquals(path + ": " + reply, 0, reply.get("errcode").getAsInt());
			return reply.get("data");
		}
	}

	/**
	 * Picks the Intent overload by the value's runtime type. Integer and Boolean are unboxed so
	 * screens can read them with getIntExtra and getBooleanExtra. Anything else is sent as
	 * Serializable.
	 */
	private static void put(Intent intent, String key, Object value) {
		if (value instanceof String) {
			intent.putExtra(key, (String) value);
		} else if (value instanceof Integer) {
			intent.putExtra(key, (int) (Integer) value);
		} else if (value instanceof Boolean) {
			intent.putExtra(key, (boolean) (Boolean) value);
		} else if (value instanceof String[]) {
			intent.putExtra(key, (String[]) value);
		} else {
			intent.putExtra(key, (Serializable) value);
		}
	}
}
