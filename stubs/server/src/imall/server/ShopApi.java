package imall.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seller shops (the shops table: store_id, store_name, store_logo, company, tel,
 * address, open_time, credit, praise_rate, notice, categories[] {value = goods store_goods_type,
 * name}): the shop home page with a module per shop category, goods inside a shop, the shop
 * info page; and the legacy install-store header.
 */
public final class ShopApi {
	private ShopApi() {
	}

	public static void register(StubServer s) {
		s.mobile("shop/index", ShopApi::index);
		s.mobile("shop/store_search_goods", ShopApi::storeSearchGoods);
		s.mobile("shop/get_shop_details", ShopApi::getShopDetails);
		s.mobile("shop/get_installshop_detail", ShopApi::getInstallshopDetail);
	}

	static JsonObject needShop(Store st, String storeId) {
		JsonObject s = SearchApi.shop(st, storeId);
		if (s == null) {
			throw new ApiError(99, "店铺不存在");
		}
		return s;
	}

	static List<JsonObject> shopGoods(Store st, String storeId) {
		return st.where("goods", "store_id", storeId);
	}

	static int hotCount(List<JsonObject> goods) {
		int n = 0;
		for (JsonObject g : goods) {
			if (Json.num(g, "sales", 0) >= SearchApi.HOT_SALES) {
				n++;
			}
		}
		return n;
	}

	static List<JsonObject> types(JsonObject shop) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : Json.list(shop, "categories")) {
			out.add(Json.obj("value", Json.str(c, "value"), "name", Json.str(c, "name")));
		}
		return out;
	}

	/**
	 * The shop home page: header, counts (goods, hot goods), praise rate, credit, notice, one
	 * module per shop category with its best-selling goods, the categories, and the shop's
	 * coupons (status "0" claimable, "1" already held by the session user).
	 */
	static Object index(Request req) {
		Store st = req.store();
		JsonObject s = needShop(st, req.need("store_id"));
		String storeId = Json.str(s, "store_id");
		List<JsonObject> goods = shopGoods(st, storeId);
		List<JsonObject> modules = new ArrayList<>();
		for (JsonObject c : Json.list(s, "categories")) {
			List<JsonObject> inType = new ArrayList<>();
			for (JsonObject g : goods) {
				if (Json.str(g, "store_goods_type").equals(Json.str(c, "value"))) {
					inType.add(g);
				}
			}
			if (inType.isEmpty()) {
				continue;
			}
			SearchApi.sort(inType, "sall", "");
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject g : inType) {
				JsonObject item = SearchApi.productItem(st, g);
				list.add(Json.obj("goods_id", Json.str(g, "goods_id"), "goods_image", Json.str(item, "img_url"),
						"price", Json.str(item, "price"), "origin_price", Json.str(item, "origin_price"),
						"discount_price", Json.str(item, "discount_price"), "goods_description", Json.str(g, "title")));
			}
			modules.add(Json.obj("goods_type", Json.str(c, "name"), "goods_type_id", Json.str(c, "value"), "goods_list", Json.arr(list)));
		}
		JsonObject u = req.userOrNull();
		List<JsonObject> coupons = new ArrayList<>();
		for (JsonObject c : CouponApi.valid(st)) {
			if (storeId.equals(Json.str(c, "store_id")) && Json.str(c, "exchange_code").isEmpty()) {
				boolean held = u != null && CouponApi.held(st, Json.str(u, "user_id"), Json.str(c, "coupon_id")) != null;
				coupons.add(Json.obj("id", Json.str(c, "coupon_id"), "desc", CouponApi.shortDesc(c), "status", held ? "1" : "0"));
			}
		}
		return Json.obj("collection_status", ProductApi.collected(req, "store", storeId),
				"goods_amount", String.valueOf(goods.size()), "hot_sale", String.valueOf(hotCount(goods)),
				"positive_ratio", SearchApi.praise(s), "notice", Json.str(s, "notice"), "credit_status", SearchApi.credit(s),
				"header", Json.obj("shop_name", Json.str(s, "store_name"), "shop_img", Json.str(s, "store_logo"),
						"shop_company_name", Json.str(s, "company"), "tel", Json.str(s, "tel")),
				"module_list", Json.arr(modules), "type", Json.arr(types(s)), "coupons", Json.arr(coupons));
	}

	/**
	 * Goods of one shop: shop_type "cate" (or a store_goods_type) one shop category, "hot" the hot
	 * goods, else all; search_name narrows by keyword; sorted by type/order, page_no of 20.
	 */
	static Object storeSearchGoods(Request req) {
		Store st = req.store();
		String storeId = Json.str(needShop(st, req.need("store_id")), "store_id");
		String cate = req.p("store_goods_type");
		String keyword = req.p("search_name").trim();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject g : shopGoods(st, storeId)) {
			if ((cate.isEmpty() || cate.equals(Json.str(g, "store_goods_type")))
					&& (!"hot".equals(req.p("shop_type")) || Json.num(g, "sales", 0) >= SearchApi.HOT_SALES)
					&& SearchApi.inCity(req.p("shipping_city_id"), Json.str(g, "shipping_city_id"))
					&& (keyword.isEmpty() || SearchApi.matchesKeyword(st, g, keyword))) {
				out.add(g);
			}
		}
		String type = "hot".equals(req.p("shop_type")) && req.p("type").isEmpty() ? "sall" : req.p("type");
		return SearchApi.productPage(req, out, type, req.p("order"));
	}

	/** The shop info page (shop_id): counts, contact, place, hours, QR code, share link, credit, collected "1"/"0". */
	static Object getShopDetails(Request req) {
		Store st = req.store();
		JsonObject s = needShop(st, req.need("shop_id"));
		String storeId = Json.str(s, "store_id");
		List<JsonObject> goods = shopGoods(st, storeId);
		int collections = 0;
		for (JsonObject c : st.where("collections", "id", storeId)) {
			if ("store".equals(Json.str(c, "type"))) {
				collections++;
			}
		}
		return Json.obj("shop_icon", Json.str(s, "store_logo"), "shop_name", Json.str(s, "store_name"),
				"collection_count", String.valueOf(collections), "goods_amount", String.valueOf(goods.size()),
				"hot_sale", String.valueOf(hotCount(goods)), "praise_rate", SearchApi.praise(s), "shop_tel", Json.str(s, "tel"),
				"company", Json.str(s, "company"), "shop_place", Json.str(s, "address"), "shop_time", Json.str(s, "open_time"),
				"erweima_url", "img/shop_qr_" + storeId + ".png", "share_url", req.server.base() + "/h5/imall.html#shop/~shop_id=" + storeId,
				"shop_id", storeId, "credit", SearchApi.credit(s),
				"collection_status", ProductApi.collected(req, "store", storeId) ? "1" : "0", "type", Json.arr(types(s)));
	}

	/** Legacy: an install store's place, hours and header. */
	static Object getInstallshopDetail(Request req) {
		JsonObject s = req.store().find("install_stores", "store_id", req.need("store_id"));
		if (s == null) {
			throw new ApiError(99, "门店不存在");
		}
		return Json.obj("latitude", Json.str(s, "latitude"), "longitude", Json.str(s, "longitude"),
				"shop_location", Json.str(s, "store_location"), "work_time", Json.str(s, "open_time"),
				"header", Json.obj("shop_name", Json.str(s, "store"), "shop_img", Json.str(s, "img_url")));
	}
}
