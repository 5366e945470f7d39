package imall.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The product page: base info, specs and skus, its shop, whether it fits my car, and its
 * comments. Comments: the goods_comments table {comment_id, goods_id, user_id, user_name,
 * user_image, comment_content, comment_level ("1" bad, "2" medium, "3" good), comment_time,
 * images[]}; an order comment (order/post_comments) adds one row per commented goods.
 */
public final class ProductApi {
	private ProductApi() {
	}

	public static void register(StubServer s) {
		s.mobile("product/get_goods_base_info", ProductApi::getGoodsBaseInfo);
		s.mobile("product/get_goods_specs", ProductApi::getGoodsSpecs);
		s.mobile("product/get_goods_shop_info", ProductApi::getGoodsShopInfo);
		s.mobile("product/match_model_name", ProductApi::matchModelName);
		s.mobile("product/get_remark_list", ProductApi::getRemarkList);
	}

	/** The goods's comments, newest first. */
	static List<JsonObject> comments(Store st, String goodsId) {
		List<JsonObject> out = st.where("goods_comments", "goods_id", goodsId);
		out.sort(Comparator.comparing((JsonObject c) -> Json.str(c, "comment_time")).reversed());
		return out;
	}

	/** Share of good comments in percent ("100" with none, else e.g. "66.7"). */
	static String praiseRate(Store st, String goodsId) {
		List<JsonObject> all = st.where("goods_comments", "goods_id", goodsId);
		if (all.isEmpty()) {
			return "100";
		}
		long good = all.stream().filter(c -> "3".equals(Json.str(c, "comment_level"))).count();
		return String.format(Locale.ROOT, "%.1f", good * 100.0 / all.size()).replace(".0", "");
	}

	static JsonObject commentItem(JsonObject c) {
		return Json.obj("remark_content", Json.obj("comment_content", Json.str(c, "comment_content"), "comment_time", Json.str(c, "comment_time"),
				"remark_status", Json.str(c, "comment_level"), "product_img", Json.arr(Json.strings(c, "images"))),
				"customer_info", Json.obj("user_image", Json.str(c, "user_image"), "user_name", Json.str(c, "user_name")));
	}

	/** Whether the (optional) session user has collected the goods or shop. */
	static boolean collected(Request req, String type, String id) {
		JsonObject u = req.userOrNull();
		return u != null && CollectApi.find(req.store(), Json.str(u, "user_id"), type, id) != null;
	}

	/**
	 * Title, prices, sales, banner images, selling points, brand, shop, collection state and
	 * count, praise rate, the newest three comments and the labels of the coupons that apply.
	 */
	static Object getGoodsBaseInfo(Request req) {
		Store st = req.store();
		JsonObject g = SearchApi.needGoods(st, req.need("goods_id"));
		String id = Json.str(g, "goods_id");
		List<JsonObject> banner = new ArrayList<>();
		for (String img : Json.strings(g, "images")) {
			banner.add(Json.obj("image_url", img));
		}
		List<JsonObject> desc = new ArrayList<>();
		desc.add(Json.obj("icon", "img/desc_genuine.png", "desc", Json.str(g, "desc")));
		if ("1".equals(Json.str(g, "install"))) {
			desc.add(Json.obj("icon", "img/desc_install.png", "desc", "支持到店安装"));
		}
		if ("1".equals(Json.str(g, "is_support_invoice"))) {
			desc.add(Json.obj("icon", "img/desc_invoice.png", "desc", "可开发票"));
		}
		List<JsonObject> remarks = new ArrayList<>();
		for (JsonObject c : Json.page(comments(st, id), 1, 3)) {
			remarks.add(commentItem(c));
		}
		List<JsonObject> coupons = new ArrayList<>();
		for (JsonObject c : CouponApi.claimable(st, g)) {
			coupons.add(CouponApi.goodsCouponItem(c));
		}
		int collections = 0;
		for (JsonObject c : st.where("collections", "id", id)) {
			if ("goods".equals(Json.str(c, "type"))) {
				collections++;
			}
		}
		// The page shows origin_price as the price when there is no discount, and strikes it
		// through beside a discount: the goods's own price.
		return Json.obj("goods_id", id, "goods_name", Json.str(g, "title"), "price", Json.str(g, "price"),
				"origin_price", Json.str(g, "price"), "discount_price", Json.str(g, "discount_price"),
				"sales", Json.str(g, "sales"), "collection_num", String.valueOf(collections),
				"high_opinion_ratio", praiseRate(st, id), "collection_status", collected(req, "goods", id),
				"brand_name", Json.str(g, "brand_name"), "shop_id", Json.str(g, "store_id"),
				"shipping_city", Json.str(g, "shipping_city"), "banner", Json.arr(banner), "goods_desc", Json.arr(desc),
				"goods_remark_list", Json.arr(remarks), "coupons", Json.arr(coupons));
	}

	/**
	 * Spec groups (type_property: options keyed by the group's type_name) and skus (option id per
	 * group, price, stock, install price), total stock, install flag and licence, purchase limit.
	 */
	static Object getGoodsSpecs(Request req) {
		JsonObject g = SearchApi.needGoods(req.store(), req.need("goods_id"));
		List<JsonObject> groups = new ArrayList<>();
		List<JsonObject> specs = Json.list(g, "specs");
		for (JsonObject sp : specs) {
			String key = Json.str(sp, "type_name");
			List<JsonObject> options = new ArrayList<>();
			for (JsonObject o : Json.list(sp, "options")) {
				options.add(Json.obj(key, Json.str(o, "id"), "type", Json.str(o, "label")));
			}
			groups.add(Json.obj("id", Json.str(sp, "id"), "name", Json.str(sp, "name"), "type_name", key,
					"data", options.isEmpty() ? "" : Json.arr(options)));
		}
		List<JsonObject> skus = new ArrayList<>();
		long stock = 0;
		for (JsonObject k : Json.list(g, "skus")) {
			JsonObject sku = Json.obj("sku_id", Json.str(k, "sku_id"), "price", Json.str(k, "price"),
					"sku_num", String.valueOf((long) Json.num(k, "stock", 0)), "install_price", Json.str(k, "install_price"),
					"discount_price", Json.str(k, "discount_price"));
			for (JsonObject sp : specs) {
				String key = Json.str(sp, "type_name");
				sku.addProperty(key, Json.str(k, key));
			}
			skus.add(sku);
			stock += (long) Json.num(k, "stock", 0);
		}
		return Json.obj("stock_count", String.valueOf(stock), "install", "1".equals(Json.str(g, "install")),
				"sstore_license_id", Json.str(g, "sstore_license_id"), "purchanse_num_limited", Json.str(g, "purchase_limit"),
				"type_property", Json.arr(groups), "sku", Json.arr(skus));
	}

	/** The goods's shop: credit, praise rate, logo and name. */
	static Object getGoodsShopInfo(Request req) {
		Store st = req.store();
		JsonObject g = SearchApi.needGoods(st, req.need("goods_id"));
		JsonObject s = SearchApi.shop(st, Json.str(g, "store_id"));
		return Json.obj("credit", SearchApi.credit(s), "praise_rate", SearchApi.praise(s),
				"shop_icon", Json.str(s, "store_logo"), "shop_name", Json.str(s, "store_name"));
	}

	/**
	 * match_car_model_status: "0" the goods fits any car (nothing to show), "1" no car given,
	 * "2" it does not fit the car model, "3" it fits.
	 */
	static Object matchModelName(Request req) {
		Store st = req.store();
		JsonObject g = SearchApi.needGoods(st, req.need("goods_id"));
		String status;
		String code = Json.str(g, "maintain_code");
		if (Json.strings(g, "model_ids").isEmpty() && !"tire".equals(code) && !"oil".equals(code)) {
			status = "0";
		} else if (req.p("model_id").isEmpty()) {
			status = "1";
		} else {
			status = SearchApi.fits(st, g, CarApi.model(st, req.p("model_id"))) ? "3" : "2";
		}
		return Json.obj("is_matched_car_model", Json.obj("match_car_model_status", status));
	}

	/**
	 * Comments of product_id, remark_type "0" all or "1"/"2"/"3" bad/medium/good, page_no of 20;
	 * preview counts in the order all, good, medium, bad.
	 */
	static Object getRemarkList(Request req) {
		List<JsonObject> all = comments(req.store(), req.need("product_id"));
		String type = req.p("remark_type", "0");
		int[] byLevel = new int[4];
		List<JsonObject> chosen = new ArrayList<>();
		for (JsonObject c : all) {
			int level = (int) Json.num(c, "comment_level", 3);
			if (level >= 1 && level <= 3) {
				byLevel[level]++;
			}
			if ("0".equals(type) || type.equals(Json.str(c, "comment_level"))) {
				chosen.add(c);
			}
		}
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject c : Json.page(chosen, req.i("page_no", 1), SearchApi.PAGE)) {
			items.add(commentItem(c));
		}
		List<JsonObject> preview = new ArrayList<>();
		for (int n : new int[] {all.size(), byLevel[3], byLevel[2], byLevel[1]}) {
			preview.add(Json.obj("total_count", String.valueOf(n)));
		}
		return Json.obj("count", chosen.size(), "preview", Json.arr(preview), "remark_content_list", Json.arr(items));
	}
}
