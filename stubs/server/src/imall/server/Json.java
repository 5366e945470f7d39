package imall.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/** Small helpers for building and reading the Gson trees the endpoints answer with. */
public final class Json {
	private static final Gson GSON = new Gson();

	private Json() {
	}

	/** An object from key/value pairs: obj("a", "1", "b", true, "c", someList). */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.add((String) kv[i], tree(kv[i + 1]));
		}
		return o;
	}

	/** An array of the given values. */
	public static JsonArray arr(Iterable<?> items) {
		JsonArray a = new JsonArray();
		for (Object it : items) {
			a.add(tree(it));
		}
		return a;
	}

	public static JsonElement tree(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof JsonElement) {
			return (JsonElement) v;
		}
		if (v instanceof String) {
			return new JsonPrimitive((String) v);
		}
		if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		}
		if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		return GSON.toJsonTree(v);
	}

	/** A member as text: "" when absent or null; numbers and booleans as their text. */
	public static String str(JsonObject o, String key) {
		if (o == null) {
			return "";
		}
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A member as a number: def when absent or not numeric. */
	public static double num(JsonObject o, String key, double def) {
		try {
			return Double.parseDouble(str(o, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The objects of an array member (empty when absent). */
	public static List<JsonObject> list(JsonObject o, String key) {
		List<JsonObject> out = new ArrayList<>();
		if (o != null && o.has(key) && o.get(key).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				if (e.isJsonObject()) {
					out.add(e.getAsJsonObject());
				}
			}
		}
		return out;
	}

	/** The strings of an array member (empty when absent). */
	public static List<String> strings(JsonObject o, String key) {
		List<String> out = new ArrayList<>();
		if (o != null && o.has(key) && o.get(key).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				out.add(e.getAsString());
			}
		}
		return out;
	}

	/** Page page_no (1-based) of size items; an empty list past the end. */
	public static <T> List<T> page(List<T> all, int pageNo, int size) {
		int from = Math.max(0, (Math.max(pageNo, 1) - 1) * size);
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** A price as the app shows it: two decimals. */
	public static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}
}
