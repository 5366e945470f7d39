package imall.server;

import com.google.gson.JsonObject;

/** api.md A. Account / auth: password login, session check, user-centre counters, SMS codes, app version. */
public final class AccountApi {
	private AccountApi() {
	}

	public static void register(StubServer s) {
		s.mobile("usercenter/login", AccountApi::login);
		s.mobile("usercenter/index", AccountApi::index);
		s.mobile("usercenter/check_token", AccountApi::checkToken);
		s.mobile("register/get_verification_code", AccountApi::getVerificationCode);
		s.mobile("index/check_update", AccountApi::checkUpdate);
	}

	/** The user object every login reply carries, for a new session of the user. */
	public static JsonObject userInfo(Store store, JsonObject user) {
		if (Json.str(user, "upload_auth").isEmpty()) {
			user.addProperty("upload_auth", store.randomHex(12));
		}
		return Json.obj(
				"token", store.newSession(user),
				"user_id", Json.str(user, "user_id"),
				"user_name", Json.str(user, "user_name"),
				"nickname", Json.str(user, "nickname"),
				"user_head", Json.str(user, "user_head"),
				"headimgurl", Json.str(user, "user_head"),
				"portrait", Json.str(user, "user_head"),
				"phone_mob", Json.str(user, "phone_mob"),
				"client_id", Json.str(user, "client_id"),
				"upload_auth", Json.str(user, "upload_auth"),
				"have_password", Json.str(user, "password").isEmpty() ? "0" : "1");
	}

	/** user_name (user name or phone) + password; a new token on success. */
	static Object login(Request req) {
		JsonObject user = req.store().userByNameOrPhone(req.p("user_name"));
		if (user == null || Json.str(user, "password").isEmpty() || !Json.str(user, "password").equals(req.p("password"))) {
			throw new ApiError(99, "用户名或密码错误");
		}
		return Json.obj("user_info", userInfo(req.store(), user));
	}

	static Object checkToken(Request req) {
		req.user();
		return "";
	}

	/**
	 * Counters of the user centre, counted from the orders, refunds, collections and user_coupons
	 * tables (rows keyed by user_id; orders carry status_code, evaluation_status, service_order_code).
	 */
	static Object index(Request req) {
		JsonObject user = req.user();
		String uid = Json.str(user, "user_id");
		Store st = req.store();
		int nonPayment = 0, nonDelivery = 0, nonReceiving = 0, nonEvaluation = 0, refund = 0, notInstalled = 0;
		for (JsonObject o : st.where("orders", "user_id", uid)) {
			if ("1".equals(Json.str(o, "deleted"))) {
				continue;
			}
			switch (Json.str(o, "status_code")) {
				case "11": nonPayment++; break;
				case "20": nonDelivery++; break;
				case "30": case "32": nonReceiving++; break;
				case "40": if (!"1".equals(Json.str(o, "evaluation_status"))) nonEvaluation++; break;
				case "45": refund++; break;
				default: break;
			}
			if ("32".equals(Json.str(o, "service_order_code"))) {
				notInstalled++;
			}
		}
		int goodsCollection = 0, shopCollection = 0;
		for (JsonObject c : st.where("collections", "user_id", uid)) {
			if ("store".equals(Json.str(c, "type"))) {
				shopCollection++;
			} else {
				goodsCollection++;
			}
		}
		int coupons = 0;
		for (JsonObject c : st.where("user_coupons", "user_id", uid)) {
			if ("1".equals(Json.str(c, "coupon_status"))) {
				coupons++;
			}
		}
		JsonObject order = Json.obj(
				"not_installed", String.valueOf(notInstalled),
				"non_payment", String.valueOf(nonPayment),
				"non_delivery", String.valueOf(nonDelivery),
				"non_receiving", String.valueOf(nonReceiving),
				"non_evaluation", String.valueOf(nonEvaluation),
				"refund", String.valueOf(refund),
				"collection", String.valueOf(goodsCollection + shopCollection));
		JsonObject info = Json.obj(
				"user_id", uid,
				"user_name", Json.str(user, "user_name"),
				"nickname", Json.str(user, "nickname"),
				"user_tel", Json.str(user, "phone_mob"),
				"user_head", Json.str(user, "user_head"),
				"has_new_msg", user.has("has_new_msg") && user.get("has_new_msg").getAsBoolean(),
				"shop_collection", String.valueOf(shopCollection),
				"goods_collection", String.valueOf(goodsCollection),
				"coupons_amount", String.valueOf(coupons));
		return Json.obj("user_order", order, "user_info", info);
	}

	/**
	 * Sends an SMS code (printed to the log; /admin/sms reads it back). register: a known phone is
	 * refused with 120; find_pass: an unknown phone gets status 103; captcha_login: any phone (an
	 * SMS login may open a new account); edit_phone: a phone already in use gets status 104.
	 * data "" means sent.
	 */
	static Object getVerificationCode(Request req) {
		String phone = req.p("user_phone").trim();
		String type = req.p("type");
		if (!phone.matches("1\\d{10}")) {
			throw new ApiError(99, "请输入正确的手机号");
		}
		boolean known = req.store().find("users", "phone_mob", phone) != null;
		switch (type) {
			case "register":
				if (known) {
					throw new ApiError(120, "该手机号已注册，请直接登录");
				}
				break;
			case "captcha_login":
				break;
			case "find_pass":
				if (!known) {
					return Json.obj("status", "103");
				}
				break;
			case "edit_phone":
				req.user();
				if (known) {
					return Json.obj("status", "104");
				}
				break;
			default:
				throw new ApiError(99, "未知的验证码类型");
		}
		req.store().sendSms(phone, type);
		return "";
	}

	/** The current app version (push registration fields are accepted and not used). */
	static Object checkUpdate(Request req) {
		JsonObject v = req.store().section("app_version");
		String download = Json.str(v, "download");
		if (!download.isEmpty() && !download.startsWith("http")) {
			download = req.server.base() + "/" + download;
		}
		return Json.obj(
				"download", download,
				"level", Json.str(v, "level"),
				"description", Json.str(v, "description"),
				"force_upgrade", Json.str(v, "force_upgrade"),
				"latest_version", Json.str(v, "latest_version"));
	}
}
