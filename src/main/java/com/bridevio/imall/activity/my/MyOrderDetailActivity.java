/*
 * Shows one order's details and runs the actions a buyer can take on it: pay, cancel, delete,
 * confirm receipt, extend receipt, review, refund, chat with the store and track delivery.
 * onResume posts get_order_detail. Its callback parses the reply into the activity's fields and
 * the products list, starts the store-customer lookup and posts message 1. The handler then fills
 * the views and picks the visible buttons from status_code. Request callbacks store their results
 * in fields and report through sendToHandler, so view updates driven by network replies happen in
 * handler, keyed by message number. Child screens opened with request code 2 cause a reload when
 * they return result 3.
 */
package com.bridevio.imall.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.chatting.ChatActivity;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmSuccessActivity;
import com.bridevio.imall.activity.shoppingcart.PayResultActivity;
import com.bridevio.imall.adapter.OrderProductAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.InvoiceData;
import com.bridevio.imall.bean.OrderAppraise;
import com.bridevio.imall.bean.OrderProduct;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.AliPayResult;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述：订单详情界面
 */
@SuppressLint("NewApi")
public class MyOrderDetailActivity extends BaseActivity implements
		View.OnClickListener, OrderProductAdapter.MyOrderProductCallBack,
		TipDialog.TipCallback {
	/**
	 * Action buttons of the bottom bar. The status_code branches in the handler's message-1 case
	 * set which of them are visible each time the detail loads.
	 */
	Button btn_back, btn_pay, btn_appraise, btn_cancel, btn_delivery,
			btn_install, btn_del, btn_delay_receive, btn_refund_detail,
			btn_logistics, btn_service_code;
	LinearLayout btn_chatting;
	TextView tv_order_id, tv_order_time, tv_status, tv_receiver_name,
			tv_receiver_address, tv_order_total, tv_delivery_fee,
			tv_receiver_phone, tv_coupon_price, tv_invoice_info, tv_invoice_type,
			tv_invoice_title;
	MyListView lv_product;
	OrderProductAdapter adapter;
	/**
	 * Product rows of the order. Each successful get_order_detail reply clears and refills the
	 * list, and refund and toDetail index it by the adapter positions they receive.
	 */
	List<OrderProduct> products = new ArrayList<OrderProduct>();
	protected Bundle bundle;
	LinearLayout layout_bottom, layout_shop, layout_logistics, layout_message;
	TextView tv_message, tv_shop_name, tv_title, tv_content, tv_time,
			tv_service_order_total, tv_origin_total_price, tv_sstore,
			tv_install_shop;
	/**
	 * Only customer_name has an initializer here; the other strings stay null until a detail or
	 * logistics reply sets them.
	 */
	private String order_id, order_sn, order_time, order_status, message,
			store_name, store_img, memo, express_content, order_total,
			express_time, customer_name = "";
	RelativeLayout rl_install_price, rl_sstore;
	private String products_total;

	TipDialog tipDialog;
	private String order_status_code;
	private String sstore_name;
	private String sstore_tel;
	private boolean isNeedInstall = false;
	/**
	 * Install-service total from the reply. In the message-1 case it is subtracted from
	 * order_total for every status_code except 11, and shown in its own row for 11.
	 */
	private String service_order_total = "0";
	private String evaluation_status;
	private String coupon_value;
	private String refundId = "";
	private String remin_buyer_status;
	/**
	 * An empty service_order_id means the order has no linked install order. It decides whether
	 * pay() joins two ids, which pickup or install wording is shown, and whether btn_service_code
	 * appears.
	 */
	private String service_order_id = "", service_order_sn;
	/**
	 * customer_client_id stays "" until getClientId succeeds; the chat button checks it to decide
	 * whether the chat screen can open.
	 */
	private String store_id, customer_client_id = "";
	private String delivery_fee;
	private String receiver_name, receiver_phone, receiver_address, is_refund_ing;
	/**
	 * express_code holds the reply's delivery_id and express_sn holds its express_code.
	 * checkLogistics and launchLogisticsCheckActivity pass the two crossed, so each value goes
	 * back out under the server's own key name.
	 */
	private String express_sn = "", express_code = "", express_type, express_company,
			auto_receive_remain, can_delay_receive, to_sstore = "";
	/**
	 * Countdown for an automatic receipt due within an hour. startTimer replaces it, and stopTimer
	 * cancels it and sets it to null, including from onDestroy.
	 */
	private Timer timer;
	/**
	 * Copy of is_open_invoice. Only "1" makes the reply's invoice_data be parsed into
	 * mInvoiceData, and only "0" shows the no-invoice text.
	 */
	private String isInvoiceOpen = "0";
	private String orderType;
	private InvoiceData mInvoiceData;
	RelativeLayout layout_invoice_content;
	Button btn_invoice_extsion_detial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		MyApplication.getInstance().addActivity(this);
		// initUI only binds views and shows the loading spinner. The first detail request is made
		// in onResume, which runs after onCreate.
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		tv_sstore = (TextView) findViewById(R.id.tv_sstore);
		tv_coupon_price = (TextView) findViewById(R.id.tv_coupon_price);

		tv_auto_receive_remain_time = (TextView) findViewById(R.id.tv_auto_receive_remain_time);
		tv_invoice_info = (TextView) findViewById(R.id.tv_invoice_info);
		tv_invoice_title = (TextView) findViewById(R.id.tv_invoice_title);
		tv_invoice_type = (TextView) findViewById(R.id.tv_invoice_type);
		btn_invoice_extsion_detial = (Button) findViewById(R.id.btn_invoice_extsion_detial);
		btn_invoice_extsion_detial.setOnClickListener(this);
		layout_invoice_content = (RelativeLayout) findViewById(R.id.layout_invoice_content);

		tv_install_shop = (TextView) findViewById(R.id.tv_install_shop);
		rl_sstore = (RelativeLayout) findViewById(R.id.rl_sstore);
		rl_install_price = (RelativeLayout) findViewById(R.id.rl_install_price);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_service_order_total = (TextView) findViewById(R.id.tv_service_order_total);

		tv_receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
		tv_receiver_phone = (TextView) findViewById(R.id.tv_receiver_phone);
		tv_receiver_address = (TextView) findViewById(R.id.tv_receiver_address);
		tv_delivery_fee = (TextView) findViewById(R.id.tv_delivery_fee);
		tv_order_total = (TextView) findViewById(R.id.tv_order_total);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_appraise = (Button) findViewById(R.id.btn_appraise);
		btn_logistics = (Button) findViewById(R.id.btn_logistics);
		btn_delivery = (Button) findViewById(R.id.btn_delivery);
		btn_install = (Button) findViewById(R.id.btn_install);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_service_code = (Button) findViewById(R.id.btn_service_code);
		btn_service_code.setOnClickListener(this);
		btn_refund_detail = (Button) findViewById(R.id.btn_refund_detail);
		btn_delay_receive = (Button) findViewById(R.id.btn_delay_receive);
		btn_pay.setOnClickListener(this);
		layout_shop = (LinearLayout) findViewById(R.id.layout_shop);
		layout_shop.setOnClickListener(this);
		btn_delay_receive.setOnClickListener(this);
		btn_appraise.setOnClickListener(this);
		btn_logistics.setOnClickListener(this);
		btn_delivery.setOnClickListener(this);
		btn_install.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_refund_detail.setOnClickListener(this);
		lv_product = (MyListView) findViewById(R.id.lv_product);

		// The adapter receives this activity both as context and as MyOrderProductCallBack, so
		// taps on product rows arrive in refund(pos) and toDetail(pos).
		adapter = new OrderProductAdapter(this, true, this);
		adapter.setLayoutInflater(getLayoutInflater());
		lv_product.setAdapter(adapter);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		tv_message = (TextView) findViewById(R.id.tv_message);
		btn_chatting = (LinearLayout) findViewById(R.id.btn_chatting);
		btn_chatting.setOnClickListener(this);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		layout_logistics = (LinearLayout) findViewById(R.id.layout_logistics);
		layout_logistics.setOnClickListener(this);
		// One shared dialog serves both the cancel prompt and the delete prompt. Its callback is
		// setStatus below, which tells the two apart by the status number given to
		// tipDialog.setStatus in onClick.
		tipDialog = new TipDialog(this, Effectstype.Shake, true);
		tipDialog.setCallback(this);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);
		layout_message = (LinearLayout) findViewById(R.id.layout_message);
		tv_origin_total_price = (TextView) findViewById(R.id.tv_origin_total_price);
		// The spinner stays until a handler case calls hideLoading, normally the one that handles
		// the first detail reply.
		showLoading();
		orderType = getIntent().getStringExtra("orderType");

	}

	/**
	 * Posts get_order_detail for the order_id extra. On errcode "0" the callback copies the data
	 * object into fields and products, then starts getClientId and posts message 1. Errcode "106"
	 * posts 106, which leads to the login screen. Other codes post 0 with errmsg, and a parse
	 * failure posts 0. A required key read with getString throws when absent, which stops the
	 * parse partway and leaves the fields read so far set.
	 */
	private void getOrderDetail() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("order_id", getIntent().getStringExtra("order_id"));
		mHashMap.put("api_version", "1.550");
		Log.e("mHashMap", mHashMap.toString());
		HttpRequest.getInstance().request(
				Constant.server_url + "order/get_order_detail", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String resultString = jsonObject
									.getString("errcode");
							// errcode is compared as a string, and only "0" counts as success. A
							// reply without errcode throws here and lands in the catch.
							if (resultString.equals("0")) {

								order_id = jsonObject.getJSONObject("data")
										.getString("order_id");
								order_sn = jsonObject.getJSONObject("data")
										.getString("order_sn");
								order_time = jsonObject.getJSONObject("data")
										.getString("order_time");
								order_status = jsonObject.getJSONObject("data")
										.getString("order_status");
								order_status_code = jsonObject.getJSONObject(
										"data").getString("status_code");
								// fc_service is read as a boolean at order level. Together with
								// status_code 11, it decides whether each product also reads its
								// own fc_service object below.
								isNeedInstall = jsonObject.getJSONObject("data")
										.getBoolean("fc_service");
								remin_buyer_status = jsonObject.getJSONObject(
										"data").getString("remind_buyer_status");

								receiver_name = jsonObject.getJSONObject(
										"data").getJSONObject("receiver")
										.getString("name");
								receiver_phone = jsonObject.getJSONObject(
										"data").getJSONObject("receiver")
										.getString("phone");
								receiver_address = jsonObject.getJSONObject(
										"data").getJSONObject("receiver")
										.getString("address");

								// optString returns "" when the key is absent, so a missing flag
								// neither parses invoice data nor equals "0" in the handler.
								isInvoiceOpen = jsonObject.getJSONObject("data")
										.optString("is_open_invoice");

								if (isInvoiceOpen.equals("1")) {
									String invoice_data = jsonObject
											.getJSONObject("data").optString(
													"invoice_data");
									mInvoiceData = new Gson().fromJson(
											invoice_data, InvoiceData.class);
									Log.e("invoice", String.valueOf(mInvoiceData));
								}

								// auto_receive_remain is read only for status 30. For other
								// statuses the field keeps its earlier value, which is null on a
								// first load.
								if ("30".equals(order_status_code)) {
									auto_receive_remain = jsonObject
											.getJSONObject("data").optString(
													"auto_receive_remain", "");
								}
								// The "" defaults keep can_delay_receive and is_refund_ing
								// non-null, because the handler and onClick call equals on them
								// directly.
								can_delay_receive = jsonObject.getJSONObject(
										"data").optString("can_delay_receive",
										"");

								is_refund_ing = jsonObject
										.getJSONObject("data").optString(
												"is_refund_ing", "");

								sstore_tel = jsonObject.getJSONObject("data")
										.getJSONObject("receiver")
										.getString("sstore_tel");
								if (jsonObject.getJSONObject("data")
										.getJSONObject("receiver")
										.has("sstore_name")) {
									sstore_name = jsonObject
											.getJSONObject("data")
											.getJSONObject("receiver")
											.getString("sstore_name");
								}
								evaluation_status = jsonObject.getJSONObject(
										"data").getString("evaluation_status");
								coupon_value = jsonObject
										.getJSONObject("data").getString(
												"coupon_value");
								to_sstore = jsonObject.getJSONObject("data")
										.getString("to_sstore");
								// product is fetched with getString and parsed again into a
								// JSONArray, so an array value is turned into its text and
								// rebuilt.
								JSONArray jsonArray = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"product"));
								// Clearing first stops repeated loads from onResume or reloads
								// after a child screen from appending duplicate rows.
								products.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									OrderProduct product = new OrderProduct();
									product.setProduct_amt(jsonArray
											.getJSONObject(i).getString(
													"amount"));
									product.setProduct_desc(jsonArray
											.getJSONObject(i).getString("desc"));
									product.setProduct_img(jsonArray
											.getJSONObject(i).getString("img"));
									product.setProduct_price(jsonArray
											.getJSONObject(i)
											.getString("price"));

									product.setProduct_origin_price(jsonArray
											.getJSONObject(i).optString(
													"original_price"));

									product.setRec_id(jsonArray.getJSONObject(i).getString("rec_id"));
									product.setProduct_id(jsonArray
											.getJSONObject(i)
											.getString("goods_id"));
									product.setRefund_code(jsonArray
											.getJSONObject(i).getString(
													"refund_code"));

									product.setRefund_status(jsonArray
											.getJSONObject(i).getString(
													"refund_status"));

									// The refund block is optional. Without it the refund setters
									// are skipped, and those fields of the product are left unset.
									JSONObject refundObject = jsonArray
											.getJSONObject(i).optJSONObject(
													"refund");
									if (refundObject != null) {
										product.setRefund_is_apply(refundObject
												.optString("refund_is_apply"));
										product.setRefund_can_apply(refundObject
												.optString("refund_can_apply"));
										product.setRefund_has_service(refundObject
												.optString("refund_has_service"));
										product.setRefund_btn_show(refundObject
												.optString("refund_btn_show"));
										product.setRefund_id(refundObject
												.optString("refund_id"));

										// refund_refuse supplies the reason text that refund(pos)
										// shows when a refund cannot be applied for, or when the
										// install-order warning appears.
										JSONObject refuseObject = (JSONObject) refundObject
												.opt("refund_refuse");

										if (refuseObject != null) {
											product.setRefund_refuse_type_id(refuseObject
													.optString("type_id"));
											product.setRefund_refuse_type_content(refuseObject
													.optString("type_content"));
										}

									}

									// Install-store details for each product are read only when
									// the order has install service and status_code is "11". In
									// every other case the product is marked as having no store.
									if (isNeedInstall
											&& "11".equals(order_status_code)) {
										product.setHasStore(true);
										product.setPrice(jsonArray
												.getJSONObject(i)
												.getJSONObject("fc_service")
												.getString("price"));
										product.setStore_img(jsonArray
												.getJSONObject(i)
												.getJSONObject("fc_service")
												.getString("store_img"));
										product.setStore_name(jsonArray
												.getJSONObject(i)
												.getJSONObject("fc_service")
												.getString("store_name"));
										product.setService_num(jsonArray
												.getJSONObject(i)
												.getJSONObject("fc_service")
												.getString("service_amount"));
									} else {
										product.setHasStore(false);

									}
									// spec is joined with "/" between values: ["Red","XL"] builds
									// "Red/XL/", and the trim below turns it into "Red/XL".
									JSONArray jsonArray2 = new JSONArray(
											jsonArray.getJSONObject(i)
													.getString("spec"));
									String spec = "";
									for (int j = 0; j < jsonArray2.length(); j++) {
										spec = spec
												+ jsonArray2.get(j).toString()
												+ "/";
									}
									// The trailing slash is cut only when something was appended.
									// For an empty spec array, spec stays "" and nothing is cut.
									if (!TextUtils.isEmpty(spec)) {
										spec = spec.substring(0, spec.length()
												- 1);
									}
									product.setSpec(spec);
									products.add(product);

								}
								delivery_fee = jsonObject.getJSONObject("data")
										.getString("delivery_fee");
								// Commas are stripped so that Float.valueOf in the handler can
								// parse the total; for example "1,299.00" becomes "1299.00".
								order_total = jsonObject
										.getJSONObject("data")
										.getString("order_total")
										.replaceAll(",", "");
								products_total = jsonObject.getJSONObject(
										"data").optString("products_total");
								service_order_id = jsonObject.getJSONObject(
										"data").getString("service_order_id");
								service_order_sn = jsonObject.getJSONObject(
										"data").getString("service_order_sn");
								message = jsonObject.getJSONObject("data")
										.getJSONObject("buyer")
										.getString("message");
								store_name = jsonObject.getJSONObject("data")
										.getString("store_name");

								store_id = jsonObject.getJSONObject("data")
										.getString("store_id");

								store_img = jsonObject.getJSONObject("data")
										.getString("store_img");

								// getString returns "" when the reply sends delivery_detail as an
								// empty string. Any other value is read as an object, and only its
								// signed_by, when present, is kept in memo.
								if (!"".equals(jsonObject.getJSONObject("data")
										.getString("delivery_detail"))) {
									if (jsonObject.getJSONObject("data")
											.getJSONObject("delivery_detail")
											.has("signed_by"))
										memo = jsonObject
												.getJSONObject("data")
												.getJSONObject("delivery_detail")
												.getString("signed_by");
								}
								service_order_total = jsonObject.getJSONObject(
										"data").getString("service_order_total");
								// The crossing starts here: delivery_id goes into express_code and
								// express_code goes into express_sn.
								express_code = jsonObject.getJSONObject("data")
										.getString("delivery_id");
								express_sn = jsonObject.getJSONObject("data")
										.getString("express_code");
								express_type = jsonObject.getJSONObject("data")
										.getString("delivery_type");
								express_company = jsonObject.getJSONObject(
										"data").getString("express_company");

								// getClientId starts before message 1 is posted, so the chat
								// account is requested as soon as store_id is known. Its reply
								// arrives on its own and may come after the views are filled.
								getClientId();
								sendToHandler(1, "成功");
							} else if (resultString.equals("106")) {
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							} else {
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});
	}

	/**
	 * Asks imservice/get_store_customer for the customer-service account of store_id, so it is
	 * only useful once a detail reply has set store_id. On success it fills customer_client_id and
	 * customer_name. Errcode "106" posts 106. Network errors, other codes and parse failures
	 * change nothing and show nothing.
	 */
	private void getClientId() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("type", "");

		mHashMap.put("store_id", store_id);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "imservice/get_store_customer", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String resultString = jsonObject
									.getString("errcode");
							if (resultString.equals("0")) {
								customer_client_id = jsonObject.getJSONObject(
										"data").getString("customer_client_id");
								customer_name = jsonObject.getJSONObject("data")
										.getString("customer_name");
							} else if (resultString.equals("106")) {

								sendToHandler(106,
										jsonObject.getString("errmsg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Handler created with the activity, so it runs on the main thread. Message numbers: 0 error
	 * toast, 1 render the detail, 2 receipt confirmed, 3 refund info loaded, 6 install confirmed,
	 * 7 order cancelled, 11 logistics line, 12 order deleted, 20 and 21 the refund pre-check and
	 * delay-receipt replies, 106 login required.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(MyOrderDetailActivity.this,
						msg.obj.toString());
				hideLoading();
				break;
			case 1:

				tv_order_id.setText("订单号:" + order_sn);
				tv_order_time.setText("下单时间:" + order_time);
				tv_receiver_name.setText("收货人:" + receiver_name);
				// Only 11-character numbers are masked: the first three and last four characters
				// stay, so "13812345678" becomes "138****5678". Other lengths are shown unchanged.
				if (receiver_phone.length() == 11) {
					receiver_phone = receiver_phone.substring(0, 3) + "****"
							+ receiver_phone.substring(receiver_phone.length()
									- 4, receiver_phone.length());
				}

				tv_receiver_phone.setText(receiver_phone);
				tv_status.setText("订单状态:  " + order_status);

				tv_delivery_fee.setText("￥" + delivery_fee);

				// The "0.00" pattern always prints two decimals, for example 1249.5 prints as
				// "1249.50".
				DecimalFormat dt1 = (DecimalFormat) DecimalFormat.getInstance();
				dt1.applyPattern("0.00");

				// The discount line is written only when coupon_value is not "0". Otherwise the
				// view keeps its layout text.
				if (!"0".equals(coupon_value)) {
					tv_coupon_price.setText("-￥" + coupon_value);
				}

				// For every code except "11", the shown total leaves out the install service:
				// order_total "1299.00" and service_order_total "50" give 1249.0, shown as
				// "￥1249.00". For "11" both totals are shown as received.
				if (!"11".equals(order_status_code)) {
					float price = Float.valueOf(order_total)
							- Float.valueOf(service_order_total);

					tv_order_total.setText("￥" + dt1.format(price).toString());
				} else {
					tv_service_order_total.setText("￥" + service_order_total);
					tv_order_total.setText("￥" + order_total);
				}

				tv_origin_total_price.setText("￥" + products_total);

				// Only the exact value "0" shows the no-invoice text. Any other value, including
				// an absent flag read as "", opens the invoice block, which is filled only when
				// mInvoiceData is non-null.
				if ("0".equals(isInvoiceOpen)) {
					tv_invoice_type.setText("不开发票");
				} else {
					layout_invoice_content.setVisibility(View.VISIBLE);
					if (mInvoiceData != null) {
						// A non-empty IDcode in invoice_extsion selects the VAT layout and reveals
						// the extension button. That button passes mInvoiceData on to
						// InvoiceExtsionDetialActivity.
						if (!TextUtils.isEmpty(mInvoiceData.getInvoice_extsion()
								.getIDcode())) {
							btn_invoice_extsion_detial
									.setVisibility(View.VISIBLE);
							tv_invoice_type.setText("增值税发票");
							tv_invoice_title.setText("单位名称：" + mInvoiceData.getInvoice_title());
							tv_invoice_info.setText("发票内容："+ mInvoiceData.getInvoice_info());
						} else // 不是增值发票代表是普通发票
						{
							tv_invoice_type.setText("普通发票");
							tv_invoice_title.setText("发票抬头："
									+ mInvoiceData.getInvoice_title());
							tv_invoice_info
									.setText("发票内容：" + mInvoiceData.getInvoice_info());
						}
					}
				}

				// The install-price row depends on the displayed status text "等待付款" rather than on
				// status_code, and it also requires install service.
				if (order_status.equals("等待付款")) {
					if (isNeedInstall) {
						rl_install_price.setVisibility(RelativeLayout.VISIBLE);
					} else {
						rl_install_price.setVisibility(RelativeLayout.GONE);
					}
				} else {
					rl_install_price.setVisibility(RelativeLayout.GONE);
				}
				// When to_sstore is "1", goods go to a store. Without a linked install order the
				// wording names a pickup store and pickup address; with one it names the install
				// store and the delivery address. Both versions add sstore_tel.
				if ("1".equals(to_sstore)) {
					rl_sstore.setVisibility(RelativeLayout.VISIBLE);
					tv_sstore.setVisibility(RelativeLayout.VISIBLE);
					if (TextUtils.isEmpty(service_order_id)) {
						tv_install_shop.setText("代收门店:" + sstore_name);
						tv_receiver_address.setText("代收地址:" + receiver_address
								+ "(枫车安装店:" + sstore_tel + ")");
						tv_sstore.setText(Html
								.fromHtml("<font>商品将由</font><font color='#FC7D2D'>"
										+ sstore_name
										+ "</font><font>门店代收,请凭短信验证码到门店提货</font>"));
					} else {
						tv_install_shop.setText("安装店:" + sstore_name);
						tv_receiver_address.setText("收货地址:" + receiver_address
								+ "(枫车安装店:" + sstore_tel + ")");
						tv_sstore.setText(Html
								.fromHtml("<font>安装商品将由</font><font color='#FC7D2D'>"
										+ sstore_name
										+ "</font><font>代收,请凭短信验收及安装</font>"));
					}
				} else {
					tv_receiver_address.setText("收货地址:" + receiver_address);
					rl_sstore.setVisibility(RelativeLayout.GONE);
					tv_sstore.setVisibility(RelativeLayout.GONE);
				}
				// Each status_code branch sets the visibility of the buttons it lists. Buttons a
				// branch leaves out keep their layout default or the state from an earlier load.
				// Codes not listed hide the whole bottom bar.
				if ("11".equals(order_status_code)) {
					btn_cancel.setVisibility(View.VISIBLE);
					btn_pay.setVisibility(View.VISIBLE);
					btn_appraise.setVisibility(View.GONE);
					btn_delivery.setVisibility(View.GONE);
					btn_install.setVisibility(View.GONE);
					btn_refund_detail.setVisibility(View.GONE);
					btn_service_code.setVisibility(View.GONE);
					btn_del.setVisibility(View.GONE);
					adapter.setStatus(0);
				} else if ("20".equals(order_status_code)) {
					btn_cancel.setVisibility(View.GONE);
					btn_pay.setVisibility(View.GONE);
					btn_appraise.setVisibility(View.GONE);
					btn_delivery.setVisibility(View.GONE);
					btn_install.setVisibility(View.GONE);
					btn_refund_detail.setVisibility(View.GONE);
					btn_service_code.setVisibility(View.GONE);
					btn_del.setVisibility(View.GONE);
					adapter.setStatus(1);
				} else if ("30".equals(order_status_code)) {
					// For "30" with store pickup, btn_delivery appears only when there is no
					// install order, and btn_service_code only when there is one. Without store
					// pickup, btn_delivery shows and btn_service_code hides.
					if ("1".equals(to_sstore)) {
						tv_sstore.setVisibility(RelativeLayout.VISIBLE);
						if (TextUtils.isEmpty(service_order_id)) {
							btn_delivery.setVisibility(View.VISIBLE);
						} else {
							btn_delivery.setVisibility(View.GONE);
						}
						if (TextUtils.isEmpty(service_order_id)) {
							btn_service_code.setVisibility(View.GONE);
						} else {
							btn_service_code.setVisibility(View.VISIBLE);
						}
					} else {
						btn_delivery.setVisibility(View.VISIBLE);
						btn_service_code.setVisibility(View.GONE);
					}
					btn_logistics.setVisibility(View.VISIBLE);
					layout_logistics.setVisibility(View.VISIBLE);
					btn_cancel.setVisibility(View.GONE);
					btn_pay.setVisibility(View.GONE);
					btn_appraise.setVisibility(View.GONE);
					btn_install.setVisibility(View.GONE);
					btn_refund_detail.setVisibility(View.GONE);
					btn_del.setVisibility(View.GONE);
					// Remaining time under an hour gets a live countdown. Otherwise the days and
					// hours are shown once: 7200 seconds becomes 7,200,000 ms, which formatTime
					// turns into "还剩 00 天 02时 自动确认".
					if (TextUtils.isEmpty(auto_receive_remain)) {
						tv_auto_receive_remain_time.setVisibility(View.GONE);
					} else {
						tv_auto_receive_remain_time.setVisibility(View.VISIBLE);
						int second = Integer.valueOf(auto_receive_remain);
						if (second < 3600) {
							startTimer(tv_auto_receive_remain_time, second);
						} else {
							String time = formatTime(second * 1000);
							tv_auto_receive_remain_time.setText(time);
						}

					}
					// The logistics preview is requested for codes 30, 32, 45 and 40. That request
					// shows the spinner again, and message 11 or 0 hides it.
					checkLogistics();
					adapter.setStatus(0);
				} else if ("32".equals(order_status_code)) {
					btn_delivery.setVisibility(View.VISIBLE);
					btn_cancel.setVisibility(View.GONE);
					btn_pay.setVisibility(View.GONE);
					btn_appraise.setVisibility(View.GONE);
					btn_logistics.setVisibility(View.GONE);
					btn_install.setVisibility(View.GONE);
					btn_refund_detail.setVisibility(View.GONE);
					btn_service_code.setVisibility(View.VISIBLE);
					layout_logistics.setVisibility(View.VISIBLE);
					btn_del.setVisibility(View.GONE);
					checkLogistics();
					adapter.setStatus(0);
				} else if ("45".equals(order_status_code)) {
					btn_refund_detail.setVisibility(View.VISIBLE);
					btn_cancel.setVisibility(View.GONE);
					btn_pay.setVisibility(View.GONE);
					btn_appraise.setVisibility(View.GONE);
					btn_delivery.setVisibility(View.GONE);
					btn_install.setVisibility(View.GONE);
					btn_service_code.setVisibility(View.GONE);
					layout_logistics.setVisibility(View.VISIBLE);
					btn_del.setVisibility(View.GONE);
					adapter.setStatus(0);
					checkLogistics();
				} else if ("40".equals(order_status_code)) {
					// evaluation_status "0" offers the review button. Any other value offers the
					// refund-detail button and the delete button instead.
					if ("0".equals(evaluation_status)) {
						btn_appraise.setVisibility(View.VISIBLE);
						btn_refund_detail.setVisibility(View.GONE);
						btn_del.setVisibility(View.GONE);
						layout_logistics.setVisibility(View.VISIBLE);

					} else {
						btn_appraise.setVisibility(View.GONE);
						btn_refund_detail.setVisibility(View.VISIBLE);
						btn_del.setVisibility(View.VISIBLE);
						layout_logistics.setVisibility(View.VISIBLE);

					}
					btn_cancel.setVisibility(View.GONE);
					btn_pay.setVisibility(View.GONE);
					btn_delivery.setVisibility(View.GONE);
					btn_install.setVisibility(View.GONE);
					btn_logistics.setVisibility(View.VISIBLE);

					btn_service_code.setVisibility(View.GONE);
					checkLogistics();
					adapter.setStatus(0);
				} else if ("0".equals(order_status_code)) {
					btn_del.setVisibility(View.VISIBLE);
					btn_cancel.setVisibility(View.GONE);
					btn_pay.setVisibility(View.GONE);
					btn_appraise.setVisibility(View.GONE);
					btn_logistics.setVisibility(View.GONE);
					btn_delivery.setVisibility(View.GONE);
					btn_install.setVisibility(View.GONE);
					btn_service_code.setVisibility(View.GONE);
					btn_refund_detail.setVisibility(View.GONE);

					adapter.setStatus(0);
					adapter.notifyDataSetChanged();
				} else {
					layout_bottom.setVisibility(View.GONE);
					adapter.setStatus(0);

				}
				// An empty message hides the buyer-message area. Nothing in this class makes that
				// area visible again.
				if ("".equals(message))
					layout_message.setVisibility(View.GONE);

				// Checked for every status: the delay button shows only when can_delay_receive is
				// non-empty, not "0", and the order has no install service. For example, "1"
				// without install service shows the button.
				if (!(can_delay_receive.equals("0"))
						&& !TextUtils.isEmpty(can_delay_receive)
						&& !isNeedInstall)
					btn_delay_receive.setVisibility(View.VISIBLE);
				else
					btn_delay_receive.setVisibility(View.GONE);

				tv_message.setText(message);
				tv_shop_name.setText(store_name);

				// The adapter receives the refilled list before it redraws, and hideLoading here
				// ends the spinner started in onResume.
				adapter.update(products);

				adapter.notifyDataSetChanged();
				hideLoading();
				break;
			// After receipt is confirmed, the review screen opens at once with request code 2, so
			// a result of 3 from it reloads the detail.
			case 2:
				ToastUtil.showToast(MyOrderDetailActivity.this,
						msg.obj.toString());
				hideLoading();
				appraise();
				break;
			// refundId comes from getRefundInfo. The price and description extras are sent empty,
			// and RefundActivity is opened with request code 3.
			case 3:
				hideLoading();

				Intent intent2 = new Intent(MyOrderDetailActivity.this,
						RefundActivity.class);
				intent2.putExtra("refund_id", refundId);
				intent2.putExtra("returnDesc", "");
				intent2.putExtra("refundPrice", "");
				intent2.putExtra("order_id",
						getIntent().getStringExtra("order_id"));
				startActivityForResult(intent2, 3);
				break;
			case 6:
				ToastUtil.showToast(MyOrderDetailActivity.this,
						msg.obj.toString());
				hideLoading();
				break;
			// After cancelling, the bottom bar is hidden and the detail is reloaded, so the new
			// status is rendered by message 1.
			case 7:
				ToastUtil.showToast(MyOrderDetailActivity.this,
						msg.obj.toString());
				layout_bottom.setVisibility(View.GONE);
				getOrderDetail();
				break;
			// express_content is rendered as HTML. When the logistics status was not "200", only
			// the content changes and express_time keeps its earlier value.
			case 11:
				hideLoading();
				tv_content.setText(Html.fromHtml(express_content));
				tv_time.setText(express_time);
				break;
			// After deletion the toast is shown and the screen is left through onBackPressed.
			case 12:
				hideLoading();
				ToastUtil.showToast(MyOrderDetailActivity.this,
						msg.obj.toString());
				onBackPressed();
				break;
			// An empty obj means the server allowed the refund; a non-empty obj is its errmsg,
			// shown in a one-button dialog. The allowed path opens RefundApplyForActivity for the
			// product at refund_position with request code 2, and does so only when a position was
			// recorded.
			case REQUEST_APPLYDATA_SUCCESS:
				hideLoading();

				if (!TextUtils.isEmpty(msg.obj.toString())) {
					TipDialog tipDialog = new TipDialog(
							MyOrderDetailActivity.this, Effectstype.Shake, true);
					tipDialog.setRightText("知道了");
					tipDialog.setHideCancel(true);
					tipDialog.setStatus(0, msg.obj.toString(), 0, 0);
					tipDialog.setCallback(new TipDialog.TipCallback() {

						@Override
						public void setStatus(int num1, int num2, int num3) {

						}
					});
					tipDialog.show();

				} else {
					if (refund_position != -1) {
						Intent intent = new Intent(MyOrderDetailActivity.this,
								RefundApplyForActivity.class);
						intent.putExtra("refund_id", "");
						intent.putExtra("order_status_code", order_status_code);
						intent.putExtra("rec_id",
								products.get(refund_position).getRec_id());
						intent.putExtra("order_id", getIntent()
								.getStringExtra("order_id"));
						intent.putExtra("refund_code",
								products.get(refund_position).getRefund_code());
						startActivityForResult(intent, 2);

					}
				}
				break;
			// The delay adds three days (259,200 seconds) to the cached remaining time, and a
			// running countdown is stopped first. For example, 3000 seconds becomes 262,200, shown
			// as "还剩 03 天 00时 自动确认". The cached field itself is not updated.
			case REQUEST_DELAY_RECEIVE_SUCCESS:
				hideLoading();
				ToastUtil.showToast(MyOrderDetailActivity.this,
						msg.obj.toString());
				if (!TextUtils.isEmpty(auto_receive_remain)) {
					int second = Integer.valueOf(auto_receive_remain);
					if (second < 3600) {
						stopTimer();
					}
					second = second + 3 * 24 * 60 * 60;
					String time = formatTime(second * 1000);
					tv_auto_receive_remain_time.setText(time);
				}
				break;
			// 106 is the code every request maps to login required. It opens LoginActivity through
			// gotoActivityWithFinishOtherAll.
			case 106:
				gotoActivityWithFinishOtherAll(MyOrderDetailActivity.this,
						LoginActivity.class, false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parses an Alipay result string. Status "9000" shows the success toast. Every status,
	 * including 9000, opens PayResultActivity with request code 1, with result "1" on success and
	 * "0" otherwise. "8000" and "4000" first show their own toasts.
	 */
	private Handler payHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AliPayResult payResult = new AliPayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyOrderDetailActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					bundle = new Bundle();
					bundle.putString("result", "1");
					bundle.putString("order_sn", order_sn);
					bundle.putString("total_price", order_total);
					bundle.putString("order_id", order_id);
					bundle.putString("from", "order");
					gotoActivityWithDataForResult(MyOrderDetailActivity.this,
							PayResultActivity.class, bundle, 1, false);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyOrderDetailActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "4000")) {
						Toast.makeText(MyOrderDetailActivity.this,
								"您尚未安装支付宝客户端!", Toast.LENGTH_SHORT).show();
					}
					bundle = new Bundle();
					bundle.putString("result", "0");
					bundle.putString("order_sn", order_sn);
					bundle.putString("total_price", order_total);
					bundle.putString("order_id", order_id);
					bundle.putString("from", "order");
					gotoActivityWithDataForResult(MyOrderDetailActivity.this,
							PayResultActivity.class, bundle, 1, false);
				}
				break;
			default:
				break;
			}
		}
	};
	private TextView tv_auto_receive_remain_time;
	/**
	 * Message numbers for the refund pre-check and delay-receipt replies. They must stay distinct
	 * from the other what values used in handler.
	 */
	private final int REQUEST_APPLYDATA_SUCCESS = 20;
	private final int REQUEST_DELAY_RECEIVE_SUCCESS = 21;

	/**
	 * Every request callback reaches the UI through this method: the message carries the type as
	 * what and the text as obj, and the handler's cases read both.
	 */
	public void sendToHandler(int type, String value) {
		Message message = handler.obtainMessage();
		message.obj = value;
		message.what = type;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.layout_shop:
			// The shop screen is opened by store_id, which stays null until a detail reply
			// arrives.
			bundle = new Bundle();
			bundle.putString("shopId", store_id);
			gotoActivityWithData(MyOrderDetailActivity.this,
					ShopDetailActivity.class, bundle, false);
			break;
		case R.id.btn_chatting:
			// When the chat account is not yet known, the lookup is started again. Because it is
			// asynchronous, the chat screen only opens once customer_client_id is known, with
			// store_name as the fallback name.
			if (!TextUtils.isEmpty(customer_client_id)) {
				bundle = new Bundle();

				UserInfo mUserInfo = new UserInfo();
				mUserInfo.setClient_id(customer_client_id);
				if (!TextUtils.isEmpty(customer_name)) {
					mUserInfo.setName(customer_name);
				} else {
					mUserInfo.setName(store_name);
				}
				mUserInfo.setStoreId(store_id);
				mUserInfo.setAvater(store_img);
				mUserInfo.setUnread(0);
				bundle = new Bundle();
				bundle.putSerializable("USER_INFO", mUserInfo);
				gotoActivityWithData(MyOrderDetailActivity.this,
						ChatActivity.class, bundle, false);
			} else {
				getClientId();

				bundle = new Bundle();

				UserInfo mUserInfo = new UserInfo();
				mUserInfo.setClient_id(customer_client_id);
				if (!TextUtils.isEmpty(customer_name)) {
					mUserInfo.setName(customer_name);
				} else {
					mUserInfo.setName(store_name);
				}
				mUserInfo.setStoreId(store_id);
				mUserInfo.setAvater(store_img);
				mUserInfo.setUnread(0);
				bundle = new Bundle();
				bundle.putSerializable("USER_INFO", mUserInfo);
				if (!TextUtils.isEmpty(customer_client_id)) {
					gotoActivityWithData(MyOrderDetailActivity.this,
							ChatActivity.class, bundle, false);
				} else {
					ToastUtil.showToast(MyOrderDetailActivity.this,
							"正在获取客服信息，请稍后再试");
				}
			}


			break;
		case R.id.btn_del:
			// Status 2 on the shared dialog marks a delete prompt, and setStatus calls delOrder
			// when it is confirmed.
			tipDialog.setStatus(2, "确定删除该订单？", 0, 0);
			tipDialog.show();
			break;
		case R.id.btn_appraise:
			appraise();
			break;
		case R.id.btn_cancel:
			// Status 1 on the shared dialog marks a cancel prompt, and setStatus calls cancelOrder
			// when it is confirmed.
			tipDialog.setStatus(1, "确定取消该订单？", 0, 0);
			tipDialog.show();
			break;
		case R.id.btn_delivery:

			// While a refund is open ("1"), receipt cannot be confirmed. A one-button dialog with
			// an empty callback only informs the buyer.
			if (is_refund_ing.equals("1")) {
				TipDialog tipDialog = new TipDialog(MyOrderDetailActivity.this,
						Effectstype.Shake, true);
				tipDialog.setCallback(new TipDialog.TipCallback() {

					@Override
					public void setStatus(int num1, int num2, int num3) {
					}
				});
				tipDialog.setStatus(0, "您还有未结束的退款申请，暂不支持确认收货。", 0, 0);
				tipDialog.setRightText("知道了");
				tipDialog.setHideCancel(true);
				tipDialog.show();
			} else {

				// Confirming this dialog calls confirmDelivery, whose success reply opens the
				// review screen through message 2.
				TipDialog tipDialog = new TipDialog(MyOrderDetailActivity.this,
						Effectstype.Shake, true);
				tipDialog.setCallback(new TipDialog.TipCallback() {

					@Override
					public void setStatus(int num1, int num2, int num3) {
						confirmDelivery();
					}
				});
				tipDialog.setStatus(0, "确认收货前，请验收确认商品无问题。", 0, 0);
				tipDialog.show();
			}

			break;
		case R.id.btn_return:
			// Loads the refund id for the order, and message 3 then opens RefundActivity.
			getRefundInfo();
			break;
		case R.id.btn_install:
			confirmInstall();
			break;
		case R.id.btn_pay:
			pay();
			break;

		case R.id.btn_delay_receive:
			// The dialog text says an order can be extended only once. Confirming it calls
			// requestDelayReceive with the order_id from the last detail reply.
			TipDialog tipDialog = new TipDialog(MyOrderDetailActivity.this,
					Effectstype.Shake, true);
			tipDialog.setCallback(new TipDialog.TipCallback() {

				@Override
				public void setStatus(int num1, int num2, int num3) {
					requestDelayReceive(order_id);
				}
			});
			tipDialog.setStatus(0, "确认延长收货时间？\n每笔订单只能延迟一次哦", 0, 0);
			tipDialog.show();

			break;
		case R.id.btn_logistics:
			launchLogisticsCheckActivity();
			break;
		case R.id.btn_service_code:
			bundle = new Bundle();
			// The install order is opened by service_order_id, not by the goods order id.
			bundle.putString("order_id", service_order_id);
			gotoActivityWithData(MyOrderDetailActivity.this,
					InstallOrderDetailActivity.class, bundle, false);
			break;
		case R.id.btn_refund_detail:
			bundle = new Bundle();
			// Opens OrderEvaluationActivity with the order_id extra this screen was started with.
			bundle.putString("order_id",
					getIntent().getStringExtra("order_id"));
			gotoActivityWithData(MyOrderDetailActivity.this,
					OrderEvaluationActivity.class, bundle, false);
			break;
		
		case R.id.layout_logistics:
			launchLogisticsCheckActivity();
			break;
			
		case R.id.btn_invoice_extsion_detial:
			Intent intent = new Intent(this,InvoiceExtsionDetialActivity.class);
			Bundle bundle = new Bundle();
			// mInvoiceData is passed as a Serializable extra. The button is visible only when the
			// VAT layout was chosen from a non-null mInvoiceData.
			bundle.putSerializable("InvoiceData", mInvoiceData);
			intent.putExtras(bundle);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}

	/**
	 * 启动查询物流界面
	 */
	private void launchLogisticsCheckActivity() {
		// The two express values are put back under the server's names, so the logistics screen
		// gets the same key pairing as checkLogistics.
		bundle = new Bundle();
		bundle.putString("order_id", order_id);
		bundle.putString("express_code", express_sn);
		bundle.putString("express_sn", express_code);
		bundle.putString("delivery_type", express_type);
		bundle.putString("express_company", express_company);
		gotoActivityWithData(MyOrderDetailActivity.this,
				LogisticsCheckActivity.class, bundle, false);
	}

	/**
	 * @描述：用户点击立即支付事件响应函数
	 */
	public void pay() {
		// When an install order exists, both orders are paid together: ids are joined with "|" and
		// numbers with ",", so ids 100 and 200 give "100|200", and SN1 and SN2 give "SN1,SN2". The
		// total is the comma-stripped order_total.
		Bundle bundle = new Bundle();
		if (!"".equals(service_order_id)) {
			bundle.putString("order_id", order_id + "|" + service_order_id);
			bundle.putString("order_sn", order_sn + "," + service_order_sn);
		} else {
			bundle.putString("order_id", order_id);
			bundle.putString("order_sn", order_sn);
		}
		bundle.putString("total_price", order_total);
		gotoActivityWithData(MyOrderDetailActivity.this,
				ConfirmSuccessActivity.class, bundle, false);
	}

	/**
	 * @描述：用户点击评价事件响应函数
	 */
	public void appraise() {
		// Only products whose refund_code is "0", "20" or "99" are offered for review. Each starts
		// with appraise "3" and carries rec_id as its product_id. The screen opens with request
		// code 2, so its result 3 reloads the detail.
		Bundle bundle = new Bundle();
		bundle.putString("orderId", getIntent().getStringExtra("order_id"));
		ArrayList<OrderAppraise> appraises = new ArrayList<OrderAppraise>();
		for (int i = 0; i < products.size(); i++) {
			OrderAppraise appraise = new OrderAppraise();
			if (products.get(i).getRefund_code().equalsIgnoreCase("0")
					|| products.get(i).getRefund_code()
							.equalsIgnoreCase("20")
					|| products.get(i).getRefund_code()
							.equalsIgnoreCase("99")) {

				appraise.setDesc(products.get(i).getProduct_desc());
				appraise.setImage(products.get(i).getProduct_img());
				appraise.setPrice(products.get(i).getProduct_price());

				appraise.setProduct_id(products.get(i).getRec_id());
				appraise.setAppraise("3");
				appraises.add(appraise);
			}
		}
		bundle.putSerializable("appraises", appraises);
		gotoActivityWithDataForResult(MyOrderDetailActivity.this,
				MyOrderAppraiseActivity.class, bundle, 2, false);
	}

	/**
	 * 查询物流信息
	 */
	public void checkLogistics() {
		// Fetches the latest delivery step for the order's express values. A reply with
		// data.status "200" reads the first entry of data.data; an empty entry list throws and
		// posts 0. Any other status puts data.message into express_content. Both paths post 11.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("express_code", express_sn);
		mHashMap.put("express_sn", express_code);
		mHashMap.put("muti", 0);
		mHashMap.put("api_version", "1.550");
		mHashMap.put("order_id", getIntent().getStringExtra("order_id"));
		mHashMap.put("order", "");
		HttpRequest.getInstance().request(
				Constant.server_url + "order/get_delivery_detail", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String resultString = jsonObject
									.getString("errcode");
							if (resultString.equals("0")) {
								if ("200".equals(jsonObject.getJSONObject(
										"data").getString("status"))) {
									express_content = jsonObject
											.getJSONObject("data")
											.getJSONArray("data")
											.getJSONObject(0)
											.getString("context");
									express_time = jsonObject
											.getJSONObject("data")
											.getJSONArray("data")
											.getJSONObject(0).getString("time");
									sendToHandler(11, "");
								} else {
									express_content = jsonObject.getJSONObject(
											"data").getString("message");
									sendToHandler(11, "");
								}
							} else if (resultString.equals("106")) {
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							} else {
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});

	}

	/**
	 * 确认收货
	 */
	public void confirmDelivery() {
		// Posts delivery_confirm for the order. Success posts 2, which shows a toast and opens the
		// review screen; failures post 0 or 106.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("order_id", getIntent().getStringExtra("order_id"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "order/delivery_confirm", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String resultString = jsonObject
									.getString("errcode");
							if (resultString.equals("0")) {
								sendToHandler(2, "已确认收货");
							} else if (resultString.equals("106")) {
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							} else {
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});

	}

	/**
	 * 获取退货信息
	 */
	private void getRefundInfo() {
		// Reads the order id from the "orderId" extra. On success it stores refund_id in refundId
		// before posting 3, so the handler can read it.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("order_id", getIntent().getStringExtra("orderId"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "order/get_refund_info", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String resultString = jsonObject
									.getString("errcode");
							if (resultString.equals("0")) {
								refundId = jsonObject.getJSONObject("data")
										.getString("refund_id");

								sendToHandler(3, "");

							} else if (resultString.equals("106")) {
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							} else {
								sendToHandler(0, jsonObject.getString("errmsg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});

	}

	/**
	 * 确认安装
	 */
	public void confirmInstall() {
		// Posts install_confirm. Success only shows a toast through message 6 and does not reload
		// the detail.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("order_id", getIntent().getStringExtra("orderId"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "order/install_confirm", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String resultString = jsonObject
									.getString("errcode");
							if (resultString.equals("0")) {
								sendToHandler(6, "已确认安装");
							} else if (resultString.equals("106")) {
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							} else {
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});

	}

	/**
	 * 取消订单
	 */
	public void cancelOrder() {
		// Posts order_cancel for the order. Success posts 7, which hides the bottom bar and
		// reloads the detail.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("order_id", getIntent().getStringExtra("order_id"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "order/order_cancel", "POST", mHashMap,
				this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String resultString = jsonObject
									.getString("errcode");
							if (resultString.equals("0")) {
								sendToHandler(7, "成功");
							} else if (resultString.equals("106")) {
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							} else {
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});

	}

	/**
	 * A child screen opened with request code 2 (review, refund apply, refund state) that returns
	 * 3 triggers a reload. The pay result screen (code 1) returning 3 closes this screen with
	 * result 3 too.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == 3) {
			showLoading();
			getOrderDetail();
		} else if (requestCode == 1 && resultCode == 3) {
			setResult(3);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onResume() {
		// The detail is fetched every time the screen comes to the front, including its first
		// start and each return from another screen, so the buttons always follow the latest
		// status.
		showLoading();
		getOrderDetail();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the countdown here stops its TimerTask from posting updates to this screen
		// after it is destroyed.
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Called by the adapter for the row at pos. When no refund has been applied for, a blocked
	 * refund shows the refuse reason or a fallback text. An install-linked refund asks for
	 * confirmation first, and any other refund starts the pre-check straight away. When a refund
	 * exists already, RefundStateActivity opens with request code 2.
	 */
	@Override
	public void refund(int pos) {

		final OrderProduct product = products.get(pos);

		if (product.getRefund_is_apply().equals("0")) {
			if (product.getRefund_can_apply().equals("0")) {
				TipDialog tipDialog = new TipDialog(MyOrderDetailActivity.this,
						Effectstype.Shake, true);
				tipDialog.setHideCancel(true);
				if (!TextUtils.isEmpty(product.getRefund_refuse_type_content())) {
					tipDialog.setStatus(0,
							product.getRefund_refuse_type_content(), 0, 0);
				} else {
					tipDialog.setStatus(0, "未知原因，不可申请退款", 0, 0);
				}

				tipDialog.setCallback(new TipDialog.TipCallback() {

					@Override
					public void setStatus(int num1, int num2, int num3) {

					}
				});
				tipDialog.setRightText("知道了");
				tipDialog.show();
			} else {
				if (product.getRefund_has_service().equals("1")) {

					String tips;
					if (TextUtils.isEmpty(product
							.getRefund_refuse_type_content())) {

						tips = "你所选择的退款商品存在关联的安装订单，如退款申请通过，安装费用将与商品退款一并退还";
					} else {

						tips = product.getRefund_refuse_type_content();
					}

					TipDialog tipDialog = new TipDialog(
							MyOrderDetailActivity.this, Effectstype.Shake, true);
					tipDialog.setStatus(0, tips, 0, 0);
					tipDialog.setRightText("申请退款");
					tipDialog.setLeftText("   取消   ");
					tipDialog.setCallback(new TipDialog.TipCallback() {

						@Override
						public void setStatus(int num1, int num2, int num3) {

							// The position is recorded before the pre-check, because message 20
							// reads it to choose the product for RefundApplyForActivity.
							refund_position = pos;

							applyData(getIntent().getStringExtra("order_id"),
									product.getRec_id(), "");

						}
					});

					tipDialog.show();
				} else {

					refund_position = pos;

					applyData(getIntent().getStringExtra("order_id"),
							product.getRec_id(), "");

				}
			}
		} else {

			Intent intent = new Intent(this, RefundStateActivity.class);
			intent.putExtra("refund_id", product.getRefund_id());
			intent.putExtra("rec_id", products.get(pos).getRec_id());
			intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
			intent.putExtra("refund_code", product.getRefund_code());
			intent.putExtra("order_status_code", order_status_code);
			startActivityForResult(intent, 2);

		}

	}

	private void tellToRefund(int pos) {

	}

	/**
	 * -1 means no refund pre-check has been started. It is set to the row position by refund(pos)
	 * and is not reset afterwards.
	 */
	private int refund_position = -1;

	/**
	 * Asks the server whether a refund may be applied for on one order line. The reply always
	 * posts REQUEST_APPLYDATA_SUCCESS: an empty text means allowed, otherwise the errmsg is passed
	 * on, including for 106. Only a parse failure posts 0.
	 */
	private void applyData(String order_id, String rec_id, String refund_id) {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("order_id", order_id);
		mHashMap.put("rec_id", rec_id);
		mHashMap.put("api_version", "1.550");
		// refund_id is sent only when non-empty; both calls in this class pass "".
		if (!refund_id.equals("")) {
			mHashMap.put("refund_id", refund_id);
		}
		HttpRequest.getInstance().request(
				Constant.server_url + "/refund/get_info_before_refund", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String resultString = jsonObject
									.getString("errcode");
							if (resultString.equals("0")) {
								sendToHandler(REQUEST_APPLYDATA_SUCCESS, "");
							} else {
								sendToHandler(REQUEST_APPLYDATA_SUCCESS,
										jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});

	}

	/**
	 * 延长收货
	 */
	private void requestDelayReceive(String order_id) {
		// Posts delay_receive for the given order. Success posts 21 with a fixed message, and any
		// non-zero errcode posts 0 with errmsg.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("order_id", order_id);
		mHashMap.put("api_version", "1.550");

		HttpRequest.getInstance().request(
				Constant.server_url + "/order/delay_receive", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String resultString = jsonObject
									.getString("errcode");
							if (resultString.equals("0")) {
								sendToHandler(REQUEST_DELAY_RECEIVE_SUCCESS,
										"延迟收货成功");
							} else {
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});

	}

	/**
	 * Callback of the shared tipDialog. Status 1 and status 2 match the numbers set for the cancel
	 * prompt and the delete prompt in onClick; other values do nothing.
	 */
	@Override
	public void setStatus(int status, int type, int num3) {
		if (status == 1) {
			cancelOrder();
		} else if (status == 2) {
			delOrder();
		}
	}

	/**
	 * 删除订单
	 */
	private void delOrder() {
		// Posts delete_order. Success posts 12, which shows a toast and leaves the screen.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		mHashMap.put("order_id", getIntent().getStringExtra("order_id"));
		HttpRequest.getInstance().request(
				Constant.server_url + "order/delete_order", "POST", mHashMap,
				this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");

					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							String resultString = jsonObject
									.getString("errcode");
							if (resultString.equals("0")) {
								sendToHandler(12, "删除成功");
							} else if (resultString.equals("106")) {
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							} else {
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});

	}

	@Override
	public void toDetail(int pos) {
		Bundle bundle = new Bundle();
		// The product screen takes a query-style url, so product id 123 is sent as
		// "product_id=123".
		bundle.putString("url", "product_id=" + products.get(pos).getProduct_id());
		gotoActivityWithData(MyOrderDetailActivity.this,
				ProductDetailActivity.class, bundle, false);
	}

	/**
	 * Counts down from second once per second on the UI thread and writes the remaining time into
	 * less_time. When the count reaches zero it shows the auto-confirmed text and cancels the
	 * timer.
	 */
	private void startTimer(final TextView less_time, final int second) {
		// The pattern prints hours, minutes and seconds, so a remaining 3599 seconds reads "还剩 00
		// 时 59 分 59 秒自动确认 ".
		final SimpleDateFormat sdf = new SimpleDateFormat("还剩 HH 时 mm 分 ss 秒自动确认 ");

		TimerTask timerTask = new TimerTask() {
			int mSecond = second;

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// The count drops before it is shown, so a start of 3000 first displays
						// 2999, one second after scheduling.
						mSecond--;

						if (mSecond <= 0) {
							less_time.setText("系统已自动确认收货");
							timer.cancel();
						} else {
							// The Date constructor rolls the seconds over into hours and minutes
							// of the local time of day. Only that time part is formatted, which
							// holds because second is below 3600.
							String time = sdf.format(new Date(0, 0, 0, 0, 0,
									mSecond));
							less_time.setText(time);
						}
					}
				});
			}
		};
		// Any earlier countdown is cancelled first, so only one timer updates the text.
		stopTimer();
		timer = new Timer();
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Setting the field to null makes repeated calls harmless, for example from the delay-receipt
	 * case and again from onDestroy.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Splits ms into days, hours, minutes, seconds and milliseconds, padding each to two digits.
	 * For example, 90,000,000 ms gives day 1 and hour 1.
	 */
	public String formatTime(long ms) {
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		long day = ms / dd;
		long hour = (ms - day * dd) / hh;
		long minute = (ms - day * dd - hour * hh) / mi;
		long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = ms - day * dd - hour * hh - minute * mi - second
				* ss;

		String strDay = day < 10 ? "0" + day : "" + day; // 天
		String strHour = hour < 10 ? "0" + hour : "" + hour;// 小时
		String strMinute = minute < 10 ? "0" + minute : "" + minute;// 分钟
		String strSecond = second < 10 ? "0" + second : "" + second;// 秒
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : ""
				+ milliSecond;// 毫秒
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : ""
				+ strMilliSecond;

		// Only days and hours reach the text, so 90,000,000 ms reads "还剩 01 天 01时 自动确认", and any
		// minutes are dropped.
		return "还剩 " + strDay + " 天 " + strHour + "时 自动确认";
	}
}
