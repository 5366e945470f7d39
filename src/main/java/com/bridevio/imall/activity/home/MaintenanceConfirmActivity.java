/*
 * Builds a vehicle maintenance order: it loads the recommended maintenance items for the model
 * stored in shared preferences and shows them in a list. The user can swap products and choose an
 * install shop through other screens, then all chosen goods are posted to the shopping cart and
 * the order confirmation screen opens. Each network callback only calls sendToHandler; the Handler
 * then updates views by message code (0 error, 1 list loaded, 2 cart added, 3 notice loaded, 106
 * login needed). maintenanceConfirms, total_price, install_price and shop_id are shared by the
 * click handlers, the adapter callbacks and onActivityResult. Results come back with request code
 * 1 (product chosen) or 2 (shop chosen), and both need result code 3.
 */
package com.bridevio.imall.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmOrderActivity;
import com.bridevio.imall.adapter.MaintenanceConfirmAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.MaintenanceConfirm;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.dialog.MaintenanceNoticeDialog;
import com.bridevio.imall.dialog.TipsDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls back into tip, update, buy, change and toDdtail with a row position, and every
 * one of them indexes maintenanceConfirms with it.
 */
public class MaintenanceConfirmActivity extends BaseActivity implements
		View.OnClickListener, MaintenanceConfirmAdapter.Callback {
	Button btn_back, btn_confirm;
	TextView tv_title, tv_shop, tv_price, tv_total_price, tv_fee, tv_brand,
			tv_model;
	MyListView lv_shoppingcart;
	MaintenanceConfirmAdapter adapter;
	/**
	 * One entry per recommended maintenance item, filled by getMaintainProjectGoods; positions
	 * from adapter callbacks and from returned intents index into this list.
	 */
	List<MaintenanceConfirm> maintenanceConfirms = new ArrayList<MaintenanceConfirm>();
	private Bundle bundle;
	/**
	 * Stays empty until a shop comes back under request code 2; btn_confirm refuses to continue
	 * while it is empty, and replacing a product can clear it again.
	 */
	private String shop_id = "";
	ImageView iv_brand;
	/**
	 * total_price holds the goods sum only; the install price is added just for display when a
	 * shop is chosen.
	 */
	double total_price = 0, install_price = 0, fee = 0;// 总价
	DecimalFormat dt;
	RelativeLayout rl_shop;
	TipsDialog mTipsDialog;
	MaintenanceNoticeDialog maintenanceNoticeDialog;
	/**
	 * Filled by the notice response in tip and handed to maintenanceNoticeDialog in handler case
	 * 3.
	 */
	List<PopOneList> messages = new ArrayList<PopOneList>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_maintenance_confirm);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_title.setText("选购保养配件");
		iv_brand = (ImageView) findViewById(R.id.iv_brand);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_model = (TextView) findViewById(R.id.tv_model);
		adapter = new MaintenanceConfirmAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.setCallBack(this);
		mTipsDialog = new TipsDialog(this, Effectstype.Shake, true);
		rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);
		rl_shop.setOnClickListener(this);
		lv_shoppingcart = (MyListView) findViewById(R.id.lv_shoppingcart);
		lv_shoppingcart.setAdapter(adapter);
		// The instance comes from the default locale; the pattern "0.00" is applied before each
		// format, so 12.5 is shown as 12.50.
		dt = (DecimalFormat) DecimalFormat.getInstance();
		BridevioImageLoader.getLoaer(this).displayImage(
				MyApplication.getInstance().getSharedPreferences()
						.getString("brand_img"), iv_brand);
		// Brand name and line name from shared preferences, joined by four spaces.
		tv_brand.setText(MyApplication.getInstance().getSharedPreferences()
				.getString("brand_name")
				+ "    "
				+ MyApplication.getInstance().getSharedPreferences()
						.getString("line_name"));
		tv_model.setText(MyApplication.getInstance().getSharedPreferences()
				.getString("model_name"));
		maintenanceNoticeDialog = new MaintenanceNoticeDialog(this);
		// Runs last so the adapter, dialogs and views already exist when the response is handled.
		getMaintainProjectGoods();

	}

	/**
	 * 获取保养商品信息
	 */
	private void getMaintainProjectGoods() {
		// The loading view is hidden again by handler case 0 or 1.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// The model comes from shared preferences and the maintenance code from the launching
		// intent.
		mHashMap.put("model_id", MyApplication.getInstance()
				.getSharedPreferences().getString("model_id"));
		mHashMap.put("maintain_code",
				getIntent().getStringExtra("maintain_code"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "maintain/get_maintain_project_goods",
				"POST", mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							// errcode "0" means success, "106" sends the user to login, and any
							// other code shows the server's errmsg in the tips dialog.
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONArray jsonArray = new JSONArray(
										jsonObject.getJSONObject("data")
												.getString("recommend_list"));
								for (int i = 0; i < jsonArray.length(); i++) {
									MaintenanceConfirm maintenanceConfirm = new MaintenanceConfirm();
									maintenanceConfirm
											.setMaintain_code(jsonArray
													.getJSONObject(i)
													.getString("maintain_code"));
									maintenanceConfirm
											.setMaintain_item_id(jsonArray
													.getJSONObject(i)
													.getString(
															"maintain_item_id"));
									maintenanceConfirm
											.setMaintain_item_name(jsonArray
													.getJSONObject(i)
													.getString(
															"maintain_item_name"));
									maintenanceConfirm
											.setMaintain_project_icon(jsonArray
													.getJSONObject(i)
													.getString(
															"maintain_project_icon"));
									// Only the first entry of each item's product_list is used. An
									// empty list marks the row as having no product and leaves its
									// product fields unset. A missing key throws JSONException,
									// which ends the loop with a parse error; rows already added
									// stay in the list, but message 1 is never sent.
									if (jsonArray.getJSONObject(i)
											.getJSONArray("product_list")
											.length() > 0) {
										maintenanceConfirm.setHasProduct(true);
										maintenanceConfirm
												.setCan_service(jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString(
																"can_service"));
										maintenanceConfirm
												.setGoods_id(jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString("goods_id"));
										maintenanceConfirm
												.setGoods_img(jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString("img_url"));
										maintenanceConfirm
												.setGoods_name(jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString(
																"product_title"));
										maintenanceConfirm
												.setGoods_price(jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString("price"));
										maintenanceConfirm
												.setPraise_rate(jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString(
																"praise_rate"));
										maintenanceConfirm
												.setShop_id(jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString("store_id"));
										maintenanceConfirm
												.setShop_name(jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString(
																"store_name"));
										maintenanceConfirm
												.setSpec_id(jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString("spec_id"));
										// A recommended product starts at quantity 1.
										maintenanceConfirm.setGoods_num(1);
										maintenanceConfirm
												.setSstore_license_id(jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString(
																"sstore_license_id"));
										// Each spec element is turned to text and followed by a
										// space, so ["5W-30","4L"] becomes "5W-30 4L ".
										JSONArray jsonArray2 = new JSONArray(
												jsonArray
														.getJSONObject(i)
														.getJSONArray(
																"product_list")
														.getJSONObject(0)
														.getString("spec"));
										String spec = "";
										for (int j = 0; j < jsonArray2.length(); j++) {
											spec = spec
													+ jsonArray2.get(j)
															.toString() + " ";
										}
										maintenanceConfirm.setSpec(spec);
									} else {
										maintenanceConfirm.setHasProduct(false);
									}
									maintenanceConfirms.add(maintenanceConfirm);
								}

								// Sent only after every row has been added, so case 1 sees the
								// complete list.
								sendToHandler(1, "");
							} else if (jsonObject.getString("errcode").equals(
									"106")) {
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
	 * Wraps a code and text into a Message so that all view changes happen in handleMessage.
	 */
	public void sendToHandler(int what, String str) {
		Message message = handler.obtainMessage();
		message.obj = str;
		message.what = what;
		handler.sendMessage(message);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Network and parse failures (text containing "异常") show as a toast; server error
				// messages use the tips dialog.
				if (msg.obj.toString().contains("异常")) {
					ToastUtil.showToast(MaintenanceConfirmActivity.this,
							msg.obj.toString());
				} else {
					mTipsDialog.setStatus(msg.obj.toString());
					mTipsDialog.show();
				}
				hideLoading();
				break;
			case 1:
				hideLoading();
				adapter.update(maintenanceConfirms);
				adapter.notifyDataSetChanged();
				int num = 0;
				// Adds onto the current total_price, which is 0 after the first load. For example,
				// rows priced 100.00 x1 and 35.5 x2 give 171.00. The label is rewritten inside the
				// loop, so the last row with a product sets the final text. With no product rows,
				// the total and button text stay unchanged. A non-numeric price throws
				// NumberFormatException.
				for (int i = 0; i < maintenanceConfirms.size(); i++) {
					if (maintenanceConfirms.get(i).isHasProduct()) {
						total_price += Double.parseDouble(maintenanceConfirms
								.get(i).getGoods_price())
								* maintenanceConfirms.get(i).getGoods_num();
						dt.applyPattern("0.00");
						tv_total_price
								.setText("￥"
										+ dt.format(total_price).toString());
						num++;
					}
				}
				tv_fee.setText("(不含运费、安装费)");
				if (num > 0) {
					btn_confirm.setText("去结算(" + num + ")");
				}
				break;
			// Clears the other activities and opens login.
			case 106:
				gotoActivityWithFinishOtherAll(
						MaintenanceConfirmActivity.this, LoginActivity.class,
						false);
				break;
			// rec_ids from the cart response are passed on with to_store set to "1".
			case 2:
				bundle = new Bundle();
				bundle.putString("rec_id", msg.obj.toString());
				bundle.putString("to_store", "1");
				gotoActivityWithData(MaintenanceConfirmActivity.this,
						ConfirmOrderActivity.class, bundle, true);
				break;
			// The dialog title is the item name sent with the message, and its body is the
			// messages list.
			case 3:
				hideLoading();
				maintenanceNoticeDialog.setDate(msg.obj.toString(), messages,
						getLayoutInflater());
				maintenanceNoticeDialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		// Builds license info for every row that has a product and opens the install shop list
		// under request code 2. Any exception while building is swallowed, so a partly filled
		// array may still be sent.
		case R.id.rl_shop:
			JSONArray jsonArray = new JSONArray();
			try {

				for (int i = 0; i < maintenanceConfirms.size(); i++) {
					if (maintenanceConfirms.get(i).isHasProduct()) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("maintain_license_id",
								maintenanceConfirms.get(i)
										.getSstore_license_id());
						jsonObject.put("service_quantity",
								maintenanceConfirms.get(i).getGoods_num());
						jsonObject.put("goods_id", maintenanceConfirms.get(i)
								.getGoods_id());
						jsonObject.put("spec_id", maintenanceConfirms.get(i)
								.getSpec_id());
						jsonArray.put(jsonObject);
					}
				}

			} catch (Exception e) {
			}
			if (jsonArray.length() > 0) {
				bundle = new Bundle();
				bundle.putString("type", "maintain");
				bundle.putString("spec_id", "");
				bundle.putString("maintain_license_info", jsonArray.toString());
				gotoActivityWithDataForResult(this, InstallShopListActivity.class, bundle, 2, false);
			} else {
				ToastUtil.showToast(MaintenanceConfirmActivity.this, "请先选购商品");
			}
			break;
		// Checks run in order: at least one product, then a chosen shop, then a stored token. Only
		// when all pass are the goods posted.
		case R.id.btn_confirm:
			int num = 0;
			for (int i = 0; i < maintenanceConfirms.size(); i++) {
				if (maintenanceConfirms.get(i).isHasProduct()) {
					num++;
				}
			}
			if (num == 0) {
				ToastUtil.showToast(MaintenanceConfirmActivity.this, "请先选购商品");
				break;
			}
			if (TextUtils.isEmpty(shop_id)) {
				ToastUtil
						.showToast(MaintenanceConfirmActivity.this, "请先选择安装门店");
				break;
			}
			if (TextUtils.isEmpty(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				ToastUtil.showToast(MaintenanceConfirmActivity.this, "请先登录");
				gotoActivity(MaintenanceConfirmActivity.this,
						LoginActivity.class, false);
				break;
			}
			// Its success path ends in handler case 2, which opens the order confirmation screen.
			addAllMaintainGooods();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the chosen shop and the product array; on success data.rec_ids goes to handler case 2.
	 */
	private void addAllMaintainGooods() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("model_id", MyApplication.getInstance()
				.getSharedPreferences().getString("model_id"));
		mHashMap.put("sstore_id", shop_id);
		mHashMap.put("json", getProductJsonData());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "shoppingcart/add_all_maintain_gooods",
				"POST", mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								sendToHandler(2, jsonObject
										.getJSONObject("data")
										.getString("rec_ids"));
							} else if (jsonObject.getString("errcode").equals(
									"106")) {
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
	 * Each row with a product becomes one object whose quantity and service_quantity are both
	 * goods_num, with to_sstore and install fixed to "1". For example, one row with goods_num 2
	 * gives quantity 2 and service_quantity 2. A JSONException is only printed, and the array
	 * built so far is still returned.
	 */
	private String getProductJsonData() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < maintenanceConfirms.size(); i++) {
				if (maintenanceConfirms.get(i).isHasProduct()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("goods_id", maintenanceConfirms.get(i)
							.getGoods_id());
					jsonObject.put("spec_id", maintenanceConfirms.get(i)
							.getSpec_id());
					jsonObject.put("quantity", maintenanceConfirms.get(i)
							.getGoods_num());
					jsonObject.put("service_quantity", maintenanceConfirms
							.get(i).getGoods_num());
					jsonObject.put("to_sstore", "1");
					jsonObject.put("install", "1");
					jsonArray.put(jsonObject);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	/**
	 * Loads the maintenance notice for the row's maintain_code.
	 */
	@Override
	public void tip(int position) {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("model_id", MyApplication.getInstance()
				.getSharedPreferences().getString("model_id"));
		mHashMap.put("maintain_code",
				maintenanceConfirms.get(position).getMaintain_code());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "maintain/get_maintain_notice", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						// Cleared before parsing, so the dialog only ever shows the latest notice.
						// Each title becomes a PopOneList name and each content its type.
						messages.clear();
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONArray jsonArray = new JSONArray(
										jsonObject.getString("data"));
								for (int i = 0; i < jsonArray.length(); i++) {
									PopOneList message = new PopOneList();
									message.setName(jsonArray.getJSONObject(i)
											.getString("title"));
									message.setType(jsonArray.getJSONObject(i)
											.getString("content"));
									messages.add(message);
								}
								// position is read again when the response arrives, so the list
								// must still hold that row.
								sendToHandler(3, maintenanceConfirms
										.get(position).getMaintain_item_name());
							} else if (jsonObject.getString("errcode").equals(
									"106")) {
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
	 * Opens product detail with "product_id=<goods id>" and type "maintain"; the chosen product
	 * returns under request code 1.
	 */
	@Override
	public void update(int position) {
		bundle = new Bundle();
		bundle.putString("url",
				"product_id=" + maintenanceConfirms.get(position).getGoods_id());
		bundle.putString("type", "maintain");
		bundle.putInt("position", position);
		gotoActivityWithDataForResult(this, ProductDetailActivity.class,
				bundle, 1, false);

	}

	/**
	 * Sends the same bundle as change: it opens product search for this item's maintain code, and
	 * the result returns under request code 1 with the row position.
	 */
	@Override
	public void buy(int position) {
		bundle = new Bundle();
		bundle.putString("type", "add_maintain");
		bundle.putString("maintain_code",
				maintenanceConfirms.get(position).getMaintain_code());
		bundle.putString("maintain_name",
				maintenanceConfirms.get(position).getMaintain_item_name());
		bundle.putString(
				"title",
				maintenanceConfirms.get(position).getMaintain_item_name());
		bundle.putInt("position", position);
		gotoActivityWithDataForResult(this, SearchProductResultActivity.class,
				bundle, 1, false);

	}

	/**
	 * Identical to buy, so the replacement product is applied to the row by onActivityResult.
	 */
	@Override
	public void change(int position) {
		bundle = new Bundle();
		bundle.putString("type", "add_maintain");
		bundle.putString("maintain_code",
				maintenanceConfirms.get(position).getMaintain_code());
		bundle.putString("maintain_name",
				maintenanceConfirms.get(position).getMaintain_item_name());
		bundle.putString(
				"title",
				maintenanceConfirms.get(position).getMaintain_item_name());
		bundle.putInt("position", position);
		gotoActivityWithDataForResult(this, SearchProductResultActivity.class,
				bundle, 1, false);

	}

	/**
	 * Both branches need result code 3. A missing position extra defaults to 0, which overwrites
	 * the first row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == 1 && resultCode == 3) {
			if (data != null) {
				// Overwrites the row with the returned product and sets can_service to "0"; a
				// missing goods_num extra becomes 0, which adds nothing to the total.
				maintenanceConfirms
						.get(data.getIntExtra("position", 0)).setHasProduct(
								true);
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setCan_service("0");
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setGoods_id(data.getStringExtra("goods_id"));
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setGoods_img(data.getStringExtra("goods_image"));
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setGoods_name(data.getStringExtra("product_name"));
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setGoods_price(data.getStringExtra("product_price"));
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setPraise_rate(data.getStringExtra("store_praise"));
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setShop_id(data.getStringExtra("store_id"));
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setShop_name(data.getStringExtra("store_name"));
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setSpec_id(data.getStringExtra("spec_id"));
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setGoods_num(data.getIntExtra("goods_num", 0));
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setSstore_license_id(
								data.getStringExtra("sstore_license_id"));
				maintenanceConfirms.get(data.getIntExtra("position", 0))
						.setSpec(data.getStringExtra("spec"));
				adapter.notifyDataSetChanged();

				int num = 0;
				// Both totals are reset before the sum is rebuilt from every row, so the old
				// install price drops out. For example, 100.00 x1 plus a new 40.00 x2 gives
				// 180.00.
				total_price = 0;
				install_price = 0;
				for (int i = 0; i < maintenanceConfirms.size(); i++) {
					if (maintenanceConfirms.get(i).isHasProduct()) {
						total_price += Double.parseDouble(maintenanceConfirms
								.get(i).getGoods_price())
								* maintenanceConfirms.get(i).getGoods_num();
						dt.applyPattern("0.00");
						tv_total_price
								.setText("￥"
										+ dt.format(total_price).toString());
						num++;
					}
				}
				tv_fee.setText("(不含运费、安装费)");
				if (num > 0) {
					btn_confirm.setText("去结算(" + num + ")");
				}
				// For type add_maintain or maintain the shop choice is cleared, and the user must
				// pick a shop again before checkout.
				if ("add_maintain".equals(data.getStringExtra("type"))
						|| "maintain".equals(data.getStringExtra("type"))) {
					shop_id = "";
					tv_shop.setText("去选择安装门店");
					tv_price.setText("");
				}
			}
		} else if (requestCode == 2 && resultCode == 3) {
			if (data != null) {
				// The shown total adds the shop price to the goods sum: 171.00 plus shop_price
				// "50" shows ￥221.00. A non-numeric shop_price throws NumberFormatException.
				tv_shop.setText(data.getStringExtra("shop_name"));
				shop_id = data.getStringExtra("shop_id");
				tv_price.setText("￥" + data.getStringExtra("shop_price"));
				install_price = Double.parseDouble(data
						.getStringExtra("shop_price"));
				double total = total_price + install_price;
				dt.applyPattern("0.00");
				tv_total_price.setText("￥" + dt.format(total).toString());
				// The fee note now leaves out only shipping, since installation is included.
				tv_fee.setText("(不含运费)");
			}
		}
		// The base class sees the result only after this screen has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Same as update but with type "add_maintain", so the detail screen gets the other type.
	 */
	@Override
	public void toDdtail(int position) {
		bundle = new Bundle();
		bundle.putString("url",
				"product_id=" + maintenanceConfirms.get(position).getGoods_id());
		bundle.putString("type", "add_maintain");
		bundle.putInt("position", position);
		gotoActivityWithDataForResult(this, ProductDetailActivity.class,bundle, 1, false);
	}
	
}
