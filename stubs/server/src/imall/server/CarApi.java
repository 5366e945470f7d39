package imall.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * api.md B. Cars & car catalogue. Catalogue: the car_brands table (brand -> lines -> models).
 * The user's cars: the user_cars table, rows {cars_id, user_id, cars_short, cars_letter, cars_num,
 * brand_id, line_id, model_id, cars_framenum, cars_enginenum, driven_distance,
 * license_plate_time, isdefault, is_notice}.
 */
public final class CarApi {
	private CarApi() {
	}

	public static void register(StubServer s) {
		s.mobile("index/carsbrand", CarApi::carsBrand);
		s.mobile("mycar/carslist", CarApi::carsList);
		s.mobile("mycar/save_cars", CarApi::saveCars);
	}

	public static JsonObject brand(Store st, String brandId) {
		return st.find("car_brands", "brand_id", brandId);
	}

	public static JsonObject line(Store st, String lineId) {
		for (JsonObject b : st.rows("car_brands")) {
			for (JsonObject l : Json.list(b, "lines")) {
				if (Json.str(l, "line_id").equals(lineId)) {
					return l;
				}
			}
		}
		return null;
	}

	public static JsonObject model(Store st, String modelId) {
		for (JsonObject b : st.rows("car_brands")) {
			for (JsonObject l : Json.list(b, "lines")) {
				for (JsonObject m : Json.list(l, "models")) {
					if (Json.str(m, "model_id").equals(modelId)) {
						return m;
					}
				}
			}
		}
		return null;
	}

	private static JsonObject brandItem(JsonObject b) {
		return Json.obj("brand_id", Json.str(b, "brand_id"), "brand_name", Json.str(b, "brand_name"), "brand_img", Json.str(b, "brand_img"));
	}

	/** Brands grouped by first letter, plus the hot ones. */
	static Object carsBrand(Request req) {
		Map<String, List<JsonObject>> byLetter = new TreeMap<>();
		List<JsonObject> hot = new ArrayList<>();
		for (JsonObject b : req.store().rows("car_brands")) {
			byLetter.computeIfAbsent(Json.str(b, "first_letter"), k -> new ArrayList<>()).add(brandItem(b));
			if ("1".equals(Json.str(b, "hot"))) {
				hot.add(brandItem(b));
			}
		}
		List<JsonObject> groups = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> e : byLetter.entrySet()) {
			groups.add(Json.obj("id", e.getKey(), "brand_list", Json.arr(e.getValue())));
		}
		return Json.obj("first_letter", Json.arr(groups), "hot_brand", Json.arr(hot));
	}

	/** A user car as the lists show it, with its catalogue names. */
	public static JsonObject carItem(Store st, JsonObject car) {
		JsonObject b = brand(st, Json.str(car, "brand_id"));
		JsonObject l = line(st, Json.str(car, "line_id"));
		JsonObject m = model(st, Json.str(car, "model_id"));
		JsonObject out = new JsonObject();
		for (String k : new String[] {"cars_id", "cars_short", "cars_letter", "cars_num", "cars_framenum", "cars_enginenum",
				"isdefault", "driven_distance", "license_plate_time", "is_notice"}) {
			out.addProperty(k, Json.str(car, k));
		}
		out.add("cars_brand", Json.obj("brand_id", Json.str(car, "brand_id"), "brand_name", Json.str(b, "brand_name"), "brand_logo", Json.str(b, "brand_img")));
		out.add("cars_line", Json.obj("line_id", Json.str(car, "line_id"), "line_name", Json.str(l, "line_name")));
		out.add("cars_model", Json.obj("model_id", Json.str(car, "model_id"), "model_name", Json.str(m, "model_name")));
		out.add("cars_info", Json.obj("infos_id", Json.str(car, "model_id"), "infos_name", Json.str(m, "model_name")));
		out.add("cars_type", Json.obj("model_id", Json.str(car, "line_id"), "model_name", Json.str(l, "line_name")));
		return out;
	}

	static Object carsList(Request req) {
		String uid = req.userId();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject car : req.store().where("user_cars", "user_id", uid)) {
			out.add(carItem(req.store(), car));
		}
		return Json.obj("carslist", Json.arr(out));
	}

	/** Adds a car (cars_id "") or updates one of the user's cars; set_default=1 (or a first car) makes it the only default. */
	static Object saveCars(Request req) {
		String uid = req.userId();
		Store st = req.store();
		JsonObject m = model(st, req.p("model_id"));
		JsonObject l = line(st, req.p("line_id"));
		if (m == null || l == null || brand(st, req.p("brand_id")) == null
				|| !Json.list(l, "models").contains(m) || !Json.list(brand(st, req.p("brand_id")), "lines").contains(l)) {
			throw new ApiError(99, "请选择正确的车型");
		}
		List<JsonObject> mine = st.where("user_cars", "user_id", uid);
		JsonObject car;
		if (req.p("cars_id").isEmpty()) {
			car = st.insert("user_cars", Json.obj("cars_id", st.nextId("user_cars", "cars_id"), "user_id", uid,
					"isdefault", "0", "is_notice", "0"));
		} else {
			car = null;
			for (JsonObject c : mine) {
				if (Json.str(c, "cars_id").equals(req.p("cars_id"))) {
					car = c;
				}
			}
			if (car == null) {
				throw new ApiError(99, "车辆不存在");
			}
		}
		for (String k : new String[] {"cars_short", "cars_letter", "cars_num", "brand_id", "line_id", "model_id",
				"cars_framenum", "cars_enginenum", "driven_distance", "license_plate_time"}) {
			car.addProperty(k, req.p(k));
		}
		boolean hasDefault = false;
		for (JsonObject c : mine) {
			hasDefault |= c != car && "1".equals(Json.str(c, "isdefault"));
		}
		if ("1".equals(req.p("set_default")) || !hasDefault) {
			for (JsonObject c : st.where("user_cars", "user_id", uid)) {
				c.addProperty("isdefault", c == car ? "1" : "0");
			}
		}
		return Json.obj("cars_id", Json.str(car, "cars_id"));
	}
}
