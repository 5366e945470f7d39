package imall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Coupons. Templates: the coupons table {coupon_id, store_id ("" = every shop),
 * coupon_name, coupon_price, min_amount, available_price_desc, coupon_desc, available_scope,
 * start_date, end_date (yyyy-MM-dd), goods_ids[] ([] = all goods of its scope), exchange_code
 * ("" = claimed on product/shop pages, else redeemed by that code only)}. Held coupons: the
 * user_coupons table {user_coupon_id, user_id, coupon_id, coupon_status (1 usable, 5 expired,
 * 6 used), receive_time}; a user holds a template once. Usable coupons past their end date turn 5
 * when read.
 */
public final class CouponApi {
	private static final int PAGE = 10;
	/** Coupons ending within this many days count as about to expire (with a countdown). */
	private static final int SOON_DAYS = 3;

	private CouponApi() {
	}

	public static void register(StubServer s) {
		s.mobile("coupons/get_goods_coupons", CouponApi::getGoodsCoupons);
		s.mobile("coupons/receive_coupon", CouponApi::receiveCoupon);
		s.mobile("coupons/get_coupons", CouponApi::getCoupons);
		s.mobile("coupons/get_coupons_num", CouponApi::getCouponsNum);
		s.mobile("coupons/check_coupons", CouponApi::checkCoupons);
	}

	static LocalDate date(JsonObject c, String key, LocalDate def) {
		try {
			return LocalDate.parse(Json.str(c, key));
		} catch (RuntimeException e) {
			return def;
		}
	}

	static boolean started(JsonObject c) {
		return !date(c, "start_date", LocalDate.MIN).isAfter(LocalDate.now());
	}

	static boolean ended(JsonObject c) {
		return date(c, "end_date", LocalDate.MAX).isBefore(LocalDate.now());
	}

	/** Templates within their validity dates. */
	static List<JsonObject> valid(Store st) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : st.rows("coupons")) {
			if (started(c) && !ended(c)) {
				out.add(c);
			}
		}
		return out;
	}

	/** Templates a buyer may claim on the goods's page. */
	static List<JsonObject> claimable(Store st, JsonObject g) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : valid(st)) {
			if (Json.str(c, "exchange_code").isEmpty() && SearchApi.couponCovers(c, g)) {
				out.add(c);
			}
		}
		return out;
	}

	/** The user's row of a template, or null. */
	static JsonObject held(Store st, String uid, String couponId) {
		for (JsonObject h : st.where("user_coupons", "user_id", uid)) {
			if (Json.str(h, "coupon_id").equals(couponId)) {
				return h;
			}
		}
		return null;
	}

	/** The user's rows, usable ones past their end date marked expired (5), newest first. */
	static List<JsonObject> mine(Store st, String uid) {
		List<JsonObject> out = st.where("user_coupons", "user_id", uid);
		for (JsonObject h : out) {
			JsonObject c = st.find("coupons", "coupon_id", Json.str(h, "coupon_id"));
			if ("1".equals(Json.str(h, "coupon_status")) && (c == null || ended(c))) {
				h.addProperty("coupon_status", "5");
			}
		}
		Collections.reverse(out);
		return out;
	}

	static String validity(JsonObject c) {
		return Json.str(c, "start_date").replace('-', '.') + "-" + Json.str(c, "end_date").replace('-', '.');
	}

	/** "满500减50", or "30元无门槛" without a minimum. */
	static String shortDesc(JsonObject c) {
		double min = Json.num(c, "min_amount", 0);
		String price = Json.str(c, "coupon_price");
		return min > 0 ? "满" + Json.str(c, "min_amount") + "减" + price : price + "元无门槛";
	}

	/** Seconds until the coupon ends when that is within SOON_DAYS, else "". */
	static String duration(JsonObject c) {
		LocalDateTime end = date(c, "end_date", LocalDate.MAX.minusDays(1)).plusDays(1).atStartOfDay();
		long secs = Duration.between(LocalDateTime.now(), end).getSeconds();
		return secs > 0 && secs <= SOON_DAYS * 86400L ? String.valueOf(secs) : "";
	}

	/** Seconds until the coupon starts when it has not yet, else "". */
	static String preparing(JsonObject c) {
		if (started(c)) {
			return "";
		}
		return String.valueOf(Duration.between(LocalDateTime.now(), date(c, "start_date", LocalDate.now()).atStartOfDay()).getSeconds());
	}

	static JsonObject goodsCouponItem(JsonObject c) {
		return Json.obj("coupon_id", Json.str(c, "coupon_id"), "coupon_name", Json.str(c, "coupon_name"),
				"coupon_price", Json.str(c, "coupon_price"), "available_price_desc", Json.str(c, "available_price_desc"),
				"coupon_desc", Json.str(c, "coupon_desc"), "available_scope", Json.str(c, "available_scope"),
				"validity_period", validity(c), "coupon_duration", duration(c), "coupon_preparing", preparing(c));
	}

	/** Claimable coupons of goods_id and the usable ones the (optional) session user holds for it. */
	static Object getGoodsCoupons(Request req) {
		Store st = req.store();
		JsonObject g = SearchApi.needGoods(st, req.need("goods_id"));
		List<JsonObject> available = new ArrayList<>();
		for (JsonObject c : claimable(st, g)) {
			available.add(goodsCouponItem(c));
		}
		List<JsonObject> usable = new ArrayList<>();
		JsonObject u = req.userOrNull();
		if (u != null) {
			for (JsonObject h : mine(st, Json.str(u, "user_id"))) {
				JsonObject c = st.find("coupons", "coupon_id", Json.str(h, "coupon_id"));
				if ("1".equals(Json.str(h, "coupon_status")) && c != null && SearchApi.couponCovers(c, g)) {
					usable.add(goodsCouponItem(c));
				}
			}
		}
		return Json.obj("available_coupons", Json.arr(available), "usable_coupons", Json.arr(usable));
	}

	static JsonObject give(Store st, String uid, JsonObject c) {
		if (held(st, uid, Json.str(c, "coupon_id")) != null) {
			throw new ApiError(99, "您已领取过该优惠券");
		}
		if (ended(c)) {
			throw new ApiError(99, "优惠券已过期");
		}
		return st.insert("user_coupons", Json.obj("user_coupon_id", st.nextId("user_coupons", "user_coupon_id"), "user_id", uid,
				"coupon_id", Json.str(c, "coupon_id"), "coupon_status", "1", "receive_time", NoticeApi.now()));
	}

	/** The session user claims a coupon shown on a product or shop page. */
	static Object receiveCoupon(Request req) {
		String uid = req.userId();
		Store st = req.store();
		JsonObject c = st.find("coupons", "coupon_id", req.need("coupon_id"));
		if (c == null || !Json.str(c, "exchange_code").isEmpty()) {
			throw new ApiError(99, "优惠券不存在");
		}
		give(st, uid, c);
		return "";
	}

	/** The user's coupons: coupon_status "1" the usable ones, else the used and expired ones; page_no of 10. */
	static Object getCoupons(Request req) {
		String uid = req.userId();
		Store st = req.store();
		boolean usable = "1".equals(req.p("coupon_status", "1"));
		List<JsonObject> items = new ArrayList<>();
		int soon = 0;
		for (JsonObject h : mine(st, uid)) {
			int status = (int) Json.num(h, "coupon_status", 1);
			JsonObject c = st.find("coupons", "coupon_id", Json.str(h, "coupon_id"));
			if (c == null || usable != (status == 1)) {
				continue;
			}
			String duration = status == 1 ? duration(c) : "";
			if (!duration.isEmpty()) {
				soon++;
			}
			items.add(Json.obj("coupon_id", Json.str(c, "coupon_id"), "price", Json.str(c, "coupon_price"),
					"coupon_name", Json.str(c, "coupon_name"), "coupon_desc", Json.str(c, "coupon_desc"),
					"validity_period", validity(c), "coupon_status", status, "use_status", status == 1 ? 1 : 0,
					"store_id", Json.str(c, "store_id"), "coupon_duration", duration, "coupon_preparing", status == 1 ? preparing(c) : ""));
		}
		int pageNo = Math.max(1, req.i("page_no", 1));
		return Json.obj("page_size", PAGE, "page_no", pageNo, "count", items.size(), "page_count", (items.size() + PAGE - 1) / PAGE,
				"countdowns", soon, "coupon_list", Json.arr(Json.page(items, pageNo, PAGE)));
	}

	/**
	 * For each [{rec_ids ("|"-joined cart rows), store_id}] group, how many of the user's usable
	 * coupons apply: the group's shop (or every shop), a covered goods, and the covered goods
	 * reaching the minimum.
	 */
	static Object getCouponsNum(Request req) {
		String uid = req.userId();
		Store st = req.store();
		JsonArray groups;
		try {
			JsonElement e = JsonParser.parseString(req.need("rec_store_ids"));
			groups = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
			if (e.isJsonObject()) {
				groups.add(e);
			}
		} catch (RuntimeException e) {
			throw new ApiError(99, "参数错误 rec_store_ids");
		}
		List<JsonObject> usable = new ArrayList<>();
		for (JsonObject h : mine(st, uid)) {
			JsonObject c = st.find("coupons", "coupon_id", Json.str(h, "coupon_id"));
			if ("1".equals(Json.str(h, "coupon_status")) && c != null && started(c)) {
				usable.add(c);
			}
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement ge : groups) {
			JsonObject group = ge.getAsJsonObject();
			String store = Json.str(group, "store_id");
			List<JsonObject[]> rows = new ArrayList<>();
			for (String recId : SearchApi.ids(Json.str(group, "rec_ids"))) {
				JsonObject rec = st.find("cart", "rec_id", recId);
				if (rec == null || !uid.equals(Json.str(rec, "user_id")) || "service".equals(Json.str(rec, "kind"))) {
					continue;
				}
				JsonObject g = SearchApi.goods(st, Json.str(rec, "goods_id"));
				if (g != null) {
					rows.add(new JsonObject[] {rec, g});
				}
			}
			int n = 0;
			for (JsonObject c : usable) {
				if (!Json.str(c, "store_id").isEmpty() && !Json.str(c, "store_id").equals(store)) {
					continue;
				}
				double total = 0;
				boolean any = false;
				for (JsonObject[] r : rows) {
					if (SearchApi.couponCovers(c, r[1])) {
						any = true;
						total += MaintainApi.skuPrice(r[1], Json.str(r[0], "spec_id")) * Json.num(r[0], "quantity", 0);
					}
				}
				if (any && total >= Json.num(c, "min_amount", 0)) {
					n++;
				}
			}
			out.add(Json.obj("coupons_num", n));
		}
		return Json.arr(out);
	}

	/** Redeems an exchange code: the session user now holds its coupon (data.status "1"). */
	static Object checkCoupons(Request req) {
		String uid = req.userId();
		Store st = req.store();
		String code = req.p("coupon").trim();
		for (JsonObject c : st.rows("coupons")) {
			if (!code.isEmpty() && Json.str(c, "exchange_code").equalsIgnoreCase(code)) {
				if (held(st, uid, Json.str(c, "coupon_id")) != null) {
					throw new ApiError(99, "您已兑换过该优惠券");
				}
				give(st, uid, c);
				return Json.obj("status", "1");
			}
		}
		throw new ApiError(99, "券码无效，请核对后重新输入");
	}
}
