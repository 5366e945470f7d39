package imall.server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One parsed call: query string, url-encoded body and multipart text fields in one parameter
 * map (signing and client fields dropped), multipart files apart.
 */
public class Request {
	/** An uploaded file of a multipart body. */
	public static class Part {
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		public Part(String filename, String contentType, byte[] bytes) {
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public final StubServer server;
	public final String method;
	/** Normalised path, e.g. "/mobile/usercenter/login". */
	public final String path;
	/** For prefix routes: the part of the path after the prefix. */
	public final String rest;
	public final Map<String, String> params;
	public final Map<String, Part> files;

	Request(StubServer server, String method, String path, String rest, Map<String, String> params, Map<String, Part> files) {
		this.server = server;
		this.method = method;
		this.path = path;
		this.rest = rest;
		this.params = params;
		this.files = files == null ? new LinkedHashMap<>() : files;
	}

	public Store store() {
		return server.store();
	}

	/** A parameter, "" when absent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** A parameter, def when absent or empty. */
	public String p(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** A parameter as an int, def when absent or not a number. */
	public int i(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A required parameter: ApiError(99) when absent or empty. */
	public String need(String name) {
		String v = p(name);
		if (v.isEmpty()) {
			throw new ApiError(99, "缺少参数 " + name);
		}
		return v;
	}

	public String token() {
		return p("token");
	}

	/** The session's user, or null when the token matches no session. */
	public JsonObject userOrNull() {
		return store().userByToken(token());
	}

	/** The session's user; ApiError(106) when the token matches no session. */
	public JsonObject user() {
		JsonObject u = userOrNull();
		if (u == null) {
			throw new ApiError(106, "请先登录");
		}
		return u;
	}

	/** The session user's id (106 as user()). */
	public String userId() {
		return Json.str(user(), "user_id");
	}
}
