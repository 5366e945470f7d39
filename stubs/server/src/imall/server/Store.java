package imall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend replacement's data, in memory. Seeded from data.json: every top-level array there is
 * a table of JSON objects (users, goods, shops, coupons...), every top-level object a section
 * (home, app_version). Tables the endpoints create at run time (user_cars, cart, orders,
 * collections, user_coupons...) start empty and are made on first use by table(). Sessions map a
 * token to a user id; the SMS gateway stand-in keeps the codes it "sends".
 * Image URLs are kept relative ("img/x.png"); StubServer makes them absolute when it answers.
 * The server handles one request at a time while holding this object's lock; code outside a
 * request (tests) should synchronize on the store too.
 */
public class Store {
	private static final long SMS_VALID_MS = 10 * 60 * 1000L;

	public final JsonObject root;
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, JsonObject> sms = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public Store(JsonObject root) {
		this.root = root;
	}

	public static Store load(Path file) throws IOException {
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return new Store(JsonParser.parseReader(r).getAsJsonObject());
		}
	}

	/** The table of that name, created empty when absent. */
	public JsonArray table(String name) {
		JsonElement e = root.get(name);
		if (e == null || !e.isJsonArray()) {
			JsonArray a = new JsonArray();
			root.add(name, a);
			return a;
		}
		return e.getAsJsonArray();
	}

	/** The rows of a table, as a new list (changing the list leaves the table alone; the rows are live). */
	public List<JsonObject> rows(String name) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : table(name)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** The section of that name (a top-level object), created empty when absent. */
	public JsonObject section(String name) {
		JsonElement e = root.get(name);
		if (e == null || !e.isJsonObject()) {
			JsonObject o = new JsonObject();
			root.add(name, o);
			return o;
		}
		return e.getAsJsonObject();
	}

	/** The first row whose key equals value, or null. */
	public JsonObject find(String table, String key, String value) {
		for (JsonObject o : rows(table)) {
			if (Json.str(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The rows whose key equals value. */
	public List<JsonObject> where(String table, String key, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : rows(table)) {
			if (Json.str(o, key).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	/** One more than the largest numeric key of the table (from 1), as text. */
	public String nextId(String table, String key) {
		long max = 0;
		for (JsonObject o : rows(table)) {
			try {
				max = Math.max(max, Long.parseLong(Json.str(o, key)));
			} catch (NumberFormatException ignored) {
			}
		}
		return String.valueOf(max + 1);
	}

	/** Appends a row and returns it. */
	public JsonObject insert(String table, JsonObject row) {
		table(table).add(row);
		return row;
	}

	/** Removes a row (the same object); true when it was there. */
	public boolean remove(String table, JsonObject row) {
		return table(table).remove(row);
	}

	/** A region (province, city or district) by id, or null. */
	public JsonObject region(String id) {
		for (JsonObject p : rows("regions")) {
			if (Json.str(p, "id").equals(id)) {
				return p;
			}
			for (JsonObject c : Json.list(p, "cities")) {
				if (Json.str(c, "id").equals(id)) {
					return c;
				}
				for (JsonObject d : Json.list(c, "districts")) {
					if (Json.str(d, "id").equals(id)) {
						return d;
					}
				}
			}
		}
		return null;
	}

	// ---- sessions

	public String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/** Opens a session for the user and returns its token. */
	public String newSession(JsonObject user) {
		String token = randomHex(16);
		sessions.put(token, Json.str(user, "user_id"));
		return token;
	}

	/** The user of a session token, or null. */
	public JsonObject userByToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		String id = sessions.get(token);
		return id == null ? null : find("users", "user_id", id);
	}

	public void endSession(String token) {
		sessions.remove(token);
	}

	/** A user by user name or phone, or null. */
	public JsonObject userByNameOrPhone(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		JsonObject u = find("users", "user_name", name);
		return u != null ? u : find("users", "phone_mob", name);
	}

	// ---- SMS gateway stand-in

	/** "Sends" a random 6-digit code to the phone: prints it to the log and keeps it for checkSms and /admin/sms. */
	public String sendSms(String phone, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, Json.obj("phone", phone, "type", type, "code", code, "time", System.currentTimeMillis()));
		System.out.println("[sms] to " + phone + " (" + type + "): code " + code);
		return code;
	}

	/** The last code sent to the phone, or null. */
	public JsonObject lastSms(String phone) {
		return sms.get(phone);
	}

	/** 0 when the code is the last one sent to the phone and still valid; 109 when wrong or none; 125 when expired. */
	public int checkSms(String phone, String code) {
		JsonObject s = sms.get(phone);
		if (s == null || !Json.str(s, "code").equals(code)) {
			return 109;
		}
		if (System.currentTimeMillis() - s.get("time").getAsLong() > SMS_VALID_MS) {
			return 125;
		}
		return 0;
	}

	/** Spends a code once checkSms accepted it. */
	public void useSms(String phone) {
		sms.remove(phone);
	}
}
