package imall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Orders, install (service) orders, logistics and order comments; the seller's, the
 * courier's and the install store's steps are the admin paths pay, ship, arrive and install_done.
 * <pre>
 * orders row {order_id, order_sn, user_id, store_id (seller), status_code (11 unpaid, 20 paid,
 *   30 shipped, 32 at the install store, 40 done, 45 refund open, 0 closed), prev_status (the
 *   status a refund interrupted), add_time, pay_time, ship_time, finish_time,
 *   items[{rec_id (the cart row), goods_id, spec_id, name, img, price, origin_price, quantity, spec[]}],
 *   goods_amount, ship_code, ship_name, ship_fee, coupon_id, coupon_value ("0" = none), order_total,
 *   message, receiver{name, phone, address, region_id, sstore_name, sstore_tel}, address_id,
 *   to_sstore, collection_store_id, invoice (invoice_msg or ""), evaluation_status, evaluation
 *   ({speed, express_service, service_attitude} or ""), deleted, can_delay_receive, delayed,
 *   remind_buyer_status, express_code, express_company, delivery_id, delivery_type,
 *   tracking[{context, time}] (newest first), service_order_code (mirror of service's),
 *   service (only with an install service): {service_order_id, service_order_sn, rec_id (the cart
 *   service row), sstore_id, license_id, service_name, service_img, service_price, service_num,
 *   service_amount, service_order_code (11 unpaid, 20 paid, 32 ready with pick-up code, 33 done,
 *   35 closed, 36 refunded), service_evaluation_status, service_code (pick-up code), ready_time,
 *   done_time, deleted, evaluation {environment, attitude, technique}}}
 * </pre>
 * Service order ids come from the same sequence as order ids. Goods comments go to ProductApi's
 * goods_comments table {comment_id, goods_id, user_id, user_name, user_image, comment_content,
 * comment_level 1-3, comment_time, images[]} (plus order_id, rec_id), so product/get_remark_list
 * shows them; install comments go to IcarApi's sstore_evaluations.
 */
public final class OrderApi {
	static final int PAGE = 10;
	/** Days after shipping before receipt is due (plus DELAY_DAYS once delayed). */
	static final int RECEIVE_DAYS = 10;
	static final int DELAY_DAYS = 3;

	private OrderApi() {
	}

	public static void register(StubServer s) {
		s.mobile("order/get_order_list", OrderApi::getOrderList);
		s.mobile("order/get_order_detail", OrderApi::getOrderDetail);
		s.mobile("order/order_cancel", OrderApi::orderCancel);
		s.mobile("order/delete_order", OrderApi::deleteOrder);
		s.mobile("order/get_delivery_detail", OrderApi::getDeliveryDetail);
		s.mobile("order/delivery_confirm", OrderApi::deliveryConfirm);
		s.mobile("order/delay_receive", OrderApi::delayReceive);
		s.mobile("order/install_confirm", OrderApi::installConfirm);
		s.mobile("order/user_in_store_confirm", OrderApi::userInStoreConfirm);
		s.mobile("order/user_in_store_cancel", OrderApi::userInStoreCancel);
		s.mobile("order/get_service_order_list", OrderApi::getServiceOrderList);
		s.mobile("order/get_service_order_detail", OrderApi::getServiceOrderDetail);
		s.mobile("order/post_comments", OrderApi::postComments);
		s.mobile("order/get_goods_comments", OrderApi::getGoodsComments);
		s.mobile("order/get_sstore_comments", OrderApi::getSstoreComments);
	}

	// ---- ids and look-ups

	/** A new order (or service order) id, above every id in use and the ids given. */
	static String newOrderId(Store st, String... taken) {
		long max = 0;
		List<String> ids = new ArrayList<>(List.of(taken));
		for (JsonObject o : st.rows("orders")) {
			ids.add(Json.str(o, "order_id"));
			ids.add(Json.str(service(o), "service_order_id"));
		}
		for (String id : ids) {
			try {
				max = Math.max(max, Long.parseLong(id));
			} catch (NumberFormatException ignored) {
			}
		}
		return String.valueOf(max + 1);
	}

	static String sn(String id) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", Long.parseLong(id));
	}

	/** The order's service order, or null. */
	static JsonObject service(JsonObject order) {
		return order != null && order.has("service") && order.get("service").isJsonObject() ? order.getAsJsonObject("service") : null;
	}

	/** The user's goods order of that id (deleted ones too), or null. */
	static JsonObject order(Store st, String uid, String orderId) {
		JsonObject o = st.find("orders", "order_id", orderId);
		return o != null && Json.str(o, "user_id").equals(uid) ? o : null;
	}

	/** The user's goods order holding the service order of that id, or null. */
	static JsonObject orderOfService(Store st, String uid, String serviceId) {
		for (JsonObject o : st.where("orders", "user_id", uid)) {
			if (!serviceId.isEmpty() && Json.str(service(o), "service_order_id").equals(serviceId)) {
				return o;
			}
		}
		return null;
	}

	static JsonObject needOrder(Request req, String param) {
		JsonObject o = order(req.store(), req.userId(), req.need(param));
		if (o == null || "1".equals(Json.str(o, "deleted"))) {
			throw new ApiError(99, "订单不存在");
		}
		return o;
	}

	/** The order of a goods order id, or of a service order id; with a service, the one asked for. */
	static JsonObject needOrderOrService(Request req, String param) {
		String id = req.need(param);
		JsonObject o = order(req.store(), req.userId(), id);
		boolean gone = o != null && "1".equals(Json.str(o, "deleted"));
		if (o == null) {
			o = orderOfService(req.store(), req.userId(), id);
			gone = o != null && "1".equals(Json.str(service(o), "deleted"));
		}
		if (o == null || gone) {
			throw new ApiError(99, "订单不存在");
		}
		return o;
	}

	static boolean isServiceId(JsonObject order, String id) {
		return Json.str(service(order), "service_order_id").equals(id);
	}

	static String statusText(String code) {
		switch (code) {
			case "11": return "等待付款";
			case "20": return "买家已付款";
			case "30": return "卖家已发货";
			case "32": return "已送达安装门店";
			case "40": return "交易成功";
			case "45": return "退款中";
			case "0": return "交易关闭";
			default: return "";
		}
	}

	static String serviceText(String code) {
		switch (code) {
			case "11": return "待付款";
			case "20": return "待商品送达";
			case "32": return "待安装";
			case "33": return "已完成";
			case "35": return "已关闭";
			case "36": return "已退款";
			default: return "";
		}
	}

	static void setServiceCode(JsonObject order, String code) {
		JsonObject s = service(order);
		if (s != null) {
			s.addProperty("service_order_code", code);
			order.addProperty("service_order_code", code);
		}
	}

	/** Makes a paid service ready for installation (32) with a pick-up code. */
	static void readyService(Store st, JsonObject order) {
		JsonObject s = service(order);
		if (s != null && "20".equals(Json.str(s, "service_order_code"))) {
			setServiceCode(order, "32");
			s.addProperty("service_code", String.format("%06d", Long.parseLong(st.randomHex(3), 16) % 1000000));
			s.addProperty("ready_time", NoticeApi.now());
		}
	}

	static void track(JsonObject order, String context) {
		JsonArray t = order.has("tracking") && order.get("tracking").isJsonArray() ? order.getAsJsonArray("tracking") : new JsonArray();
		JsonArray out = new JsonArray();
		out.add(Json.obj("context", context, "time", NoticeApi.now()));
		out.addAll(t);
		order.add("tracking", out);
	}

	static int quantity(JsonObject order) {
		int n = 0;
		for (JsonObject it : Json.list(order, "items")) {
			n += (int) Json.num(it, "quantity", 0);
		}
		return n;
	}

	/** Seconds left before receipt is due (status 30), "" otherwise. */
	static String receiveRemain(JsonObject order) {
		if (!"30".equals(Json.str(order, "status_code"))) {
			return "";
		}
		try {
			long shipped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Json.str(order, "ship_time")).getTime();
			long days = RECEIVE_DAYS + ("1".equals(Json.str(order, "delayed")) ? DELAY_DAYS : 0);
			return String.valueOf(Math.max(0, (shipped + days * 86400000L - System.currentTimeMillis()) / 1000));
		} catch (ParseException e) {
			return "";
		}
	}

	static JsonObject sstore(Store st, JsonObject service) {
		return st.find("install_stores", "store_id", Json.str(service, "sstore_id"));
	}

	// ---- list rows

	/** The service part of a list row (fc_service). */
	static JsonObject fcService(Store st, JsonObject order) {
		JsonObject s = service(order);
		JsonObject ss = sstore(st, s);
		return Json.obj("order_id", Json.str(s, "service_order_id"), "order_sn", Json.str(s, "service_order_sn"),
				"store_name", Json.str(ss, "store"), "store_id", Json.str(s, "sstore_id"), "store_img", Json.str(ss, "img_url"),
				"service_order_status", serviceText(Json.str(s, "service_order_code")), "service_order_code", Json.str(s, "service_order_code"),
				"service_evaluation_status", Json.str(s, "service_evaluation_status"), "desc", Json.str(s, "service_name"),
				"type", Json.str(s, "service_name"), "rec_id", Json.str(s, "rec_id"), "amount", Json.str(s, "service_num"),
				"price", Json.str(s, "service_price"), "service_order_total", Json.str(s, "service_amount"));
	}

	/** A goods order as an order-list row. */
	static JsonObject listRow(Store st, JsonObject o) {
		JsonObject s = service(o);
		JsonObject shop = st.find("shops", "store_id", Json.str(o, "store_id"));
		JsonArray products = new JsonArray();
		for (JsonObject it : Json.list(o, "items")) {
			JsonObject ref = RefundApi.latest(st, Json.str(o, "order_id"), Json.str(it, "rec_id"));
			products.add(Json.obj("product_id", Json.str(it, "goods_id"), "product_img", Json.str(it, "img"),
					"product_desc", Json.str(it, "name"), "product_amt", Json.str(it, "quantity"), "product_price", Json.str(it, "price"),
					"rec_id", Json.str(it, "rec_id"), "shop_id", Json.str(o, "store_id"),
					"refund_code", RefundApi.code(o, ref), "refund_status", RefundApi.codeText(RefundApi.code(o, ref)),
					"spec", it.has("spec") ? it.get("spec").deepCopy() : new JsonArray(),
					"fc_service", s == null ? new JsonArray() : fcService(st, o)));
		}
		JsonObject first = Json.list(o, "items").isEmpty() ? null : Json.list(o, "items").get(0);
		JsonObject firstRef = first == null ? null : RefundApi.latest(st, Json.str(o, "order_id"), Json.str(first, "rec_id"));
		return Json.obj("order_id", Json.str(o, "order_id"), "order_sn", Json.str(o, "order_sn"),
				"order_status", statusText(Json.str(o, "status_code")), "status_code", Json.str(o, "status_code"),
				"order_total", Json.str(o, "order_total"), "order_date", Json.str(o, "add_time"),
				"product_total", String.valueOf(quantity(o)), "product_price_total", Json.str(o, "goods_amount"),
				"ship_fee", Json.str(o, "ship_fee"), "store_id", Json.str(o, "store_id"), "store_name", Json.str(shop, "store_name"),
				"store_img", Json.str(shop, "store_logo"), "store_url", "", "order_type", s == null ? "goods" : "goods_service",
				"to_sstore", Json.str(o, "to_sstore"), "remind_buyer_status", Json.str(o, "remind_buyer_status"),
				"delivery_id", Json.str(o, "delivery_id"), "express_code", Json.str(o, "express_code"),
				"delivery_type", Json.str(o, "delivery_type"), "express_company", Json.str(o, "express_company"),
				"evaluation_status", Json.str(o, "evaluation_status"),
				"service_order_id", Json.str(s, "service_order_id"), "service_order_sn", Json.str(s, "service_order_sn"),
				"service_order_status", serviceText(Json.str(s, "service_order_code")), "service_order_code", Json.str(s, "service_order_code"),
				"service_order_total", s == null ? "0.00" : Json.str(s, "service_amount"),
				"service_evaluation_status", s == null ? "0" : Json.str(s, "service_evaluation_status"),
				"service_total", s == null ? 0 : (int) Json.num(s, "service_num", 0), "has_service", s != null,
				"is_note", "32".equals(Json.str(s, "service_order_code")) ? "1" : "0",
				"install_goods", s == null || first == null ? "" : Json.str(first, "name"), "goods_image", Json.str(first, "img"),
				"can_delay_receive", Json.str(o, "can_delay_receive"), "is_refund_ing", RefundApi.refunding(st, o) ? "1" : "0",
				"refund_code", RefundApi.code(o, firstRef), "refund_status", RefundApi.codeText(RefundApi.code(o, firstRef)),
				"amount", Json.str(first, "quantity"), "desc", Json.str(first, "name"), "price", Json.str(first, "price"),
				"rec_id", Json.str(first, "rec_id"), "type", "", "products", products);
	}

	/** The service order of a goods order as an order-list row (order_type "service"). */
	static JsonObject serviceRow(Store st, JsonObject o) {
		JsonObject row = listRow(st, o);
		JsonObject s = service(o);
		JsonObject ss = sstore(st, s);
		row.addProperty("order_id", Json.str(s, "service_order_id"));
		row.addProperty("order_sn", Json.str(s, "service_order_sn"));
		row.addProperty("order_type", "service");
		row.addProperty("order_status", serviceText(Json.str(s, "service_order_code")));
		row.addProperty("order_total", Json.str(s, "service_amount"));
		row.addProperty("store_id", Json.str(s, "sstore_id"));
		row.addProperty("store_name", Json.str(ss, "store"));
		row.addProperty("store_img", Json.str(ss, "img_url"));
		row.addProperty("amount", Json.str(s, "service_num"));
		row.addProperty("desc", Json.str(s, "service_name"));
		row.addProperty("price", Json.str(s, "service_price"));
		row.addProperty("rec_id", Json.str(s, "rec_id"));
		row.addProperty("type", Json.str(s, "service_name"));
		return row;
	}

	/** type (all, wait_for_payment, wait_for_delivery, wait_for_receive, wait_for_service, wait_for_comment), page_no. */
	static Object getOrderList(Request req) {
		Store st = req.store();
		String uid = req.userId();
		String type = req.p("type", "all");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : st.where("orders", "user_id", uid)) {
			String code = Json.str(o, "status_code");
			JsonObject s = service(o);
			String sc = Json.str(s, "service_order_code");
			boolean goods = !"1".equals(Json.str(o, "deleted"));
			boolean svc = s != null && !"1".equals(Json.str(s, "deleted"));
			switch (type) {
				case "wait_for_payment": if (goods && code.equals("11")) rows.add(listRow(st, o)); break;
				case "wait_for_delivery": if (goods && code.equals("20")) rows.add(listRow(st, o)); break;
				case "wait_for_receive": if (goods && (code.equals("30") || code.equals("32"))) rows.add(listRow(st, o)); break;
				case "wait_for_service": if (svc && sc.equals("32")) rows.add(serviceRow(st, o)); break;
				case "wait_for_comment":
					if (goods && code.equals("40") && "0".equals(Json.str(o, "evaluation_status"))) {
						rows.add(listRow(st, o));
					}
					if (svc && sc.equals("33") && "0".equals(Json.str(s, "service_evaluation_status"))) {
						rows.add(serviceRow(st, o));
					}
					break;
				default: if (goods) rows.add(listRow(st, o)); break;
			}
		}
		rows.sort(Comparator.comparingLong((JsonObject r) -> Long.parseLong(Json.str(r, "order_id"))).reversed());
		int pageNo = Math.max(1, req.i("page_no", 1));
		return Json.obj("page_no", pageNo, "page_size", PAGE, "count", rows.size(), "page_count", (rows.size() + PAGE - 1) / PAGE,
				"order_list", Json.arr(Json.page(rows, pageNo, PAGE)));
	}

	// ---- detail

	/** order_id: the goods order with its products, receiver, invoice, delivery and service. */
	static Object getOrderDetail(Request req) {
		Store st = req.store();
		JsonObject o = needOrder(req, "order_id");
		JsonObject s = service(o);
		JsonObject shop = st.find("shops", "store_id", Json.str(o, "store_id"));
		JsonObject ss = sstore(st, s);
		JsonArray products = new JsonArray();
		for (JsonObject it : Json.list(o, "items")) {
			JsonObject ref = RefundApi.latest(st, Json.str(o, "order_id"), Json.str(it, "rec_id"));
			String code = RefundApi.code(o, ref);
			JsonObject p = Json.obj("goods_id", Json.str(it, "goods_id"), "rec_id", Json.str(it, "rec_id"), "amount", Json.str(it, "quantity"),
					"desc", Json.str(it, "name"), "img", Json.str(it, "img"), "price", Json.str(it, "price"),
					"original_price", Json.str(it, "origin_price"), "refund_code", code, "refund_status", RefundApi.codeText(code),
					"spec", it.has("spec") ? it.get("spec").deepCopy() : new JsonArray(), "refund", RefundApi.refundInfo(o, ref));
			if (s != null) {
				p.add("fc_service", Json.obj("price", Json.str(s, "service_price"), "store_img", Json.str(ss, "img_url"),
						"store_name", Json.str(ss, "store"), "service_amount", Json.str(s, "service_num")));
			}
			products.add(p);
		}
		JsonObject recv = o.getAsJsonObject("receiver");
		boolean invoice = o.has("invoice") && o.get("invoice").isJsonObject();
		JsonArray tracking = o.has("tracking") ? o.getAsJsonArray("tracking") : new JsonArray();
		boolean signed = "40".equals(Json.str(o, "status_code")) && tracking.size() > 0;
		return Json.obj("order_id", Json.str(o, "order_id"), "order_sn", Json.str(o, "order_sn"), "order_time", Json.str(o, "add_time"),
				"order_status", statusText(Json.str(o, "status_code")), "status_code", Json.str(o, "status_code"),
				"fc_service", s != null, "remind_buyer_status", Json.str(o, "remind_buyer_status"),
				"receiver", Json.obj("name", Json.str(recv, "name"), "phone", Json.str(recv, "phone"), "address", Json.str(recv, "address"),
						"sstore_tel", Json.str(recv, "sstore_tel"), "sstore_name", Json.str(recv, "sstore_name")),
				"is_open_invoice", invoice ? "1" : "0", "invoice_data", invoice ? o.get("invoice").deepCopy() : Json.tree(""),
				"auto_receive_remain", receiveRemain(o), "can_delay_receive", Json.str(o, "can_delay_receive"),
				"is_refund_ing", RefundApi.refunding(st, o) ? "1" : "0", "evaluation_status", Json.str(o, "evaluation_status"),
				"coupon_value", Json.str(o, "coupon_value"), "to_sstore", Json.str(o, "to_sstore"), "product", products,
				"delivery_fee", Json.str(o, "ship_fee"), "order_total", Json.str(o, "order_total"), "products_total", Json.str(o, "goods_amount"),
				"service_order_id", Json.str(s, "service_order_id"), "service_order_sn", Json.str(s, "service_order_sn"),
				"buyer", Json.obj("message", Json.str(o, "message")), "store_name", Json.str(shop, "store_name"),
				"store_id", Json.str(o, "store_id"), "store_img", Json.str(shop, "store_logo"),
				"delivery_detail", signed ? Json.obj("signed_by", Json.str(recv, "name")) : Json.tree(""),
				"service_order_total", s == null ? "0.00" : Json.str(s, "service_amount"), "delivery_id", Json.str(o, "delivery_id"),
				"express_code", Json.str(o, "express_code"), "delivery_type", Json.str(o, "delivery_type"),
				"express_company", Json.str(o, "express_company"));
	}

	// ---- the buyer's steps

	/** order_id: an unpaid order is closed; its stock and coupon come back. */
	static Object orderCancel(Request req) {
		Store st = req.store();
		JsonObject o = needOrder(req, "order_id");
		if (!"11".equals(Json.str(o, "status_code"))) {
			throw new ApiError(99, "只有待付款的订单可以取消");
		}
		o.addProperty("status_code", "0");
		o.addProperty("finish_time", NoticeApi.now());
		setServiceCode(o, "35");
		for (JsonObject it : Json.list(o, "items")) {
			JsonObject[] gs = CartApi.sku(st, Json.str(it, "spec_id"));
			if (gs != null) {
				gs[1].addProperty("stock", (long) (Json.num(gs[1], "stock", 0) + Json.num(it, "quantity", 0)));
			}
		}
		for (JsonObject uc : st.where("user_coupons", "order_id", Json.str(o, "order_id"))) {
			uc.addProperty("coupon_status", "1");
			uc.addProperty("order_id", "");
		}
		return "";
	}

	/** order_id (a goods or a service order): hides a finished or closed order. */
	static Object deleteOrder(Request req) {
		JsonObject o = needOrderOrService(req, "order_id");
		if (isServiceId(o, req.p("order_id"))) {
			JsonObject s = service(o);
			if (!List.of("33", "35", "36").contains(Json.str(s, "service_order_code"))) {
				throw new ApiError(99, "当前订单状态不能删除");
			}
			s.addProperty("deleted", "1");
			return "";
		}
		if (!"0".equals(Json.str(o, "status_code")) && !"40".equals(Json.str(o, "status_code"))) {
			throw new ApiError(99, "当前订单状态不能删除");
		}
		o.addProperty("deleted", "1");
		return "";
	}

	/** order_id (express_code, express_sn as the app sends them): the parcel's tracking, newest first. */
	static Object getDeliveryDetail(Request req) {
		JsonObject o = needOrder(req, "order_id");
		JsonArray t = o.has("tracking") ? o.getAsJsonArray("tracking") : new JsonArray();
		if (t.size() == 0) {
			return Json.obj("status", "201", "data", new JsonArray(), "message", "暂无物流信息");
		}
		return Json.obj("status", "200", "data", t.deepCopy(), "message", "");
	}

	/** order_id: goods received (30/32 -> 40); a service waiting for the goods becomes ready. */
	static Object deliveryConfirm(Request req) {
		Store st = req.store();
		JsonObject o = needOrder(req, "order_id");
		String code = Json.str(o, "status_code");
		if (RefundApi.refunding(st, o)) {
			throw new ApiError(99, "您还有未结束的退款申请，暂不支持确认收货");
		}
		if (!"30".equals(code) && !"32".equals(code)) {
			throw new ApiError(99, "当前订单状态不能确认收货");
		}
		o.addProperty("status_code", "40");
		o.addProperty("finish_time", NoticeApi.now());
		track(o, "已签收，签收人：" + Json.str(o.getAsJsonObject("receiver"), "name"));
		readyService(st, o);
		return "";
	}

	/** order_id: once per order, receipt falls due DELAY_DAYS later. */
	static Object delayReceive(Request req) {
		JsonObject o = needOrder(req, "order_id");
		if (!"30".equals(Json.str(o, "status_code"))) {
			throw new ApiError(99, "当前订单状态不能延长收货");
		}
		if ("0".equals(Json.str(o, "can_delay_receive"))) {
			throw new ApiError(99, "每笔订单只能延长一次收货时间");
		}
		o.addProperty("can_delay_receive", "0");
		o.addProperty("delayed", "1");
		return "";
	}

	/** order_id (goods or service order): the buyer confirms the installation is done (32 -> 33). */
	static Object installConfirm(Request req) {
		JsonObject o = needOrderOrService(req, "order_id");
		if (!"32".equals(Json.str(service(o), "service_order_code"))) {
			throw new ApiError(99, "当前订单没有待确认的安装服务");
		}
		finishService(o);
		return "";
	}

	/** order_id: goods received at home, the buyer will go to the install store (service ready). */
	static Object userInStoreConfirm(Request req) {
		JsonObject o = needOrderOrService(req, "order_id");
		JsonObject s = service(o);
		String sc = Json.str(s, "service_order_code");
		if (s == null || !("20".equals(sc) || "32".equals(sc))) {
			throw new ApiError(99, "当前订单没有可到店安装的服务");
		}
		readyService(req.store(), o);
		return "";
	}

	/** order_id: the buyer gives up the installation (service closed). */
	static Object userInStoreCancel(Request req) {
		JsonObject o = needOrderOrService(req, "order_id");
		JsonObject s = service(o);
		String sc = Json.str(s, "service_order_code");
		if (s == null || !("20".equals(sc) || "32".equals(sc))) {
			throw new ApiError(99, "当前订单没有可取消的安装服务");
		}
		setServiceCode(o, "35");
		return "";
	}

	static void finishService(JsonObject o) {
		setServiceCode(o, "33");
		service(o).addProperty("done_time", NoticeApi.now());
		if ("32".equals(Json.str(o, "status_code"))) {
			o.addProperty("status_code", "40");
			o.addProperty("finish_time", NoticeApi.now());
		}
	}

	// ---- install (service) orders

	/** type, page (20 a page): the user's service orders, newest first; count = all of them. */
	static Object getServiceOrderList(Request req) {
		Store st = req.store();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : st.where("orders", "user_id", req.userId())) {
			JsonObject s = service(o);
			if (s == null || "1".equals(Json.str(s, "deleted"))) {
				continue;
			}
			JsonObject ss = sstore(st, s);
			JsonObject first = Json.list(o, "items").isEmpty() ? null : Json.list(o, "items").get(0);
			rows.add(Json.obj("order_id", Json.str(s, "service_order_id"), "order_sn", Json.str(s, "service_order_sn"),
					"order_date", Json.str(o, "add_time"), "service_order_code", Json.str(s, "service_order_code"),
					"service_order_status", serviceText(Json.str(s, "service_order_code")), "service_order_total", Json.str(s, "service_amount"),
					"service_total", Json.str(s, "service_num"), "service_evaluation_status", Json.str(s, "service_evaluation_status"),
					"store_id", Json.str(s, "sstore_id"), "store_name", Json.str(ss, "store"), "store_img", Json.str(ss, "img_url"),
					"install_goods", Json.str(first, "name")));
		}
		rows.sort(Comparator.comparingLong((JsonObject r) -> Long.parseLong(Json.str(r, "order_id"))).reversed());
		return Json.obj("count", rows.size(), "order_list", Json.arr(Json.page(rows, req.i("page", 1), 20)));
	}

	/** fix_order_id (a service order id): the install store, the pick-up code and the service. */
	static Object getServiceOrderDetail(Request req) {
		Store st = req.store();
		JsonObject o = orderOfService(st, req.userId(), req.need("fix_order_id"));
		if (o == null) {
			throw new ApiError(99, "订单不存在");
		}
		JsonObject s = service(o);
		JsonObject ss = sstore(st, s);
		JsonObject recv = o.getAsJsonObject("receiver");
		String sc = Json.str(s, "service_order_code");
		Object status = "32".equals(sc) || "33".equals(sc)
				? Json.obj("message", "服务码：" + Json.str(s, "service_code"), "time", "33".equals(sc) ? Json.str(s, "done_time") : Json.str(s, "ready_time"))
				: "";
		return Json.obj("order_service_status", serviceText(sc),
				"receiver", Json.obj("name", Json.str(recv, "name"), "phone", Json.str(recv, "phone"), "address", Json.str(ss, "store_location"),
						"sstore_tel", Json.str(ss, "shop_tel"), "sstore_name", Json.str(ss, "store")),
				"latitude", Json.str(ss, "latitude"), "longitude", Json.str(ss, "longitude"), "order_time", Json.str(o, "add_time"),
				"store_name", Json.str(ss, "store"), "evaluation_status", Json.str(s, "service_evaluation_status"), "service_status", status,
				"sstore_open_time", Json.str(ss, "open_time"), "service_price", Json.str(s, "service_price"),
				"status_code", Json.str(o, "status_code"), "service_status_code", sc, "service_amount", Json.str(s, "service_num"),
				"order_total", Json.str(s, "service_amount"), "order_sn", Json.str(s, "service_order_sn"), "store_img", Json.str(ss, "img_url"),
				"store_id", Json.str(s, "sstore_id"), "service_type", Json.str(s, "service_name"));
	}

	// ---- comments

	static int score(Request req, String name) {
		return Math.max(0, Math.min(5, req.i(name, 0)));
	}

	/**
	 * order_id, evaluation = [{rec_id, comment, comment_level 1-3, img ("|" URLs)}] and the star
	 * scores. A finished goods order (40) takes one comment per goods; a finished service order
	 * (33, by its id) one comment on the install store.
	 */
	static Object postComments(Request req) {
		Store st = req.store();
		JsonObject user = req.user();
		JsonObject o = needOrderOrService(req, "order_id");
		JsonElement ev = CartApi.json(req, "evaluation");
		if (!ev.isJsonArray() || ev.getAsJsonArray().size() == 0) {
			throw new ApiError(99, "请填写评价");
		}
		boolean forService = isServiceId(o, req.p("order_id"));
		JsonObject s = service(o);
		if (forService) {
			if (!"33".equals(Json.str(s, "service_order_code"))) {
				throw new ApiError(99, "安装服务完成后才能评价");
			}
			if ("1".equals(Json.str(s, "service_evaluation_status"))) {
				throw new ApiError(99, "该服务已评价");
			}
		} else {
			if (!"40".equals(Json.str(o, "status_code"))) {
				throw new ApiError(99, "交易完成后才能评价");
			}
			if ("1".equals(Json.str(o, "evaluation_status"))) {
				throw new ApiError(99, "该订单已评价");
			}
		}
		List<JsonObject[]> add = new ArrayList<>();
		for (JsonElement e : ev.getAsJsonArray()) {
			JsonObject c = e.getAsJsonObject();
			int level = (int) Json.num(c, "comment_level", 3);
			if (level < 1 || level > 3) {
				throw new ApiError(99, "评价等级不正确");
			}
			String recId = Json.str(c, "rec_id");
			JsonObject item = null;
			for (JsonObject it : Json.list(o, "items")) {
				if (Json.str(it, "rec_id").equals(recId)) {
					item = it;
				}
			}
			if (forService ? !recId.equals(Json.str(s, "rec_id")) : item == null) {
				throw new ApiError(99, "评价的商品不在该订单中");
			}
			c.addProperty("comment_level", String.valueOf(level));
			add.add(new JsonObject[] {c, item});
		}
		String now = NoticeApi.now();
		for (JsonObject[] a : add) {
			JsonArray images = Json.arr(CartApi.ids(Json.str(a[0], "img")));
			if (forService) {
				IcarApi.addEvaluation(st, user, Json.str(s, "sstore_id"), Json.str(s, "service_order_id"), Json.str(s, "rec_id"),
						Json.str(a[0], "comment_level"), Json.str(a[0], "comment"), images,
						score(req, "store_environment"), score(req, "service_attitude"), score(req, "technical_level"));
			} else {
				st.insert("goods_comments", Json.obj("comment_id", st.nextId("goods_comments", "comment_id"),
						"goods_id", Json.str(a[1], "goods_id"), "user_id", Json.str(user, "user_id"),
						"user_name", "1".equals(req.p("is_anonymous")) ? "匿名用户" : Json.str(user, "nickname"),
						"user_image", Json.str(user, "user_head"), "comment_content", Json.str(a[0], "comment"),
						"comment_level", Json.str(a[0], "comment_level"), "comment_time", now, "images", images,
						"order_id", Json.str(o, "order_id"), "rec_id", Json.str(a[1], "rec_id")));
			}
		}
		if (forService) {
			s.addProperty("service_evaluation_status", "1");
			s.add("evaluation", Json.obj("environment", score(req, "store_environment"), "attitude", score(req, "service_attitude"),
					"technique", score(req, "technical_level")));
		} else {
			o.addProperty("evaluation_status", "1");
			o.add("evaluation", Json.obj("speed", score(req, "speed"), "express_service", score(req, "express_service"),
					"service_attitude", score(req, "service_attitude")));
		}
		return "";
	}

	/** A seller's average of one order score over its evaluated orders ("5.0" with none). */
	static String storeAverage(Store st, String storeId, String key) {
		double sum = 0;
		int n = 0;
		for (JsonObject o : st.where("orders", "store_id", storeId)) {
			if (o.has("evaluation") && o.get("evaluation").isJsonObject()) {
				sum += Json.num(o.getAsJsonObject("evaluation"), key, 0);
				n++;
			}
		}
		return String.format(java.util.Locale.ROOT, "%.1f", n == 0 ? 5.0 : sum / n);
	}

	static JsonObject commentItem(JsonObject user, String time, String level, String content, JsonElement images) {
		return Json.obj("buyer_id", Json.str(user, "user_id"), "seller_id", "", "name", Json.str(user, "nickname"),
				"identity", "买家", "identity_en", "buyer", "time", time, "comment_level", level.matches("[1-3]") ? Integer.parseInt(level) : 3,
				"comment_detail", content, "img", images == null ? new JsonArray() : images.deepCopy());
	}

	/** order_id (Volley form): my comments on a goods order, per goods. */
	static Object getGoodsComments(Request req) {
		Store st = req.store();
		JsonObject user = req.user();
		JsonObject o = needOrder(req, "order_id");
		JsonObject shop = st.find("shops", "store_id", Json.str(o, "store_id"));
		JsonArray products = new JsonArray();
		for (JsonObject it : Json.list(o, "items")) {
			JsonArray comments = new JsonArray();
			for (JsonObject c : st.where("goods_comments", "order_id", Json.str(o, "order_id"))) {
				if (Json.str(c, "rec_id").equals(Json.str(it, "rec_id"))) {
					comments.add(commentItem(user, Json.str(c, "comment_time"), Json.str(c, "comment_level"),
							Json.str(c, "comment_content"), c.get("images")));
				}
			}
			products.add(Json.obj("product_id", Json.str(it, "goods_id"), "desc", Json.str(it, "name"), "image", Json.str(it, "img"),
					"price", Json.str(it, "price"), "amount", Json.str(it, "quantity"), "rec_id", Json.str(it, "rec_id"),
					"comment_list", comments));
		}
		JsonObject ev = o.has("evaluation") && o.get("evaluation").isJsonObject() ? o.getAsJsonObject("evaluation") : new JsonObject();
		String sid = Json.str(o, "store_id");
		return Json.obj("order_id", Json.str(o, "order_id"), "order_sn", Json.str(o, "order_sn"),
				"order_status", statusText(Json.str(o, "status_code")), "status_code", Json.str(o, "status_code"),
				"evaluation_status", Json.str(o, "evaluation_status"),
				"store", Json.obj("store_id", sid, "store_name", Json.str(shop, "store_name"),
						"store_evaluation", Json.obj("ship_speed", storeAverage(st, sid, "speed"),
								"express_service", storeAverage(st, sid, "express_service"),
								"service_attitude", storeAverage(st, sid, "service_attitude"))),
				"order_evaluation", Json.obj("ship_speed", (int) Json.num(ev, "speed", 0), "express_service", (int) Json.num(ev, "express_service", 0),
						"service_attitude", (int) Json.num(ev, "service_attitude", 0)),
				"product", products);
	}

	/** order_id (a service order id, or a goods order with a service): the install service and my comment on it. */
	static Object getSstoreComments(Request req) {
		Store st = req.store();
		JsonObject user = req.user();
		JsonObject o = needOrderOrService(req, "order_id");
		JsonObject s = service(o);
		if (s == null) {
			throw new ApiError(99, "该订单没有安装服务");
		}
		JsonObject ss = sstore(st, s);
		JsonArray comments = new JsonArray();
		for (JsonObject e : st.where("sstore_evaluations", "order_id", Json.str(s, "service_order_id"))) {
			JsonObject c = commentItem(user, Json.str(e, "evl_time"), Json.str(e, "comment_level"), Json.str(e, "evl_text"), e.get("images"));
			c.addProperty("isSeller", false);
			comments.add(c);
		}
		JsonObject ev = s.has("evaluation") && s.get("evaluation").isJsonObject() ? s.getAsJsonObject("evaluation") : new JsonObject();
		JsonObject avg = IcarApi.scores(st, ss);
		return Json.obj("order_id", Json.str(s, "service_order_id"), "order_sn", Json.str(s, "service_order_sn"),
				"order_status", statusText(Json.str(o, "status_code")), "status_code", Json.str(o, "status_code"),
				"evaluation_status", Json.str(s, "service_evaluation_status"), "store_id", Json.str(s, "sstore_id"),
				"store_name", Json.str(ss, "store"), "image", Json.str(ss, "img_url"),
				"service_status_formated", serviceText(Json.str(s, "service_order_code")), "service_order_code", Json.str(s, "service_order_code"),
				"rec_id", Json.str(s, "rec_id"), "service_type", Json.str(s, "service_name"), "service_price", Json.str(s, "service_price"),
				"store_evaluation", Json.obj("environment", Json.str(avg, "score_env"), "attitude", Json.str(avg, "score_svc"),
						"technique", Json.str(avg, "score_tech")),
				"order_evaluation", Json.obj("environment", (int) Json.num(ev, "environment", 0), "attitude", (int) Json.num(ev, "attitude", 0),
						"technique", (int) Json.num(ev, "technique", 0)),
				"comment_list", comments);
	}

	// ---- admin: what the payment, the seller, the courier and the install store do

	/** The order of ?order_id= (a goods or service order id, or a "|" list of them). */
	static List<JsonObject> adminOrders(Request req) {
		List<JsonObject> out = new ArrayList<>();
		for (String id : CartApi.ids(req.need("order_id"))) {
			JsonObject o = req.store().find("orders", "order_id", id);
			if (o == null) {
				for (JsonObject x : req.store().rows("orders")) {
					if (isServiceId(x, id)) {
						o = x;
					}
				}
			}
			if (o == null) {
				throw new ApiError(404, "no such order: " + id);
			}
			if (!out.contains(o)) {
				out.add(o);
			}
		}
		return out;
	}

	static JsonObject state(JsonObject o) {
		return Json.obj("order_id", Json.str(o, "order_id"), "status_code", Json.str(o, "status_code"),
				"service_order_code", Json.str(o, "service_order_code"));
	}

	/** /admin/pay?order_id=: the payment of an unpaid order went through (11 -> 20). */
	public static Object adminPay(Request req) {
		JsonArray out = new JsonArray();
		for (JsonObject o : adminOrders(req)) {
			if (!"11".equals(Json.str(o, "status_code"))) {
				throw new ApiError(99, "订单 " + Json.str(o, "order_id") + " 不是待付款状态");
			}
			o.addProperty("status_code", "20");
			o.addProperty("pay_time", NoticeApi.now());
			if (service(o) != null) {
				setServiceCode(o, "20");
			}
			out.add(state(o));
		}
		return out;
	}

	/** /admin/ship?order_id=[&express_code=][&delivery_id=]: the seller ships a paid order (20 -> 30). */
	public static Object adminShip(Request req) {
		Store st = req.store();
		JsonObject o = adminOrders(req).get(0);
		if (!"20".equals(Json.str(o, "status_code"))) {
			throw new ApiError(99, "订单不是待发货状态");
		}
		JsonObject express = st.find("express", "express_code", req.p("express_code", "SF"));
		if (express == null) {
			throw new ApiError(99, "没有该快递公司");
		}
		String number = req.p("delivery_id", Json.str(express, "express_code") + String.format("%010d", Long.parseLong(st.randomHex(4), 16)));
		o.addProperty("status_code", "30");
		o.addProperty("ship_time", NoticeApi.now());
		o.addProperty("express_code", Json.str(express, "express_code"));
		o.addProperty("express_company", Json.str(express, "express_name"));
		o.addProperty("delivery_id", number);
		o.addProperty("delivery_type", "express");
		o.addProperty("remind_buyer_status", "0");
		JsonObject recv = o.getAsJsonObject("receiver");
		track(o, "卖家已发货，" + Json.str(express, "express_name") + " 运单号 " + number + "，寄往 " + Json.str(recv, "address"));
		return state(o);
	}

	/** /admin/arrive?order_id=: goods sent to the install store have arrived there (30 -> 32, service ready). */
	public static Object adminArrive(Request req) {
		JsonObject o = adminOrders(req).get(0);
		if (!"30".equals(Json.str(o, "status_code")) || !"1".equals(Json.str(o, "to_sstore"))) {
			throw new ApiError(99, "订单不是送往安装门店的已发货订单");
		}
		o.addProperty("status_code", "32");
		o.addProperty("remind_buyer_status", "1");
		track(o, "已送达安装门店 " + Json.str(o.getAsJsonObject("receiver"), "sstore_name") + "，请凭服务码到店安装");
		readyService(req.store(), o);
		return state(o);
	}

	/** /admin/install_done?order_id=: the install store has done the installation (service 32 -> 33). */
	public static Object adminInstallDone(Request req) {
		JsonObject o = adminOrders(req).get(0);
		if (!"32".equals(Json.str(service(o), "service_order_code"))) {
			throw new ApiError(99, "订单没有待安装的服务");
		}
		finishService(o);
		return state(o);
	}
}
