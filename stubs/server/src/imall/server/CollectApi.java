package imall.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Favourites: the collections table {user_id, type ("goods" | "store"), id, add_time}.
 * Adding and cancelling answer the new state as data.collection_status.
 */
public final class CollectApi {
	private CollectApi() {
	}

	public static void register(StubServer s) {
		s.mobile("collection/add_collection", CollectApi::addCollection);
		s.mobile("collection/cancel_collection", CollectApi::cancelCollection);
		s.mobile("collection/goodslist", CollectApi::goodsList);
		s.mobile("collection/storelist", CollectApi::storeList);
	}

	static JsonObject find(Store st, String uid, String type, String id) {
		for (JsonObject c : st.where("collections", "user_id", uid)) {
			if (Json.str(c, "type").equals(type) && Json.str(c, "id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	static String type(Request req) {
		String type = req.need("type");
		if (!"goods".equals(type) && !"store".equals(type)) {
			throw new ApiError(99, "收藏类型错误");
		}
		return type;
	}

	/** Collects a goods or shop (once). */
	static Object addCollection(Request req) {
		String uid = req.userId();
		Store st = req.store();
		String type = type(req);
		String id = req.need("id");
		if ("goods".equals(type) ? SearchApi.goods(st, id) == null : SearchApi.shop(st, id) == null) {
			throw new ApiError(99, "goods".equals(type) ? "商品不存在" : "店铺不存在");
		}
		if (find(st, uid, type, id) == null) {
			st.insert("collections", Json.obj("user_id", uid, "type", type, "id", id, "add_time", NoticeApi.now()));
		}
		return Json.obj("collection_status", true);
	}

	/** Drops the user's collections of the "|"-joined ids. */
	static Object cancelCollection(Request req) {
		String uid = req.userId();
		Store st = req.store();
		String type = type(req);
		for (String id : SearchApi.ids(req.need("id"))) {
			JsonObject c = find(st, uid, type, id);
			if (c != null) {
				st.remove("collections", c);
			}
		}
		return Json.obj("collection_status", false);
	}

	/** The user's collections of a type, newest first (goods or shops that still exist). */
	static List<JsonObject> mine(Request req, String type) {
		String uid = req.userId();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : req.store().where("collections", "user_id", uid)) {
			if (type.equals(Json.str(c, "type"))) {
				out.add(c);
			}
		}
		Collections.reverse(out);
		return out;
	}

	static Object goodsList(Request req) {
		Store st = req.store();
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject c : mine(req, "goods")) {
			JsonObject g = SearchApi.goods(st, Json.str(c, "id"));
			if (g != null) {
				items.add(Json.obj("goods_id", Json.str(g, "goods_id"), "goods_img", SearchApi.firstImage(g),
						"goods_name", Json.str(g, "title"), "goods_price", Json.money(SearchApi.sellPrice(g))));
			}
		}
		int pageNo = Math.max(1, req.i("page_no", 1));
		return Json.obj("page_no", pageNo, "count", items.size(), "goodslist", Json.arr(Json.page(items, pageNo, SearchApi.PAGE)));
	}

	static Object storeList(Request req) {
		Store st = req.store();
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject c : mine(req, "store")) {
			JsonObject s = SearchApi.shop(st, Json.str(c, "id"));
			if (s != null) {
				items.add(Json.obj("store_id", Json.str(s, "store_id"), "store_img", Json.str(s, "store_logo"),
						"store_name", Json.str(s, "store_name"), "store_score", SearchApi.credit(s)));
			}
		}
		int pageNo = Math.max(1, req.i("page_no", 1));
		return Json.obj("page_no", pageNo, "count", items.size(), "storelist", Json.arr(Json.page(items, pageNo, SearchApi.PAGE)));
	}
}
