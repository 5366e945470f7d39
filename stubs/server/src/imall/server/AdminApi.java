package imall.server;

import com.google.gson.JsonObject;

/**
 * Admin paths under /admin/: what other parties do in the real system (SMS delivery, sellers, shops).
 * Orders: pay (the payment went through, 11 -> 20; nothing else pays an order), ship (the seller,
 * 20 -> 30), arrive (goods reached the install store, 30 -> 32), install_done (the install store,
 * service 32 -> 33), refund_approve (the seller agrees to a refund or return). Chat: im_reply (the
 * shop's staff answer a user), im_messages (what users sent to a staff account).
 */
public final class AdminApi {
	private AdminApi() {
	}

	public static void register(StubServer s) {
		s.admin("sms", AdminApi::sms);
		s.admin("pay", OrderApi::adminPay);
		s.admin("ship", OrderApi::adminShip);
		s.admin("arrive", OrderApi::adminArrive);
		s.admin("install_done", OrderApi::adminInstallDone);
		s.admin("refund_approve", RefundApi::adminRefundApprove);
		s.admin("im_reply", ImApi::adminReply);
		s.admin("im_messages", ImApi::adminMessages);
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
