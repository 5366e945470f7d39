package imall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The install-store ("icar") service under icar_url_1 and icar_url_2: a store's page,
 * its evaluations, its technicians with their comments and certificates. Data: install_stores,
 * sstore_evaluations {evaluation_id, sstore_id, user_id, user_name, user_icon, evl_text, evl_time,
 * score_env, score_svc, score_tech (1-5), comment_level, images[], order_id (service order)} (an
 * install order's comment adds one), workers {worker_id, sstore_id, worker_name, worker_img,
 * worker_phone, technical, work_load, desc, scores{technical, attitude, environment}},
 * worker_comments {id, worker_id, user_name, user_img, user_phone, comment, extension_time, car_no,
 * goods_name, service_attitude, technical_level, store_environment} and worker_certificates {id,
 * worker_id, company_name, cert_num, cert_title, cert_img, cert_desc, issue_time, association}.
 * Store pages use the common envelope; technician replies are {status (1 = found), info, errmsg,
 * data}.
 */
public final class IcarApi {
	static final int PAGE = 10;

	private IcarApi() {
	}

	public static void register(StubServer s) {
		s.icar1("sstore/get_sstore_info", IcarApi::getSstoreInfo);
		s.icar1("evaluate/get_sstore_evaluate", IcarApi::getSstoreEvaluate);
		s.icar2("worker/sstore_worker_list", IcarApi::workerList);
		s.icar2("worker/sstore_worker_info", IcarApi::workerInfo);
		s.icar2("worker/sstore_worker_comment", IcarApi::workerComment);
		s.icar2("worker/sstore_worker_certificate", IcarApi::workerCertificate);
	}

	static String one(double v) {
		return String.format(Locale.ROOT, "%.1f", v);
	}

	/** A store's scores: the averages of its evaluations, or its seeded scores when it has none. */
	static JsonObject scores(Store st, JsonObject sstore) {
		List<JsonObject> evs = st.where("sstore_evaluations", "sstore_id", Json.str(sstore, "store_id"));
		double env;
		double svc;
		double tech;
		if (evs.isEmpty()) {
			JsonObject s = sstore != null && sstore.has("scores") ? sstore.getAsJsonObject("scores") : new JsonObject();
			env = Json.num(s, "store_environment", 5);
			svc = Json.num(s, "service_attitude", 5);
			tech = Json.num(s, "technical_level", 5);
		} else {
			env = evs.stream().mapToDouble(e -> Json.num(e, "score_env", 5)).average().orElse(5);
			svc = evs.stream().mapToDouble(e -> Json.num(e, "score_svc", 5)).average().orElse(5);
			tech = evs.stream().mapToDouble(e -> Json.num(e, "score_tech", 5)).average().orElse(5);
		}
		return Json.obj("score_avg", one((env + svc + tech) / 3), "score_env", one(env), "score_svc", one(svc), "score_tech", one(tech));
	}

	/** Adds the evaluation an install order's comment makes. */
	static void addEvaluation(Store st, JsonObject user, String sstoreId, String orderId, String recId, String level, String text,
			JsonArray images, int env, int svc, int tech) {
		st.insert("sstore_evaluations", Json.obj("evaluation_id", st.nextId("sstore_evaluations", "evaluation_id"),
				"sstore_id", sstoreId, "user_id", Json.str(user, "user_id"), "user_name", Json.str(user, "nickname"),
				"user_icon", Json.str(user, "user_head"), "evl_text", text, "evl_time", NoticeApi.now(),
				"score_env", String.valueOf(env), "score_svc", String.valueOf(svc), "score_tech", String.valueOf(tech),
				"comment_level", level, "images", images, "order_id", orderId, "rec_id", recId));
	}

	static JsonObject needStore(Request req) {
		JsonObject s = req.store().find("install_stores", "store_id", req.p("sstore_id"));
		if (s == null) {
			throw new ApiError(99, "操作失败");
		}
		return s;
	}

	/** Metres between two points (0 when a point is unknown). */
	static int distance(String lat1, String lon1, String lat2, String lon2) {
		try {
			double a1 = Math.toRadians(Double.parseDouble(lat1));
			double a2 = Math.toRadians(Double.parseDouble(lat2));
			double dl = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
			double c = Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dl);
			return (int) Math.round(6371000 * Math.acos(Math.max(-1, Math.min(1, c))));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 0 while the store is open now ("08:30-20:00"), else 1. */
	static int openType(String hours) {
		try {
			String[] p = hours.split("-");
			LocalTime now = LocalTime.now();
			return !now.isBefore(LocalTime.parse(p[0].trim())) && now.isBefore(LocalTime.parse(p[1].trim())) ? 0 : 1;
		} catch (RuntimeException e) {
			return 1;
		}
	}

	/** sstore_id, latitude, longitude: the store's page. */
	static Object getSstoreInfo(Request req) {
		Store st = req.store();
		JsonObject s = needStore(req);
		JsonObject sc = scores(st, s);
		JsonObject region = st.region(Json.str(s, "district_id"));
		List<String> licenses = new ArrayList<>();
		for (JsonObject sv : Json.list(s, "services")) {
			licenses.add(Json.str(sv, "service_name"));
		}
		List<String> pictures = new ArrayList<>();
		pictures.add(Json.str(s, "img_url"));
		return Json.obj("store", Json.obj("store_id", Json.str(s, "store_id"), "store_name", Json.str(s, "store"),
				"latitude", Json.str(s, "latitude"), "longitude", Json.str(s, "longitude"),
				"store_score_avg", Double.parseDouble(Json.str(sc, "score_avg")), "store_address", Json.str(s, "store_location"),
				"store_logo", Json.str(s, "img_url"), "store_open_format", Json.str(s, "open_time"),
				"store_open_type", openType(Json.str(s, "open_time")),
				"distance", distance(req.p("latitude"), req.p("longitude"), Json.str(s, "latitude"), Json.str(s, "longitude")),
				"region_id", Json.str(s, "region_id"), "region_name", Json.str(region, "name"),
				"store_bonus_used", "0", "store_store_used", "0", "store_platform_used", "0"),
				"store_score", sc, "store_open_time", Json.str(s, "open_time"), "business_license_logo", Json.str(s, "img_url"),
				"license", Json.arr(licenses), "store_picture", Json.arr(pictures),
				"store_decription", Json.str(s, "company") + "，地址：" + Json.str(s, "store_location") + "，电话：" + Json.str(s, "shop_tel"));
	}

	/** sstore_id, page ("" = the first), field: the store's evaluations, newest first. */
	static Object getSstoreEvaluate(Request req) {
		Store st = req.store();
		JsonObject s = needStore(req);
		List<JsonObject> evs = st.where("sstore_evaluations", "sstore_id", Json.str(s, "store_id"));
		evs.sort(Comparator.comparing((JsonObject e) -> Json.str(e, "evl_time")).reversed());
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject e : Json.page(evs, req.i("page", 1), PAGE)) {
			double env = Json.num(e, "score_env", 5);
			double svc = Json.num(e, "score_svc", 5);
			double tech = Json.num(e, "score_tech", 5);
			out.add(Json.obj("user_name", Json.str(e, "user_name"), "user_icon", Json.str(e, "user_icon"), "evl_text", Json.str(e, "evl_text"),
					"evl_time", Json.str(e, "evl_time"), "evl_score", Json.obj("score_avg", one((env + svc + tech) / 3), "score_env", one(env),
							"score_svc", one(svc), "score_tech", one(tech))));
		}
		return Json.obj("page_count", (evs.size() + PAGE - 1) / PAGE, "data", Json.arr(out));
	}

	// ---- technicians

	static Raw worker(Object data) {
		return Raw.json(Json.obj("status", 1, "info", "", "errmsg", "", "data", data));
	}

	static Raw noWorker() {
		return Raw.json(Json.obj("status", 0, "info", "技师不存在", "errmsg", "技师不存在", "data", new JsonObject()));
	}

	static JsonObject paged(List<JsonObject> all, int page) {
		return Json.obj("page_count", (all.size() + PAGE - 1) / PAGE, "page_size", PAGE, "page", Json.arr(Json.page(all, page, PAGE)));
	}

	/** A technician's scores: the averages of his comments, or his seeded scores when he has none. */
	static JsonObject workerScores(Store st, JsonObject w) {
		List<JsonObject> cs = st.where("worker_comments", "worker_id", Json.str(w, "worker_id"));
		JsonObject seed = w.has("scores") ? w.getAsJsonObject("scores") : new JsonObject();
		double tech = cs.isEmpty() ? Json.num(seed, "technical", 5) : cs.stream().mapToDouble(c -> Json.num(c, "technical_level", 5)).average().orElse(5);
		double att = cs.isEmpty() ? Json.num(seed, "attitude", 5) : cs.stream().mapToDouble(c -> Json.num(c, "service_attitude", 5)).average().orElse(5);
		double env = cs.isEmpty() ? Json.num(seed, "environment", 5) : cs.stream().mapToDouble(c -> Json.num(c, "store_environment", 5)).average().orElse(5);
		return Json.obj("technical", one(tech), "attitude", one(att), "environment", one(env),
				"star_score", (float) Math.round((tech + att + env) / 3 * 10) / 10f);
	}

	/** sstore_id, page: the store's technicians. */
	static Object workerList(Request req) {
		Store st = req.store();
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject w : st.where("workers", "sstore_id", req.p("sstore_id"))) {
			all.add(Json.obj("worker_id", Json.str(w, "worker_id"), "worker_name", Json.str(w, "worker_name"),
					"worker_imgurl", Json.str(w, "worker_img"), "star_score", workerScores(st, w).get("star_score")));
		}
		return worker(paged(all, req.i("page", 1)));
	}

	/** sstore_id, worker_id: one technician. */
	static Object workerInfo(Request req) {
		Store st = req.store();
		JsonObject w = st.find("workers", "worker_id", req.p("worker_id"));
		if (w == null) {
			return noWorker();
		}
		return worker(Json.obj("worker_id", Json.str(w, "worker_id"), "worker_name", Json.str(w, "worker_name"),
				"worker_img", Json.str(w, "worker_img"), "worker_phone", Json.str(w, "worker_phone"), "technical", Json.str(w, "technical"),
				"work_load", Json.str(w, "work_load"), "desc", Json.str(w, "desc"), "sstore_id", Json.str(w, "sstore_id"),
				"score", workerScores(st, w)));
	}

	/** worker_id, page: what car owners said about the technician, newest first. */
	static Object workerComment(Request req) {
		Store st = req.store();
		if (st.find("workers", "worker_id", req.p("worker_id")) == null) {
			return noWorker();
		}
		List<JsonObject> cs = st.where("worker_comments", "worker_id", req.p("worker_id"));
		cs.sort(Comparator.comparing((JsonObject c) -> Json.str(c, "extension_time")).reversed());
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject c : cs) {
			double a = Json.num(c, "service_attitude", 5);
			double t = Json.num(c, "technical_level", 5);
			double e = Json.num(c, "store_environment", 5);
			String phone = Json.str(c, "user_phone");
			all.add(Json.obj("id", Json.str(c, "id"), "user_img", Json.str(c, "user_img"), "user_name", Json.str(c, "user_name"),
					"user_phone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone,
					"comment", Json.str(c, "comment"), "extension_time", Json.str(c, "extension_time"), "car_no", Json.str(c, "car_no"),
					"goods_name", Json.str(c, "goods_name"), "score", Json.obj("service_attitude", one(a), "technical_level", one(t),
							"store_environment", one(e), "average", one((a + t + e) / 3))));
		}
		return worker(paged(all, req.i("page", 1)));
	}

	/** worker_id, page: the technician's certificates. */
	static Object workerCertificate(Request req) {
		Store st = req.store();
		if (st.find("workers", "worker_id", req.p("worker_id")) == null) {
			return noWorker();
		}
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject c : st.where("worker_certificates", "worker_id", req.p("worker_id"))) {
			all.add(Json.obj("id", Json.str(c, "id"), "company_name", Json.str(c, "company_name"), "cert_num", Json.str(c, "cert_num"),
					"cert_title", Json.str(c, "cert_title"), "cert_img", Json.str(c, "cert_img"), "cert_desc", Json.str(c, "cert_desc"),
					"issue_time", Json.str(c, "issue_time"), "association", Json.str(c, "association")));
		}
		return worker(paged(all, req.i("page", 1)));
	}
}
