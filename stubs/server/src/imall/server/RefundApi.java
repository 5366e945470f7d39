package imall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Refunds and after-sales of one order goods row (the order item's rec_id).
 * <pre>
 * refunds row {refund_id, refund_sn, user_id, order_id, rec_id, store_id, reason_id, reason,
 *   refund_type ("1" return the goods and refund, "2" refund only), goods_status ("1" not received,
 *   "2" received), refund_price, refund_desc, img_ids[], status (applied, wait_return, returned,
 *   done, cancelled), platform_status_code ("1" = the platform was asked to step in), express_code,
 *   express_num, add_time, deal_time,
 *   info[{info_date, action_title, operator (1 seller, 2 buyer, 3 system, 4 refund), operate_code,
 *   shop_name, refund_message, refund_amount, refund_sn, refund_way, refund_img[], goods_less_time}]}
 * </pre>
 * Reasons come from refund_reasons {reason_id, name, goods_status}. While a refund is open its
 * order shows 45 (prev_status keeps the status it interrupted). The seller's answer is
 * /admin/refund_approve: a refund is paid back, a return first waits for the buyer to ship the
 * goods back (refund/submit_refund_goods) and is paid back on the second approval.
 * Goods row refund codes: 0 none possible, 99 may apply, 10 applied, 11 wait for return,
 * 12 returned, 30 refunded, 20 closed.
 */
public final class RefundApi {
	static final String TABLE = "refunds";
	/** Days the buyer has to send the goods back. */
	static final int RETURN_DAYS = 7;

	private RefundApi() {
	}

	public static void register(StubServer s) {
		s.mobile("refund/get_info_before_refund", RefundApi::getInfoBeforeRefund);
		s.mobile("refund/submit_refund_request", RefundApi::submitRefundRequest);
		s.mobile("refund/refund_action_info", RefundApi::refundActionInfo);
		s.mobile("refund/cancel_refund_request", RefundApi::cancelRefundRequest);
		s.mobile("refund/get_express_company_list", RefundApi::getExpressCompanyList);
		s.mobile("refund/submit_refund_goods", RefundApi::submitRefundGoods);
		s.mobile("order/get_refund_options", RefundApi::getRefundOptions);
		s.mobile("order/refund_request", RefundApi::refundRequest);
		s.mobile("order/get_refund_info", RefundApi::getRefundInfo);
		s.mobile("order/cancel_refund", RefundApi::cancelRefund);
		s.mobile("order/get_after_sale_list", RefundApi::getAfterSaleList);
		s.mobile("order/buyer_shipments", RefundApi::buyerShipments);
		s.mobile("order/require_customer_service", RefundApi::requireCustomerService);
		s.mobile("index/get_express_list", RefundApi::getExpressList);
	}

	// ---- state of an order's goods rows

	/** The newest refund of an order goods row, or null. */
	static JsonObject latest(Store st, String orderId, String recId) {
		JsonObject last = null;
		for (JsonObject r : st.where(TABLE, "order_id", orderId)) {
			if (Json.str(r, "rec_id").equals(recId)) {
				last = r;
			}
		}
		return last;
	}

	static boolean open(JsonObject ref) {
		String s = Json.str(ref, "status");
		return s.equals("applied") || s.equals("wait_return") || s.equals("returned");
	}

	/** Whether a refund of the order is open. */
	static boolean refunding(Store st, JsonObject order) {
		for (JsonObject r : st.where(TABLE, "order_id", Json.str(order, "order_id"))) {
			if (open(r)) {
				return true;
			}
		}
		return false;
	}

	/** The order's status as a refund sees it (the interrupted one while 45). */
	static String orderStatus(JsonObject order) {
		String code = Json.str(order, "status_code");
		return "45".equals(code) ? Json.str(order, "prev_status") : code;
	}

	static boolean mayRefund(JsonObject order) {
		return List.of("20", "30", "32").contains(orderStatus(order)) && !"0".equals(Json.str(order, "status_code"));
	}

	static String code(JsonObject order, JsonObject ref) {
		switch (ref == null ? "" : Json.str(ref, "status")) {
			case "applied": return "10";
			case "wait_return": return "11";
			case "returned": return "12";
			case "done": return "30";
			case "cancelled": return "20";
			default: return mayRefund(order) ? "99" : "0";
		}
	}

	static String codeText(String code) {
		switch (code) {
			case "99": return "退款";
			case "10": return "退款中";
			case "11": return "待退货";
			case "12": return "退货中";
			case "30": return "退款成功";
			case "20": return "退款关闭";
			default: return "";
		}
	}

	/** The refund object of an order-detail product. */
	static JsonObject refundInfo(JsonObject order, JsonObject ref) {
		boolean may = mayRefund(order);
		String refuse = may ? "" : "0".equals(Json.str(order, "status_code")) ? "订单已关闭" : "11".equals(Json.str(order, "status_code"))
				? "订单未付款" : "交易已完成，不可申请退款";
		return Json.obj("refund_is_apply", ref == null ? "0" : "1", "refund_can_apply", may ? "1" : "0",
				"refund_has_service", OrderApi.service(order) != null ? "1" : "0",
				"refund_btn_show", ref != null || may ? "1" : "0", "refund_id", Json.str(ref, "refund_id"),
				"refund_refuse", Json.obj("type_id", may ? "" : "1", "type_content", refuse));
	}

	static JsonObject item(JsonObject order, String recId) {
		for (JsonObject it : Json.list(order, "items")) {
			if (Json.str(it, "rec_id").equals(recId)) {
				return it;
			}
		}
		throw new ApiError(99, "该商品不在订单中");
	}

	/** What may be refunded for a goods row: the goods, its install service, the postage before shipping. */
	static double[] maxRefund(Store st, JsonObject order, JsonObject item) {
		double goods = Json.num(item, "price", 0) * Json.num(item, "quantity", 0);
		JsonObject s = OrderApi.service(order);
		double service = s != null && !"33".equals(Json.str(s, "service_order_code")) ? Json.num(s, "service_amount", 0) : 0;
		double ship = "20".equals(orderStatus(order)) && Json.list(order, "items").size() == 1 ? Json.num(order, "ship_fee", 0) : 0;
		double refunded = 0;
		for (JsonObject r : st.where(TABLE, "order_id", Json.str(order, "order_id"))) {
			if ("done".equals(Json.str(r, "status"))) {
				refunded += Json.num(r, "refund_price", 0);
			}
		}
		double max = Math.max(0, Math.min(goods + service + ship, Json.num(order, "order_total", 0) - refunded));
		return new double[] {max, ship};
	}

	static JsonObject needRefund(Request req, String id) {
		JsonObject r = req.store().find(TABLE, "refund_id", id);
		if (r == null || !Json.str(r, "user_id").equals(req.userId())) {
			throw new ApiError(99, "退款申请不存在");
		}
		return r;
	}

	/** The reasons for an order status: {id: name}, or {"1": {...}, "2": {...}} by goods status once shipped. */
	static JsonObject reasons(Store st, String status) {
		JsonObject no = new JsonObject();
		JsonObject yes = new JsonObject();
		for (JsonObject r : st.rows("refund_reasons")) {
			("2".equals(Json.str(r, "goods_status")) ? yes : no).addProperty(Json.str(r, "reason_id"), Json.str(r, "name"));
		}
		return "30".equals(status) ? Json.obj("1", no, "2", yes) : no;
	}

	static String url(Store st, String fileId) {
		return Json.str(st.find(UploadApi.TABLE, "fileid", fileId), "url");
	}

	static JsonArray urls(Store st, List<String> fileIds) {
		List<String> out = new ArrayList<>();
		for (String id : fileIds) {
			if (!url(st, id).isEmpty()) {
				out.add(url(st, id));
			}
		}
		return Json.arr(out);
	}

	static JsonObject step(JsonObject ref, String operator, String code, String title, String message) {
		JsonObject e = Json.obj("info_date", NoticeApi.now(), "action_title", title, "operator", operator, "operate_code", code,
				"shop_name", "", "refund_message", message, "refund_amount", Json.str(ref, "refund_price"),
				"refund_sn", Json.str(ref, "refund_sn"), "refund_way", "原路退回", "refund_img", new JsonArray(), "goods_less_time", 0);
		if (!ref.has("info")) {
			ref.add("info", new JsonArray());
		}
		ref.getAsJsonArray("info").add(e);
		return e;
	}

	/** After a refund ended: the order leaves 45 when no other refund is open; all goods refunded closes it. */
	static void settle(Store st, JsonObject order) {
		if (refunding(st, order)) {
			return;
		}
		boolean all = true;
		for (JsonObject it : Json.list(order, "items")) {
			all &= "done".equals(Json.str(latest(st, Json.str(order, "order_id"), Json.str(it, "rec_id")), "status"));
		}
		if (all) {
			order.addProperty("status_code", "0");
			order.addProperty("finish_time", NoticeApi.now());
			if (OrderApi.service(order) != null && !"33".equals(Json.str(OrderApi.service(order), "service_order_code"))) {
				OrderApi.setServiceCode(order, "36");
			}
		} else if ("45".equals(Json.str(order, "status_code"))) {
			order.addProperty("status_code", Json.str(order, "prev_status"));
		}
	}

	// ---- the buyer's steps

	/** order_id, rec_id (refund_id when editing): amounts, reasons and the earlier request. */
	static Object getInfoBeforeRefund(Request req) {
		Store st = req.store();
		JsonObject o = OrderApi.needOrder(req, "order_id");
		JsonObject it = item(o, req.need("rec_id"));
		JsonObject ref = req.p("refund_id").isEmpty() ? null : needRefund(req, req.p("refund_id"));
		JsonObject last = latest(st, Json.str(o, "order_id"), Json.str(it, "rec_id"));
		if (ref == null && open(last)) {
			throw new ApiError(99, "该商品已在退款中");
		}
		if (!mayRefund(o)) {
			throw new ApiError(99, Json.str(refundInfo(o, null).getAsJsonObject("refund_refuse"), "type_content"));
		}
		double[] max = maxRefund(st, o, it);
		Object imgs = "";
		if (ref != null && !Json.strings(ref, "img_ids").isEmpty()) {
			JsonArray a = new JsonArray();
			for (String id : Json.strings(ref, "img_ids")) {
				a.add(Json.obj("img", url(st, id), "img_id", id));
			}
			imgs = a;
		}
		String status = orderStatus(o);
		return Json.obj("refund_amount", ref == null ? Json.money(max[0]) : Json.str(ref, "refund_price"),
				"max_refund_amount", Json.money(max[0]), "refund_desc", Json.str(ref, "refund_desc"), "refund_imgs", imgs,
				"refund_reason_id", Json.str(ref, "reason_id"), "shipping_fee", Json.money(max[1]), "order_status", status,
				"refund_type", ref == null ? "2" : Json.str(ref, "refund_type"), "goods_status", ref == null ? "1" : Json.str(ref, "goods_status"),
				"refund_reason", reasons(st, status));
	}

	/** Files a new request or changes an applied one; returns it. */
	static JsonObject apply(Request req, String orderId, String recId, String refundId, String reasonId, String price,
			String desc, List<String> imgIds, String type, String goodsStatus) {
		Store st = req.store();
		JsonObject o = OrderApi.order(st, req.userId(), orderId);
		if (o == null || "1".equals(Json.str(o, "deleted"))) {
			throw new ApiError(99, "订单不存在");
		}
		JsonObject it = item(o, recId);
		JsonObject ref = refundId.isEmpty() ? null : needRefund(req, refundId);
		if (ref != null && !"applied".equals(Json.str(ref, "status"))) {
			ref = null;
		}
		if (ref == null && open(latest(st, orderId, recId))) {
			throw new ApiError(99, "该商品已在退款中");
		}
		if (!mayRefund(o)) {
			throw new ApiError(99, Json.str(refundInfo(o, null).getAsJsonObject("refund_refuse"), "type_content"));
		}
		String status = orderStatus(o);
		JsonObject reason = st.find("refund_reasons", "reason_id", reasonId);
		if (reason == null) {
			throw new ApiError(99, "请选择退款原因");
		}
		double amount;
		try {
			amount = Double.parseDouble(price.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(99, "请输入退款金额");
		}
		double max = maxRefund(st, o, it)[0];
		if (amount <= 0 || amount > max + 0.001) {
			throw new ApiError(99, "退款金额不能超过 ¥" + Json.money(max));
		}
		if (!"30".equals(status)) {
			type = "2";
			goodsStatus = "1";
		}
		type = "1".equals(type) ? "1" : "2";
		goodsStatus = "2".equals(goodsStatus) ? "2" : "1";
		boolean edit = ref != null;
		if (ref == null) {
			String id = st.nextId(TABLE, "refund_id");
			ref = st.insert(TABLE, Json.obj("refund_id", id, "refund_sn", OrderApi.sn(id), "user_id", req.userId(), "order_id", orderId,
					"rec_id", recId, "store_id", Json.str(o, "store_id"), "platform_status_code", "0", "express_code", "",
					"express_num", "", "add_time", NoticeApi.now(), "deal_time", "", "info", new JsonArray()));
		}
		ref.addProperty("reason_id", reasonId);
		ref.addProperty("reason", Json.str(reason, "name"));
		ref.addProperty("refund_type", type);
		ref.addProperty("goods_status", goodsStatus);
		ref.addProperty("refund_price", Json.money(amount));
		ref.addProperty("refund_desc", desc);
		ref.add("img_ids", Json.arr(imgIds));
		ref.addProperty("status", "applied");
		String kind = "1".equals(type) ? "退货退款" : "仅退款";
		JsonObject e = step(ref, "2", "101", (edit ? "买家修改了" : "买家发起了") + kind + "申请",
				"退款原因：" + Json.str(reason, "name") + "；退款金额：" + Json.money(amount) + "元；退款说明：" + desc);
		e.add("refund_img", urls(st, imgIds));
		if (!"45".equals(Json.str(o, "status_code"))) {
			o.addProperty("prev_status", Json.str(o, "status_code"));
			o.addProperty("status_code", "45");
		}
		return ref;
	}

	/** order_id, rec_id, refund_reason_id, refund_price, refund_desc, img_ids, refund_type, goods_status, refund_id. */
	static Object submitRefundRequest(Request req) {
		JsonObject ref = apply(req, req.need("order_id"), req.need("rec_id"), req.p("refund_id"), req.p("refund_reason_id"),
				req.p("refund_price"), req.p("refund_desc"), CartApi.ids(req.p("img_ids")), req.p("refund_type"), req.p("goods_status"));
		return Json.obj("refund_id", Json.str(ref, "refund_id"));
	}

	/** order_id, rec_id: the newest refund's progress and what the buyer may do now. */
	static Object refundActionInfo(Request req) {
		Store st = req.store();
		JsonObject o = OrderApi.needOrder(req, "order_id");
		JsonObject ref = latest(st, Json.str(o, "order_id"), req.need("rec_id"));
		if (ref == null) {
			throw new ApiError(99, "没有退款记录");
		}
		String status = Json.str(ref, "status");
		String code = "applied".equals(status) ? "1" : "cancelled".equals(status) && mayRefund(o) ? "2" : "0";
		JsonArray info = new JsonArray();
		for (JsonObject e : Json.list(ref, "info")) {
			JsonObject c = e.deepCopy();
			if ("303".equals(Json.str(c, "operate_code")) && "wait_return".equals(status)) {
				c.addProperty("goods_less_time", returnMinutesLeft(ref));
			}
			info.add(c);
		}
		return Json.obj("refund_id", Json.str(ref, "refund_id"), "can_refund_goods", "wait_return".equals(status) ? 1 : 0,
				"cancel_refund_show", "applied".equals(status) || "wait_return".equals(status) ? 1 : 0,
				"apply_refund", Json.obj("status", codeText(code(o, ref)), "code", code, "is_show", "0".equals(code) ? "0" : "1"),
				"info", info);
	}

	static int returnMinutesLeft(JsonObject ref) {
		try {
			long since = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Json.str(ref, "deal_time")).getTime();
			return (int) Math.max(0, (since + RETURN_DAYS * 86400000L - System.currentTimeMillis()) / 60000);
		} catch (java.text.ParseException e) {
			return RETURN_DAYS * 24 * 60;
		}
	}

	static void cancel(Store st, JsonObject ref) {
		if (!"applied".equals(Json.str(ref, "status")) && !"wait_return".equals(Json.str(ref, "status"))) {
			throw new ApiError(99, "当前退款不能撤销");
		}
		ref.addProperty("status", "cancelled");
		ref.addProperty("deal_time", NoticeApi.now());
		step(ref, "2", "102", "买家撤销了退款申请", "");
		settle(st, st.find("orders", "order_id", Json.str(ref, "order_id")));
	}

	/** order_id, rec_id: withdraws the open refund of the goods row. */
	static Object cancelRefundRequest(Request req) {
		JsonObject o = OrderApi.needOrder(req, "order_id");
		JsonObject ref = latest(req.store(), Json.str(o, "order_id"), req.need("rec_id"));
		if (ref == null) {
			throw new ApiError(99, "没有退款记录");
		}
		cancel(req.store(), ref);
		return "";
	}

	/** refund_id: withdraws a refund. */
	static Object cancelRefund(Request req) {
		cancel(req.store(), needRefund(req, req.need("refund_id")));
		return "";
	}

	static Object getExpressCompanyList(Request req) {
		JsonObject out = new JsonObject();
		for (JsonObject e : req.store().rows("express")) {
			out.addProperty(Json.str(e, "express_code"), Json.str(e, "express_name"));
		}
		return out;
	}

	static Object getExpressList(Request req) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject e : req.store().rows("express")) {
			out.add(Json.obj("express_code", Json.str(e, "express_code"), "express_name", Json.str(e, "express_name")));
		}
		return Json.obj("list", Json.arr(out));
	}

	/** The buyer has sent the goods back. */
	static void shipBack(Request req, JsonObject ref, String expressCode, String number, String remark, List<String> imgIds) {
		if (!"wait_return".equals(Json.str(ref, "status"))) {
			throw new ApiError(99, "卖家同意退货后才能寄回商品");
		}
		JsonObject express = req.store().find("express", "express_code", expressCode);
		if (express == null) {
			throw new ApiError(99, "请选择物流公司");
		}
		if (number.trim().isEmpty()) {
			throw new ApiError(99, "请填写运单号");
		}
		ref.addProperty("status", "returned");
		ref.addProperty("express_code", expressCode);
		ref.addProperty("express_num", number.trim());
		JsonObject e = step(ref, "2", "103", "买家已退货", "物流公司：" + Json.str(express, "express_name") + "；运单号：" + number.trim()
				+ (remark.isEmpty() ? "" : "；说明：" + remark));
		e.add("refund_img", urls(req.store(), imgIds));
	}

	/** refund_id, express_code, express_num, refund_img ("|" file ids). */
	static Object submitRefundGoods(Request req) {
		shipBack(req, needRefund(req, req.need("refund_id")), req.p("express_code"), req.p("express_num"), "", CartApi.ids(req.p("refund_img")));
		return "";
	}

	/** refund_id, express_code, express_sn, phone, remark, acc_files (older screen). */
	static Object buyerShipments(Request req) {
		JsonObject ref = needRefund(req, req.need("refund_id"));
		shipBack(req, ref, req.p("express_code"), req.p("express_sn"), req.p("remark"), CartApi.ids(req.p("acc_files")));
		ref.addProperty("return_phone", req.p("phone"));
		return "";
	}

	/** order_id, rec_id (older screen): amount, kinds and reasons. */
	static Object getRefundOptions(Request req) {
		Store st = req.store();
		JsonObject o = OrderApi.needOrder(req, "order_id");
		JsonObject it = item(o, req.need("rec_id"));
		if (!mayRefund(o)) {
			throw new ApiError(99, Json.str(refundInfo(o, null).getAsJsonObject("refund_refuse"), "type_content"));
		}
		List<JsonObject> kinds = new ArrayList<>();
		kinds.add(Json.obj("code", "1", "text", "仅退款"));
		if ("30".equals(orderStatus(o))) {
			kinds.add(Json.obj("code", "2", "text", "退货退款"));
		}
		List<JsonObject> reasons = new ArrayList<>();
		for (JsonObject r : st.rows("refund_reasons")) {
			if ("30".equals(orderStatus(o)) || !"2".equals(Json.str(r, "goods_status"))) {
				reasons.add(Json.obj("reason_id", Json.str(r, "reason_id"), "name", Json.str(r, "name")));
			}
		}
		return Json.obj("refund_amount", Json.money(maxRefund(st, o, it)[0]), "return_product", Json.arr(kinds),
				"return_reason", Json.arr(reasons));
	}

	/** order_id, rec_id, refund_id, return_product (kind), return_reason, refund_price, return_desc, product_img (older screen). */
	static Object refundRequest(Request req) {
		apply(req, req.need("order_id"), req.need("rec_id"), req.p("refund_id"), req.p("return_reason"), req.p("refund_price"),
				req.p("return_desc"), CartApi.ids(req.p("product_img")), req.p("return_product"), req.p("return_product"));
		return "";
	}

	static JsonObject afterSaleItem(JsonObject ref, JsonObject it) {
		return Json.obj("desc", Json.str(it, "name"), "img", Json.str(it, "img"), "amt", Json.str(it, "quantity"),
				"amount", Json.str(it, "quantity"), "price", Json.str(it, "price"), "rec_id", Json.str(it, "rec_id"));
	}

	/** refund_id, or order_id (its newest refund; refund_id "" when there is none). */
	static Object getRefundInfo(Request req) {
		Store st = req.store();
		JsonObject ref;
		if (!req.p("refund_id").isEmpty()) {
			ref = needRefund(req, req.p("refund_id"));
		} else {
			JsonObject o = OrderApi.needOrder(req, "order_id");
			List<JsonObject> all = st.where(TABLE, "order_id", Json.str(o, "order_id"));
			ref = all.isEmpty() ? null : all.get(all.size() - 1);
		}
		JsonObject o = ref == null ? null : st.find("orders", "order_id", Json.str(ref, "order_id"));
		JsonObject shop = o == null ? null : st.find("shops", "store_id", Json.str(o, "store_id"));
		JsonArray items = new JsonArray();
		if (ref != null) {
			items.add(afterSaleItem(ref, item(o, Json.str(ref, "rec_id"))));
		}
		return Json.obj("refund_id", Json.str(ref, "refund_id"), "after_sale_type", "1".equals(Json.str(ref, "refund_type")) ? "退货退款" : ref == null ? "" : "仅退款",
				"refund_price", Json.str(ref, "refund_price"), "refund_desc", Json.str(ref, "refund_desc"),
				"order_id", Json.str(ref, "order_id"), "order_sn", Json.str(o, "order_sn"), "total_price", Json.str(o, "goods_amount"),
				"delivery_fee", Json.str(o, "ship_fee"), "deal_time", Json.str(ref, "deal_time").isEmpty() ? Json.str(ref, "add_time") : Json.str(ref, "deal_time"),
				"store_name", Json.str(shop, "store_name"), "after_sale_items", items);
	}

	/** The user's refunds, newest first (count = all of them). */
	static Object getAfterSaleList(Request req) {
		Store st = req.store();
		List<JsonObject> refs = st.where(TABLE, "user_id", req.userId());
		refs.sort(Comparator.comparingLong((JsonObject r) -> Long.parseLong(Json.str(r, "refund_id"))).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject ref : refs) {
			JsonObject o = st.find("orders", "order_id", Json.str(ref, "order_id"));
			JsonObject shop = st.find("shops", "store_id", Json.str(o, "store_id"));
			JsonArray items = new JsonArray();
			items.add(afterSaleItem(ref, item(o, Json.str(ref, "rec_id"))));
			out.add(Json.obj("order_id", Json.str(o, "order_id"), "order_sn", Json.str(o, "order_sn"), "order_date", Json.str(o, "add_time"),
					"store_name", Json.str(shop, "store_name"), "product_total", String.valueOf(OrderApi.quantity(o)),
					"order_total", Json.str(o, "order_total"), "refund_id", Json.str(ref, "refund_id"),
					"platform_status_code", Json.str(ref, "platform_status_code"), "refund_total", Json.str(ref, "refund_price"),
					"order_status", codeText(code(o, ref)), "status_code", Json.str(o, "status_code"), "after_sale_items", items));
		}
		return Json.obj("count", out.size(), "after_sale_list", out);
	}

	/** refund_id, phone, remark, img (file id): asks the platform to step in. */
	static Object requireCustomerService(Request req) {
		JsonObject ref = needRefund(req, req.need("refund_id"));
		if (req.p("phone").trim().isEmpty()) {
			throw new ApiError(99, "请填写联系电话");
		}
		ref.addProperty("platform_status_code", "1");
		JsonObject e = step(ref, "2", "104", "买家申请平台介入", "联系电话：" + req.p("phone").trim() + "；说明：" + req.p("remark"));
		e.add("refund_img", urls(req.store(), CartApi.ids(req.p("img"))));
		return "";
	}

	// ---- the seller's answer

	/** /admin/refund_approve?refund_id=: the seller agrees (a return first waits for the goods). */
	public static Object adminRefundApprove(Request req) {
		Store st = req.store();
		JsonObject ref = st.find(TABLE, "refund_id", req.need("refund_id"));
		if (ref == null) {
			throw new ApiError(404, "no such refund: " + req.p("refund_id"));
		}
		JsonObject o = st.find("orders", "order_id", Json.str(ref, "order_id"));
		JsonObject shop = st.find("shops", "store_id", Json.str(o, "store_id"));
		String status = Json.str(ref, "status");
		if ("applied".equals(status) && "1".equals(Json.str(ref, "refund_type"))) {
			ref.addProperty("status", "wait_return");
			ref.addProperty("deal_time", NoticeApi.now());
			step(ref, "1", "202", "卖家同意了退货申请", "退货地址：" + Json.str(shop, "address") + "，" + Json.str(shop, "company") + "，" + Json.str(shop, "tel"))
					.addProperty("shop_name", Json.str(shop, "store_name"));
			JsonObject wait = step(ref, "3", "303", "等待买家退货", "请在" + RETURN_DAYS + "天内寄回商品并填写运单号");
			wait.addProperty("goods_less_time", RETURN_DAYS * 24 * 60);
		} else if ("applied".equals(status) || "returned".equals(status)) {
			ref.addProperty("status", "done");
			ref.addProperty("deal_time", NoticeApi.now());
			step(ref, "1", "201", "returned".equals(status) ? "卖家已收到退货并同意退款" : "卖家同意了退款申请", "卖家说明：同意退款")
					.addProperty("shop_name", Json.str(shop, "store_name"));
			step(ref, "4", "400", "退款成功", "");
			settle(st, o);
		} else {
			throw new ApiError(99, "wait_return".equals(status) ? "等待买家寄回商品" : "退款不在待处理状态");
		}
		return Json.obj("refund_id", Json.str(ref, "refund_id"), "status", Json.str(ref, "status"), "order_status_code", Json.str(o, "status_code"));
	}
}
