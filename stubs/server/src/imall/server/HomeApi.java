package imall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Home, categories, search: home page content, top-level categories, hot search words. */
public final class HomeApi {
	private HomeApi() {
	}

	public static void register(StubServer s) {
		s.mobile("index/homepage", HomeApi::homepage);
		s.mobile("search/type_list", HomeApi::typeList);
		s.mobile("search/hot_search_word", HomeApi::hotSearchWord);
	}

	/** Banners, maintenance shortcuts, sale tiles and modules of the home section. */
	static Object homepage(Request req) {
		JsonObject home = req.store().section("home");
		JsonObject data = new JsonObject();
		for (String key : new String[] {"ad_info", "maintenance_menu", "mall_sales", "module_list"}) {
			data.add(key, home.has(key) ? home.get(key).deepCopy() : new JsonArray());
		}
		return data;
	}

	/** Top-level product categories, page_no of 20. */
	static Object typeList(Request req) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject c : req.store().rows("categories")) {
			all.add(Json.obj("type_id", Json.str(c, "type_id"), "service_type_name", Json.str(c, "name"), "icon", Json.str(c, "icon")));
		}
		return Json.obj("count", all.size(), "type_list", Json.arr(Json.page(all, req.i("page_no", 1), 20)));
	}

	static Object hotSearchWord(Request req) {
		return Json.obj("hot_word", req.store().table("hot_words").deepCopy());
	}
}
