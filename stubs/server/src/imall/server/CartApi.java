package imall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cart. The "cart" table holds one row per cart record (all values text):
 * <pre>
 * goods row   {rec_id, user_id, goods_id, spec_id (= sku_id), store_id (seller), quantity,
 *              need_service ("1" = install wanted), to_sstore ("1" = deliver to the install store),
 *              buy_now ("1" = added by buy-now), source_id, channel_source, add_time}
 * service row {rec_id, user_id, kind:"service", goods_rec_id (its goods row), sstore_id (install
 *              store), license_id (goods.sstore_license_id), store_id (seller), quantity (service_num),
 *              add_time}
 * </pre>
 * A goods row has at most one service row; the service row is the cart's "service.rec_id"
 * (s_rec_id). Service rows are not counted as goods. Use addGoods(...) to put goods (and their
 * install service) in a cart the way shoppingcart/addgoods does: it checks the sku, stock and store
 * and returns the new or merged goods row.
 */
public final class CartApi {
	public static final String TABLE = "cart";

	private CartApi() {
	}

	public static void register(StubServer s) {
		s.mobile("shoppingcart/get_amount", CartApi::getAmount);
		s.mobile("shoppingcart/addgoods", CartApi::addgoods);
		s.mobile("shoppingcart/addsstore", CartApi::addsstore);
		s.mobile("shoppingcart/goods", CartApi::goods);
		s.mobile("shoppingcart/change", CartApi::change);
		s.mobile("shoppingcart/delgoods", CartApi::delgoods);
		s.mobile("shopping/is_same_service", CartApi::isSameService);
	}

	// ---- catalogue look-ups shared with checkout and orders

	/** {goods, sku} of a sku id, or null. */
	public static JsonObject[] sku(Store st, String specId) {
		for (JsonObject g : st.rows("goods")) {
			for (JsonObject k : Json.list(g, "skus")) {
				if (Json.str(k, "sku_id").equals(specId)) {
					return new JsonObject[] {g, k};
				}
			}
		}
		return null;
	}

	/** What a sku sells for: its discount price when it has one. */
	public static double price(JsonObject sku) {
		String d = Json.str(sku, "discount_price");
		return d.isEmpty() ? Json.num(sku, "price", 0) : Json.num(sku, "discount_price", 0);
	}

	/** The option labels of a sku, one per spec group ("4L", "黑色"...). */
	public static List<String> specLabels(JsonObject goods, JsonObject sku) {
		List<String> out = new ArrayList<>();
		for (JsonObject spec : Json.list(goods, "specs")) {
			String chosen = Json.str(sku, Json.str(spec, "type_name"));
			for (JsonObject opt : Json.list(spec, "options")) {
				if (Json.str(opt, "id").equals(chosen)) {
					out.add(Json.str(opt, "label"));
				}
			}
		}
		return out;
	}

	public static String firstImage(JsonObject goods) {
		List<String> imgs = Json.strings(goods, "images");
		return imgs.isEmpty() ? "" : imgs.get(0);
	}

	/** The install service of a store for a licence id, or null when the store does not offer it. */
	public static JsonObject storeService(JsonObject sstore, String licenseId) {
		for (JsonObject s : Json.list(sstore, "services")) {
			if (Json.str(s, "license_id").equals(licenseId)) {
				return s;
			}
		}
		return null;
	}

	/** "11|12" to its ids (empty parts dropped). */
	public static List<String> ids(String joined) {
		List<String> out = new ArrayList<>();
		for (String s : joined.split("[|,]")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	/** A JSON parameter (array or object text); ApiError(99) when it does not parse. */
	public static JsonElement json(Request req, String name) {
		try {
			return JsonParser.parseString(req.p(name));
		} catch (RuntimeException e) {
			throw new ApiError(99, "参数格式错误 " + name);
		}
	}

	// ---- cart rows

	/** A goods row of the user by rec id, or null. */
	public static JsonObject goodsRec(Store st, String uid, String recId) {
		JsonObject r = st.find(TABLE, "rec_id", recId);
		return r != null && Json.str(r, "user_id").equals(uid) && !"service".equals(Json.str(r, "kind")) ? r : null;
	}

	/** A new cart record id, never one an order already holds (orders keep the rec ids as their goods row ids). */
	static String newRecId(Store st) {
		long max = Long.parseLong(st.nextId(TABLE, "rec_id")) - 1;
		for (JsonObject o : st.rows("orders")) {
			for (JsonObject it : Json.list(o, "items")) {
				max = Math.max(max, (long) Json.num(it, "rec_id", 0));
			}
			max = Math.max(max, (long) Json.num(OrderApi.service(o), "rec_id", 0));
		}
		return String.valueOf(max + 1);
	}

	/** The service row of a goods row, or null. */
	public static JsonObject serviceRec(Store st, JsonObject goodsRec) {
		for (JsonObject r : st.where(TABLE, "goods_rec_id", Json.str(goodsRec, "rec_id"))) {
			if ("service".equals(Json.str(r, "kind"))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Puts quantity of a sku in the user's cart; with sstoreId also its install service at that
	 * store (serviceQuantity pieces, default quantity). Plain adds (not buy-now, no store chosen)
	 * merge into an existing plain row of the same sku. Returns the goods row.
	 */
	public static JsonObject addGoods(Store st, String uid, String specId, int quantity, String sstoreId,
			String serviceQuantity, boolean install, boolean toSstore, boolean buyNow) {
		JsonObject[] gs = sku(st, specId);
		if (gs == null) {
			throw new ApiError(99, "商品规格不存在");
		}
		JsonObject goods = gs[0];
		JsonObject sku = gs[1];
		if (quantity < 1) {
			throw new ApiError(99, "请选择购买数量");
		}
		if ((install || !sstoreId.isEmpty()) && !"1".equals(Json.str(goods, "install"))) {
			throw new ApiError(99, "该商品不支持安装服务");
		}
		JsonObject row = null;
		if (!buyNow && sstoreId.isEmpty()) {
			for (JsonObject r : st.where(TABLE, "user_id", uid)) {
				if (Json.str(r, "spec_id").equals(specId) && !"service".equals(Json.str(r, "kind"))
						&& !"1".equals(Json.str(r, "buy_now")) && serviceRec(st, r) == null
						&& Json.str(r, "need_service").equals(install ? "1" : "0")) {
					row = r;
				}
			}
		}
		int total = quantity + (row == null ? 0 : (int) Json.num(row, "quantity", 0));
		checkQuantity(goods, sku, total);
		JsonObject sstore = null;
		JsonObject service = null;
		if (!sstoreId.isEmpty()) {
			sstore = st.find("install_stores", "store_id", sstoreId);
			service = sstore == null ? null : storeService(sstore, Json.str(goods, "sstore_license_id"));
			if (service == null) {
				throw new ApiError(99, "该门店不提供此商品的安装服务");
			}
		}
		if (row != null) {
			row.addProperty("quantity", String.valueOf(total));
			return row;
		}
		row = st.insert(TABLE, Json.obj("rec_id", newRecId(st), "user_id", uid,
				"goods_id", Json.str(goods, "goods_id"), "spec_id", specId, "store_id", Json.str(goods, "store_id"),
				"quantity", String.valueOf(quantity), "need_service", install || sstore != null ? "1" : "0",
				"to_sstore", toSstore && (install || sstore != null) ? "1" : "0", "buy_now", buyNow ? "1" : "0",
				"source_id", "", "channel_source", "", "add_time", NoticeApi.now()));
		if (sstore != null) {
			addService(st, row, sstoreId, serviceQuantity);
		}
		return row;
	}

	private static void checkQuantity(JsonObject goods, JsonObject sku, int total) {
		if (total > (int) Json.num(sku, "stock", 0)) {
			throw new ApiError(99, "库存不足");
		}
		int limit = (int) Json.num(goods, "purchase_limit", 0);
		if (limit > 0 && total > limit) {
			throw new ApiError(99, "该商品每人限购" + limit + "件");
		}
	}

	/** Attaches (or replaces) the install service of a goods row; returns the service row. */
	static JsonObject addService(Store st, JsonObject goodsRec, String sstoreId, String serviceQuantity) {
		JsonObject old = serviceRec(st, goodsRec);
		if (old != null) {
			st.remove(TABLE, old);
		}
		JsonObject goods = st.find("goods", "goods_id", Json.str(goodsRec, "goods_id"));
		String num = serviceQuantity == null || serviceQuantity.trim().isEmpty() ? Json.str(goodsRec, "quantity") : serviceQuantity.trim();
		goodsRec.addProperty("need_service", "1");
		return st.insert(TABLE, Json.obj("rec_id", newRecId(st), "user_id", Json.str(goodsRec, "user_id"),
				"kind", "service", "goods_rec_id", Json.str(goodsRec, "rec_id"), "sstore_id", sstoreId,
				"license_id", Json.str(goods, "sstore_license_id"), "store_id", Json.str(goodsRec, "store_id"),
				"quantity", num, "add_time", NoticeApi.now()));
	}

	// ---- endpoints

	/** The number of goods pieces in the user's cart (the tab badge). */
	static Object getAmount(Request req) {
		String uid = req.userId();
		long total = 0;
		for (JsonObject rec : req.store().where(TABLE, "user_id", uid)) {
			if (!"service".equals(Json.str(rec, "kind"))) {
				total += (long) Json.num(rec, "quantity", 0);
			}
		}
		return Json.obj("total_amount", String.valueOf(total));
	}

	/** spec_id, quantity, sstore_id, service_quantity, buy_now, install, to_sstore (+ source_id, channel_source). */
	static Object addgoods(Request req) {
		String uid = req.userId();
		JsonObject row = addGoods(req.store(), uid, req.need("spec_id"), req.i("quantity", 0), req.p("sstore_id"),
				req.p("service_quantity"), "1".equals(req.p("install")), "1".equals(req.p("to_sstore")), "1".equals(req.p("buy_now")));
		if (!req.p("source_id").isEmpty()) {
			row.addProperty("source_id", req.p("source_id"));
			row.addProperty("channel_source", req.p("channel_source"));
		}
		return Json.obj("rec_ids", Json.str(row, "rec_id"));
	}

	/** rec_id (goods row), sstore_id, service_quantity, store_id, to_sstore: attaches an install store. */
	static Object addsstore(Request req) {
		Store st = req.store();
		JsonObject row = goodsRec(st, req.userId(), req.need("rec_id"));
		if (row == null) {
			throw new ApiError(99, "购物车中没有该商品");
		}
		JsonObject goods = st.find("goods", "goods_id", Json.str(row, "goods_id"));
		if (!"1".equals(Json.str(goods, "install"))) {
			throw new ApiError(99, "该商品不支持安装服务");
		}
		JsonObject sstore = st.find("install_stores", "store_id", req.need("sstore_id"));
		if (sstore == null || storeService(sstore, Json.str(goods, "sstore_license_id")) == null) {
			throw new ApiError(99, "该门店不提供此商品的安装服务");
		}
		row.addProperty("to_sstore", "0".equals(req.p("to_sstore")) ? "0" : "1");
		JsonObject service = addService(st, row, req.p("sstore_id"), req.p("service_quantity"));
		return Json.obj("rec_id", Json.str(service, "rec_id"));
	}

	/** One goods item of the cart list (with its service object or ""). */
	public static JsonObject item(Store st, JsonObject rec) {
		JsonObject goods = st.find("goods", "goods_id", Json.str(rec, "goods_id"));
		JsonObject[] gs = sku(st, Json.str(rec, "spec_id"));
		JsonObject sku = gs == null ? null : gs[1];
		boolean available = goods != null && sku != null && Json.num(sku, "stock", 0) >= 1;
		JsonObject srec = serviceRec(st, rec);
		Object service = "";
		String regionId = "";
		if (srec != null) {
			JsonObject sstore = st.find("install_stores", "store_id", Json.str(srec, "sstore_id"));
			JsonObject sv = storeService(sstore, Json.str(srec, "license_id"));
			regionId = Json.str(sstore, "district_id");
			service = Json.obj("rec_id", Json.str(srec, "rec_id"), "service_id", Json.str(srec, "license_id"),
					"service_img", Json.str(sv, "service_img"), "service_name", Json.str(sv, "service_name"),
					"service_price", Json.money(Json.num(sv, "service_price", 0)),
					"service_seller_name", Json.str(sstore, "store"), "service_seller_id", Json.str(srec, "sstore_id"),
					"service_seller_phone", Json.str(sstore, "shop_tel"), "service_seller_receiver_name", Json.str(sstore, "store"),
					"sstore_address", Json.str(sstore, "store_location"), "service_num", Json.str(srec, "quantity"),
					"can_edit", 1, "count_time_service", false);
		}
		return Json.obj("rec_id", Json.str(rec, "rec_id"), "good_id", Json.str(rec, "goods_id"),
				"good_name", Json.str(goods, "title"), "good_img", firstImage(goods),
				"good_price", Json.money(sku == null ? 0 : price(sku)), "origin_price", Json.str(goods, "origin_price"),
				"discount_price", Json.str(sku, "discount_price"), "good_amount", Json.str(rec, "quantity"),
				"available", available, "need_service", "1".equals(Json.str(rec, "need_service")) ? "1" : "0",
				"sstore_license_id", Json.str(goods, "sstore_license_id"), "spec_id", Json.str(rec, "spec_id"),
				"spec", Json.arr(goods == null || sku == null ? new ArrayList<>() : specLabels(goods, sku)),
				"region_id", regionId, "is_support_invoice", Json.str(goods, "is_support_invoice"),
				"freight_tpl_id", Json.str(goods, "freight_tpl_id"), "to_sstore", Json.str(rec, "to_sstore"), "service", service);
	}

	/** rec_ids ("" = the whole cart, else a "|" list of goods rows): the goods grouped by seller. */
	static Object goods(Request req) {
		Store st = req.store();
		String uid = req.userId();
		Set<String> only = new LinkedHashSet<>(ids(req.p("rec_ids")));
		Map<String, JsonArray> byShop = new LinkedHashMap<>();
		for (JsonObject rec : st.where(TABLE, "user_id", uid)) {
			if ("service".equals(Json.str(rec, "kind")) || (!only.isEmpty() && !only.contains(Json.str(rec, "rec_id")))) {
				continue;
			}
			byShop.computeIfAbsent(Json.str(rec, "store_id"), k -> new JsonArray()).add(item(st, rec));
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonArray> e : byShop.entrySet()) {
			JsonObject shop = st.find("shops", "store_id", e.getKey());
			list.add(Json.obj("shop_id", e.getKey(), "shop_name", Json.str(shop, "store_name"), "goods", e.getValue()));
		}
		return Json.obj("rec_list", list);
	}

	/** json = [{rec_id, s_rec_id, quantity, service_type, sstore_id, service_quantity, to_sstore}]: saves quantities. */
	static Object change(Request req) {
		Store st = req.store();
		String uid = req.userId();
		JsonElement json = json(req, "json");
		if (!json.isJsonArray()) {
			throw new ApiError(99, "参数格式错误 json");
		}
		for (JsonElement e : json.getAsJsonArray()) {
			JsonObject c = e.getAsJsonObject();
			JsonObject row = goodsRec(st, uid, Json.str(c, "rec_id"));
			if (row == null) {
				throw new ApiError(99, "购物车中没有该商品");
			}
			int qty;
			try {
				qty = Integer.parseInt(Json.str(c, "quantity").trim());
			} catch (NumberFormatException ex) {
				throw new ApiError(99, "请输入正确的数量");
			}
			if (qty < 1) {
				throw new ApiError(99, "请输入正确的数量");
			}
			JsonObject[] gs = sku(st, Json.str(row, "spec_id"));
			if (gs != null) {
				checkQuantity(gs[0], gs[1], qty);
			}
			row.addProperty("quantity", String.valueOf(qty));
			JsonObject srec = serviceRec(st, row);
			if (srec != null) {
				String sq = Json.str(c, "service_quantity").trim();
				srec.addProperty("quantity", sq.matches("[1-9][0-9]*") ? sq : String.valueOf(qty));
				if (c.has("to_sstore")) {
					row.addProperty("to_sstore", "1".equals(Json.str(c, "to_sstore")) ? "1" : "0");
				}
			}
		}
		return "";
	}

	/** rec_ids ("|" list): removes goods rows (with their service) or only a service row. */
	static Object delgoods(Request req) {
		Store st = req.store();
		String uid = req.userId();
		for (String id : ids(req.need("rec_ids"))) {
			JsonObject r = st.find(TABLE, "rec_id", id);
			if (r == null || !Json.str(r, "user_id").equals(uid)) {
				continue;
			}
			if (!"service".equals(Json.str(r, "kind"))) {
				JsonObject srec = serviceRec(st, r);
				if (srec != null) {
					st.remove(TABLE, srec);
				}
			}
			st.remove(TABLE, r);
		}
		return "";
	}

	/**
	 * rec_ids: is_need_notice is true when two or more of the chosen goods need the same kind of
	 * install service (one licence) with no install store chosen yet, so one store could take them.
	 */
	static Object isSameService(Request req) {
		Store st = req.store();
		String uid = req.userId();
		Map<String, Integer> byLicense = new LinkedHashMap<>();
		boolean notice = false;
		for (String id : ids(req.p("rec_ids"))) {
			JsonObject r = goodsRec(st, uid, id);
			if (r == null || !"1".equals(Json.str(r, "need_service")) || serviceRec(st, r) != null) {
				continue;
			}
			JsonObject goods = st.find("goods", "goods_id", Json.str(r, "goods_id"));
			int n = byLicense.merge(Json.str(goods, "sstore_license_id"), 1, Integer::sum);
			notice |= n > 1;
		}
		return Json.obj("is_need_notice", notice);
	}
}
