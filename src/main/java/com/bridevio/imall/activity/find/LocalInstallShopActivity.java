/*
 * Shows a searchable, paged list of nearby install shops and opens a shop's detail or map screen
 * on tap. initUI wires the views and starts the first load. getShopList posts the location,
 * keyword and page to the store list service and appends the parsed shops to shops. When a batch
 * arrives, coord2GD sends the new shops' coordinates to a conversion service and writes the
 * results back. Every outcome ends in sendToHandler, and the handler updates the list, shows an
 * error toast or opens the login screen; shops, page, pageCount and convertStart are shared across
 * these steps.
 */
package com.bridevio.imall.activity.find;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.InstallShopAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.InstallShop;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.ClearEditText;
import com.bridevio.imall.view.MyListView;
import com.bridevio.imall.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for clicks, list taps, pull-to-refresh and the adapter's callbacks, so each
 * handler below is reached through the views set up in initUI.
 */
public class LocalInstallShopActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, InstallShopAdapter.CallBack {
	Button btn_back, btn_et_del;
	TextView tv_title, tv_cancel, tv_error, tv_result;
	ClearEditText et_keyword;
	MyListView lv_shop;
	InstallShopAdapter adapter;
	List<InstallShop> shops = new ArrayList<InstallShop>();
	RelativeLayout rl_data;
	PullToRefreshView layout_refresh;
	private TextView txt_no_more_data;
	/**
	 * page is the 1-based page last requested; pageCount holds the server's "count" and is
	 * compared with page * 20 in onFooterRefresh, so it acts as the total number of stores.
	 */
	int page = 1, pageCount = 1;
	/**
	 * Index in shops where the most recently appended batch begins, so that only that batch's
	 * coordinates are converted.
	 */
	int convertStart = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_install_shop);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
        tv_error=(TextView)findViewById(R.id.tv_error);
		tv_title.setText("示例安装店");

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_et_del = (Button) findViewById(R.id.btn_et_del);
		btn_et_del.setOnClickListener(this);

		rl_data = (RelativeLayout) findViewById(R.id.rl_data);

		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		txt_no_more_data = (TextView) findViewById(R.id.txt_no_more_data);

		lv_shop = (MyListView) findViewById(R.id.lv_shop);
		adapter = new InstallShopAdapter(this, this);
		adapter.setShowService(false);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(shops);
		tv_result = (TextView) findViewById(R.id.tv_result);
		lv_shop.setAdapter(adapter);
		lv_shop.setOnItemClickListener(this);

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);

		et_keyword = (ClearEditText) findViewById(R.id.et_keyword);
		// The field starts unfocusable, so it shows no keyboard on entry; the et_keyword click
		// case turns focus on and opens the keyboard.
		et_keyword.setFocusable(false);
		et_keyword.setFocusableInTouchMode(false);
		et_keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_keyword.setOnClickListener(this);
		et_keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The delete and cancel buttons are visible only while the field holds text.
				if (!TextUtils.isEmpty(s)) {
					btn_et_del.setVisibility(View.VISIBLE);
					tv_cancel.setVisibility(View.VISIBLE);
				} else {
					tv_cancel.setVisibility(View.GONE);
					btn_et_del.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only when a non-blank keyword starts a search, so blank submissions
				// fall back to default IME handling; the check trims, but the untrimmed text is
				// what gets sent.
				boolean is_duiq = false;
				if (!TextUtils.isEmpty(et_keyword.getText().toString().trim())) {
					showLoadingWithTips("正在搜索...");
					getShopList(0);
					is_duiq = true;
				}
				return is_duiq;
			}

		});
		// First load runs with an empty keyword.
		showLoading();
		getShopList(0);
	}

	
	/**
	 * 获取安装店 type是0时，重新加载，type是1时，表示分页加载
	 */
	private void getShopList(final int type) {
		// a fresh load clears the list, so it must start from the first page
		if (type == 0) {
			page = 1;
		}
		// Latitude, longitude and city code are read from the app's stored preferences on each
		// request.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("latitude", MyApplication.getInstance().getSharedPreferences()
				.getString("lat"));// 纬度
		mHashMap.put("longitude", MyApplication.getInstance().getSharedPreferences()
				.getString("lon"));// 经度
		mHashMap.put("search_name", et_keyword.getText().toString());// 搜索关键字
		mHashMap.put("activity_id", "");// 活动ID
		mHashMap.put("page_no", page);// 页码，从1开始
		mHashMap.put("order_type", "");// 排序类型
		mHashMap.put("region_id", MyApplication.getInstance().getSharedPreferences()
				.getString("city_code"));// 城市ID
		mHashMap.put("api_version", "1.550");// 接口版本号
		mHashMap.put("license_id", "");
		mHashMap.put("maintain_license_info", "");
		HttpRequest.getInstance().request(
				Constant.server_url + "search/store_list", "POST", mHashMap, this,
				new AsyncListener() {
					// type 0表示重新加载 type 1 表示分页加载
					@Override
					public void onException(Object exceptionInfo) {
						// A paging call has already bumped page, so stepping it back lets the next
						// footer pull request the same page again.
						if (type == 1) {
							page--;
						}
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						// The list is cleared when the response arrives rather than when the
						// request starts, so old rows stay on screen while a reload runs.
						if(type==0) {
							shops.clear();
						}
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								pageCount = jsonObject.getJSONObject("data").getInt("count");
								JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject(
										"data").getString("store_list"));
								// A non-empty batch reaches the handler only through coord2GD; an
								// empty batch goes straight to the refresh message.
								if (jsonArray.length() > 0) {
									// For example, with 20 shops already loaded and a second page
									// of 20, convertStart becomes 20 and indices 20 to 39 are
									// converted.
									convertStart = shops.size();
									for (int i = 0; i < jsonArray.length(); i++) {
										InstallShop shop = new InstallShop();
										shop.setImg_url(jsonArray.getJSONObject(i).getString(
												"img_url"));// 店铺配图
										shop.setLatitude(jsonArray.getJSONObject(i).getString(
												"latitude"));// 纬度
										shop.setLongutitude(jsonArray.getJSONObject(i).getString(
												"longutitude"));// 经度
										shop.setService_attitude(jsonArray.getJSONObject(i)
												.getJSONObject("scores")
												.getString("service_attitude"));// 服务态度
										shop.setStore(jsonArray.getJSONObject(i)
												.getString("store"));// 门店名称
										shop.setStore_distance(jsonArray.getJSONObject(i)
												.getString("store_distance"));// 距离
										shop.setStore_environment(jsonArray.getJSONObject(i)
												.getJSONObject("scores")
												.getString("store_environment"));// 门店环境
										shop.setStore_id(jsonArray.getJSONObject(i).getString("store_id"));// 门店id
										shop.setStore_location(jsonArray.getJSONObject(i).getString(
												"store_location"));// 门店地址
										shop.setTechnical_level(jsonArray.getJSONObject(i)
												.getJSONObject("scores")
												.getString("technical_level"));// 技术水平
										shops.add(shop);
									}
									coord2GD();
									
								} else {
									sendToHandler(1, "");
								}
							}else if(jsonObject.getString("errcode").equals("106")) {
								sendToHandler(106, jsonObject.getString("errmsg"));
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
	 * The Handler is created with the activity, so messages posted from request callbacks are
	 * handled on that thread, where the views are touched.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Message codes: 0 shows msg.obj as a toast, 1 redraws the list or the empty state, 106 opens
	 * login.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 网络或解析异常
					hideLoading();
				ToastUtil.showToast(LocalInstallShopActivity.this, msg.obj.toString());
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				break;
			case 1:
				hideLoading();
				// Either the results or the error text is shown, never both, and the refresh
				// indicators are stopped in both branches.
				if (shops.size() > 0) {

					adapter.update(shops);
					adapter.notifyDataSetChanged();
					layout_refresh.onFooterRefreshComplete();
					layout_refresh.onHeaderRefreshComplete();
					rl_data.setVisibility(View.VISIBLE);
					tv_error.setVisibility(View.GONE);
					// The "no more data" footer is hidden when the size is a multiple of 20 (a
					// full page, so more may follow) or below 7. For example, 45 shows it, while
					// 40 and 5 hide it.
					if (shops.size() % 20 == 0 || shops.size() < 7) {
						txt_no_more_data.setVisibility(View.GONE);
					} else {
						txt_no_more_data.setVisibility(View.VISIBLE);
					}
					// The result label appears only when a keyword was used for the list.
					if (!TextUtils.isEmpty(et_keyword.getText().toString())) {
						tv_result.setVisibility(View.VISIBLE);
					} else {
						tv_result.setVisibility(View.GONE);
					}

				} else {
					layout_refresh.onFooterRefreshComplete();
					layout_refresh.onHeaderRefreshComplete();
					rl_data.setVisibility(View.GONE);
					tv_error.setVisibility(View.VISIBLE);
					String key = et_keyword.getText().toString();
					if (TextUtils.isEmpty(key)) {
						tv_error.setText("很抱歉，暂无安装店搜索结果");
					} else {
						tv_error.setText("很抱歉，暂无“" + et_keyword.getText().toString() + "”安装店搜索结果");
					}
				}
				break;
            	case 106:
            	    // Ends the other activities and opens LoginActivity.
            	    gotoActivityWithFinishOtherAll(LocalInstallShopActivity.this, LoginActivity.class, false);
                    break;
			default:
				break;
			}
		};
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads another page only while pages so far cover fewer stores than pageCount. For
		// example, with count 45: page 2 gives 40 < 45, so page 3 loads; then 60 ≥ 45 stops
		// paging.
		if (page * 20 < pageCount) {
			page++;
			getShopList(1);
		} else {
			layout_refresh.onFooterRefreshComplete();
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getShopList(0);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		Bundle bundle = new Bundle();
		// pos is used directly as an index into shops, the same list handed to the adapter.
		bundle.putString("shopId", shops.get(pos).getStore_id());
		gotoActivityWithData(LocalInstallShopActivity.this, InstallShopDetailActivity.class,bundle, false);
		MobclickAgent.onEvent(this, "store_details");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.tv_cancel:
			// A reload runs only when a keyword was entered and the list is hidden, meaning the
			// last search found nothing. The text is cleared before the reload, so it searches
			// without a keyword.
			if (!TextUtils.isEmpty(et_keyword.getText()) && rl_data.getVisibility() == View.GONE) {
				if (rl_data.getVisibility() == View.VISIBLE) {
				}
				et_keyword.setText("");
				showLoading();
				getShopList(0);
			}
			// The cancel button always hides itself and empties the field, whether or not a reload
			// ran.
			tv_cancel.setVisibility(View.GONE);
			et_keyword.setText("");
			break;
		case R.id.et_keyword:
			// The first tap makes the field editable; analytics records a search event.
			et_keyword.setFocusable(true);
			et_keyword.setFocusableInTouchMode(true);
			et_keyword.requestFocus();
			tv_error.setVisibility(View.GONE);
			tv_cancel.setVisibility(View.VISIBLE);
			showSoftKeyboard(et_keyword);
			MobclickAgent.onEvent(this, "store_search");
			break;
		case R.id.btn_et_del:
			tv_cancel.setVisibility(View.GONE);
			et_keyword.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void selectShop(int pos) {

	}

	@Override
	public void shopMap(int pos) {
		// Passes the shop's display data to the map screen. The lat and lon are the converted ones
		// if coord2GD succeeded, and the opening hours are a fixed string.
		Bundle bundle = new Bundle();
		bundle.putString("store_name", shops.get(pos).getStore());
		bundle.putString("address", shops.get(pos).getStore_location());
		bundle.putString("time", "8:00-18:00");
		bundle.putString("store_img", shops.get(pos).getImg_url());
		bundle.putString("lat", shops.get(pos).getLatitude());
		bundle.putString("lon", shops.get(pos).getLongutitude());
		bundle.putString("title", "安装门店地图");
		gotoActivityWithData(LocalInstallShopActivity.this, InstallShopMapActivity.class, bundle,
				false);
		MobclickAgent.onEvent(this, "store_maps");
	}

	private String LatLngtoStr() {
		// Builds "lon,lat" pairs for the converter from the shops at convertStart on. With two or
		// more such shops each pair ends in ";" (for example "1,2;3,4;"). A single shop has no
		// separator, and an empty list gives "".
		String str = "";
		if (shops == null || shops.size() == 0) {

		} else {
			for (int i = convertStart; i < shops.size(); i++) {
				str = str + shops.get(i).getLongutitude() + "," + shops.get(i).getLatitude();
				if (shops.size() - convertStart > 1) {
					str = str + ";";
				}
			}
		}
		return str;
	}

	/**
	 * 将百度坐标转换为高德坐标
	 */
	private void coord2GD() {
		// start is captured now so that a later load changing convertStart cannot shift where this
		// response's coordinates are written.
		final int start = convertStart;
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		String url = Constant.HOST + "/v3/assistant/coordinate/convert?coordsys=baidu&output=json&key="
				+ "YOUR_AMAP_KEY" + "&locations=" + LatLngtoStr();
		// Every outcome, including failure or a non-1 status, sends the refresh message, so the
		// list still appears with the coordinates as parsed.
		HttpRequest.getInstance().request(url, "GET", mHashMap, this, new AsyncListener() {

			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(1, "");
			}

			@Override
			public void onComplete(String values) {
				try {
					JSONObject json = new JSONObject(values);
					if (json.getString("status").equals("1")) {
						// Each entry is "lon,lat". Index 0 becomes the longitude and index 1 the
						// latitude of the shop at the same position counted from start.
						String[] str = json.getString("locations").split(";");
						for (int i = 0; i < str.length; i++) {
							// Result i belongs to the shop at start + i, matching the order
							// LatLngtoStr built the request in.
							shops.get(start + i).setLatitude(str[i].split(",")[1]);
							shops.get(start + i).setLongutitude(str[i].split(",")[0]);
						}
						sendToHandler(1, "");
					} else {
						sendToHandler(1, "");
					}
				} catch (JSONException e) {
					sendToHandler(1, "");
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
