package imall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checkout: delivery fees (by the goods' freight template, freight_templates
 * {freight_tpl_id, free_over ("" = never free), options[{code, name, price}]}; the region is not
 * priced), the coupons a cart group may use (CouponApi's user_coupons rows with coupon_status 1,
 * by the rules of coupons/get_coupons_num; an order's coupon turns 6 and gets the order_id),
 * invoices (the last one used is
 * the user's default: user_invoices {user_id, invoice_msg}) and shopping/submitorder, which turns
 * the chosen cart rows into orders (OrderApi describes the order row), empties them from the cart,
 * takes the stock and spends the coupons. Orders start unpaid (11); only /admin/pay pays them.
 */
public final class CheckoutApi {
	private CheckoutApi() {
	}

	public static void register(StubServer s) {
		s.mobile("shopping/delivery_fee", CheckoutApi::deliveryFee);
		s.mobile("coupons/canuse_coupons_list", CheckoutApi::canuseCouponsList);
		s.mobile("order/get_user_default_invoice", CheckoutApi::getUserDefaultInvoice);
		s.mobile("order/get_order_invoice", CheckoutApi::getOrderInvoice);
		s.mobile("shopping/submitorder", CheckoutApi::submitOrder);
	}

	/** The user's goods rows of a "|" list (unknown ids dropped). */
	static List<JsonObject> recs(Store st, String uid, String joined) {
		List<JsonObject> out = new ArrayList<>();
		for (String id : CartApi.ids(joined)) {
			JsonObject r = CartApi.goodsRec(st, uid, id);
			if (r != null) {
				out.add(r);
			}
		}
		return out;
	}

	/** quantity x price of the rows. */
	static double amount(Store st, List<JsonObject> recs) {
		double sum = 0;
		for (JsonObject r : recs) {
			JsonObject[] gs = CartApi.sku(st, Json.str(r, "spec_id"));
			if (gs != null) {
				sum += CartApi.price(gs[1]) * Json.num(r, "quantity", 0);
			}
		}
		return sum;
	}

	// ---- delivery fees

	/** The shipping choices for rows of one seller: [{code, name, price}], the first the default. */
	static List<JsonObject> shipOptions(Store st, List<JsonObject> recs) {
		Map<String, JsonObject> byCode = new LinkedHashMap<>();
		boolean free = !recs.isEmpty();
		double goodsAmount = amount(st, recs);
		for (JsonObject r : recs) {
			JsonObject goods = st.find("goods", "goods_id", Json.str(r, "goods_id"));
			JsonObject tpl = st.find("freight_templates", "freight_tpl_id", Json.str(goods, "freight_tpl_id"));
			if (tpl == null) {
				tpl = st.rows("freight_templates").get(0);
			}
			String over = Json.str(tpl, "free_over");
			free &= !over.isEmpty() && goodsAmount >= Json.num(tpl, "free_over", 0);
			for (JsonObject o : Json.list(tpl, "options")) {
				JsonObject had = byCode.get(Json.str(o, "code"));
				if (had == null || Json.num(had, "price", 0) < Json.num(o, "price", 0)) {
					byCode.put(Json.str(o, "code"), o);
				}
			}
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : byCode.values()) {
			out.add(Json.obj("code", Json.str(o, "code"), "name", Json.str(o, "name"),
					"price", Json.money(free ? 0 : Json.num(o, "price", 0))));
		}
		return out;
	}

	/** json = [{store_id, region_id, rec_id ("|" list)}]: express_info[] in the same order. */
	static Object deliveryFee(Request req) {
		Store st = req.store();
		String uid = req.userId();
		JsonArray out = new JsonArray();
		for (JsonElement e : CartApi.json(req, "json").getAsJsonArray()) {
			List<JsonObject> recs = recs(st, uid, Json.str(e.getAsJsonObject(), "rec_id"));
			out.add(Json.obj("ship_data", Json.arr(shipOptions(st, recs))));
		}
		return Json.obj("express_info", out);
	}

	// ---- coupons

	/** The coupons (template + user row + reduction) the user may use on rows of one seller, one per user row. */
	static List<JsonObject[]> usableCoupons(Store st, String uid, String storeId, List<JsonObject> recs) {
		List<JsonObject[]> out = new ArrayList<>();
		String today = LocalDate.now().toString();
		for (JsonObject uc : CouponApi.mine(st, uid)) {
			JsonObject c = st.find("coupons", "coupon_id", Json.str(uc, "coupon_id"));
			if (c == null || !"1".equals(Json.str(uc, "coupon_status"))) {
				continue;
			}
			String cs = Json.str(c, "store_id");
			if (!cs.isEmpty() && !cs.equals(storeId)) {
				continue;
			}
			if (Json.str(c, "start_date").compareTo(today) > 0 || Json.str(c, "end_date").compareTo(today) < 0) {
				continue;
			}
			List<JsonObject> covered = new ArrayList<>();
			for (JsonObject r : recs) {
				if (SearchApi.couponCovers(c, st.find("goods", "goods_id", Json.str(r, "goods_id")))) {
					covered.add(r);
				}
			}
			double base = amount(st, covered);
			if (base <= 0 || base < Json.num(c, "min_amount", 0)) {
				continue;
			}
			double cut = Math.min(Json.num(c, "coupon_price", 0), base);
			out.add(new JsonObject[] {c, uc, Json.obj("reduction", Json.money(cut))});
		}
		return out;
	}

	/** One entry per coupon template. */
	static List<JsonObject[]> distinct(List<JsonObject[]> all) {
		Set<String> seen = new LinkedHashSet<>();
		List<JsonObject[]> out = new ArrayList<>();
		for (JsonObject[] u : all) {
			if (seen.add(Json.str(u[0], "coupon_id"))) {
				out.add(u);
			}
		}
		return out;
	}

	/** rec_store_ids = {rec_ids, store_id}: the coupons usable on that group. */
	static Object canuseCouponsList(Request req) {
		Store st = req.store();
		String uid = req.userId();
		JsonElement e = CartApi.json(req, "rec_store_ids");
		JsonObject g = e.isJsonArray() ? e.getAsJsonArray().get(0).getAsJsonObject() : e.getAsJsonObject();
		JsonArray out = new JsonArray();
		for (JsonObject[] u : distinct(usableCoupons(st, uid, Json.str(g, "store_id"), recs(st, uid, Json.str(g, "rec_ids"))))) {
			JsonObject c = u[0];
			out.add(Json.obj("coupon_id", Json.str(c, "coupon_id"), "actual_can_reduction_price", Json.str(u[2], "reduction"),
					"coupon_range", Json.str(c, "available_price_desc"), "coupon_title", Json.str(c, "coupon_name"),
					"end_date", Json.str(c, "end_date"), "is_out_of_date", false,
					"limit_in_product", !Json.strings(c, "goods_ids").isEmpty(), "coupon_preparing", "",
					"coupon_duration", CouponApi.duration(c)));
		}
		return Json.obj("coupons_list", out);
	}

	// ---- invoices

	static JsonObject lastInvoice(Store st, String uid) {
		JsonObject row = st.find("user_invoices", "user_id", uid);
		return row == null ? null : row.getAsJsonObject("invoice_msg");
	}

	static Object getUserDefaultInvoice(Request req) {
		JsonObject last = lastInvoice(req.store(), req.userId());
		JsonObject ext = last != null && last.has("invoice_extsion") && last.get("invoice_extsion").isJsonObject()
				? last.getAsJsonObject("invoice_extsion") : new JsonObject();
		JsonObject extOut = new JsonObject();
		for (String k : new String[] {"IDcode", "register_addr", "register_tel", "bank_name", "bank_num", "receiver_name",
				"tel", "address", "district", "district_id"}) {
			extOut.addProperty(k, Json.str(ext, k));
		}
		return Json.obj("support_type", Json.obj("1", "普通发票", "2", "增值税发票"), "content_type", Json.obj("1", "汽配用品"),
				"invoice_title", Json.str(last, "invoice_title"), "invoice_extsion", extOut);
	}

	/** rec_store_ids = [{store_id, rec_ids}]: the last invoice used and whether each group may have one. */
	static Object getOrderInvoice(Request req) {
		Store st = req.store();
		String uid = req.userId();
		JsonArray list = new JsonArray();
		for (JsonElement e : CartApi.json(req, "rec_store_ids").getAsJsonArray()) {
			JsonObject g = e.getAsJsonObject();
			List<JsonObject> recs = recs(st, uid, Json.str(g, "rec_ids"));
			boolean support = !recs.isEmpty();
			for (JsonObject r : recs) {
				support &= "1".equals(Json.str(st.find("goods", "goods_id", Json.str(r, "goods_id")), "is_support_invoice"));
			}
			list.add(Json.obj("store_id", Json.str(g, "store_id"), "rec_ids", Json.str(g, "rec_ids"), "is_support_invoice", support ? 1 : 0));
		}
		JsonObject last = lastInvoice(st, uid);
		return Json.obj("invoice_info_id", last == null ? "1" : Json.str(last, "invoice_info_id"),
				"invoice_type_id", last == null ? "1" : Json.str(last, "invoice_type_id"),
				"invoice_cate_id", last == null ? "1" : Json.str(last, "invoice_cate_id"),
				"invoice_title", Json.str(last, "invoice_title"), "list", list);
	}

	// ---- placing the order

	/** The entry of a [{rec_ids | rec_id, ...}] array that names one of the ids, or null. */
	static JsonObject entryFor(JsonElement arr, List<String> recIds, String key) {
		if (arr == null || !arr.isJsonArray()) {
			return null;
		}
		for (JsonElement e : arr.getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			for (String id : CartApi.ids(Json.str(o, key))) {
				if (recIds.contains(id)) {
					return o;
				}
			}
		}
		return null;
	}

	static JsonElement optJson(Request req, String name) {
		return req.p(name).trim().isEmpty() ? null : CartApi.json(req, name);
	}

	/**
	 * json = [{store_id, msg, rec_id, code}] (one per cart row), address_id, collection_info
	 * {collection_store_id, rec_ids}, receiver_info [{receiver_tel, receiver_name, rec_id}],
	 * coupons_info [{rec_ids, store_id, coupon_id}], invoice_info [{store_id, rec_ids, invoice_msg}].
	 * One order per seller and freight template (as ConfirmOrder groups them); a row with an
	 * install service gets an order of its own (with its service order). 805: the chosen install service is no longer offered; 806: a row is not in
	 * the cart (any more).
	 */
	static Object submitOrder(Request req) {
		Store st = req.store();
		JsonObject user = req.user();
		String uid = Json.str(user, "user_id");
		JsonArray rows = CartApi.json(req, "json").getAsJsonArray();
		JsonElement receivers = optJson(req, "receiver_info");
		JsonElement coupons = optJson(req, "coupons_info");
		JsonElement invoices = optJson(req, "invoice_info");
		JsonElement collection = optJson(req, "collection_info");
		if (rows.size() == 0) {
			throw new ApiError(806, "订单异常，请重新选择商品");
		}
		JsonObject address = null;
		if (!req.p("address_id").isEmpty()) {
			address = st.find("addresses", "address_id", req.p("address_id"));
			if (address == null || !Json.str(address, "user_id").equals(uid)) {
				throw new ApiError(99, "收货地址不存在");
			}
		}
		JsonObject collectStore = null;
		if (collection != null && collection.isJsonObject()) {
			collectStore = st.find("install_stores", "store_id", Json.str(collection.getAsJsonObject(), "collection_store_id"));
			if (collectStore == null) {
				throw new ApiError(99, "代收门店不存在");
			}
		}

		// check every row, then group them
		Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
		Map<String, String> msgs = new LinkedHashMap<>();
		Map<String, String> codes = new LinkedHashMap<>();
		for (JsonElement e : rows) {
			JsonObject o = e.getAsJsonObject();
			JsonObject rec = CartApi.goodsRec(st, uid, Json.str(o, "rec_id"));
			if (rec == null) {
				throw new ApiError(806, "订单异常，请重新选择商品");
			}
			JsonObject[] gs = CartApi.sku(st, Json.str(rec, "spec_id"));
			if (gs == null) {
				throw new ApiError(806, "订单异常，请重新选择商品");
			}
			if (Json.num(gs[1], "stock", 0) < Json.num(rec, "quantity", 0)) {
				throw new ApiError(99, Json.str(gs[0], "title") + " 库存不足");
			}
			JsonObject srec = CartApi.serviceRec(st, rec);
			if (srec != null) {
				JsonObject sstore = st.find("install_stores", "store_id", Json.str(srec, "sstore_id"));
				if (sstore == null || CartApi.storeService(sstore, Json.str(srec, "license_id")) == null) {
					throw new ApiError(805, "当前安装服务已有更改，请重新选择安装服务");
				}
			}
			boolean toStore = srec != null && "1".equals(Json.str(rec, "to_sstore"));
			if (!toStore && address == null && collectStore == null) {
				throw new ApiError(99, "请选择配送地址");
			}
			String key = Json.str(rec, "store_id") + "|" + Json.str(gs[0], "freight_tpl_id") + (srec == null ? "" : "|" + Json.str(rec, "rec_id"));
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(rec);
			if (!Json.str(o, "msg").isEmpty()) {
				msgs.put(key, Json.str(o, "msg"));
			}
			codes.putIfAbsent(key, Json.str(o, "code"));
		}

		// coupons are checked before anything changes
		Map<String, JsonObject[]> couponOf = new LinkedHashMap<>();
		Set<JsonObject> spent = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
			List<String> ids = recIds(g.getValue());
			JsonObject c = entryFor(coupons, ids, "rec_ids");
			String couponId = Json.str(c, "coupon_id");
			if (couponId.isEmpty()) {
				continue;
			}
			JsonObject[] use = null;
			for (JsonObject[] u : usableCoupons(st, uid, Json.str(g.getValue().get(0), "store_id"), g.getValue())) {
				if (use == null && Json.str(u[0], "coupon_id").equals(couponId) && !spent.contains(u[1])) {
					use = u;
				}
			}
			if (use == null) {
				throw new ApiError(99, "优惠券不可用，请重新选择");
			}
			spent.add(use[1]);
			couponOf.put(g.getKey(), use);
		}

		List<String> orderIds = new ArrayList<>();
		List<String> orderSns = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
			List<JsonObject> recs = g.getValue();
			JsonObject first = recs.get(0);
			JsonObject srec = CartApi.serviceRec(st, first);
			String orderId = OrderApi.newOrderId(st);
			JsonArray items = new JsonArray();
			for (JsonObject rec : recs) {
				JsonObject[] gs = CartApi.sku(st, Json.str(rec, "spec_id"));
				items.add(Json.obj("rec_id", Json.str(rec, "rec_id"), "goods_id", Json.str(rec, "goods_id"),
						"spec_id", Json.str(rec, "spec_id"), "name", Json.str(gs[0], "title"), "img", CartApi.firstImage(gs[0]),
						"price", Json.money(CartApi.price(gs[1])), "origin_price", Json.str(gs[0], "origin_price"),
						"quantity", Json.str(rec, "quantity"), "spec", Json.arr(CartApi.specLabels(gs[0], gs[1]))));
				gs[1].addProperty("stock", (long) (Json.num(gs[1], "stock", 0) - Json.num(rec, "quantity", 0)));
			}
			double goodsAmount = amount(st, recs);
			List<JsonObject> options = shipOptions(st, recs);
			JsonObject ship = options.isEmpty() ? Json.obj("code", "", "name", "", "price", "0.00") : options.get(0);
			for (JsonObject o : options) {
				if (Json.str(o, "code").equals(codes.get(g.getKey()))) {
					ship = o;
				}
			}
			JsonObject[] coupon = couponOf.get(g.getKey());
			double couponValue = coupon == null ? 0 : Json.num(coupon[2], "reduction", 0);
			if (coupon != null) {
				coupon[1].addProperty("coupon_status", "6");
				coupon[1].addProperty("order_id", orderId);
			}

			boolean toStore = srec != null && "1".equals(Json.str(first, "to_sstore"));
			JsonObject recv = entryFor(receivers, recIds(recs), "rec_id");
			JsonObject receiver;
			String collectionId = "";
			if (toStore || (address == null && collectStore != null)) {
				JsonObject sstore = toStore ? st.find("install_stores", "store_id", Json.str(srec, "sstore_id")) : collectStore;
				collectionId = toStore ? "" : Json.str(collectStore, "store_id");
				receiver = Json.obj("name", Json.str(recv, "receiver_name"), "phone", Json.str(recv, "receiver_tel"),
						"address", Json.str(sstore, "store_location"), "region_id", Json.str(sstore, "district_id"),
						"sstore_name", Json.str(sstore, "store"), "sstore_tel", Json.str(sstore, "shop_tel"));
			} else {
				receiver = Json.obj("name", Json.str(address, "consignee"), "phone", Json.str(address, "mobile"),
						"address", Json.str(address, "district") + Json.str(address, "address"),
						"region_id", Json.str(address, "district_id"), "sstore_name", "", "sstore_tel", "");
			}

			JsonObject service = null;
			double serviceAmount = 0;
			if (srec != null) {
				JsonObject sstore = st.find("install_stores", "store_id", Json.str(srec, "sstore_id"));
				JsonObject sv = CartApi.storeService(sstore, Json.str(srec, "license_id"));
				double price = Json.num(sv, "service_price", 0);
				serviceAmount = price * Json.num(srec, "quantity", 0);
				String sid = OrderApi.newOrderId(st, orderId);
				service = Json.obj("service_order_id", sid, "service_order_sn", OrderApi.sn(sid), "rec_id", Json.str(srec, "rec_id"),
						"sstore_id", Json.str(srec, "sstore_id"), "license_id", Json.str(srec, "license_id"),
						"service_name", Json.str(sv, "service_name"), "service_img", Json.str(sv, "service_img"),
						"service_price", Json.money(price), "service_num", Json.str(srec, "quantity"),
						"service_amount", Json.money(serviceAmount), "service_order_code", "11",
						"service_evaluation_status", "0", "service_code", "", "ready_time", "", "done_time", "", "deleted", "0");
			}

			JsonObject inv = entryFor(invoices, recIds(recs), "rec_ids");
			JsonElement invoiceMsg = inv != null && inv.has("invoice_msg") ? inv.get("invoice_msg") : null;
			if (invoiceMsg != null && invoiceMsg.isJsonObject()) {
				JsonObject saved = st.find("user_invoices", "user_id", uid);
				if (saved == null) {
					saved = st.insert("user_invoices", Json.obj("user_id", uid));
				}
				saved.add("invoice_msg", invoiceMsg.deepCopy());
			}

			double total = Math.max(0, goodsAmount + Json.num(ship, "price", 0) + serviceAmount - couponValue);
			JsonObject order = Json.obj("order_id", orderId, "order_sn", OrderApi.sn(orderId), "user_id", uid,
					"store_id", Json.str(first, "store_id"), "status_code", "11", "prev_status", "", "add_time", NoticeApi.now(),
					"pay_time", "", "ship_time", "", "finish_time", "", "items", items,
					"goods_amount", Json.money(goodsAmount), "ship_code", Json.str(ship, "code"), "ship_name", Json.str(ship, "name"),
					"ship_fee", Json.money(Json.num(ship, "price", 0)),
					"coupon_id", coupon == null ? "" : Json.str(coupon[0], "coupon_id"),
					"coupon_value", coupon == null ? "0" : Json.money(couponValue), "order_total", Json.money(total),
					"message", msgs.getOrDefault(g.getKey(), ""), "receiver", receiver, "address_id", address == null ? "" : req.p("address_id"),
					"to_sstore", toStore ? "1" : "0", "collection_store_id", collectionId,
					"invoice", invoiceMsg != null && invoiceMsg.isJsonObject() ? invoiceMsg.deepCopy() : Json.tree(""),
					"evaluation_status", "0", "evaluation", "", "deleted", "0", "can_delay_receive", "1", "delayed", "0",
					"remind_buyer_status", "0", "express_code", "", "express_company", "", "delivery_id", "", "delivery_type", "",
					"tracking", new JsonArray(), "service_order_code", service == null ? "" : "11");
			if (service != null) {
				order.add("service", service);
			}
			st.insert("orders", order);
			orderIds.add(orderId);
			orderSns.add(Json.str(order, "order_sn"));
			for (JsonObject rec : recs) {
				JsonObject s = CartApi.serviceRec(st, rec);
				if (s != null) {
					st.remove(CartApi.TABLE, s);
				}
				st.remove(CartApi.TABLE, rec);
			}
		}
		return Json.obj("order_id", String.join("|", orderIds), "order_sn", String.join(",", orderSns));
	}

	static List<String> recIds(List<JsonObject> recs) {
		List<String> out = new ArrayList<>();
		for (JsonObject r : recs) {
			out.add(Json.str(r, "rec_id"));
		}
		return out;
	}
}
