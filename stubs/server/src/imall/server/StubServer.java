package imall.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's real backend (the shop's mobile API, its H5/subject web pages, the
 * install-store "icar" API, the upload and IM token services), which cannot be had.
 * A small HTTP server on 127.0.0.1 that keeps its data in memory (Store, seeded from
 * stubs/server/data.json) and does the work of each endpoint the app calls.
 *
 * Bases, as the app's Constant uses them (HOST = base()):
 *   server_url HOST/mobile/, html_url HOST/h5/imall.html, subject_url HOST/subject/,
 *   upload_url HOST/upload/, icar_url_1 HOST/icar/, icar_url_2 HOST/api/rest.php/,
 *   IM_TOKEN_URL HOST/im/token, IM_UPLOAD_URL HOST/im/upload; /admin/... for what other parties do.
 * Paths are normalised (duplicate and trailing slashes dropped) before lookup. Each area class
 * (HomeApi, AccountApi...) registers its endpoints in register(StubServer).
 * Replies: {"errcode":0,"errmsg":"","data":...}; string values starting with "img/" or "upload/"
 * anywhere in a JSON reply are made absolute with base().
 */
public class StubServer {
	public static final String MOBILE = "/mobile/";
	public static final String ICAR1 = "/icar/";
	public static final String ICAR2 = "/api/rest.php/";
	public static final String ADMIN = "/admin/";

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final Store store;
	private final Map<String, Api> routes = new LinkedHashMap<>();
	private final Map<String, Api> prefixes = new TreeMap<>((a, b) -> b.length() != a.length() ? b.length() - a.length() : a.compareTo(b));
	private HttpServer http;
	private ExecutorService executor;

	public StubServer(Store store) {
		this.store = store;
		HomeApi.register(this);
		AccountApi.register(this);
		CarApi.register(this);
		AddressApi.register(this);
		CartApi.register(this);
		AdminApi.register(this);
		NoticeApi.register(this);
		UploadApi.register(this);
		SearchApi.register(this);
		ProductApi.register(this);
		ShopApi.register(this);
		CollectApi.register(this);
		CouponApi.register(this);
		MaintainApi.register(this);
		CheckoutApi.register(this);
		OrderApi.register(this);
		RefundApi.register(this);
		IcarApi.register(this);
		ImApi.register(this);
		MapApi.register(this);
		prefix("/img/", StubServer::image);
		prefix("/h5/", StubServer::page);
		prefix("/subject/", StubServer::page);
	}

	/** Starts a server with the default data file on a loopback port (0 = any free port). */
	public static StubServer start(int port) throws IOException {
		return start(port, dataFile());
	}

	public static StubServer start(int port, Path data) throws IOException {
		StubServer s = new StubServer(Store.load(data));
		s.listen(port);
		return s;
	}

	/** The data file: system property imall.data, else stubs/server/data.json under the working directory. */
	public static Path dataFile() {
		return Paths.get(System.getProperty("imall.data", "stubs/server/data.json"));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("imall.port", 8080);
		StubServer s = start(port);
		System.out.println("[stub] backend replacement on " + s.base() + " (data " + dataFile().toAbsolutePath() + ")");
	}

	private void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// One request at a time under the store's lock, its reply included: while a test holds the
		// lock, no reply is on its way to the app.
		http.createContext("/", ex -> {
			synchronized (store) {
				dispatch(ex);
			}
		});
		executor = Executors.newFixedThreadPool(4);
		http.setExecutor(executor);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public Store store() {
		return store;
	}

	// ---- registration

	/** An endpoint at a full path, e.g. "/im/token". */
	public void route(String path, Api api) {
		routes.put(normalise(path), api);
	}

	/** An endpoint under server_url, e.g. mobile("usercenter/login", ...). */
	public void mobile(String path, Api api) {
		route(MOBILE + path, api);
	}

	/** An endpoint under icar_url_1, e.g. icar1("sstore/get_sstore_info", ...). */
	public void icar1(String path, Api api) {
		route(ICAR1 + path, api);
	}

	/** An endpoint under icar_url_2, e.g. icar2("worker/sstore_worker_list", ...). */
	public void icar2(String path, Api api) {
		route(ICAR2 + path, api);
	}

	/** An admin action (what another party does in the real system), e.g. admin("sms", ...). */
	public void admin(String path, Api api) {
		route(ADMIN + path, api);
	}

	/** Every path starting with prefix (longest prefix wins); Request.rest holds the remainder. */
	public void prefix(String prefix, Api api) {
		prefixes.put(prefix, api);
	}

	// ---- dispatch

	static String normalise(String path) {
		String p = path.replaceAll("/{2,}", "/");
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p.startsWith("/") ? p : "/" + p;
	}

	private void dispatch(HttpExchange ex) throws IOException {
		String result;
		String logPath = ex.getRequestURI().getRawPath();
		try {
			// The request target as sent: java.net.URI would read a leading "//x" as a host name.
			String target = ex.getRequestURI().toString();
			int scheme = target.indexOf("://");
			if (scheme > 0 && scheme < target.indexOf('/')) {
				int slash = target.indexOf('/', scheme + 3);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			int hash = target.indexOf('#');
			target = hash < 0 ? target : target.substring(0, hash);
			int q = target.indexOf('?');
			String path = normalise(URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8));
			logPath = path;
			Map<String, String> params = new LinkedHashMap<>();
			Map<String, Request.Part> files = new LinkedHashMap<>();
			Forms.parseQuery(q < 0 ? null : target.substring(q + 1), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				Forms.parseMultipart(body, type, params, files);
			} else if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
				Forms.parseQuery(new String(body, StandardCharsets.ISO_8859_1), params);
			}
			params.keySet().removeIf(k -> k.startsWith("__fc") || k.equals("os_type") || k.equals("os_version")
					|| k.equals("network_type") || k.equals("format") || k.equals("api_version"));

			Api api = routes.get(path);
			String rest = "";
			if (api == null) {
				for (Map.Entry<String, Api> e : prefixes.entrySet()) {
					if (path.startsWith(e.getKey())) {
						api = e.getValue();
						rest = path.substring(e.getKey().length());
						break;
					}
				}
			}
			Request req = new Request(this, ex.getRequestMethod(), path, rest, params, files);
			Object out;
			JsonObject env;
			if (api == null) {
				env = envelope(404, "no such endpoint: " + path, null);
			} else {
				try {
					synchronized (store) {
						out = api.handle(req);
					}
					if (out instanceof Raw) {
						Raw raw = (Raw) out;
						if (raw.json != null) {
							result = "raw json";
							send(ex, raw.contentType, GSON.toJson(absolute(raw.json)).getBytes(StandardCharsets.UTF_8));
						} else {
							result = raw.contentType + ", " + raw.body.length + " bytes";
							send(ex, raw.contentType, raw.body);
						}
						log(ex, logPath, result);
						return;
					}
					env = envelope(0, "", out == null ? "" : out);
				} catch (ApiError e) {
					env = envelope(e.errcode, e.getMessage(), e.data);
				}
			}
			result = "errcode " + env.get("errcode") + (env.get("errmsg").getAsString().isEmpty() ? "" : " " + env.get("errmsg").getAsString());
			send(ex, "application/json; charset=utf-8", GSON.toJson(absolute(env)).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			result = "error " + e;
			JsonObject env = envelope(500, "server error: " + e, null);
			send(ex, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
		}
		log(ex, logPath, result);
	}

	private static JsonObject envelope(int errcode, String errmsg, Object data) {
		JsonObject env = new JsonObject();
		env.addProperty("errcode", errcode);
		env.addProperty("errmsg", errmsg == null ? "" : errmsg);
		env.add("data", Json.tree(data));
		return env;
	}

	/** A copy of the tree with relative image/upload URLs made absolute. */
	private JsonElement absolute(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				o.add(m.getKey(), absolute(m.getValue()));
			}
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				a.add(absolute(x));
			}
			return a;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			if (s.startsWith("img/") || s.startsWith("upload/")) {
				return new JsonPrimitive(base() + "/" + s);
			}
		}
		return e;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void log(HttpExchange ex, String path, String result) {
		System.out.println("[stub] " + ex.getRequestMethod() + " " + path + " -> " + result);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}

	// ---- static content

	/** /img/<name>: a 64x64 PNG in one colour taken from the name's hash. */
	private static Object image(Request req) throws IOException {
		int rgb = (req.rest.hashCode() & 0xffffff) | 0x404040;
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return Raw.bytes("image/png", out.toByteArray());
	}

	/** /h5/... and /subject/...: a tiny page showing its path (and query). */
	private static Object page(Request req) {
		StringBuilder q = new StringBuilder();
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			q.append(q.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		String p = (req.path + q).replace("&", "&amp;").replace("<", "&lt;");
		return Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p + "</title></head>"
				+ "<body><h1>" + p + "</h1></body></html>");
	}
}
