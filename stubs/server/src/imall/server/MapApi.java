package imall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stands in for the map services the app calls by URL (their hosts are pointed at this server):
 * AMap's coordinate conversion (Baidu BD-09 to GCJ-02) and Baidu's geoconv (GCJ-02 to BD-09),
 * with their own reply shapes. The conversions are the usual published offset formulas.
 */
public final class MapApi {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private MapApi() {
	}

	public static void register(StubServer s) {
		s.route("/v3/assistant/coordinate/convert", MapApi::amapConvert);
		s.route("/geoconv/v1", MapApi::baiduConvert);
	}

	/** locations=lng,lat;lng,lat with coordsys=baidu; answers {status:"1", locations:"lng,lat;..."}. */
	static Object amapConvert(Request req) {
		StringBuilder out = new StringBuilder();
		for (String pair : req.p("locations").split(";")) {
			String[] xy = pair.split(",");
			if (xy.length != 2) {
				return Raw.json(Json.obj("status", "0", "info", "INVALID_PARAMS", "locations", ""));
			}
			double x = Double.parseDouble(xy[0]) - 0.0065, y = Double.parseDouble(xy[1]) - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
			if (out.length() > 0) {
				out.append(';');
			}
			out.append(String.format("%.6f,%.6f", z * Math.cos(theta), z * Math.sin(theta)));
		}
		return Raw.json(Json.obj("status", "1", "info", "ok", "locations", out.toString()));
	}

	/** coords=x,y;x,y with from=3 to=5; answers {status:0, result:[{x,y}]}. */
	static Object baiduConvert(Request req) {
		JsonArray result = new JsonArray();
		for (String pair : req.p("coords").split(";")) {
			String[] xy = pair.split(",");
			if (xy.length != 2) {
				return Raw.json(Json.obj("status", 24, "message", "coords format error"));
			}
			double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
			double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
			double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
			JsonObject point = new JsonObject();
			point.addProperty("x", z * Math.cos(theta) + 0.0065);
			point.addProperty("y", z * Math.sin(theta) + 0.006);
			result.add(point);
		}
		return Raw.json(Json.obj("status", 0, "result", result));
	}
}
