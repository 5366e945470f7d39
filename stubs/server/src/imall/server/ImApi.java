package imall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Chat with a shop's customer service: who answers for a shop
 * (imservice/get_store_customer, the shops' customer_client_id / customer_name), the image upload
 * token and upload (IM_TOKEN_URL, IM_UPLOAD_URL, stored like UploadApi's files) and the message
 * relay the app's util.IMManager uses:
 * <pre>
 * POST /im/send  client_id (sender, the session user's), to, store_id, type (0 text, 1 image,
 *                4 product), content, image_url, msg_time
 * GET  /im/poll  client_id -> data{messages[{msg_content{type, from_client_id, from_store_id,
 *                from_name, from_avater, to_client_id, data{content, image_url}}}]}, each once
 * </pre>
 * Messages are rows of im_messages {msg_id, from, to, store_id, type, content, image_url, msg_time,
 * from_name, from_avater, from_store_id, delivered}. The shop's staff are the admin paths:
 * /admin/im_reply?to=&from=&content= (from = a shop's customer_client_id, or store_id=) sends to a
 * user, /admin/im_messages?client_id= hands out what users sent to that staff account.
 */
public final class ImApi {
	static final String TABLE = "im_messages";

	private ImApi() {
	}

	public static void register(StubServer s) {
		s.mobile("imservice/get_store_customer", ImApi::getStoreCustomer);
		s.route("/im/token", ImApi::token);
		s.route("/im/upload", ImApi::upload);
		s.route("/im/send", ImApi::send);
		s.route("/im/poll", ImApi::poll);
	}

	/** store_id, type: the shop's customer-service account. */
	static Object getStoreCustomer(Request req) {
		JsonObject shop = req.store().find("shops", "store_id", req.need("store_id"));
		if (shop == null || Json.str(shop, "customer_client_id").isEmpty()) {
			throw new ApiError(99, "该店铺暂无客服");
		}
		return Json.obj("customer_client_id", Json.str(shop, "customer_client_id"), "customer_name", Json.str(shop, "customer_name"));
	}

	/** A token for one chat image upload (common envelope; 106 without a session). */
	static Object token(Request req) {
		String uid = req.userId();
		String token = req.store().randomHex(16);
		req.store().insert("im_upload_tokens", Json.obj("token", token, "user_id", uid));
		return Json.obj("im_upload_token", token);
	}

	/** Multipart imageFile + token (an upload token): {errorcode, errmsg, data{url}}. */
	static Object upload(Request req) {
		Store st = req.store();
		JsonObject t = req.p("token").isEmpty() ? null : st.find("im_upload_tokens", "token", req.p("token"));
		Request.Part part = req.files.get("imageFile");
		if (t == null) {
			return Raw.json(Json.obj("errorcode", "4001", "errmsg", "上传凭证无效", "data", ""));
		}
		if (part == null || part.bytes.length == 0) {
			return Raw.json(Json.obj("errorcode", "99", "errmsg", "请选择图片", "data", ""));
		}
		st.remove("im_upload_tokens", t);
		String id = st.nextId(UploadApi.TABLE, "fileid");
		String url = "upload/files/" + id + ".jpg";
		st.insert(UploadApi.TABLE, Json.obj("fileid", id, "user_id", Json.str(t, "user_id"), "name", part.filename,
				"content_type", part.contentType == null || part.contentType.isEmpty() ? "image/jpeg" : part.contentType, "url", url,
				"bytes", Base64.getEncoder().encodeToString(part.bytes)));
		return Raw.json(Json.obj("errorcode", "0", "errmsg", "", "data", Json.obj("url", url)));
	}

	static JsonObject message(Store st, String from, String to, String storeId, String fromName, String fromAvater, String fromStore,
			int type, String content, String imageUrl, String time) {
		return st.insert(TABLE, Json.obj("msg_id", st.nextId(TABLE, "msg_id"), "from", from, "to", to, "store_id", storeId,
				"type", type, "content", content, "image_url", imageUrl, "msg_time", time, "from_name", fromName,
				"from_avater", fromAvater, "from_store_id", fromStore, "delivered", "0"));
	}

	/** The messages waiting for a client id, each handed out once. */
	static JsonObject take(Store st, String clientId) {
		JsonArray out = new JsonArray();
		for (JsonObject m : st.where(TABLE, "to", clientId)) {
			if ("1".equals(Json.str(m, "delivered"))) {
				continue;
			}
			m.addProperty("delivered", "1");
			out.add(Json.obj("msg_content", Json.obj("type", (int) Json.num(m, "type", 0), "from_client_id", Json.str(m, "from"),
					"from_store_id", Json.str(m, "from_store_id"), "from_name", Json.str(m, "from_name"),
					"from_avater", Json.str(m, "from_avater"), "to_client_id", clientId, "msg_time", Json.str(m, "msg_time"),
					"data", Json.obj("content", Json.str(m, "content"), "image_url", Json.str(m, "image_url")))));
		}
		return Json.obj("messages", out);
	}

	static JsonObject me(Request req) {
		JsonObject user = req.user();
		if (!Json.str(user, "client_id").equals(req.need("client_id"))) {
			throw new ApiError(99, "client_id 与登录用户不符");
		}
		return user;
	}

	/** client_id, to, store_id, type, content, image_url, msg_time: a user's message to a shop's staff. */
	static Object send(Request req) {
		JsonObject user = me(req);
		String to = req.need("to");
		JsonObject shop = req.store().find("shops", "customer_client_id", to);
		if (shop == null) {
			throw new ApiError(99, "客服不存在");
		}
		if (req.p("content").isEmpty() && req.p("image_url").isEmpty()) {
			throw new ApiError(99, "消息内容为空");
		}
		JsonObject m = message(req.store(), Json.str(user, "client_id"), to, Json.str(shop, "store_id"), Json.str(user, "nickname"),
				Json.str(user, "user_head"), "", req.i("type", 0), req.p("content"), req.p("image_url"),
				req.p("msg_time", String.valueOf(System.currentTimeMillis())));
		return Json.obj("msg_id", Json.str(m, "msg_id"));
	}

	/** client_id (the session user's): the messages sent to it since the last poll. */
	static Object poll(Request req) {
		return take(req.store(), Json.str(me(req), "client_id"));
	}

	/** /admin/im_reply?to=&from=&content=[&type=&image_url=] (or store_id= instead of from): the shop's staff answer. */
	public static Object adminReply(Request req) {
		Store st = req.store();
		JsonObject shop = req.p("from").isEmpty() ? st.find("shops", "store_id", req.p("store_id"))
				: st.find("shops", "customer_client_id", req.p("from"));
		if (shop == null) {
			throw new ApiError(404, "no shop with customer " + req.p("from") + req.p("store_id"));
		}
		JsonObject user = st.find("users", "client_id", req.need("to"));
		if (user == null) {
			throw new ApiError(404, "no user with client_id " + req.p("to"));
		}
		JsonObject m = message(st, Json.str(shop, "customer_client_id"), req.p("to"), Json.str(shop, "store_id"),
				Json.str(shop, "customer_name"), Json.str(shop, "store_logo"), Json.str(shop, "store_id"), req.i("type", 0),
				req.need("content"), req.p("image_url"), String.valueOf(System.currentTimeMillis()));
		return Json.obj("msg_id", Json.str(m, "msg_id"));
	}

	/** /admin/im_messages?client_id=: what users sent to a staff account, each handed out once. */
	public static Object adminMessages(Request req) {
		return take(req.store(), req.need("client_id"));
	}
}
