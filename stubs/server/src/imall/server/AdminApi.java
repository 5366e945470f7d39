package imall.server;

import com.google.gson.JsonObject;

/** Admin paths under /admin/: what other parties do in the real system (SMS delivery, sellers, shops). */
public final class AdminApi {
	private AdminApi() {
	}

	public static void register(StubServer s) {
		s.admin("sms", AdminApi::sms);
	}

	/** The last SMS code the gateway stand-in sent to ?phone= (what the user reads on the phone). */
	static Object sms(Request req) {
		JsonObject last = req.store().lastSms(req.need("phone"));
		if (last == null) {
			throw new ApiError(404, "no code sent to " + req.p("phone"));
		}
		return Json.obj("phone", Json.str(last, "phone"), "type", Json.str(last, "type"), "code", Json.str(last, "code"));
	}
}
