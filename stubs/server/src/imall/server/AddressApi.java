package imall.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** api.md C. Addresses & regions: the region tree (province -> city -> district). */
public final class AddressApi {
	private AddressApi() {
	}

	public static void register(StubServer s) {
		s.mobile("index/get_regions", AddressApi::getRegions);
	}

	/** Children of parent_id: provinces when absent or "0", the cities of a province, the districts of a city. */
	static Object getRegions(Request req) {
		String parent = req.p("parent_id");
		List<JsonObject> children = new ArrayList<>();
		if (parent.isEmpty() || parent.equals("0")) {
			children = req.store().rows("regions");
		} else {
			JsonObject r = req.store().region(parent);
			if (r == null) {
				throw new ApiError(99, "地区不存在");
			}
			children = r.has("cities") ? Json.list(r, "cities") : Json.list(r, "districts");
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : children) {
			out.add(Json.obj("id", Json.str(c, "id"), "name", Json.str(c, "name")));
		}
		return Json.obj("city_list", Json.arr(out));
	}
}
