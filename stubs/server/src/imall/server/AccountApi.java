package imall.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Account / auth: password, SMS and WeChat login, registration, passwords, phone binding,
 * profile and settings, feedback, SMS codes, app version. Users are rows of the users table
 * {user_id, user_name, password, phone_mob, nickname, user_head, client_id, if_accept_msg,
 * wechat_id, upload_auth}; the WeChat stand-in's auth code is taken as the user's wechat id.
 * Feedback goes to the feedbacks table.
 */
public final class AccountApi {
	private AccountApi() {
	}

	public static void register(StubServer s) {
		s.mobile("usercenter/login", AccountApi::login);
		s.mobile("usercenter/index", AccountApi::index);
		s.mobile("usercenter/check_token", AccountApi::checkToken);
		s.mobile("register/get_verification_code", AccountApi::getVerificationCode);
		s.mobile("index/check_update", AccountApi::checkUpdate);
		s.mobile("register/captcha_login", AccountApi::captchaLogin);
		s.mobile("register/check_code", AccountApi::checkCode);
		s.mobile("register/on_register", AccountApi::onRegister);
		s.mobile("register/change_password", AccountApi::changePassword);
		s.mobile("usercenter/changepwd", AccountApi::changePwd);
		s.mobile("register1400/wechat_check_user_login", AccountApi::wechatCheckUserLogin);
		s.mobile("register1400/wechat_user_bind_login", AccountApi::wechatUserBindLogin);
		s.mobile("register/unbind_user_platform", AccountApi::unbindUserPlatform);
		s.mobile("usercenter/check_user_mobile", AccountApi::checkUserMobile);
		s.mobile("usercenter/bind_mobile", AccountApi::bindMobile);
		s.mobile("usercenter/update_head", AccountApi::updateHead);
		s.mobile("usercenter/set_if_accept_msg", AccountApi::setIfAcceptMsg);
		s.mobile("usercenter/logout", AccountApi::logout);
		s.mobile("usercenter/get_feedback_problem_type", AccountApi::getFeedbackProblemType);
		s.mobile("usercenter/submit_user_feedback", AccountApi::submitUserFeedback);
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
				"has_new_msg", user.has("has_new_msg") && user.get("has_new_msg").getAsBoolean() || NoticeApi.hasUnread(st, uid),
				"shop_collection", String.valueOf(shopCollection),
				"goods_collection", String.valueOf(goodsCollection),
				"coupons_amount", String.valueOf(coupons));
		return Json.obj("user_order", order, "user_info", info);
	}

	/**
	 * Sends an SMS code (printed to the log; /admin/sms reads it back). register: a known phone is
	 * refused with 120; find_pass: an unknown phone gets status 103; captcha_login: any phone (an
	 * SMS login may open a new account) and bind_wechat: any phone; edit_phone (the user's own phone,
	 * to prove it, or a new one): a phone in use by another user gets status 104.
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
			case "bind_wechat":
				break;
			case "find_pass":
				if (!known) {
					return Json.obj("status", "103");
				}
				break;
			case "edit_phone":
				JsonObject owner = req.store().find("users", "phone_mob", phone);
				if (owner != null && owner != req.user()) {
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

	// ---- helpers

	/** Checks an SMS code sent to the phone for that purpose: 109 when wrong (or sent for another type), 125 when expired. */
	static void verifySms(Request req, String phone, String code, String type) {
		int err = req.store().checkSms(phone, code);
		if (err == 0 && !type.equals(Json.str(req.store().lastSms(phone), "type"))) {
			err = 109;
		}
		if (err == 109) {
			throw new ApiError(109, "验证码错误");
		}
		if (err == 125) {
			throw new ApiError(125, "验证码已经过期");
		}
	}

	static String phone(Request req, String name) {
		String phone = req.p(name).trim();
		if (!phone.matches("1\\d{10}")) {
			throw new ApiError(99, "请输入正确的手机号");
		}
		return phone;
	}

	static void checkPassword(String password) {
		if (password.length() < 6 || password.length() > 20) {
			throw new ApiError(99, "密码长度为6-20位");
		}
	}

	/** 4-14 letters, digits, "_" or Chinese characters, not digits only, not taken. */
	static void checkUserName(Store st, String name) {
		if (name.length() < 4 || name.length() > 14 || name.matches("[0-9]+") || !name.matches("[A-Za-z0-9_\u4e00-\u9fa5]+")) {
			throw new ApiError(99, "用户名4-14个字符，限输入中文、数字、英文和\"_\",纯数字无效");
		}
		if (st.userByNameOrPhone(name) != null) {
			throw new ApiError(99, "用户名已存在");
		}
	}

	static JsonObject newUser(Store st, String name, String password, String phone, String wechatId) {
		String id = st.nextId("users", "user_id");
		return st.insert("users", Json.obj("user_id", id, "user_name", name, "password", password, "phone_mob", phone,
				"nickname", name, "user_head", "", "client_id", "user_" + id, "if_accept_msg", "1", "wechat_id", wechatId,
				"has_new_msg", false));
	}

	// ---- SMS login, registration, passwords

	/** mobile + captcha (captcha_login): logs the phone's user in, opening an account without a password for a new phone. */
	static Object captchaLogin(Request req) {
		String phone = phone(req, "mobile");
		verifySms(req, phone, req.p("captcha"), "captcha_login");
		Store st = req.store();
		JsonObject user = st.find("users", "phone_mob", phone);
		if (user == null) {
			user = newUser(st, phone, "", phone, "");
		}
		st.useSms(phone);
		return Json.obj("user_info", userInfo(st, user));
	}

	/** Checks a code (register or find_pass) without spending it: the next screen sends it again. */
	static Object checkCode(Request req) {
		verifySms(req, phone(req, "phone"), req.p("captcha"), req.p("type"));
		return "";
	}

	static Object onRegister(Request req) {
		Store st = req.store();
		String phone = phone(req, "phone");
		if (st.find("users", "phone_mob", phone) != null) {
			throw new ApiError(120, "该手机号已注册，请直接登录");
		}
		String name = req.p("user_name").trim();
		checkUserName(st, name);
		checkPassword(req.p("password"));
		verifySms(req, phone, req.p("captcha"), "register");
		JsonObject user = newUser(st, name, req.p("password"), phone, "");
		st.useSms(phone);
		return userInfo(st, user);
	}

	/** Forgotten password: phone + captcha (find_pass) + newpassword. */
	static Object changePassword(Request req) {
		Store st = req.store();
		String phone = phone(req, "phone");
		JsonObject user = st.find("users", "phone_mob", phone);
		if (user == null) {
			throw new ApiError(99, "用户不存在");
		}
		checkPassword(req.p("newpassword"));
		verifySms(req, phone, req.p("captcha"), "find_pass");
		user.addProperty("password", req.p("newpassword"));
		st.useSms(phone);
		return "";
	}

	/** new_password; old_password must match when the user has a password (an SMS-login account may set its first one). */
	static Object changePwd(Request req) {
		JsonObject user = req.user();
		String old = Json.str(user, "password");
		if (!old.isEmpty() && !old.equals(req.p("old_password"))) {
			throw new ApiError(99, "原密码错误");
		}
		checkPassword(req.p("new_password"));
		user.addProperty("password", req.p("new_password"));
		return "";
	}

	// ---- WeChat

	/** wechat_id (the stand-in's auth code): logs in the user bound to it when that user has a phone. */
	static Object wechatCheckUserLogin(Request req) {
		JsonObject user = req.store().find("users", "wechat_id", req.need("wechat_id"));
		boolean bound = user != null;
		boolean mobile = bound && !Json.str(user, "phone_mob").isEmpty();
		JsonObject data = Json.obj("is_bind", bound, "is_bind_mobile", mobile, "is_login", bound && mobile);
		if (bound && mobile) {
			data.add("user", userInfo(req.store(), user));
		}
		return data;
	}

	/**
	 * Binds wechat_id to the account of mobile (captcha of type bind_wechat) and logs it in. A phone
	 * without an account: 117 while no user_name is given (the code stays valid for the register
	 * screen), else a new account with user_name and password.
	 */
	static Object wechatUserBindLogin(Request req) {
		Store st = req.store();
		String wechatId = req.need("wechat_id");
		String phone = phone(req, "mobile");
		verifySms(req, phone, req.p("captcha"), "bind_wechat");
		JsonObject user = st.find("users", "phone_mob", phone);
		if (user == null) {
			String name = req.p("user_name").trim();
			if (name.isEmpty()) {
				throw new ApiError(117, "还没有关联的账号");
			}
			checkUserName(st, name);
			checkPassword(req.p("password"));
		}
		for (JsonObject other : st.where("users", "wechat_id", wechatId)) {
			other.addProperty("wechat_id", "");
		}
		if (user == null) {
			user = newUser(st, req.p("user_name").trim(), req.p("password"), phone, wechatId);
		} else {
			user.addProperty("wechat_id", wechatId);
		}
		st.useSms(phone);
		return Json.obj("user_info", userInfo(st, user));
	}

	static Object unbindUserPlatform(Request req) {
		JsonObject user = req.user();
		if (Json.str(user, "wechat_id").isEmpty()) {
			throw new ApiError(99, "未绑定微信");
		}
		user.addProperty("wechat_id", "");
		return "";
	}

	// ---- profile and settings

	/** user_mobile must be the user's current phone. */
	static Object checkUserMobile(Request req) {
		if (!Json.str(req.user(), "phone_mob").equals(req.p("user_mobile").trim())) {
			throw new ApiError(99, "手机号码不正确");
		}
		return "";
	}

	/** mobile + captcha (edit_phone): the user's new phone. */
	static Object bindMobile(Request req) {
		JsonObject user = req.user();
		String phone = phone(req, "mobile");
		JsonObject owner = req.store().find("users", "phone_mob", phone);
		if (owner != null && owner != user) {
			throw new ApiError(99, "该手机号已被使用");
		}
		verifySms(req, phone, req.p("captcha"), "edit_phone");
		user.addProperty("phone_mob", phone);
		req.store().useSms(phone);
		return "";
	}

	/** file_id: one of the user's uploads becomes the avatar. */
	static Object updateHead(Request req) {
		JsonObject user = req.user();
		JsonObject file = req.store().find(UploadApi.TABLE, "fileid", req.need("file_id"));
		if (file == null || !Json.str(file, "user_id").equals(Json.str(user, "user_id"))) {
			throw new ApiError(99, "图片不存在");
		}
		user.addProperty("user_head", Json.str(file, "url"));
		return "";
	}

	static Object setIfAcceptMsg(Request req) {
		JsonObject user = req.user();
		String v = req.p("if_accept_msg");
		if (!v.equals("0") && !v.equals("1")) {
			throw new ApiError(99, "参数错误");
		}
		user.addProperty("if_accept_msg", v);
		return "";
	}

	/** Ends the session of the token. */
	static Object logout(Request req) {
		req.user();
		req.store().endSession(req.token());
		return "";
	}

	// ---- feedback

	/** type "2" (feedback) or "3" (after-sale): the problem types of that kind. */
	static Object getFeedbackProblemType(Request req) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : req.store().where("feedback_types", "type", req.p("type", "2"))) {
			out.add(Json.obj("id", Json.str(t, "id"), "des", Json.str(t, "des")));
		}
		return Json.obj("type_list", Json.arr(out));
	}

	/** Keeps the feedback (with the user when the token is valid) in the feedbacks table. */
	static Object submitUserFeedback(Request req) {
		Store st = req.store();
		String type = req.p("type", "2");
		JsonObject problem = st.find("feedback_types", "id", req.p("problem_type"));
		if (problem == null || !Json.str(problem, "type").equals(type)) {
			throw new ApiError(99, "请选择问题的类型");
		}
		if (req.p("content").trim().isEmpty()) {
			throw new ApiError(99, "请输入反馈内容");
		}
		JsonObject user = req.userOrNull();
		st.insert("feedbacks", Json.obj("feedback_id", st.nextId("feedbacks", "feedback_id"),
				"user_id", user == null ? "" : Json.str(user, "user_id"), "type", type,
				"problem_type", req.p("problem_type"), "content", req.p("content"), "qq", req.p("qq"),
				"tel", req.p("tel"), "email", req.p("email"), "add_time", NoticeApi.now()));
		return "";
	}
}
