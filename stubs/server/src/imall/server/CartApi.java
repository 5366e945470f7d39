package imall.server;

import com.google.gson.JsonObject;

/**
 * api.md G. Cart, checkout, invoice, coupons. The "cart" table holds one row per cart record:
 * {rec_id, user_id, goods_id, spec_id, store_id, quantity, ...}; an install-service record carries
 * "kind":"service" and is not counted as goods.
 */
public final class CartApi {
	private CartApi() {
	}

	public static void register(StubServer s) {
		s.mobile("shoppingcart/get_amount", CartApi::getAmount);
	}

	/** The number of goods pieces in the user's cart (the tab badge). */
	static Object getAmount(Request req) {
		String uid = req.userId();
		long total = 0;
		for (JsonObject rec : req.store().where("cart", "user_id", uid)) {
			if (!"service".equals(Json.str(rec, "kind"))) {
				total += (long) Json.num(rec, "quantity", 0);
			}
		}
		return Json.obj("total_amount", String.valueOf(total));
	}
}
