package imall.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cars & car catalogue. Catalogue: the car_brands table (brand -> lines -> models).
 * The user's cars: the user_cars table, rows {cars_id, user_id, cars_short, cars_letter, cars_num,
 * brand_id, line_id, model_id, cars_framenum, cars_enginenum, driven_distance,
 * license_plate_time, isdefault, is_notice (a notice the list shows with the car, "" for none)}.
 * Plate prefixes: the plate_prefixes table {short_id,
 * cars_short (province character), province, letter (group letter), letters[] {letter_id,
 * letter_name, city}}. VIN lookup: the vins table {vin, brand_id, line_id, model_ids[],
 * transmission_type, production_year, displacement}. The legacy screens' "type" is a line and
 * their "infos" a model.
 */
public final class CarApi {
	private CarApi() {
	}

	public static void register(StubServer s) {
		s.mobile("index/carsbrand", CarApi::carsBrand);
		s.mobile("mycar/carslist", CarApi::carsList);
		s.mobile("mycar/save_cars", CarApi::saveCars);
		s.mobile("index/get_car_model", CarApi::getCarModel);
		s.mobile("mycar/setdefault", CarApi::setDefault);
		s.mobile("mycar/deletecar", CarApi::deleteCar);
		s.mobile("mycar/get_carinfo_by_vin", CarApi::getCarinfoByVin);
		s.mobile("index/get_licence_plate_list", CarApi::getLicencePlateList);
		s.mobile("index/cars_short", CarApi::carsShort);
		s.mobile("index/cars_letter", CarApi::carsLetter);
		s.mobile("mycar/editor_carsinfo", CarApi::editorCarsinfo);
		s.mobile("mycar/add_cars", CarApi::addCars);
		s.mobile("index/carstype", CarApi::carsType);
		s.mobile("index/cars_info", CarApi::carsInfo);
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

	/**
	 * Adds a car (cars_id "") or updates one of the user's cars (fields not sent stay as they were);
	 * set_default=1 (or a first car) makes it the only default.
	 */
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
					"isdefault", "0", "is_notice", ""));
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
		boolean added = req.p("cars_id").isEmpty();
		for (String k : new String[] {"cars_short", "cars_letter", "cars_num", "brand_id", "line_id", "model_id",
				"cars_framenum", "cars_enginenum", "driven_distance", "license_plate_time"}) {
			if (added || req.has(k)) {
				car.addProperty(k, req.p(k));
			}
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

	/** brand_id: its lines, each with its models. */
	static Object getCarModel(Request req) {
		JsonObject b = brand(req.store(), req.p("brand_id"));
		if (b == null) {
			throw new ApiError(99, "品牌不存在");
		}
		List<JsonObject> lines = new ArrayList<>();
		for (JsonObject l : Json.list(b, "lines")) {
			List<JsonObject> models = new ArrayList<>();
			for (JsonObject m : Json.list(l, "models")) {
				models.add(Json.obj("model_id", Json.str(m, "model_id"), "model_name", Json.str(m, "model_name")));
			}
			lines.add(Json.obj("line_id", Json.str(l, "line_id"), "line_name", Json.str(l, "line_name"), "car_model", Json.arr(models)));
		}
		return Json.obj("car_line", Json.arr(lines));
	}

	/** The session user's car cars_id; 99 when the user has no such car. */
	static JsonObject userCar(Request req) {
		String uid = req.userId();
		for (JsonObject c : req.store().where("user_cars", "user_id", uid)) {
			if (Json.str(c, "cars_id").equals(req.p("cars_id"))) {
				return c;
			}
		}
		throw new ApiError(99, "车辆不存在");
	}

	static Object setDefault(Request req) {
		JsonObject car = userCar(req);
		for (JsonObject c : req.store().where("user_cars", "user_id", Json.str(car, "user_id"))) {
			c.addProperty("isdefault", c == car ? "1" : "0");
		}
		return "";
	}

	static Object deleteCar(Request req) {
		req.store().remove("user_cars", userCar(req));
		return "";
	}

	/** vin: the car the vins table knows for it, with the models its line offers for that VIN. */
	static Object getCarinfoByVin(Request req) {
		Store st = req.store();
		String vin = req.p("vin").trim().toUpperCase();
		if (vin.isEmpty()) {
			throw new ApiError(99, "请输入车架号(VIN码)");
		}
		JsonObject v = st.find("vins", "vin", vin);
		JsonObject b = v == null ? null : brand(st, Json.str(v, "brand_id"));
		JsonObject l = v == null ? null : line(st, Json.str(v, "line_id"));
		if (b == null || l == null) {
			throw new ApiError(99, "未查询到该VIN码对应的车型");
		}
		List<JsonObject> models = new ArrayList<>();
		for (String id : Json.strings(v, "model_ids")) {
			JsonObject m = model(st, id);
			if (m != null) {
				models.add(Json.obj("model_id", id, "model_name", Json.str(m, "model_name")));
			}
		}
		return Json.obj("vin", vin, "car_brand", Json.str(b, "brand_name"), "brand_id", Json.str(b, "brand_id"),
				"car_line", Json.str(l, "line_id"), "line_name", Json.str(l, "line_name"),
				"transmission_type", Json.str(v, "transmission_type"), "production_year", Json.str(v, "production_year"),
				"displacement", Json.str(v, "displacement"), "model", Json.arr(models));
	}

	/** Every plate prefix: province character with its letters and their cities. */
	static Object getLicencePlateList(Request req) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : req.store().rows("plate_prefixes")) {
			List<JsonObject> childs = new ArrayList<>();
			for (JsonObject l : Json.list(p, "letters")) {
				childs.add(Json.obj("letter_id", Json.str(l, "letter_id"), "cars_letter", Json.str(l, "letter_name"),
						"region_name", Json.str(l, "city")));
			}
			out.add(Json.obj("short_id", Json.str(p, "short_id"), "cars_short", Json.str(p, "cars_short"),
					"short_province", Json.str(p, "province"), "childs", Json.arr(childs)));
		}
		return Json.arr(out);
	}

	/** Province characters grouped by the letter of their group. */
	static Object carsShort(Request req) {
		Map<String, List<JsonObject>> byLetter = new TreeMap<>();
		for (JsonObject p : req.store().rows("plate_prefixes")) {
			byLetter.computeIfAbsent(Json.str(p, "letter"), k -> new ArrayList<>()).add(Json.obj("short_id", Json.str(p, "short_id"),
					"short_name", Json.str(p, "cars_short"), "short_province", Json.str(p, "province")));
		}
		List<JsonObject> groups = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> e : byLetter.entrySet()) {
			groups.add(Json.obj("id", e.getKey(), "cars_short", Json.arr(e.getValue())));
		}
		return Json.obj("first_letter", Json.arr(groups));
	}

	/** short_id: the plate letters of that province. */
	static Object carsLetter(Request req) {
		JsonObject p = req.store().find("plate_prefixes", "short_id", req.p("short_id"));
		if (p == null) {
			throw new ApiError(99, "车牌简称不存在");
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject l : Json.list(p, "letters")) {
			out.add(Json.obj("letter_id", Json.str(l, "letter_id"), "letter_name", Json.str(l, "letter_name"),
					"letter_city", Json.str(l, "city")));
		}
		return Json.obj("cars_letter", Json.arr(out));
	}

	/** Legacy edit: type_id is the line, infos_id the model; otherwise as save_cars. */
	static Object editorCarsinfo(Request req) {
		req.need("cars_id");
		return legacySave(req);
	}

	/** Legacy add: as editor_carsinfo for a new car. */
	static Object addCars(Request req) {
		req.params.put("cars_id", "");
		return legacySave(req);
	}

	private static Object legacySave(Request req) {
		req.params.put("line_id", req.p("type_id"));
		req.params.put("model_id", req.p("infos_id"));
		return saveCars(req);
	}

	/** Legacy: brand_id's lines as the series of one car type. */
	static Object carsType(Request req) {
		JsonObject b = brand(req.store(), req.p("brand_id"));
		if (b == null) {
			throw new ApiError(99, "品牌不存在");
		}
		List<JsonObject> series = new ArrayList<>();
		for (JsonObject l : Json.list(b, "lines")) {
			series.add(Json.obj("model_id", Json.str(l, "line_id"), "model_name", Json.str(l, "line_name")));
		}
		JsonObject type = Json.obj("brand_id", Json.str(b, "brand_id"), "brand_name", Json.str(b, "brand_name"), "series_data", Json.arr(series));
		List<JsonObject> types = new ArrayList<>();
		types.add(type);
		return Json.obj("cars_type", Json.arr(types));
	}

	/** Legacy: model_id (a line) gives its models. */
	static Object carsInfo(Request req) {
		JsonObject l = line(req.store(), req.p("model_id"));
		if (l == null) {
			throw new ApiError(99, "车系不存在");
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : Json.list(l, "models")) {
			out.add(Json.obj("infos_id", Json.str(m, "model_id"), "infos_name", Json.str(m, "model_name")));
		}
		return Json.obj("cars_infos", Json.arr(out));
	}
}
