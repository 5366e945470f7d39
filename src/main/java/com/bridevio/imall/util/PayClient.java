/*
 * Stand-in for a payment SDK: none is in the tree and no payment service can be had. It takes no
 * money and marks nothing paid. pay() only asks the server (order/get_order_detail) whether the
 * order has been paid, i.e. has left status 11 (waiting for payment) for a status other than 0
 * (closed). Unless a payment has been confirmed on the server (its admin path, which only a test
 * calls), the answer is unpaid.
 */
package com.bridevio.imall.util;

import android.content.Context;

import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class PayClient {

	/** 支付方式名称，支付结果页显示 */
	public static final String PAYMENT = "在线支付";

	public interface PayListener {
		/** paid: true when the order has been paid */
		void onPayResult(boolean paid);

		void onError(int errcode, String errmsg);
	}

	/**
	 * orderIds: the order id, or the order id and its service order id joined with "|" (paid
	 * together in one payment, so the order's own status tells).
	 */
	public static void pay(Context context, String orderIds, final PayListener listener) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("order_id", orderIds.split("\\|")[0]);
		HttpRequest.getInstance().request(Constant.server_url + "order/get_order_detail", "POST",
				mHashMap, context, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						listener.onError(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							int errcode = jsonObject.getInt("errcode");
							if (errcode != 0) {
								listener.onError(errcode, jsonObject.getString("errmsg"));
								return;
							}
							String status = jsonObject.getJSONObject("data").getString("status_code");
							listener.onPayResult(!"11".equals(status) && !"0".equals(status));
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onError(0, "解析异常");
						}
					}
				});
	}
}
