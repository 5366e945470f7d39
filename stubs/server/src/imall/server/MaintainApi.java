package imall.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maintenance, oil and tyres for the user's car model (car_brands models carry
 * tire_size and oil viscosity; SearchApi.fits matches goods to a model).
 * Seed: maintain_projects {maintain_project_id, maintain_project_code (= goods maintain_code),
 * maintain_project_name, maintain_project_icon, interval_km, notices[] {title, content}};
 * tire_rules {model_id, sizes[]} (further tyre sizes a model may take).
 * A plan: the next service is at the next multiple of the shortest interval above the distance
 * driven; projects whose interval divides that mileage are regular, the others deep.
 * shoppingcart/add_all_maintain_gooods puts a plan's goods in the cart through CartApi.addGoods.
 */
public final class MaintainApi {
	private static final Pattern TIRE = Pattern.compile("(\\d+)/(\\d+)R(\\d+)");

	private MaintainApi() {
	}

	public static void register(StubServer s) {
		s.mobile("maintain/get_match_rules", MaintainApi::getMatchRules);
		s.mobile("maintain/get_other_tire", MaintainApi::getOtherTire);
		s.mobile("maintain/get_tire_by_attr", MaintainApi::getTireByAttr);
		s.mobile("maintain/get_tire_by_model", MaintainApi::getTireByModel);
		s.mobile("maintain/get_oil_by_model", MaintainApi::getOilByModel);
		s.mobile("maintain/get_brand_list", MaintainApi::getBrandList);
		s.mobile("maintain/get_goods_cate_filter_attr", MaintainApi::getGoodsCateFilterAttr);
		s.mobile("maintain/get_maintenance_project", MaintainApi::getMaintenanceProject);
		s.mobile("maintain/get_maintain_project_goods", MaintainApi::getMaintainProjectGoods);
		s.mobile("maintain/get_maintain_notice", MaintainApi::getMaintainNotice);
		s.mobile("maintain/get_maintain_goods", MaintainApi::getMaintainGoods);
		s.mobile("shoppingcart/add_all_maintain_gooods", MaintainApi::addAllMaintainGooods);
	}

	// ---- helpers

	static JsonObject sku(JsonObject g, String skuId) {
		for (JsonObject k : Json.list(g, "skus")) {
			if (Json.str(k, "sku_id").equals(skuId)) {
				return k;
			}
		}
		return null;
	}

	/** The price paid for one piece of a sku of the goods (the goods's price without that sku). */
	static double skuPrice(JsonObject g, String skuId) {
		JsonObject k = sku(g, skuId);
		return SearchApi.sellPrice(k != null ? k : g);
	}

	/** The car model of model_id; 123 when there is none. */
	static JsonObject needModel(Request req) {
		JsonObject m = req.p("model_id").isEmpty() ? null : CarApi.model(req.store(), req.p("model_id"));
		if (m == null) {
			throw new ApiError(123, "请先选择您的车型");
		}
		return m;
	}

	/** Goods of a maintain_code that fit the model (all of them without a model), in the shipping city. */
	static List<JsonObject> goodsFor(Request req, String code, JsonObject model) {
		Store st = req.store();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : st.rows("goods")) {
			if (Json.str(g, "maintain_code").equals(code) && (model == null || SearchApi.fits(st, g, model))
					&& SearchApi.inCity(req.p("shipping_city_id"), Json.str(g, "shipping_city_id"))) {
				out.add(g);
			}
		}
		return out;
	}

	/**
	 * Keeps goods of a chosen brand (brand_ids) having, for each attribute, one chosen value
	 * (attr_value_ids: the filter's groups as JSON, [["2"],["4"]], or a "|" list).
	 */
	static List<JsonObject> filter(Request req, List<JsonObject> goods) {
		Set<String> brands = SearchApi.ids(req.p("brand_ids"));
		Set<String> values = SearchApi.ids(req.p("attr_value_ids").replaceAll("[\\[\\]\"]", ""));
		List<Set<String>> groups = new ArrayList<>();
		for (JsonObject a : req.store().rows("goods_attrs")) {
			Set<String> chosen = new LinkedHashSet<>();
			for (JsonObject v : Json.list(a, "attr_values")) {
				if (values.contains(Json.str(v, "id"))) {
					chosen.add(Json.str(v, "id"));
				}
			}
			if (!chosen.isEmpty()) {
				groups.add(chosen);
			}
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : goods) {
			if (!brands.isEmpty() && !brands.contains(Json.str(g, "brand_id"))) {
				continue;
			}
			boolean ok = true;
			for (Set<String> chosen : groups) {
				boolean any = false;
				for (String v : Json.strings(g, "attr_value_ids")) {
					any |= chosen.contains(v);
				}
				ok &= any;
			}
			if (ok) {
				out.add(g);
			}
		}
		return out;
	}

	/** The categories (cate_id, comma-joined) of all goods of a maintain_code: the filter scope. */
	static String cateIds(Store st, String code) {
		Set<String> ids = new TreeSet<>();
		for (JsonObject g : st.rows("goods")) {
			if (Json.str(g, "maintain_code").equals(code)) {
				ids.add(Json.str(g, "cate_id"));
			}
		}
		return String.join(",", ids);
	}

	static JsonObject listWithScope(Request req, List<JsonObject> goods, String code) {
		JsonObject data = SearchApi.productPage(req, filter(req, goods));
		data.addProperty("cate_ids", cateIds(req.store(), code));
		return data;
	}

	/** Every tyre size the catalogue knows: car models' sizes, tyre rules and tyre goods. */
	static Set<String> allSizes(Store st) {
		Set<String> sizes = new LinkedHashSet<>();
		for (JsonObject b : st.rows("car_brands")) {
			for (JsonObject l : Json.list(b, "lines")) {
				for (JsonObject m : Json.list(l, "models")) {
					sizes.add(Json.str(m, "tire_size"));
				}
			}
		}
		for (JsonObject r : st.rows("tire_rules")) {
			sizes.addAll(Json.strings(r, "sizes"));
		}
		for (JsonObject g : st.rows("goods")) {
			if ("tire".equals(Json.str(g, "maintain_code"))) {
				sizes.add(Json.str(g, "tire_size"));
			}
		}
		return sizes;
	}

	// ---- tyres and oil

	/** The tyre sizes a car model takes: its own, its tyre rules', and those of tyres made for it. */
	static Object getMatchRules(Request req) {
		Store st = req.store();
		JsonObject m = CarApi.model(st, req.need("model_id"));
		if (m == null) {
			throw new ApiError(99, "车型不存在");
		}
		Set<String> sizes = new LinkedHashSet<>();
		sizes.add(Json.str(m, "tire_size"));
		for (JsonObject r : st.where("tire_rules", "model_id", Json.str(m, "model_id"))) {
			sizes.addAll(Json.strings(r, "sizes"));
		}
		for (JsonObject g : st.rows("goods")) {
			if ("tire".equals(Json.str(g, "maintain_code")) && Json.strings(g, "model_ids").contains(Json.str(m, "model_id"))) {
				sizes.add(Json.str(g, "tire_size"));
			}
		}
		sizes.remove("");
		return Json.obj("match_list", Json.arr(sizes));
	}

	/** The widths, aspect ratios and rim diameters of every known tyre size, ascending. */
	static Object getOtherTire(Request req) {
		Comparator<String> numeric = Comparator.comparingInt(Integer::parseInt);
		Set<String> width = new TreeSet<>(numeric), ratio = new TreeSet<>(numeric), diameter = new TreeSet<>(numeric);
		for (String size : allSizes(req.store())) {
			Matcher mt = TIRE.matcher(size);
			if (mt.matches()) {
				width.add(mt.group(1));
				ratio.add(mt.group(2));
				diameter.add(mt.group(3));
			}
		}
		return Json.obj("tread_width", Json.arr(width), "aspect_ratio", Json.arr(ratio), "diameter", Json.arr(diameter));
	}

	/** Tyres of the size in rule (or, without one, fitting model_id), by brand/attribute, city, sorted, paged. */
	static Object getTireByAttr(Request req) {
		String rule = req.p("rule").replaceAll("\\s", "");
		List<JsonObject> out = new ArrayList<>();
		if (rule.isEmpty()) {
			out = goodsFor(req, "tire", needModel(req));
		} else {
			for (JsonObject g : goodsFor(req, "tire", null)) {
				if (rule.equalsIgnoreCase(Json.str(g, "tire_size"))) {
					out.add(g);
				}
			}
		}
		JsonObject data = listWithScope(req, out, "tire");
		data.addProperty("cate_name", rule.isEmpty() ? "轮胎" : rule);
		return data;
	}

	/** Tyres fitting model_id (its size or made for it). */
	static Object getTireByModel(Request req) {
		return listWithScope(req, goodsFor(req, "tire", needModel(req)), "tire");
	}

	/** Oils fitting model_id (its viscosity or made for it); every oil when no model is given. */
	static Object getOilByModel(Request req) {
		JsonObject model = req.p("model_id").isEmpty() ? null : needModel(req);
		return listWithScope(req, goodsFor(req, "oil", model), "oil");
	}

	/** Brands of the goods in cate_ids (every category when empty), grouped by first letter. */
	static Object getBrandList(Request req) {
		Store st = req.store();
		Set<String> cates = SearchApi.ids(req.p("cate_ids"));
		Set<String> brandIds = new LinkedHashSet<>();
		for (JsonObject g : st.rows("goods")) {
			if (cates.isEmpty() || cates.contains(Json.str(g, "cate_id"))) {
				brandIds.add(Json.str(g, "brand_id"));
			}
		}
		Map<String, List<JsonObject>> byLetter = new TreeMap<>();
		for (JsonObject b : st.rows("goods_brands")) {
			if (brandIds.contains(Json.str(b, "id"))) {
				byLetter.computeIfAbsent(Json.str(b, "first_char"), k -> new ArrayList<>()).add(Json.obj("id", Json.str(b, "id"),
						"img", Json.str(b, "img"), "name", Json.str(b, "name"), "first_char", Json.str(b, "first_char")));
			}
		}
		List<JsonObject> letters = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> e : byLetter.entrySet()) {
			letters.add(Json.obj("id", e.getKey(), "brand_list", Json.arr(e.getValue())));
		}
		return Json.obj("letter_list", Json.arr(letters));
	}

	/** The filter attributes of the categories in cate_ids. */
	static Object getGoodsCateFilterAttr(Request req) {
		Set<String> cates = SearchApi.ids(req.p("cate_ids"));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : req.store().rows("goods_attrs")) {
			boolean in = false;
			for (String c : Json.strings(a, "cate_ids")) {
				in |= cates.contains(c);
			}
			if (in) {
				out.add(Json.obj("attr_name", Json.str(a, "attr_name"), "attr_values", a.get("attr_values").deepCopy()));
			}
		}
		return Json.arr(out);
	}

	// ---- maintenance plan

	static JsonObject project(Store st, String code) {
		return st.find("maintain_projects", "maintain_project_code", code);
	}

	static JsonObject projectItem(Request req, JsonObject p) {
		String code = Json.str(p, "maintain_project_code");
		return Json.obj("maintain_project_code", code, "maintain_project_icon", Json.str(p, "maintain_project_icon"),
				"maintain_project_id", Json.str(p, "maintain_project_id"), "maintain_project_name", Json.str(p, "maintain_project_name"),
				"desc_url", req.server.base() + "/h5/maintain/" + code + ".html");
	}

	/**
	 * The plan for model_id at trip_distance km: the next service mileage and the distance left,
	 * the projects due then (regular) and the others (deep). 123 for an unknown model.
	 */
	static Object getMaintenanceProject(Request req) {
		Store st = req.store();
		if (req.p("model_id").isEmpty() || CarApi.model(st, req.p("model_id")) == null) {
			throw new ApiError(123, "暂无该车型的保养方案");
		}
		long trip;
		try {
			trip = Long.parseLong(req.p("trip_distance", "0").trim());
		} catch (NumberFormatException e) {
			throw new ApiError(99, "请输入正确的行驶里程");
		}
		List<JsonObject> projects = st.rows("maintain_projects");
		long base = Long.MAX_VALUE;
		for (JsonObject p : projects) {
			base = Math.min(base, (long) Json.num(p, "interval_km", 5000));
		}
		if (projects.isEmpty()) {
			throw new ApiError(124, "暂无该车型的保养方案");
		}
		long next = (Math.max(0, trip) / base + 1) * base;
		List<JsonObject> regular = new ArrayList<>(), deep = new ArrayList<>();
		for (JsonObject p : projects) {
			long every = (long) Json.num(p, "interval_km", base);
			(next % every == 0 ? regular : deep).add(projectItem(req, p));
		}
		return Json.obj("apart_next_maintenance", String.valueOf(next - trip), "drive_mileage", String.valueOf(next),
				"regular_maintain_project", Json.arr(regular), "deep_maintain_project", Json.arr(deep));
	}

	/** The sku offered first: the first one in stock (else the first). */
	static JsonObject defaultSku(JsonObject g) {
		List<JsonObject> skus = Json.list(g, "skus");
		for (JsonObject k : skus) {
			if (Json.num(k, "stock", 0) > 0) {
				return k;
			}
		}
		return skus.isEmpty() ? null : skus.get(0);
	}

	/** For each code of maintain_code ("|"-joined): its project and the fitting goods, best-selling first. */
	static Object getMaintainProjectGoods(Request req) {
		Store st = req.store();
		JsonObject model = needModel(req);
		List<JsonObject> out = new ArrayList<>();
		for (String code : SearchApi.ids(req.need("maintain_code"))) {
			JsonObject p = project(st, code);
			if (p == null) {
				continue;
			}
			List<JsonObject> goods = goodsFor(req, code, model);
			SearchApi.sort(goods, "sall", "");
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject g : goods) {
				JsonObject k = defaultSku(g);
				JsonObject shop = SearchApi.shop(st, Json.str(g, "store_id"));
				items.add(Json.obj("goods_id", Json.str(g, "goods_id"), "img_url", SearchApi.firstImage(g),
						"product_title", Json.str(g, "title"), "price", Json.money(k != null ? SearchApi.sellPrice(k) : SearchApi.sellPrice(g)),
						"praise_rate", ProductApi.praiseRate(st, Json.str(g, "goods_id")), "store_id", Json.str(g, "store_id"),
						"store_name", Json.str(shop, "store_name"), "spec_id", Json.str(k, "sku_id"),
						"sstore_license_id", Json.str(g, "sstore_license_id"), "can_service", "1".equals(Json.str(g, "install")) ? "1" : "0",
						"spec", Json.arr(k == null ? new ArrayList<String>() : CartApi.specLabels(g, k))));
			}
			out.add(Json.obj("maintain_code", code, "maintain_item_id", Json.str(p, "maintain_project_id"),
					"maintain_item_name", Json.str(p, "maintain_project_name"), "maintain_project_icon", Json.str(p, "maintain_project_icon"),
					"product_list", Json.arr(items)));
		}
		return Json.obj("recommend_list", Json.arr(out));
	}

	/** The notes of a maintenance project. */
	static Object getMaintainNotice(Request req) {
		JsonObject p = project(req.store(), req.need("maintain_code"));
		if (p == null) {
			throw new ApiError(99, "保养项目不存在");
		}
		return p.has("notices") ? p.get("notices").deepCopy() : Json.arr(new ArrayList<>());
	}

	/** Goods to replace a plan's item: the maintain_code's goods fitting model_id, sorted and paged. */
	static Object getMaintainGoods(Request req) {
		JsonObject model = req.p("model_id").isEmpty() ? null : needModel(req);
		return SearchApi.productPage(req, goodsFor(req, req.need("maintain_code"), model));
	}

	/**
	 * Puts a plan's goods into the user's cart the way a buy-now shoppingcart/addgoods does
	 * (CartApi.addGoods), each installable one with its install service at sstore_id: json =
	 * [{goods_id, spec_id, quantity, service_quantity, to_sstore, install}]. Everything is checked
	 * first, so a refusal leaves the cart as it was. Answers the goods rows' rec_ids, "|"-joined.
	 */
	static Object addAllMaintainGooods(Request req) {
		String uid = req.userId();
		Store st = req.store();
		JsonObject sstore = st.find("install_stores", "store_id", req.p("sstore_id"));
		if (sstore == null) {
			throw new ApiError(99, "请先选择安装门店");
		}
		List<JsonObject> items = new ArrayList<>();
		try {
			for (JsonElement e : JsonParser.parseString(req.need("json")).getAsJsonArray()) {
				items.add(e.getAsJsonObject());
			}
		} catch (RuntimeException e) {
			throw new ApiError(99, "参数错误 json");
		}
		if (items.isEmpty()) {
			throw new ApiError(99, "请先选购商品");
		}
		for (JsonObject it : items) {
			JsonObject g = SearchApi.needGoods(st, Json.str(it, "goods_id"));
			JsonObject k = sku(g, Json.str(it, "spec_id"));
			if (k == null) {
				throw new ApiError(99, "请选择" + Json.str(g, "title") + "的规格");
			}
			int qty = (int) Json.num(it, "quantity", 1);
			int limit = (int) Json.num(g, "purchase_limit", 0);
			if (qty < 1 || qty > Json.num(k, "stock", 0) || limit > 0 && qty > limit) {
				throw new ApiError(99, Json.str(g, "title") + " 库存不足或超出限购");
			}
			if (installs(it, g) && CartApi.storeService(sstore, Json.str(g, "sstore_license_id")) == null) {
				throw new ApiError(99, Json.str(sstore, "store") + "不提供" + Json.str(g, "title") + "的安装服务");
			}
		}
		List<String> recIds = new ArrayList<>();
		for (JsonObject it : items) {
			JsonObject g = SearchApi.goods(st, Json.str(it, "goods_id"));
			boolean install = installs(it, g);
			JsonObject rec = CartApi.addGoods(st, uid, Json.str(it, "spec_id"), (int) Json.num(it, "quantity", 1),
					install ? Json.str(sstore, "store_id") : "", Json.str(it, "service_quantity"), install, install, true);
			recIds.add(Json.str(rec, "rec_id"));
		}
		return Json.obj("rec_ids", String.join("|", recIds));
	}

	/** Whether a plan item is bought with installation (asked for, and the goods can be installed). */
	static boolean installs(JsonObject item, JsonObject g) {
		return !"0".equals(Json.str(item, "install")) && "1".equals(Json.str(g, "install"));
	}
}
