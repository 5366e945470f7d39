package imall.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Category lists, goods search and the shop and install-store searches, plus the
 * helpers every goods list shares (list item, filters, sorting, 20 a page).
 * Goods rows: see data.json "goods" (store_id, type_id, cate_id, store_goods_type, title, brand,
 * prices, images, sales, shipping_city(_id), tire_size, model_ids[], attr_value_ids[],
 * maintain_code, install, sstore_license_id, specs[], skus[]).
 */
public final class SearchApi {
	static final int PAGE = 20;
	/** Goods sold at least this often count as a shop's "hot" goods. */
	static final int HOT_SALES = 100;

	private SearchApi() {
	}

	public static void register(StubServer s) {
		s.mobile("search/product_list", SearchApi::productList);
		s.mobile("search/product_category_search", SearchApi::productCategorySearch);
		s.mobile("search/shop_list", SearchApi::shopList);
		s.mobile("search/product_type_list", SearchApi::productTypeList);
		s.mobile("search/product_typelist", SearchApi::productTypelist);
		s.mobile("search/store_list", SearchApi::storeList);
	}

	// ---- shared helpers

	/** The price a buyer pays: the discount price when there is one. */
	static double sellPrice(JsonObject priced) {
		String d = Json.str(priced, "discount_price");
		return d.isEmpty() ? Json.num(priced, "price", 0) : Json.num(priced, "discount_price", 0);
	}

	static JsonObject goods(Store st, String goodsId) {
		return st.find("goods", "goods_id", goodsId);
	}

	static JsonObject needGoods(Store st, String goodsId) {
		JsonObject g = goods(st, goodsId);
		if (g == null) {
			throw new ApiError(99, "商品不存在");
		}
		return g;
	}

	static JsonObject shop(Store st, String storeId) {
		return st.find("shops", "store_id", storeId);
	}

	/** A shop's praise rate as the app prints it before "%": "98%" gives "98". */
	static String praise(JsonObject shop) {
		return Json.str(shop, "praise_rate").replace("%", "");
	}

	/** {credit_value:int, star:int} of a shop. */
	static JsonObject credit(JsonObject shop) {
		JsonObject c = shop == null ? null : shop.getAsJsonObject("credit");
		return Json.obj("credit_value", (int) Json.num(c, "credit_value", 0), "star", (int) Json.num(c, "star", 0));
	}

	static String firstImage(JsonObject g) {
		List<String> images = Json.strings(g, "images");
		return images.isEmpty() ? "" : images.get(0);
	}

	/** The product list item every goods list answers with. */
	static JsonObject productItem(Store st, JsonObject g) {
		return Json.obj("goods_id", Json.str(g, "goods_id"), "img_url", firstImage(g),
				"price", Json.money(sellPrice(g)), "origin_price", Json.str(g, "origin_price"),
				"discount_price", Json.str(g, "discount_price"), "product_title", Json.str(g, "title"),
				"shipping_city", Json.str(g, "shipping_city"), "praise_rate", ProductApi.praiseRate(st, Json.str(g, "goods_id")),
				"store_id", Json.str(g, "store_id"), "store_name", Json.str(shop(st, Json.str(g, "store_id")), "store_name"));
	}

	/**
	 * Whether a region id covers a city: the city itself, or its province (region ids are the
	 * administrative codes: province 440000, city 440100). An empty id covers every city.
	 */
	static boolean inCity(String regionId, String cityId) {
		if (regionId.isEmpty() || regionId.equals(cityId)) {
			return true;
		}
		return regionId.length() == 6 && cityId.length() == 6 && regionId.endsWith("0000") && regionId.startsWith(cityId.substring(0, 2));
	}

	/** Whether the goods lies in the category (a top-level type_id or a second-level cate_id). */
	static boolean inCategory(JsonObject g, String id) {
		return id.isEmpty() || id.equals(Json.str(g, "cate_id")) || id.equals(Json.str(g, "type_id"));
	}

	/** The name of a category of either level, or "". */
	static String categoryName(Store st, String id) {
		for (JsonObject t : st.rows("categories")) {
			if (Json.str(t, "type_id").equals(id)) {
				return Json.str(t, "name");
			}
			for (JsonObject c : Json.list(t, "children")) {
				if (Json.str(c, "product_type_id").equals(id)) {
					return Json.str(c, "product_type_name");
				}
			}
		}
		return "";
	}

	/** Whether every word of the keyword appears in the title, brand, shop or category name. */
	static boolean matchesKeyword(Store st, JsonObject g, String keyword) {
		String text = (Json.str(g, "title") + " " + Json.str(g, "brand_name") + " "
				+ Json.str(shop(st, Json.str(g, "store_id")), "store_name") + " "
				+ categoryName(st, Json.str(g, "type_id")) + " " + categoryName(st, Json.str(g, "cate_id"))).toLowerCase(Locale.ROOT);
		for (String w : keyword.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
			if (!w.isEmpty() && !text.contains(w)) {
				return false;
			}
		}
		return true;
	}

	/** Ids of a list sent as "1|2" or "1,2". */
	static Set<String> ids(String list) {
		Set<String> out = new LinkedHashSet<>();
		for (String s : list.split("[|,]")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	/** The name of a goods attribute value (e.g. "5W-30"), or "". */
	static String attrName(Store st, String valueId) {
		for (JsonObject a : st.rows("goods_attrs")) {
			for (JsonObject v : Json.list(a, "attr_values")) {
				if (Json.str(v, "id").equals(valueId)) {
					return Json.str(v, "name");
				}
			}
		}
		return "";
	}

	/**
	 * Whether the goods fits the car model: the model is among its model_ids; a tyre of the
	 * model's tyre size; an oil of the model's viscosity; or a part listing no model at all (fits
	 * every car). Tyres and oils fit only by model, size or viscosity.
	 */
	static boolean fits(Store st, JsonObject g, JsonObject model) {
		if (model == null) {
			return false;
		}
		List<String> models = Json.strings(g, "model_ids");
		if (models.contains(Json.str(model, "model_id"))) {
			return true;
		}
		String code = Json.str(g, "maintain_code");
		if ("tire".equals(code)) {
			return !Json.str(g, "tire_size").isEmpty() && Json.str(g, "tire_size").equals(Json.str(model, "tire_size"));
		}
		if ("oil".equals(code)) {
			for (String v : Json.strings(g, "attr_value_ids")) {
				if (!Json.str(model, "oil").isEmpty() && attrName(st, v).equals(Json.str(model, "oil"))) {
					return true;
				}
			}
			return false;
		}
		return models.isEmpty();
	}

	/**
	 * Sorts goods as the tabs ask: type "sall" by sales, most first; "price" by the price paid,
	 * order "desc" or else ascending; "all" (or anything else) by goods id.
	 */
	static void sort(List<JsonObject> goods, String type, String order) {
		Comparator<JsonObject> byId = Comparator.comparingDouble(g -> Json.num(g, "goods_id", 0));
		Comparator<JsonObject> c;
		if ("sall".equals(type)) {
			c = Comparator.comparingDouble((JsonObject g) -> Json.num(g, "sales", 0)).reversed().thenComparing(byId);
		} else if ("price".equals(type)) {
			c = Comparator.comparingDouble(SearchApi::sellPrice);
			c = ("desc".equals(order) ? c.reversed() : c).thenComparing(byId);
		} else {
			c = byId;
		}
		goods.sort(c);
	}

	/** Sorts by type/order, pages by page_no (or page) of 20 and answers {count, product_list[]}. */
	static JsonObject productPage(Request req, List<JsonObject> goods) {
		return productPage(req, goods, req.p("type"), req.p("order"));
	}

	static JsonObject productPage(Request req, List<JsonObject> goods, String type, String order) {
		sort(goods, type, order);
		int pageNo = req.i("page_no", req.i("page", 1));
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject g : Json.page(goods, pageNo, PAGE)) {
			items.add(productItem(req.store(), g));
		}
		return Json.obj("count", goods.size(), "product_list", Json.arr(items));
	}

	/** Whether a coupon template applies to the goods (its shop, or its goods list). */
	static boolean couponCovers(JsonObject coupon, JsonObject g) {
		String store = Json.str(coupon, "store_id");
		if (!store.isEmpty() && !store.equals(Json.str(g, "store_id"))) {
			return false;
		}
		List<String> only = Json.strings(coupon, "goods_ids");
		return only.isEmpty() || only.contains(Json.str(g, "goods_id"));
	}

	// ---- goods searches

	/**
	 * Keyword / category / shop-category / car / city / coupon / goods-id search over all goods.
	 * localcity "1" takes the city from city_id. A keyword naming a shop adds recommend_shop.
	 */
	static Object productList(Request req) {
		Store st = req.store();
		String keyword = req.p("search_name").trim();
		String city = "1".equals(req.p("localcity")) ? req.p("city_id", req.p("shipping_city_id")) : req.p("shipping_city_id");
		Set<String> goodsIds = ids(req.p("goods_ids"));
		JsonObject coupon = req.p("coupon_id").isEmpty() ? null : st.find("coupons", "coupon_id", req.p("coupon_id"));
		if (!req.p("coupon_id").isEmpty() && coupon == null) {
			throw new ApiError(99, "优惠券不存在");
		}
		JsonObject model = null;
		if (!req.p("cars_id").isEmpty()) {
			JsonObject car = st.find("user_cars", "cars_id", req.p("cars_id"));
			model = car == null ? null : CarApi.model(st, Json.str(car, "model_id"));
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : st.rows("goods")) {
			if ((goodsIds.isEmpty() || goodsIds.contains(Json.str(g, "goods_id")))
					&& (coupon == null || couponCovers(coupon, g))
					&& inCategory(g, req.p("product_type_id"))
					&& (req.p("store_id").isEmpty() || req.p("store_id").equals(Json.str(g, "store_id")))
					&& (req.p("store_goods_type").isEmpty() || req.p("store_goods_type").equals(Json.str(g, "store_goods_type")))
					&& (req.p("cars_id").isEmpty() || fits(st, g, model))
					&& inCity(city, Json.str(g, "shipping_city_id"))
					&& (keyword.isEmpty() || matchesKeyword(st, g, keyword))) {
				out.add(g);
			}
		}
		JsonObject data = productPage(req, out);
		if (!req.p("product_type_id").isEmpty()) {
			data.addProperty("cate_name", categoryName(st, req.p("product_type_id")));
		}
		if (!keyword.isEmpty()) {
			for (JsonObject s : st.rows("shops")) {
				if (Json.str(s, "store_name").contains(keyword) || keyword.contains(Json.str(s, "store_name"))) {
					data.add("recommend_shop", Json.obj("store_id", Json.str(s, "store_id"), "shop_company_name", Json.str(s, "company"),
							"img_url", Json.str(s, "store_logo"), "store_name", Json.str(s, "store_name"), "praise_rate", praise(s),
							"credit", credit(s)));
					break;
				}
			}
		}
		return data;
	}

	/** The goods of one category (home tiles, category screens), by shipping city, sorted and paged. */
	static Object productCategorySearch(Request req) {
		Store st = req.store();
		String cate = req.p("cate_id");
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : st.rows("goods")) {
			if (inCategory(g, cate) && inCity(req.p("shipping_city_id"), Json.str(g, "shipping_city_id"))) {
				out.add(g);
			}
		}
		JsonObject data = productPage(req, out);
		data.addProperty("cate_name", categoryName(st, cate));
		return data;
	}

	// ---- categories

	/**
	 * The second level of a top-level category, each with its own children (child_type); a
	 * second-level category without children offers itself as its one child.
	 */
	static Object productTypeList(Request req) {
		JsonObject type = req.store().find("categories", "type_id", req.p("type_id"));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : Json.list(type, "children")) {
			List<JsonObject> kids = new ArrayList<>();
			for (JsonObject k : Json.list(c, "children")) {
				kids.add(Json.obj("product_type_id", Json.str(k, "product_type_id"), "product_type_name", Json.str(k, "product_type_name")));
			}
			if (kids.isEmpty()) {
				kids.add(Json.obj("product_type_id", Json.str(c, "product_type_id"), "product_type_name", Json.str(c, "product_type_name")));
			}
			out.add(Json.obj("product_type_id", Json.str(c, "product_type_id"), "product_type_name", Json.str(c, "product_type_name"),
					"child_type", Json.arr(kids)));
		}
		return Json.obj("seconde_type_list", Json.arr(out));
	}

	/** Legacy: the second level of a category with the parent's icon, page_no of 20. */
	static Object productTypelist(Request req) {
		JsonObject type = req.store().find("categories", "type_id", req.p("type_id"));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : Json.list(type, "children")) {
			out.add(Json.obj("icon", Json.str(c, "icon").isEmpty() ? Json.str(type, "icon") : Json.str(c, "icon"),
					"product_type_id", Json.str(c, "product_type_id"), "product_type_name", Json.str(c, "product_type_name")));
		}
		return Json.obj("count", out.size(), "seconde_type_list", Json.arr(Json.page(out, req.i("page_no", 1), PAGE)));
	}

	// ---- shops

	/** Shops named (or registered to a company named) like search_name, page_no of 20. */
	static Object shopList(Request req) {
		String name = req.p("search_name").trim();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject s : req.store().rows("shops")) {
			if (Json.str(s, "store_name").contains(name) || Json.str(s, "company").contains(name)) {
				out.add(Json.obj("store_id", Json.str(s, "store_id"), "store_name", Json.str(s, "store_name"), "img_url", Json.str(s, "store_logo"),
						"praise_rate", praise(s), "credit", credit(s)));
			}
		}
		return Json.obj("count", out.size(), "shop_list", Json.arr(Json.page(out, req.i("page_no", 1), PAGE)));
	}

	/**
	 * Install stores: in region_id (city, district or province) and named or placed like
	 * search_name; with license_id (or spec_id's goods licence) only stores offering that install
	 * service, with its name, image and price; with maintain_license_info ([{maintain_license_id,
	 * service_quantity, ...}]) only stores offering every listed service, service_price being the
	 * sum of price x quantity. Distance in metres from latitude/longitude; order_type "distance"
	 * sorts nearest first. page_no of 20.
	 */
	static Object storeList(Request req) {
		Store st = req.store();
		String name = req.p("search_name").trim();
		List<String[]> wanted = new ArrayList<>();
		String license = req.p("license_id");
		if (license.isEmpty() && !req.p("spec_id").isEmpty()) {
			JsonObject g = goodsOfSku(st, req.p("spec_id"));
			license = Json.str(g, "sstore_license_id");
		}
		if (!license.isEmpty()) {
			wanted.add(new String[] {license, "1"});
		}
		if (!req.p("maintain_license_info").isEmpty()) {
			try {
				for (JsonElement e : JsonParser.parseString(req.p("maintain_license_info")).getAsJsonArray()) {
					String id = Json.str(e.getAsJsonObject(), "maintain_license_id");
					if (!id.isEmpty()) {
						wanted.add(new String[] {id, String.valueOf((int) Json.num(e.getAsJsonObject(), "service_quantity", 1))});
					}
				}
			} catch (RuntimeException e) {
				throw new ApiError(99, "参数错误 maintain_license_info");
			}
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject s : st.rows("install_stores")) {
			if (!AddressApi.inRegion(st, s, req.p("region_id"))
					|| !(Json.str(s, "store").contains(name) || Json.str(s, "store_location").contains(name))) {
				continue;
			}
			List<String> names = new ArrayList<>();
			String img = "";
			double price = 0;
			boolean all = true;
			for (String[] w : wanted) {
				JsonObject service = null;
				for (JsonObject sv : Json.list(s, "services")) {
					if (Json.str(sv, "license_id").equals(w[0])) {
						service = sv;
					}
				}
				if (service == null) {
					all = false;
					break;
				}
				if (!names.contains(Json.str(service, "service_name"))) {
					names.add(Json.str(service, "service_name"));
				}
				img = img.isEmpty() ? Json.str(service, "service_img") : img;
				price += Json.num(service, "service_price", 0) * Integer.parseInt(w[1]);
			}
			if (!all) {
				continue;
			}
			JsonObject sc = s.getAsJsonObject("scores");
			JsonObject item = Json.obj("store_id", Json.str(s, "store_id"), "store", Json.str(s, "store"), "img_url", Json.str(s, "img_url"),
					"latitude", Json.str(s, "latitude"), "longutitude", Json.str(s, "longitude"),
					"store_location", Json.str(s, "store_location"),
					"store_distance", String.valueOf(AddressApi.distance(req.p("latitude"), req.p("longitude"), Json.str(s, "latitude"), Json.str(s, "longitude"))),
					"scores", Json.obj("service_attitude", Json.str(sc, "service_attitude"), "store_environment", Json.str(sc, "store_environment"),
							"technical_level", Json.str(sc, "technical_level")));
			if (!wanted.isEmpty()) {
				item.addProperty("service_name", String.join("、", names));
				item.addProperty("service_img", img);
				item.addProperty("service_price", Json.money(price));
			}
			out.add(item);
		}
		if ("distance".equals(req.p("order_type"))) {
			out.sort(Comparator.comparingDouble(o -> Json.num(o, "store_distance", 0)));
		}
		return Json.obj("count", out.size(), "store_list", Json.arr(Json.page(out, req.i("page_no", 1), PAGE)));
	}

	/** The goods a sku (spec_id) belongs to, or null. */
	static JsonObject goodsOfSku(Store st, String skuId) {
		for (JsonObject g : st.rows("goods")) {
			for (JsonObject k : Json.list(g, "skus")) {
				if (Json.str(k, "sku_id").equals(skuId)) {
					return g;
				}
			}
		}
		return null;
	}
}
