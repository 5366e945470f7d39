package imall.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Addresses & regions: the region tree (province -> city -> district); the user's
 * addresses (the addresses table, rows {address_id, user_id, consignee, mobile, tel, district
 * (region text), district_id, address, zipcode, is_default}); the install stores that take
 * parcels for the user (collection_store_list, from install_stores).
 */
public final class AddressApi {
	private static final int PAGE = 10;

	private AddressApi() {
	}

	public static void register(StubServer s) {
		s.mobile("index/get_regions", AddressApi::getRegions);
		s.mobile("usercenter/get_addr_list", AddressApi::getAddrList);
		s.mobile("usercenter/save_address", AddressApi::saveAddress);
		s.mobile("usercenter/delete_address", AddressApi::deleteAddress);
		s.mobile("usercenter/default_address", AddressApi::defaultAddress);
		s.mobile("search/collection_store_list", AddressApi::collectionStoreList);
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

	static JsonObject addressItem(JsonObject a) {
		JsonObject out = new JsonObject();
		for (String k : new String[] {"address_id", "consignee", "mobile", "tel", "district", "district_id", "address", "is_default", "zipcode"}) {
			out.addProperty(k, Json.str(a, k));
		}
		return out;
	}

	static Object getAddrList(Request req) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : req.store().where("addresses", "user_id", req.userId())) {
			out.add(addressItem(a));
		}
		return Json.obj("address_list", Json.arr(out));
	}

	/** The session user's address address_id; 99 when the user has none such. */
	static JsonObject userAddress(Request req) {
		for (JsonObject a : req.store().where("addresses", "user_id", req.userId())) {
			if (Json.str(a, "address_id").equals(req.p("address_id"))) {
				return a;
			}
		}
		throw new ApiError(99, "地址不存在");
	}

	static void makeDefault(Store st, JsonObject address) {
		for (JsonObject a : st.where("addresses", "user_id", Json.str(address, "user_id"))) {
			a.addProperty("is_default", a == address ? "1" : "0");
		}
	}

	/** Adds (address_id "") or updates an address; is_default=1 (or a first address) makes it the only default. */
	static Object saveAddress(Request req) {
		String uid = req.userId();
		Store st = req.store();
		if (req.p("consignee").trim().isEmpty()) {
			throw new ApiError(99, "请输入收货人姓名");
		}
		if (!req.p("mobile").trim().matches("1\\d{10}")) {
			throw new ApiError(99, "请输入正确的手机");
		}
		if (req.p("address").trim().isEmpty()) {
			throw new ApiError(99, "请输入地址");
		}
		if (st.region(req.p("district_id")) == null) {
			throw new ApiError(99, "请选择地区");
		}
		JsonObject a;
		if (req.p("address_id").isEmpty()) {
			a = st.insert("addresses", Json.obj("address_id", st.nextId("addresses", "address_id"), "user_id", uid,
					"tel", "", "zipcode", "", "is_default", "0"));
		} else {
			a = userAddress(req);
		}
		for (String k : new String[] {"consignee", "mobile", "district", "district_id", "address"}) {
			a.addProperty(k, req.p(k).trim());
		}
		boolean hasDefault = false;
		for (JsonObject o : st.where("addresses", "user_id", uid)) {
			hasDefault |= o != a && "1".equals(Json.str(o, "is_default"));
		}
		if ("1".equals(req.p("is_default")) || !hasDefault) {
			makeDefault(st, a);
		} else {
			a.addProperty("is_default", "0");
		}
		return Json.obj("address_id", Json.str(a, "address_id"));
	}

	static Object deleteAddress(Request req) {
		req.store().remove("addresses", userAddress(req));
		return "";
	}

	static Object defaultAddress(Request req) {
		makeDefault(req.store(), userAddress(req));
		return "";
	}

	/** Metres between two points (haversine); 0 when either is unknown. */
	static long distance(String lat1, String lon1, String lat2, String lon2) {
		try {
			double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
			double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
			double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
			return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whether the install store lies in the region (its city or district, or the province holding its city). */
	static boolean inRegion(Store st, JsonObject store, String regionId) {
		if (regionId.isEmpty() || regionId.equals(Json.str(store, "region_id")) || regionId.equals(Json.str(store, "district_id"))) {
			return true;
		}
		for (JsonObject c : Json.list(st.region(regionId), "cities")) {
			if (Json.str(c, "id").equals(Json.str(store, "region_id"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Install stores that take parcels: in region_id and/or named like search_name, nearest to
	 * latitude/longitude first, page_no of 10 (page_size is the page length, count the total).
	 */
	static Object collectionStoreList(Request req) {
		Store st = req.store();
		String name = req.p("search_name").trim();
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject s : st.rows("install_stores")) {
			if (!inRegion(st, s, req.p("region_id")) || !Json.str(s, "store").contains(name)) {
				continue;
			}
			JsonObject sc = s.getAsJsonObject("scores");
			double avg = (Json.num(sc, "store_environment", 0) + Json.num(sc, "service_attitude", 0) + Json.num(sc, "technical_level", 0)) / 3;
			all.add(Json.obj("store_id", Json.str(s, "store_id"), "store", Json.str(s, "store"), "company", Json.str(s, "company"),
					"store_location", Json.str(s, "store_location"), "img_url", Json.str(s, "img_url"),
					"latitude", Json.str(s, "latitude"), "longutitude", Json.str(s, "longitude"), "shop_tel", Json.str(s, "shop_tel"),
					"region_id", Json.str(s, "region_id"), "average_score", String.format(Locale.ROOT, "%.1f", avg),
					"store_distance", distance(req.p("latitude"), req.p("longitude"), Json.str(s, "latitude"), Json.str(s, "longitude")),
					"scores", Json.obj("store_environment", Json.str(sc, "store_environment"),
							"service_attitude", Json.str(sc, "service_attitude"), "technical_level", Json.str(sc, "technical_level"))));
		}
		all.sort(Comparator.comparingLong(o -> o.get("store_distance").getAsLong()));
		int pageNo = Math.max(1, req.i("page_no", 1));
		return Json.obj("page_size", PAGE, "page_no", pageNo, "count", all.size(), "store_list", Json.arr(Json.page(all, pageNo, PAGE)));
	}
}
