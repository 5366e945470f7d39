/*
 * Builds and submits an order confirmation screen for the cart records passed in the "rec_id"
 * extra. Work runs as a chain of POST requests whose callbacks report through sendToHandler, so
 * every view change happens in handleMessage: the default address comes first (code 1 or 2), then
 * the cart goods (3), then invoice support (8), then delivery fees (4), after which totals are
 * computed and coupon counts fetched (7). shoppingCartGroups and expresses are shared by index:
 * group i, option list i, the fee and coupon response entries i and adapter position i all refer
 * to the same group. Screens opened for address, consignee, coupon and invoice report back through
 * onActivityResult, and btn_confirm serialises the groups into the submitorder request.
 */
package com.bridevio.imall.activity.shoppingcart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.MyAddressActivity;
import com.bridevio.imall.adapter.ConfirmOrderGroupAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.CollectionParams;
import com.bridevio.imall.bean.Invoice;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.bean.Response;
import com.bridevio.imall.bean.ShoppingCartChild;
import com.bridevio.imall.bean.ShoppingCartGroup;
import com.bridevio.imall.dialog.OneListDialog;
import com.bridevio.imall.dialog.TipsDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.JsonUtils;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog and adapter callbacks so that delivery choices, buyer messages, invoice,
 * consignee and coupon taps from list rows and dialogs all come back to this activity with the row
 * position.
 */
public class ConfirmOrderActivity extends BaseActivity implements
		View.OnClickListener, OneListDialog.Callback,
		ConfirmOrderGroupAdapter.Callback,TipsDialog.TipCallback {
	private static final String TAG = "ConfirmOrderActivity";

	Button btn_back, btn_confirm, btn_refresh;
	MyListView lv_order;

	RelativeLayout sl_main;
	LinearLayout layout_error;

	TextView tv_title, tv_total_product_price, tv_total_fee_price,
			tv_total_install_price, tv_total_price;
	TextView tv_name, tv_moblie, tv_address;
	LinearLayout layout_have_address;

	LinearLayout ll_collection_address;
	RelativeLayout rl_none, rl_installation;
	// 代收相关
	TextView tv_collection_name, tv_collection_moblie, tv_collection_tips,
			tv_total_coupon_price, tv_install_shop_name, tv_collection_address;

	/**
	 * Shows submit refusals from code 6 that are not error texts; its callback setOk does nothing.
	 */
	TipsDialog mTipsDialog;
	private Bundle bundle;
	ConfirmOrderGroupAdapter adapter;
	/**
	 * Lists the delivery options of one group; a pick returns through select(position, p).
	 */
	OneListDialog expressDialog;

	/**
	 * Empty when no default address exists or when a collection store replaced the address;
	 * btn_confirm refuses to submit only while both this and collection_info are empty.
	 */
	private String addressId = "";
	/**
	 * District of the default address, copied as region_id onto groups without an assigned install
	 * shop, and sent with them to delivery_fee.
	 */
	private String district_id = "";
	private String nameStr;
	private String moblieStr;
	private String addressStr;
	/**
	 * Both ids come from a successful submitorder response and are forwarded to
	 * ConfirmSuccessActivity with the total.
	 */
	private String order_sn = "";
	private String order_id = "";
	boolean isSuccess = true;
	/**
	 * Set when the address list returns result 100, so handler codes 1 and 2 redraw the address
	 * without fetching the cart again.
	 */
	boolean isAddressBack = false;

	// 发票相关
	private Invoice invoice;// 发票对象
	/**
	 * JSON returned by InvoiceActivity; sent back to it when the screen is reopened and wrapped
	 * into invoice_info on submit.
	 */
	private String invoiceJson;// 发票信息
    //判断是否有物品支持上门安装
	boolean isInstall = false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_confirm_order);
		// Registers this screen with the application object before any view work.
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	/**
	 * Grand total from setTotalPrice, passed on as "total_price" when the order succeeds.
	 */
	double total;
	/**
	 * Formatter for the default locale; setTotalPrice gives it the "0.00" pattern that the coupon
	 * line also relies on.
	 */
	DecimalFormat dt;

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_total_product_price = (TextView) findViewById(R.id.tv_total_product_price);
		tv_total_fee_price = (TextView) findViewById(R.id.tv_total_fee_price);
		tv_total_install_price = (TextView) findViewById(R.id.tv_total_install_price);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setClickable(false);
		btn_confirm.setOnClickListener(this);
		tv_title.setText("确认订单");

		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		layout_error = (LinearLayout) findViewById(R.id.layout_error);

		layout_have_address = (LinearLayout) findViewById(R.id.layout_have_address);
		layout_have_address.setOnClickListener(this);
		rl_none = (RelativeLayout) findViewById(R.id.rl_none);
		rl_none.setOnClickListener(this);
		sl_main = (RelativeLayout) findViewById(R.id.sl_main);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_moblie = (TextView) findViewById(R.id.tv_moblie);
		tv_address = (TextView) findViewById(R.id.tv_address);
		lv_order = (MyListView) findViewById(R.id.lv_order);


		ll_collection_address = (LinearLayout) findViewById(R.id.ll_collection_address);
		ll_collection_address.setOnClickListener(this);

		tv_collection_name = (TextView) findViewById(R.id.tv_collection_name);
		tv_collection_moblie = (TextView) findViewById(R.id.tv_collection_moblie);

		tv_install_shop_name = (TextView) findViewById(R.id.tv_install_shop_name);
		tv_total_coupon_price = (TextView) findViewById(R.id.tv_total_coupon_price);

		tv_collection_address = (TextView) findViewById(R.id.tv_collection_address);
		tv_collection_tips = (TextView) findViewById(R.id.tv_collection_tips);

		rl_installation= (RelativeLayout) findViewById(R.id.rl_installation);

		// Shake-effect dialog used only by handler code 6.
		mTipsDialog = new TipsDialog(ConfirmOrderActivity.this, Effectstype.Shake, false);
		mTipsDialog.setCallBack(this);
		// The adapter gets this activity as callback and the inflater before it is bound, so row
		// taps reach the select, setMsg, getInvoice, updateConsignee and selectCoupon methods
		// below.
		adapter = new ConfirmOrderGroupAdapter(this);
		adapter.setCallBack(this);
		adapter.setLayoutInflater(getLayoutInflater());
		lv_order.setAdapter(adapter);

		expressDialog = new OneListDialog(this, this);

		// getInstance returns a NumberFormat; the cast gives access to applyPattern.
		dt = (DecimalFormat) DecimalFormat.getInstance();


		// A to_store value of "1" hides the address, no-address and collection rows; btn_confirm
		// then skips the address check and only verifies install consignees.
		if ("1".equals(getIntent().getStringExtra("to_store"))) {
			Log.e("TAG",getIntent().getStringExtra("to_store")+" 安装订单？");
			layout_have_address.setVisibility(View.GONE);
			rl_none.setVisibility(View.GONE);

			ll_collection_address.setVisibility(View.GONE);
		}
	}

	/**
	 * Guards the load chain so it starts on the first resume only; returning from the address,
	 * coupon or invoice screens resumes without reloading. Code 107 sets it back to true.
	 */
	boolean state = true;

	@Override
	protected void onResume() {
		super.onResume();

		if (state) {
			showLoading();
			state = false;
			getDefaultAddress();
		}

	}

	/**
	 * A Handler built with no looper argument binds to the looper of the thread constructing the
	 * activity, the main thread, so handleMessage can touch views for results posted from request
	 * callbacks.
	 */
	Handler handler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 0 is the generic failure: a non-empty text is toasted and the error layout
			// replaces the main one; its refresh button restarts at getDefaultAddress.
			case 0:
				if (!TextUtils.isEmpty(msg.obj.toString()))
					ToastUtil.showToast(ConfirmOrderActivity.this,
							msg.obj.toString());
				hideLoading();
				sl_main.setVisibility(View.GONE);
				layout_error.setVisibility(View.VISIBLE);
				break;
			// Code 1 means a default address was found; it is shown, then the cart is loaded
			// unless this reply came from an address-list refresh.
			case 1:
				tv_name.setText(nameStr);
				tv_address.setText("收货地址：" + addressStr);
				tv_moblie.setText(moblieStr);

				hideLoading();
				if (!isAddressBack) {
					getShoppingCartData();
				}
				sl_main.setVisibility(View.VISIBLE);
				layout_error.setVisibility(View.GONE);

				break;
			// Code 2 means no default address: rl_none invites a choice, and for to_store orders
			// that row is hidden again before the cart loads.
			case 2:

				hideLoading();
				sl_main.setVisibility(View.VISIBLE);
				layout_error.setVisibility(View.GONE);
				layout_have_address.setVisibility(View.GONE);
				ll_collection_address.setVisibility(View.GONE);
				rl_none.setVisibility(View.VISIBLE);

				if ("1".equals(getIntent().getStringExtra("to_store"))) {
					layout_have_address.setVisibility(View.GONE);
					rl_none.setVisibility(View.GONE);
					ll_collection_address.setVisibility(View.GONE);
				}
				if (!isAddressBack) {
					getShoppingCartData();
				}
				break;
			// Code 3 follows a parsed cart; the next step asks which stores support invoices.
			case 3:
				getInvoiceData();
				break;
			// Code 4 follows delivery fees: the list is redrawn, totals computed with the
			// preselected options, then coupon counts requested.
			case 4:
				hideLoading();
				sl_main.setVisibility(View.VISIBLE);
				layout_error.setVisibility(View.GONE);
				adapter.update(shoppingCartGroups);
				adapter.notifyDataSetChanged();
				setTotalPrice();
				getCouponNum();
				break;
			// Code 5 follows a successful submit; order ids and the last computed total go to the
			// success screen.
			case 5:
				ToastUtil.showToast(ConfirmOrderActivity.this,
						msg.obj.toString());
				hideLoading();
				Bundle bundle = new Bundle();
				bundle.putString("order_id", order_id);
				bundle.putString("total_price", total + "");
				bundle.putString("order_sn", order_sn);
				gotoActivityWithData(ConfirmOrderActivity.this,
						ConfirmSuccessActivity.class, bundle, true);
				break;
			// Code 6 reports a failed submit. Texts containing "异常" are toasted and the rest go to
			// the tips dialog: "网络异常，请重新提交" is toasted, while the 805 text about changed install
			// services opens the dialog.
			case 6:
				if (msg.obj.toString().contains("异常")) {
					ToastUtil.showToast(ConfirmOrderActivity.this,
							msg.obj.toString());
				}else{
					mTipsDialog.setStatus(msg.obj.toString());
					mTipsDialog.show();
				}

				hideLoading();
				break;
			// Code 7 only needs a redraw, because coupon counts were already written into the
			// groups.
			case 7:
				adapter.update(shoppingCartGroups);
				adapter.notifyDataSetChanged();
				break;
			// Code 8: for each invoice entry that supports invoices, a group whose first product's
			// rec_id is found by contains in that entry's rec_ids gets "不开发票" as invoice_msg on
			// every product. The install row is then shown or hidden and delivery fees requested.
			case 8:
				if (invoice!=null) {
					for (int i = 0; i < invoice.getList().size(); i++) {
						if (invoice.getList().get(i).getIs_support_invoice()==1) {
							for (int j = 0; j < shoppingCartGroups.size(); j++) {
								if (shoppingCartGroups.get(j).getProducts().size()>0) {
									if (invoice.getList().get(i).getRec_ids().contains(shoppingCartGroups.get(j).getProducts().get(0).getRec_id())) {
										String temp="不开发票";
										for (int j2 = 0; j2 < shoppingCartGroups.get(j).getProducts().size(); j2++) {
											shoppingCartGroups.get(j).getProducts().get(j2).setInvoice_msg(temp);
										}
									}
								}
							}
						}
					}
				}

				hideLoading();
				if (isInstall) {
					rl_installation.setVisibility(View.VISIBLE);
				}else{
					rl_installation.setVisibility(View.GONE);
				}
				sl_main.setVisibility(View.VISIBLE);
				layout_error.setVisibility(View.GONE);
				adapter.update(shoppingCartGroups);
				adapter.notifyDataSetChanged();
				getDeliveryFee();
				break;
			// Code 106 means the session is no longer valid; login opens and the other screens are
			// finished.
			case 106:
				hideLoading();
				gotoActivityWithFinishOtherAll(ConfirmOrderActivity.this,
						LoginActivity.class, false);
				break;
			// Code 107 also opens login but resets state, so the chain reruns on the next resume
			// of this screen.
			case 107:
				hideLoading();
				state = true;
				gotoActivityWithFinishOtherAll(ConfirmOrderActivity.this,
						LoginActivity.class, false);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Groups as shown, priced and submitted; index i here must match expresses, the delivery and
	 * coupon response arrays and adapter positions.
	 */
	List<ShoppingCartGroup> shoppingCartGroups = new ArrayList<>();
	/**
	 * Single-product groups split off shops during parsing; cleared on each cart response before
	 * being appended.
	 */
	List<ShoppingCartGroup> cartGroups = new ArrayList<>();

	@SuppressLint("NewApi")
	private void getShoppingCartData() {
		showLoading();
		isInstall = false;
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// The record ids chosen in the cart screen travel as one string from the intent extra.
		mHashMap.put("rec_ids", getIntent().getStringExtra("rec_id"));
		mHashMap.put("api_version", "1.550");

		HttpRequest.getInstance().request(Constant.server_url
				+ "shoppingcart/goods", "POST", mHashMap,
				ConfirmOrderActivity.this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
                        // Local working list; shoppingCartGroups is replaced only after the whole
                        // response is processed.
                        List<ShoppingCartGroup> shoppingCarts = new ArrayList<>();
						shoppingCarts.clear();
						cartGroups.clear();
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONArray jsonArray = new JSONArray(
										jsonObject.getJSONObject("data")
												.getString("rec_list"));
								// Each rec_list entry is one shop carrying its own goods array.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONArray jsonArray2 = new JSONArray(
											jsonArray.getJSONObject(i)
													.getString("goods"));
									List<ShoppingCartChild> shoppingCartChilds = new ArrayList<>();
									for (int j = 0; j < jsonArray2.length(); j++) {
										ShoppingCartChild shoppingCartChild = new ShoppingCartChild();
										shoppingCartChild.setGood_name(jsonArray2
												.getJSONObject(j).getString(
														"good_name"));
										shoppingCartChild
												.setGood_amount(jsonArray2
														.getJSONObject(j)
														.getString("good_amount"));
										shoppingCartChild
												.setIs_support_invoice(jsonArray2
														.getJSONObject(j)
														.getString("is_support_invoice"));
										shoppingCartChild.setGood_id(jsonArray2
												.getJSONObject(j).getString(
														"good_id"));
										shoppingCartChild
												.setGood_img(jsonArray2
														.getJSONObject(j)
														.getString("good_img"));
										shoppingCartChild
												.setGood_price(jsonArray2
														.getJSONObject(j)
														.getString("good_price"));
										shoppingCartChild
												.setOrigin_price(jsonArray2
														.getJSONObject(j)
														.optString("origin_price"));
										shoppingCartChild
												.setNeed_service(jsonArray2
														.getJSONObject(j)
														.getString("need_service"));
										shoppingCartChild
												.setFreight_tpl_id(jsonArray2
														.getJSONObject(j)
														.getString(
																"freight_tpl_id"));
										// Starts true; the freight pass below clears it when
										// another product of the same shop shares the freight
										// template.
										shoppingCartChild.setDifferentFreight(true);
										shoppingCartChild.setRec_id(jsonArray2
												.getJSONObject(j).getString(
														"rec_id"));
										shoppingCartChild.setSstore_license_id(jsonArray2.getJSONObject(j).getString("sstore_license_id"));
										shoppingCartChild.setSpec_id(jsonArray2.getJSONObject(j).getString("spec_id"));
                                        // Default service price for goods without an assigned
                                        // service; setTotalPrice reads service prices only for
                                        // products with an install shop.
                                        shoppingCartChild.setService_price("0.00");
										// Spec values are joined with "/" and the trailing slash
										// cut: ["red","XL"] gives "red/XL/" then "red/XL"; an
										// empty array leaves "".
										String spec = "";
										JSONArray jsonArray3 = new JSONArray(
												jsonArray2.getJSONObject(j)
														.getString("spec"));
										for (int k = 0; k < jsonArray3.length(); k++) {
											spec += jsonArray3.get(k)
													.toString() + "/";
										}
										if (!TextUtils.isEmpty(spec)) {
											spec = spec.substring(0,
													spec.length() - 1);
										}
										shoppingCartChild.setSpec(spec);

										//判断显示服务还是门店选择安装条件
										if ("1".equals(jsonArray2.getJSONObject(j).getString("need_service"))/*需要安装*/
												&&"".equals(jsonArray2.getJSONObject(j).getString("service"))/*现在没有指定服务*/) {
											// Three cases: need_service "1" with an empty service
											// shows a shop picker and uses the address district;
											// need_service "1" with a service object copies that
											// service and its region and marks hasShop; anything
											// else is a plain product in the address district.
											// getString on an object yields its JSON text, which
											// is never "", which is how the two need_service cases
											// are told apart.
											shoppingCartChild.setHasService(true);//显示 选择安装门店
											shoppingCartChild.setHasShop(false);
											shoppingCartChild.setRegion_id(district_id);
										}else if("1".equals(jsonArray2.getJSONObject(j).getString("need_service"))/*需要安装*/
												&&!"".equals(jsonArray2.getJSONObject(j).getString("service"))/*现在已有指定服务*/){
											shoppingCartChild.setHasService(false);//显示 保养安装门店信息
											shoppingCartChild.setService_id(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_id"));
											shoppingCartChild.setService_img(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_img"));
											shoppingCartChild.setService_name(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_name"));
											shoppingCartChild.setService_price(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_price"));

											shoppingCartChild.setService_seller_name(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_name"));
											shoppingCartChild.setService_seller_id(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_id"));
											shoppingCartChild.setService_seller_phone(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_phone"));
											shoppingCartChild.setRegion_id(jsonArray2.getJSONObject(j).getString("region_id"));
											shoppingCartChild.setService_seller_receiver_name(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_receiver_name"));
											shoppingCartChild.setSstore_address(jsonArray2.getJSONObject(j).getJSONObject("service").getString("sstore_address"));
											shoppingCartChild.setS_rec_id(jsonArray2.getJSONObject(j).getJSONObject("service").getString("rec_id"));
											shoppingCartChild.setService_num(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_num"));

											// hasShop is the flag the rest of the screen uses for
											// install items: consignee per group, install price,
											// the second ordering pass and isInstall.
											shoppingCartChild.setHasShop(true);
										}else{
											shoppingCartChild.setHasService(false);//显示商品信息
											shoppingCartChild.setHasShop(false);
											shoppingCartChild.setRegion_id(district_id);
										}
										shoppingCartChilds
												.add(shoppingCartChild);
									}
									// Each shop group starts with the consignee saved in shared
									// preferences and no coupon; coupon fields must hold "0" and
									// "" so coupon sums and getCouponInfoData can read them.
									ShoppingCartGroup cartGroup = new ShoppingCartGroup();
									cartGroup.setShop_id(jsonArray
											.getJSONObject(i).getString(
													"shop_id"));
									cartGroup.setShop_name(jsonArray
											.getJSONObject(i).getString(
													"shop_name"));
									cartGroup
											.setMoblie(MyApplication
													.getInstance()
													.getSharedPreferences()
													.getString(
															"consignee_phone"));
									cartGroup
											.setName(MyApplication
													.getInstance()
													.getSharedPreferences()
													.getString("consignee"));
									cartGroup.setProducts(shoppingCartChilds);
									cartGroup.setCoupons_id("");
									cartGroup.setCoupons_num(0);
									cartGroup.setCoupons_price("0");
									shoppingCarts.add(cartGroup);
								}

								// Splits shops into delivery groups. In a shop with more than one
								// product, each install product moves to its own group and is
								// removed at once, with j stepped back so the next product is
								// checked at the same index. Plain products are split by freight
								// template below.
								for (int i = 0; i < shoppingCarts.size(); i++) {
									List<String> freight_tpl_ids=new ArrayList<String>();
									List<ShoppingCartChild> removeNolChilds= new ArrayList<>();
									for (int j = 0; j < shoppingCarts.get(i).getProducts().size(); j++) {
										if (shoppingCarts.get(i).getProducts().size()>1&&shoppingCarts.get(i).getProducts().get(j).isHasShop()) {
											ShoppingCartGroup cartGroup = new ShoppingCartGroup();
											cartGroup.setShop_id(shoppingCarts.get(i)
													.getShop_id());
											cartGroup.setShop_name(shoppingCarts.get(i)
													.getShop_name());
											cartGroup
													.setMoblie(MyApplication
															.getInstance()
															.getSharedPreferences()
															.getString(
																	"consignee_phone"));
											cartGroup
													.setName(MyApplication
															.getInstance()
															.getSharedPreferences()
															.getString("consignee"));
											cartGroup.setRegion_id(shoppingCarts.get(i).getProducts().get(j).getRegion_id());
											List<ShoppingCartChild> childs=new ArrayList<>();
											childs.add(shoppingCarts.get(i).getProducts().get(j));
											cartGroup.setProducts(childs);
											cartGroup.setCoupons_id("");
											cartGroup.setCoupons_num(0);
											cartGroup.setCoupons_price("0");
											cartGroups.add(cartGroup);
											shoppingCarts.get(i).getProducts().remove(j);
											j--;
										}else{
											// Shop groups keep the address district even when
											// their products carried another region.
											shoppingCarts.get(i).setRegion_id(district_id);
//添加freight_tpl_id相关的验证
											for (int k = j+1; k < shoppingCarts.get(i).getProducts().size(); k++) {
												// Templates shared with a later product of the same
												// shop are recorded. For A(5), B(5), C(7): A matches
												// B, so 5 is recorded; A and B are found in the list
												// and cleared; C stays different and, with three
												// products in the shop, gets its own group and is
												// queued for removal.
												if (shoppingCarts.get(i).getProducts().get(j).getFreight_tpl_id().equals(shoppingCarts.get(i).getProducts().get(k).getFreight_tpl_id())) {
													freight_tpl_ids.add(shoppingCarts.get(i).getProducts().get(j).getFreight_tpl_id());
												}
											}
											if (freight_tpl_ids.size()>0){
												for (int k = 0; k < freight_tpl_ids.size(); k++) {
													if (shoppingCarts.get(i).getProducts().get(j).getFreight_tpl_id().equals(freight_tpl_ids.get(k))) {
														shoppingCarts.get(i).getProducts().get(j).setDifferentFreight(false);
													}
												}
											}
											// Only a product whose template no other product in
											// the shop shares is split, and only while the shop
											// still has more than one product.
											if (shoppingCarts.get(i).getProducts().size()>1&&shoppingCarts.get(i).getProducts().get(j).isDifferentFreight()) {
												ShoppingCartGroup cartGroup = new ShoppingCartGroup();
												cartGroup.setShop_id(shoppingCarts.get(i)
														.getShop_id());
												cartGroup.setShop_name(shoppingCarts.get(i)
														.getShop_name());
												cartGroup
														.setMoblie(MyApplication
																.getInstance()
																.getSharedPreferences()
																.getString(
																		"consignee_phone"));
												cartGroup
														.setName(MyApplication
																.getInstance()
																.getSharedPreferences()
																.getString("consignee"));
												cartGroup.setRegion_id(shoppingCarts.get(i).getProducts().get(j).getRegion_id());
												List<ShoppingCartChild> childs=new ArrayList<>();
												childs.add(shoppingCarts.get(i).getProducts().get(j));
												cartGroup.setProducts(childs);
												cartGroup.setCoupons_id("");
												cartGroup.setCoupons_num(0);
												cartGroup.setCoupons_price("0");
												cartGroups.add(cartGroup);
												removeNolChilds.add(shoppingCarts.get(i).getProducts().get(j));
											}
										}
									}

									// Queued products are taken out by matching good_id, after the
									// scan, so indices above were not disturbed during it.
									for (int j = 0; j < shoppingCarts.get(i).getProducts().size(); j++) {
										for (int k = 0; k < removeNolChilds.size(); k++) {
											if (removeNolChilds.get(k).getGood_id().equals(shoppingCarts.get(i).getProducts().get(j).getGood_id())) {
												shoppingCarts.get(i).getProducts().remove(j);
											}
										}
									}
								}
								// Shops emptied by the splitting are dropped before the split
								// groups are appended after them.
								for (int i = 0; i < shoppingCarts.size(); i++) {
									if (shoppingCarts.get(i).getProducts().size()==0) {
										shoppingCarts.remove(i);
									}
								}
								if (cartGroups.size()>0) {
									for (int i = 0; i < cartGroups.size(); i++) {
										shoppingCarts.add(cartGroups.get(i));
									}
								}
								// Rebuilds the visible list in two passes that copy each group's
								// fields: first the products without an install shop, then those
								// with one. Plain deliveries therefore come before install groups,
								// and a group is added only when it got at least one product,
								// which the rec_id joins below depend on.
								shoppingCartGroups.clear();
								for (int i = 0; i < shoppingCarts.size(); i++) {
									boolean dataType=false;
									ShoppingCartGroup mShopping=new ShoppingCartGroup();
									List<ShoppingCartChild> shoppingCartChilds=new ArrayList<>();
									for (int j = 0; j < shoppingCarts.get(i)
											.getProducts().size(); j++) {
										if(!shoppingCarts.get(i)
												.getProducts().get(j).isHasShop()){
											shoppingCartChilds.add(shoppingCarts.get(i).getProducts().get(j));
											dataType=true;
										}
									}
									if (dataType) {
										mShopping.setShop_id(shoppingCarts.get(i)
												.getShop_id());;
										mShopping.setShop_name(shoppingCarts.get(i)
												.getShop_name());;
										mShopping.setRegion_id(shoppingCarts.get(i).getRegion_id());
										mShopping.setMsg(shoppingCarts.get(i).getMsg());
										mShopping.setName(shoppingCarts.get(i).getName());
										mShopping.setMoblie(shoppingCarts.get(i).getMoblie());
										mShopping.setCoupons_num(shoppingCarts.get(i).getCoupons_num());
										mShopping.setCoupons_price(shoppingCarts.get(i).getCoupons_price());
										mShopping.setCoupons_id(shoppingCarts.get(i).getCoupons_id());
										mShopping.setExpress_price(shoppingCarts.get(i).getExpress_price());
										mShopping.setEdit(shoppingCarts.get(i).isEdit());
										mShopping.setExpress(shoppingCarts.get(i).getExpress());
										mShopping.setProducts(shoppingCartChilds);
										shoppingCartGroups.add(mShopping);
									}
								}


								for (int i = 0; i < shoppingCarts.size(); i++) {
									boolean dataType=false;
									ShoppingCartGroup mShopping=new ShoppingCartGroup();
									List<ShoppingCartChild> shoppingCartChilds=new ArrayList<>();
									for (int j = 0; j < shoppingCarts.get(i)
											.getProducts().size(); j++) {
										if(shoppingCarts.get(i)
												.getProducts().get(j).isHasShop()){
											shoppingCartChilds.add(shoppingCarts.get(i).getProducts().get(j));
											// Any install product found in this pass turns on the
											// install row.
											isInstall=true;
											dataType=true;
										}
									}
									if (dataType) {
										mShopping.setShop_id(shoppingCarts.get(i)
												.getShop_id());;
										mShopping.setShop_name(shoppingCarts.get(i)
												.getShop_name());;
										mShopping.setRegion_id(shoppingCarts.get(i).getRegion_id());
										mShopping.setMsg(shoppingCarts.get(i).getMsg());
										mShopping.setName(shoppingCarts.get(i).getName());
										mShopping.setMoblie(shoppingCarts.get(i).getMoblie());
										mShopping.setCoupons_num(shoppingCarts.get(i).getCoupons_num());
										mShopping.setCoupons_price(shoppingCarts.get(i).getCoupons_price());
										mShopping.setCoupons_id(shoppingCarts.get(i).getCoupons_id());
										mShopping.setExpress_price(shoppingCarts.get(i).getExpress_price());
										mShopping.setEdit(shoppingCarts.get(i).isEdit());
										mShopping.setExpress(shoppingCarts.get(i).getExpress());
										mShopping.setProducts(shoppingCartChilds);
										shoppingCartGroups.add(mShopping);
									}
								}
                                // The new groups are in place; code 3 starts the invoice request
                                // that uses them.
                                sendToHandler(3, "");
							}else if (jsonObject.getString("errcode").equals(
                                    "106")) {
								// In this request 106 maps to code 106, which does not reset
								// state.
								sendToHandler(106, jsonObject.getString("errmsg"));
                            }else {
                                sendToHandler(0, jsonObject.getString("errmsg"));
                            }
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});
	}

    private void getDefaultAddress() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url
                        + "usercenter/get_addr_list", "POST", mHashMap,
                ConfirmOrderActivity.this, new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                JSONArray jsonArray = new JSONArray(
                                        jsonObject.getJSONObject("data")
                                                .getString("address_list"));
                                // Only the entry with is_default "1" fills the name, mobile,
                                // district and addressId. An empty list, or one with no default
                                // entry, goes to code 2, which shows the no-address row.
                                if (jsonArray.length() > 0) {
                                    boolean hasDefault = false;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if ("1".equals(jsonArray.getJSONObject(i)
                                                .getString("is_default"))) {
                                            hasDefault = true;
                                            nameStr = jsonArray.getJSONObject(i)
                                                    .getString("consignee");
                                            moblieStr = jsonArray
                                                    .getJSONObject(i)
                                                    .getString("mobile");
                                            district_id = jsonArray
                                                    .getJSONObject(i)
                                                    .getString("district_id");
                                            addressStr = jsonArray
                                                    .getJSONObject(i).getString(
                                                            "district")
                                                    + jsonArray
                                                    .getJSONObject(i)
                                                    .getString("address");
                                            addressId = jsonArray.getJSONObject(i)
                                                    .getString("address_id");
                                            // Consignee phone and name are stored only while
                                            // preferences hold none, so a name edited through
                                            // UpdateConsigneeActivity is not overwritten; these
                                            // values seed every group's consignee in the cart
                                            // parse.
                                            if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("consignee_phone"))||MyApplication.getInstance().getSharedPreferences().getString("consignee_phone")==null) {
                                                MyApplication.getInstance().getSharedPreferences().setString("consignee_phone",moblieStr);
                                            }
                                            if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("consignee"))||MyApplication.getInstance().getSharedPreferences().getString("consignee")==null) {
                                                MyApplication.getInstance().getSharedPreferences().setString("consignee",nameStr);
                                            }
                                        }
                                    }
                                    sendToHandler(hasDefault ? 1 : 2, "成功");
                                } else {
                                    sendToHandler(2, "成功");
                                }
                            } else if (jsonObject.getString("errcode").equals("106")) {
                                // A 106 here maps to 107, which also resets state.
                                sendToHandler(107, jsonObject.getString("errmsg"));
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
	 * Every request callback reports through here; handleMessage calls toString on obj, so callers
	 * pass a non-null text, empty where nothing is to be shown.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Partial sums from the last setTotalPrice run, kept in fields.
	 */
	double total_product_price, total_fee_price, total_install_price;

	/**
	 * Sums price times amount for every product, install price times service_num for install
	 * products, and the price of each group's selected delivery option, which getDeliveryFee
	 * stores in the option id. Example: 12.50 × 2, one service at 30.00 and a fee of 8 give 25 +
	 * 30 + 8 = 63, minus any coupon total. Each price and count string must parse as a number.
	 */
	private void setTotalPrice() {
		total_product_price = 0;
		total_install_price = 0;
		total_fee_price = 0;
		for (int i = 0; i < shoppingCartGroups.size(); i++) {
			for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
				total_product_price = total_product_price
						+ Double.valueOf(shoppingCartGroups.get(i).getProducts()
								.get(j).getGood_price())
						* Integer.valueOf(shoppingCartGroups.get(i).getProducts()
								.get(j).getGood_amount());
				if (shoppingCartGroups.get(i).getProducts()
						.get(j).isHasShop()) {
					total_install_price = total_install_price
							+ Double.valueOf(shoppingCartGroups.get(i).getProducts()
									.get(j).getService_price())
							* Integer.valueOf(shoppingCartGroups.get(i).getProducts()
									.get(j).getService_num());
				}
			}
		}
		for (int i = 0; i < expresses.size(); i++) {
			for (int j = 0; j < expresses.get(i).size(); j++) {
				if (expresses.get(i).get(j).isSelected()) {
					total_fee_price = total_fee_price
							+ Double.valueOf(expresses.get(i).get(j).getId());
				}
			}
		}
		// "0.00" always prints two decimals: 63 shows as "63.00" and 7.5 as "7.50".
		dt.applyPattern("0.00");
		tv_total_product_price.setText("￥"
				+ dt.format(total_product_price).toString());
		tv_total_install_price.setText("+￥"
				+ dt.format(total_install_price).toString());
		tv_total_fee_price.setText("+￥"
				+ dt.format(total_fee_price).toString());

		// total_coupon_price stays 0 until a coupon comes back with result 5.
		total = total_product_price + total_install_price + total_fee_price
				- total_coupon_price;
		tv_total_price.setText("￥" + dt.format(total).toString());
		// Runs after prices and delivery options exist, so the submit button is clickable from
		// this point on.
		btn_confirm.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		// The three address rows open the same selection screen with request 1; the result code
		// tells onActivityResult which kind of choice came back.
		case R.id.layout_have_address:
			bundle = new Bundle();
			bundle.putString("type", "select");
			gotoActivityWithDataForResult(this, MyAddressActivity.class,
                    bundle, 1, false);
			break;
		case R.id.rl_none:
			bundle = new Bundle();
			bundle.putString("type", "select");
			gotoActivityWithDataForResult(this, MyAddressActivity.class,
                    bundle, 1, false);
			break;
		case R.id.ll_collection_address:
			bundle = new Bundle();
			bundle.putString("type", "select");
			gotoActivityWithDataForResult(this, MyAddressActivity.class,
                    bundle, 1, false);
			break;
		case R.id.btn_confirm:
			// Counts the submit tap with the analytics SDK before any check.
			MobclickAgent.onEvent(this, "submit_billing");
			// For to_store orders, submission stops when any install product's group has both
			// mobile and name empty; a group with only one of them filled passes.
			if ("1".equals(getIntent().getStringExtra("to_store"))) {
			//判断输入的手机号、联系人信息
			for (int i = 0; i < shoppingCartGroups.size(); i++) {
				for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
					if (shoppingCartGroups.get(i)
							.getProducts().get(j).isHasShop()) {
						if (shoppingCartGroups.get(i)
								.getMoblie().equals("")&&shoppingCartGroups.get(i)
								.getName().equals("")) {
							ToastUtil.showToast(this, "请输入收货人及联系人电话");
							return;
						}
					}
				}
			}
				// Submitting needs delivery options for the groups, so nothing is sent before
				// delivery fees have loaded or after a failed fee response cleared them.
				if(expresses.size()>0)
					confirmOrder();
			}else{
				// Either a delivery address or a collection store must be chosen.
				if ("".equals(addressId)&&"".equals(collection_info)) {
					ToastUtil.showToast(this, "请选择配送地址");
				}
				else{
					if(expresses.size()>0)
						confirmOrder();
				}
			}
			break;
		case R.id.btn_refresh:
			// Restarts the chain from the address; its later steps reload the cart unless
			// isAddressBack is set.
			showLoading();
			getDefaultAddress();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the order as several JSON strings built from the groups: items with delivery codes,
	 * address or collection info, receivers, coupons and invoice. anonymous is fixed to "1".
	 * Replies: 0 stores the order ids, 106 goes to login, 805 and 806 get fixed texts and any
	 * other code shows errmsg, all but success through code 6.
	 */
	private void confirmOrder() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("json", getConfirmData());
		mHashMap.put("address_id", addressId);
		mHashMap.put("collection_info", collection_info);
		mHashMap.put("receiver_info", getReceiver());
		mHashMap.put("anonymous", "1");
		mHashMap.put("coupons_info", getCouponInfoData());
		mHashMap.put("invoice_info", getInvoiceInfoData());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url
				+ "shopping/submitorder", "POST", mHashMap,
				ConfirmOrderActivity.this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(6, "网络异常，请重新提交");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								order_sn = jsonObject.getJSONObject("data")
										.getString("order_sn");
								order_id = jsonObject.getJSONObject("data")
										.getString("order_id");
								// Code 5 reads order_id and order_sn from the fields set just
								// before.
								sendToHandler(5, "下单成功");
							}else if (jsonObject.getString("errcode").equals("106")) {
								sendToHandler(106, jsonObject.getString("errmsg"));
							}else if(jsonObject.getString("errcode").equals("805")){
								// This text contains no "异常", so code 6 shows it in the tips
								// dialog rather than as a toast.
								sendToHandler(6, "当前安装服务已有更改，请重新选择安装服务");
                            }else if (jsonObject.getString("errcode").equals("806")){
                                sendToHandler(6, "订单异常，请重新选择商品");
							}else{
                                sendToHandler(6, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(6, "解析异常");
						}
					}
				});
	}

	/**
	 * One entry per group with its rec_ids joined by "|", store id and coupon id. Returns ""
	 * unless at least one group has a coupon: coupons "" and "c9" give coupon_num 1 and both
	 * entries are sent.
	 */
	private String getCouponInfoData() {
		JSONArray jsonArray=new JSONArray();
		JSONObject jsonObject=null;
		int coupon_num = 0;
		try {
			for (int i = 0; i < shoppingCartGroups.size(); i++) {
				jsonObject=new JSONObject();
				String rec_id="";
					for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
						rec_id += shoppingCartGroups.get(i).getProducts().get(j).getRec_id()+"|";
					}
				if (!"".equals(shoppingCartGroups.get(i).getCoupons_id())) {
					coupon_num++;
				}
				// Each group holds at least one product, so the joined text ends in "|" and the
				// cut removes it: records 11 and 12 give "11|12".
				jsonObject.put("rec_ids", rec_id.substring(0, rec_id.length() - 1));
				jsonObject.put("store_id", shoppingCartGroups.get(i).getShop_id());
				jsonObject.put("coupon_id", shoppingCartGroups.get(i).getCoupons_id());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return coupon_num> 0 ? jsonArray.toString() : "";
	}

	/**
	 * Sends the chosen invoice only to stores that support invoices: one entry per supporting
	 * store with its rec_ids and the same invoice_msg object. Returns "" when nothing was chosen,
	 * no store supports invoices or anything throws.
	 */
	private String getInvoiceInfoData() {
		JSONArray array = new JSONArray();
		boolean ifHaveInvoice = false;
		try {
			JSONObject jsonObject = new JSONObject();
			if (!TextUtils.isEmpty(invoiceJson)) {
				JSONObject invoice_msg = new JSONObject(invoiceJson);
				if (invoice != null) {
					for (int i = 0; i < invoice.getList().size(); i++) {
						if (invoice.getList().get(i).getIs_support_invoice() == 1) {
							JSONObject obj = new JSONObject();
							obj.put("store_id", invoice.getList().get(i)
									.getStore_id());
							obj.put("rec_ids", invoice.getList().get(i)
									.getRec_ids());
							obj.put("invoice_msg", invoice_msg);
							array.put(obj);
							ifHaveInvoice = true;
						}
					}
				}
				if (!ifHaveInvoice) {
					return "";
				}
				System.out.println("发票信息：" + array.toString());
				return array.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * All record ids of every group joined by "|", or "" when there are none; used for the
	 * collection-store parameters.
	 */
	private String getRec() {
			String rec_id="";
		for (int i = 0; i < shoppingCartGroups.size(); i++) {
			for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
				rec_id += shoppingCartGroups.get(i).getProducts().get(j).getRec_id()+"|";
			}
		}
		return rec_id.length()>0?rec_id.substring(0, rec_id.length() - 1):"";
	}

	/**
	 * 收货人信息
	 */
	private String getReceiver() {
		// One receiver per product: install products use their group's consignee, and all others
		// use the address or collection-store name and mobile in nameStr and moblieStr.
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		try {
			for (int i = 0; i < shoppingCartGroups.size(); i++) {
				for (int j= 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
					jsonObject = new JSONObject();
					if(shoppingCartGroups.get(i).getProducts().get(j).isHasShop()){
						jsonObject.put("receiver_tel",shoppingCartGroups.get(i).getMoblie());
						jsonObject.put("receiver_name",shoppingCartGroups.get(i).getName());
					}else{
						jsonObject.put("receiver_tel",moblieStr);
						jsonObject.put("receiver_name",nameStr);
					}
					jsonObject.put("rec_id",shoppingCartGroups.get(i)
							.getProducts().get(j).getRec_id());
					jsonArray.put(jsonObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	/**
	 * One entry per product with its group's store id, buyer message and record id, plus the code
	 * of the selected delivery option of that group; expresses must hold an entry for every group
	 * index.
	 */
	private String getConfirmData() {
        JSONArray jsonArray=new JSONArray();
        JSONObject jsonObject=null;
		try {
			for (int i = 0; i < shoppingCartGroups.size(); i++) {
				for (int j= 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
					jsonObject = new JSONObject();
					jsonObject.put("store_id",shoppingCartGroups.get(i).getShop_id());
					jsonObject.put("msg",shoppingCartGroups.get(i).getMsg());
					jsonObject.put("rec_id",shoppingCartGroups.get(i)
							.getProducts().get(j).getRec_id());
					for (int k = 0; k < expresses.get(i).size(); k++) {
						if (expresses.get(i).get(k).isSelected()) {
							jsonObject.put("code", expresses.get(i).get(k).getType());
						}
					}
					jsonArray.put(jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
    }

	/**
	 * Delivery options per group, index-aligned with shoppingCartGroups; each PopOneList holds the
	 * price in id, the label in name and the delivery code in type.
	 */
	List<List<PopOneList>> expresses = new ArrayList<>();

	/**
	 * Fetches delivery options for every group's store, region and records. The list is cleared
	 * before parsing, so a failed or refused response leaves it empty and btn_confirm will not
	 * submit.
	 */
	protected void getDeliveryFee() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("json", getDeliveryData());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url
				+ "shopping/delivery_fee", "POST", mHashMap,
				ConfirmOrderActivity.this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							expresses.clear();
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONArray jsonArray = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"express_info"));
								for (int i = 0; i < jsonArray.length(); i++) {
									List<PopOneList> express = new ArrayList<>();
									JSONArray jsonArray2 = new JSONArray(jsonArray
											.getJSONObject(i).getString(
													"ship_data"));
									for (int j = 0; j < jsonArray2.length(); j++) {
										PopOneList exp = new PopOneList();
										exp.setId(jsonArray2.getJSONObject(j)
												.getString("price"));
										exp.setName(jsonArray2.getJSONObject(j)
												.getString("name"));
										exp.setType(jsonArray2.getJSONObject(j)
												.getString("code"));
										// The first option of each group is preselected, so totals
										// and getConfirmData have a code before the user opens the
										// dialog.
										if (j == 0) {
											exp.setSelected(true);
										} else {
											exp.setSelected(false);
										}
										express.add(exp);
									}
									expresses.add(express);
								}
								// Response entry i is attached to group i, so express_info needs
								// at least as many entries as there are groups.
								for (int i = 0; i < shoppingCartGroups.size(); i++) {
									shoppingCartGroups.get(i).setExpress(
											expresses.get(i));
								}
								sendToHandler(4, "");
							}else if (jsonObject.getString("errcode").equals("106")) {
								sendToHandler(106, jsonObject.getString("errmsg"));
							} else {
                                sendToHandler(0, "网络异常");
                            }
						} catch (JSONException e) {
							e.printStackTrace();
                            sendToHandler(0, "网络异常");
						}
					}
				});
	}

	/**
	 * Asks for usable coupon counts per group; data entry i is written to group i.
	 */
	protected void getCouponNum() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("rec_store_ids", getCouponData());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url
				+ "coupons/get_coupons_num", "POST", mHashMap,
				ConfirmOrderActivity.this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONArray jsonArray =new JSONArray(jsonObject.getString("data"));
								for (int i = 0; i < jsonArray.length(); i++) {
									shoppingCartGroups.get(i).setCoupons_num(jsonArray.getJSONObject(i).getInt("coupons_num"));
								}
								sendToHandler(7, "");
							}else if (jsonObject.getString("errcode").equals("106")) {
								sendToHandler(106, jsonObject.getString("errmsg"));
							} else {
                                sendToHandler(0, "网络异常");
                            }
						} catch (JSONException e) {
							e.printStackTrace();
                            sendToHandler(0, "网络异常");
						}
					}
				});
	}

	/**
	 * Same per-group store and rec_ids shape as getCouponInfoData, without the coupon id.
	 */
	private String getCouponData(){
		JSONArray jsonArray=new JSONArray();
		JSONObject jsonObject=null;
		try {
			for (int i = 0; i < shoppingCartGroups.size(); i++) {
				jsonObject=new JSONObject();
				String rec_ids="";
					for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
						rec_ids += shoppingCartGroups.get(i).getProducts().get(j).getRec_id()+"|";
					}
				jsonObject.put("rec_ids", rec_ids.substring(0, rec_ids.length()-1));
				jsonObject.put("store_id", shoppingCartGroups.get(i).getShop_id());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	/**
	 * The region sent is the group's own: the address district for plain groups, the service
	 * region for install groups, or the region returned when an address or store is chosen.
	 */
	private String getDeliveryData() {
        JSONArray jsonArray=new JSONArray();
        JSONObject jsonObject=null;
		try {
			for (int i = 0; i < shoppingCartGroups.size(); i++) {
				jsonObject=new JSONObject();
				jsonObject.put("store_id", shoppingCartGroups.get(i).getShop_id());
				jsonObject.put("region_id", shoppingCartGroups.get(i).getRegion_id());
				String rec_id="";
					for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
						rec_id += shoppingCartGroups.get(i).getProducts().get(j).getRec_id()+"|";
					}
				jsonObject.put("rec_id", rec_id.substring(0, rec_id.length()-1));
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	@Override
	public void select(int position) {
		// Opens the option list of one group; the dialog also receives the position and hands it
		// back with the chosen index.
		expressDialog.setDate("配送费", expresses.get(position), getLayoutInflater(),
				position);
		expressDialog.show();
	}

	@Override
	public void select(int position, int p) {
		// Clears every option of the group before marking the chosen one, so exactly one option
		// stays selected and counted in the fee total.
		for (int i = 0; i < expresses.get(position).size(); i++) {
			expresses.get(position).get(i).setSelected(false);
		}
		expresses.get(position).get(p).setSelected(true);
		shoppingCartGroups.get(position).setExpress(expresses.get(position));
		adapter.update(shoppingCartGroups);
		adapter.notifyDataSetChanged();
		setTotalPrice();
	}

	@Override
	public void setMsg(int position, String msg) {
		// Stored buyer message for a group, sent as "msg" in getConfirmData.
		shoppingCartGroups.get(position).setMsg(msg);
	}

	@Override
	public void getInvoice(int position) {
		Bundle bundle = new Bundle();
		// The previous choice is handed back so the invoice screen can show it; the row position
		// is not used.
		if (!TextUtils.isEmpty(invoiceJson)) {
			bundle.putString("invoiceJson", invoiceJson);
		}
		gotoActivityWithDataForResult(ConfirmOrderActivity.this,
				InvoiceActivity.class, bundle, 2, false);
	}

	/**
	 * Gson JSON of the collection store id and all record ids; cleared when a normal address is
	 * chosen, so only one delivery target is sent.
	 */
	private String collection_info = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 from request 1 is a chosen address: its fields replace the shown ones,
		// collection info is dropped, groups with a plain product take the new region, and fees
		// are reloaded, which recomputes totals through code 4.
		if (requestCode == 1 && resultCode == 2) {
			layout_have_address.setVisibility(View.VISIBLE);
			ll_collection_address.setVisibility(View.GONE);
			rl_none.setVisibility(View.GONE);

			nameStr = data.getStringExtra("name");
			addressStr = data.getStringExtra("address");
			addressId = data.getStringExtra("addressId");
			collection_info = "";
			moblieStr = data.getStringExtra("moblie");
			tv_name.setText(nameStr);
			tv_address.setText("收货地址：" + addressStr);
			tv_moblie.setText(moblieStr);
			for (int i = 0; i < shoppingCartGroups.size(); i++) {
				for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
					if (!shoppingCartGroups.get(i)
							.getProducts().get(j).isHasShop()) {
						// A group gets the new region when any of its products lacks an install
						// shop; install-only groups keep their service region.
						shoppingCartGroups.get(i).setRegion_id(data.getStringExtra("region_id"));
					}
				}
			}
			showLoading();
			getDeliveryFee();
		} else if (requestCode == 1 && resultCode == 4) {
			//点击门店配送的时候(更改联系人姓名电话)
			shoppingCartGroups.get(Integer.parseInt(data
					.getStringExtra("position"))).setMoblie(data
					.getStringExtra("moblie"));
			shoppingCartGroups.get(Integer.parseInt(data
					.getStringExtra("position"))).setName(data
					.getStringExtra("name"));
			// Result 4 carries an edited consignee for the group at the "position" string; it is
			// saved to preferences too, so groups built by a later cart parse start with it.
			MyApplication.getInstance().getSharedPreferences().setString("consignee_phone",data.getStringExtra("moblie"));
			MyApplication.getInstance().getSharedPreferences().setString("consignee",data.getStringExtra("name"));
			adapter.notifyDataSetChanged();
		} else if (requestCode == 1 && resultCode == 123) {
			// 代收地址
			String id = data.getStringExtra("collection_store_id");
			// Result 123 is a collection store; its row shows only when a store id came back.
			if (!TextUtils.isEmpty(id)) {
				ll_collection_address.setVisibility(View.VISIBLE);
				layout_have_address.setVisibility(View.GONE);
				rl_none.setVisibility(View.GONE);
			}

			// The collection receiver replaces the address consignee, so plain products are sent
			// with these values as their receiver.
			nameStr = data.getStringExtra("receicer_name");
			moblieStr = data.getStringExtra("receicer_mobile");

			// 代收人地址
			tv_collection_name.setText(nameStr);
			tv_collection_moblie.setText(moblieStr);

			tv_install_shop_name
					.setText(data.getStringExtra("collection_store_name"));
			tv_collection_address.setText("代收地址："
					+ data.getStringExtra("collection_store_address")
					+ "(优途安装 "
					+ data.getStringExtra("store_mobile") + ")");
			tv_collection_tips.setText("（您当前选择了门店代收，可凭短信验证码到门店提货，如需安装服务请与门店沟通。）");
			Gson gson = new Gson();
			CollectionParams collectionParams = new CollectionParams();
			collectionParams.setCollection_store_id(id);
			collectionParams.setRec_ids(getRec());
			collection_info = gson.toJson(collectionParams);
			// A collection store replaces the address, so addressId is emptied and only
			// collection_info goes to the server.
			addressId = "";
			for (int i = 0; i < shoppingCartGroups.size(); i++) {
				for (int j = 0; j < shoppingCartGroups.get(i).getProducts().size(); j++) {
					if (!shoppingCartGroups.get(i)
							.getProducts().get(j).isHasShop()) {
						shoppingCartGroups.get(i).setRegion_id(data.getStringExtra("region_id"));
					}
				}
			}
			showLoading();
			getDeliveryFee();
		} else if (requestCode == 1 && resultCode == 5) {
			shoppingCartGroups.get(data.getIntExtra("position", 0)).setCoupons_price(data.getStringExtra("coupon_price"));
			shoppingCartGroups.get(data.getIntExtra("position", 0)).setCoupons_id(data.getStringExtra("coupon_id"));
			adapter.update(shoppingCartGroups);
			adapter.notifyDataSetChanged();
			total_coupon_price=0;
			for (int i = 0; i < shoppingCartGroups.size(); i++) {
				total_coupon_price+=Float.valueOf(shoppingCartGroups.get(i).getCoupons_price());
			}
			tv_total_coupon_price.setText("-¥"+dt.format(total_coupon_price).toString());
			setTotalPrice();
		} else if (requestCode == 1 && resultCode == 100) {
			isAddressBack = true;
			getDefaultAddress();
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			{
				invoiceJson = data.getStringExtra("invoiceJson");
				String invoiceMsg = data.getStringExtra("invoiceMsg");
				// 刷新发票内容
				for (int j = 0; j < shoppingCartGroups.size(); j++) {
					//记录选择的发票记录
					if (shoppingCartGroups.get(j).getProducts().get(0).getIs_support_invoice().equals("1")) {
						shoppingCartGroups.get(j).getProducts().get(0).setInvoice_msg(invoiceMsg);
					}
				}
				adapter.update(shoppingCartGroups);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sum of all groups' coupon prices, subtracted from the total in setTotalPrice.
	 */
	double total_coupon_price;

	@Override
	public void updateConsignee(int position) {
		bundle = new Bundle();
		bundle.putString("name", shoppingCartGroups.get(position).getName());
		bundle.putString("moblie", shoppingCartGroups.get(position).getMoblie());
		// The position goes as a string, and the result-4 branch in onActivityResult parses it
		// back.
		bundle.putString("position", position + "");
		gotoActivityWithDataForResult(this, UpdateConsigneeActivity.class,
                bundle, 1, false);
	}

	@Override
	public void selectCoupon(int position) {
		bundle = new Bundle();
		// The coupon screen gets this group's records and store, its current coupon and the coupon
		// ids of every group; the result-5 branch reads "position" back as an int.
		bundle.putString("rec_store_ids", getCouponListData(position));
		bundle.putInt("position", position);
		bundle.putString("coupon_id", shoppingCartGroups.get(position).getCoupons_id());
		List<String> coupon_ids =new ArrayList<>();
		for (int i = 0; i < shoppingCartGroups.size(); i++) {
			coupon_ids.add(shoppingCartGroups.get(i).getCoupons_id());
		}
		bundle.putSerializable("coupon_ids", (Serializable) coupon_ids);
		gotoActivityWithDataForResult(this, CouponChooseActivity.class,
                bundle, 1, false);
	}

	/**
	 * Single store entry for one group, with rec_ids joined by "|"; the group must hold at least
	 * one product for the cut to work.
	 */
	private String getCouponListData(int position) {
		JSONObject jsonObject = new JSONObject();
		try {
			String rec_ids="";
				for (int i = 0; i < shoppingCartGroups.get(position).getProducts().size(); i++) {
					rec_ids += shoppingCartGroups.get(position).getProducts().get(i).getRec_id()+"|";
				}
			jsonObject.put("rec_ids", rec_ids.substring(0, rec_ids.length()-1));
			jsonObject.put("store_id", shoppingCartGroups.get(position).getShop_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();

	}

	/**
	 * Tips dialog callback; closing it triggers nothing on this screen.
	 */
	@Override
	public void setOk() {

	}

	/**
	 * 获取发票信息
	 */
	private void getInvoiceData() {
		// Builds one store entry per group and asks which stores allow invoices; the parsed
		// response fills invoice and continues at code 8, 106 maps to 107 and any other code or
		// parse error goes to code 0.
		JSONArray phone = new JSONArray();
		for (int i = 0; i < shoppingCartGroups.size(); i++) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("store_id", shoppingCartGroups.get(i).getShop_id());
				StringBuffer buff2 = new StringBuffer();
				// The separator is added only between ids, so records 11 and 12 give "11|12" with
				// no cut needed; a group whose entry throws is left out of the request.
				int seller_len = shoppingCartGroups.get(i).getProducts().size();
				for (int j = 0; j < seller_len; j++) {
					if (j < seller_len - 1)
						buff2.append(shoppingCartGroups.get(i).getProducts().get(j).getRec_id() + "|");
					else
						buff2.append(shoppingCartGroups.get(i).getProducts().get(j).getRec_id());
				}
				jsonObject.put("rec_ids", buff2.toString());
				phone.put(jsonObject);
			} catch (Exception e) {
			}
		}
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("rec_store_ids", phone.toString());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url
				+ "order/get_order_invoice", "POST", mHashMap,
				ConfirmOrderActivity.this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						System.out.println(values);
						try {
							Response<Invoice> response = JsonUtils.fromJson(values, new TypeToken<Response<Invoice>>() {
							}.getType());
							if (response.getErrcode() == 0) {
								invoice = response.getData();
								sendToHandler(8,"");
							}else if (response.getErrcode() == 106) {
								sendToHandler(107, response.getErrmsg());
							}else {// error
								sendToHandler(0, response.getErrmsg());
							}
						} catch (Exception e) {
							sendToHandler(0, "解析异常");
						}
					}
				});
	}

}
