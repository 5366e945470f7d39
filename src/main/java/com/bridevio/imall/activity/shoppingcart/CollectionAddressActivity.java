/*
 * Shows a paged list of pickup stores for the chosen region, lets the user pick one store and a
 * receiver, and returns both to the caller with result code 123. getData posts the store query. On
 * success it appends the page to lists and records where the new stores start in convertFrom.
 * coord2GD then sends those stores' coordinates to a conversion service and writes the converted
 * values back into the same entries. Every network callback reports through sendToHandler, so list
 * and refresh-view updates run in handler. Pull-down reloads page 1, pull-up loads the next page,
 * and the search, receiver and city screens report back through onActivityResult.
 */
package com.bridevio.imall.activity.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopDetailActivity;
import com.bridevio.imall.activity.my.ProvinceActivity;
import com.bridevio.imall.adapter.CollectionAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.CollectionAddress;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择取货地址 附近
 */
public class CollectionAddressActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener,
		CollectionAdapter.SelectStoreCallback {
	private static final String TAG = CollectionAddressActivity.class
			.getSimpleName();
	private TextView txtTitle;
	private PullToRefreshView layout_refresh;
	private ListView mListView;
	private Button btn_ok;
	private Button btn_right;
	private String regionId = "";
	/**
	 * Single backing list shared by the adapter, the click handlers and both network callbacks. It
	 * is cleared on reload and appended to on paging but never replaced, so the adapter built in
	 * handler always sees the current data.
	 */
	private List<CollectionAddress.DataEntity.StoreListEntity> lists;
	private Gson gson;
	private CollectionAdapter adapter;
	private RelativeLayout rl_no_result, rl_choose_collection, rl_receiver_info,
			rl_location;
	private TextView tv_tips_add_info, tv_city_region;
	private TextView txt_receiver;
	private TextView txt_receiver_mobile;
	/**
	 * Receiver name and mobile, filled from the launching intent or from the receiver screen; both
	 * must be non-empty before onBtnOkClick returns a result.
	 */
	private String strReceicer = "";
	private String strReceicerMobile = "";

	/**
	 * page is the number sent as page_no. pageSize is the running total of page_size values since
	 * the last reload, and pageCount is the server's count. Example: with count 25 and page_size
	 * 10 per page, after two pages pageSize is 20 < 25, so a pull-up loads page 3 and the total of
	 * 30 then stops paging.
	 */
	int page = 1;
	int pageSize = 0;
	int pageCount = 0;
	// Index of the first store in lists that still holds server (Baidu) coordinates.
	private int convertFrom = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_collection);
		// initData and initListener both use views that initView looks up, so initView must run
		// first.
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tv_title);
		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		mListView = (ListView) findViewById(R.id.list_view);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.icon_search);
		btn_right.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);
		rl_no_result = (RelativeLayout) findViewById(R.id.rl_no_result);
		rl_choose_collection = (RelativeLayout) findViewById(R.id.rl_choose_collection);
		rl_receiver_info = (RelativeLayout) findViewById(R.id.rl_receiver_info);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		tv_tips_add_info = (TextView) findViewById(R.id.tv_tips_add_info);
		tv_city_region = (TextView) findViewById(R.id.tv_city_region);
		txt_receiver = (TextView) findViewById(R.id.txt_receiver);
		txt_receiver_mobile = (TextView) findViewById(R.id.txt_receiver_mobile);
		strReceicer = getIntent().getStringExtra("name");
		strReceicerMobile = getIntent().getStringExtra("mobile");
		// When the launching intent carries a receiver name, the receiver panel replaces the
		// add-info tip.
		if (!TextUtils.isEmpty(strReceicer)) {
			rl_receiver_info.setVisibility(View.VISIBLE);
			tv_tips_add_info.setVisibility(View.GONE);
			setReceicerInfo();
		}

	}

	private void initData() {
		gson = new Gson();
		txtTitle.setText("选择枫车代收门店");
		regionId = MyApplication.getInstance().getSharedPreferences()
				.getString("city_code");
		tv_city_region
				.setText(MyApplication.getInstance().getSharedPreferences()
						.getString("city").replace("市", ""));
		lists = new ArrayList<CollectionAddress.DataEntity.StoreListEntity>();
		// Type 0 is a fresh load that replaces lists once the response succeeds.
		getData(0);
		showLoading();
	}

	/**
	 * 初始化监听者
	 */
	private void initListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Bundle bundle = new Bundle();
				// position is used directly as an index into lists, so tapping a row opens that
				// store's detail screen; choosing a store goes through selectCallback instead.
				bundle.putString("shopId", lists.get(position).getStore_id());
				gotoActivityWithData(CollectionAddressActivity.this,
						InstallShopDetailActivity.class, bundle, false);
			}
		});
		layout_refresh.setOnFooterRefreshListener(this);
		layout_refresh.setOnHeaderRefreshListener(this);
		rl_location.setOnClickListener(this);
		rl_choose_collection.setOnClickListener(this);
	}

	// 获取数据
	private void getData(final int type) {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("region_id", regionId);

		// Coordinates are read from preferences on every request, so a changed saved location
		// takes effect on the next refresh.
		mHashMap.put("latitude", MyApplication.getInstance()
				.getSharedPreferences().getString("lat"));
		mHashMap.put("longitude", MyApplication.getInstance()
				.getSharedPreferences().getString("lon"));

		mHashMap.put("page_no", page + "");
		mHashMap.put("order_type", "distance");// 距离
		mHashMap.put("api_version", "1.550");
		Log.e("mHashMap", mHashMap.toString());
		HttpRequest.getInstance().request(
				Constant.server_url + "search/collection_store_list", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						if (type == 1) {
							page--;
						}
						sendToHandler(0, "网络异常");
						hideLoading();
					}

					@Override
					public void onComplete(String values) {
						hideLoading();
						CollectionAddress registr = gson.fromJson(values,
								CollectionAddress.class);
						// Error code 0 is success, 106 sends the user to the login screen, and any
						// other code is shown as a toast.
						if (registr.getErrcode() == 0) {
							if (type == 0) {
								lists.clear();
								pageSize = 0;
							}
							// Example: with 10 stores already listed, convertFrom becomes 10, so
							// only the new page at index 10 onward is converted and earlier pages
							// keep their converted values.
							convertFrom = lists.size();
							lists.addAll(registr.getData().getStore_list());
							pageCount = registr.getData().getCount();
							pageSize += registr.getData().getPage_size();
							sendToHandler(1, "");
						} else if (registr.getErrcode() == 106) {
							sendToHandler(106, registr.getErrmsg());
						} else {
							sendToHandler(0, registr.getErrmsg());
						}
						// Only a successful response converts the newly added stores. Its
						// callback always posts message 1, which hides the loading view and
						// redraws the list.
						if (registr.getErrcode() == 0) {
							coord2GD();
						} else if (type == 1) {
							page--;
						}
					}
				});

	}

	/**
	 * 将请求到的服务器坐标（百度坐标）转换成高德坐标
	 */

	private void coord2GD() {
		// from is captured now because a later getData can move convertFrom before this response
		// arrives. Results are written back by position starting at from, so the response order
		// must match the order built by LatLngtoStr.
		final int from = convertFrom;
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		String url = Constant.HOST + "/v3/assistant/coordinate/convert?"
				+ "coordsys=baidu" + "&" + "output=json" + "&" + "key="
				+ "YOUR_AMAP_KEY" + "&" + "locations="
				+ LatLngtoStr();
		// Every outcome posts message 1: a failed request, a status other than "1" and unparsable
		// JSON alike. The list is therefore always redrawn, keeping the unconverted coordinates on
		// failure.
		HttpRequest.getInstance().request(url, "GET", mHashMap,
				CollectionAddressActivity.this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(1, "");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject json = new JSONObject(values);
							if (json.getString("status").equals("1")) {
								// Each item is "lon,lat"; for example "113.2,23.1" sets longitude
								// 113.2 and latitude 23.1 on the store at from + i. String.split
								// drops trailing empty strings, so the trailing ";" adds no extra
								// item.
								String[] str = json.getString("locations").split(
										";");
								for (int i = 0; i < str.length; i++) {
									lists.get(from + i).setLatitude(
											str[i].split(",")[1]);
									lists.get(from + i).setLongutitude(
											str[i].split(",")[0]);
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

	/**
	 * 拼接门店坐标，格式为 经度,纬度;经度,纬度
	 */
	private String LatLngtoStr() {
		// Builds "lon,lat" for each store from convertFrom on, with a ";" after every pair when there
		// are two or more such stores, for example "113.2,23.1;113.3,23.2;". An empty or null list
		// gives "".
		String str = "";
		if (lists == null || lists.size() == 0) {

		} else {
			for (int i = convertFrom; i < lists.size(); i++) {
				str += lists.get(i).getLongutitude() + ","
						+ lists.get(i).getLatitude();
				if (lists.size() - convertFrom > 1) {
					str += ";";
				}
			}

		}
		return str;
	}

	/**
	 * Returns the first checked store together with the receiver details. It stops with a toast
	 * when no store is checked or either receiver field is empty.
	 */
	public void onBtnOkClick(View v) {
		if (lists != null) {
			// 门店ID
			String collection_store_id = "";
			// 门店名字
			String collection_store_name = "";
			// 门店地址
			String collection_store_address = "";
			// 门店电话
			String collection_store_mobile = "";
			// 门店城市ID
			String region_id = "";
			for (int i = 0; i < lists.size(); i++) {
				if (lists.get(i).isCheck()) {
					collection_store_id = lists.get(i).getStore_id();
					collection_store_name = lists.get(i).getStore();
					collection_store_address = lists.get(i).getStore_location();
					collection_store_mobile = lists.get(i).getShop_tel();
					region_id = lists.get(i).getRegion_id();
					break;
				}
			}

			// 判断门店ID
			if ("".equals(collection_store_id)) {
				ToastUtil.showToast(CollectionAddressActivity.this, "您还未选择代收门店");
				return;
			}
			// 判断收货人姓名与号码是否为空
			if (TextUtils.isEmpty(strReceicer)
					|| TextUtils.isEmpty(strReceicerMobile)) {
				ToastUtil.showToast(CollectionAddressActivity.this, "请填写收货人信息");
				return;
			}
			Intent in = new Intent();
			in.putExtra("collection_store_id", collection_store_id);
			in.putExtra("collection_store_name", collection_store_name);
			in.putExtra("collection_store_address", collection_store_address);
			in.putExtra("receicer_mobile", strReceicerMobile);
			in.putExtra("receicer_name", strReceicer);
			in.putExtra("store_mobile", collection_store_mobile);
			in.putExtra("region_id", region_id);

			// 123 is also the code the search screen's result is matched on in onActivityResult,
			// so the caller gets the same code from either path.
			this.setResult(123, in);
			finish();
		}
	}

	/**
	 * Callbacks report by message instead of touching views; what selects the branch in handler
	 * and obj carries the toast text.
	 */
	public void sendToHandler(int what, String obj) {

		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		handler.sendMessage(msg);
	}

	// 刷新数据
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restart from the first page; type 0 clears lists once the response succeeds.
		page = 1;
		getData(0);
	}

	// 更多数据
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Fetch more only while the running total is below the server count; otherwise just close
		// the footer spinner so it does not stay visible.
		if (pageSize < pageCount) {
			page++;
			getData(1);
		} else {
			layout_refresh.onFooterRefreshComplete();
		}
	}

	/**
	 * Bound to the thread that creates the activity. Message 0 shows an error toast, 106 opens the
	 * login screen, and 1 redraws the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					hideLoading();
					layout_refresh.onHeaderRefreshComplete();
					layout_refresh.onFooterRefreshComplete();
					ToastUtil.showToast(CollectionAddressActivity.this,
							msg.obj.toString());
					break;
				case 106:
					gotoActivityWithFinishOtherAll(
							CollectionAddressActivity.this, LoginActivity.class,
							false);
					break;
				// A successful load posts this message twice, once from getData and once from
				// coord2GD; each time it only stops the spinners and redraws.
				case 1:
					Log.e("231", "231");
					hideLoading();
					layout_refresh.onHeaderRefreshComplete();
					layout_refresh.onFooterRefreshComplete();
					if (lists.size() > 0) {
						btn_ok.setVisibility(View.VISIBLE);
						rl_no_result.setVisibility(View.GONE);
						// The adapter is created on the first non-empty result and wraps lists
						// itself, so later loads only need notifyDataSetChanged.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						} else {
							adapter = new CollectionAdapter(
									CollectionAddressActivity.this,
									(ArrayList<CollectionAddress.DataEntity.StoreListEntity>) lists,
									CollectionAddressActivity.this);
							mListView.setAdapter(adapter);
						}
					} else {
						// With no stores, the empty view shows and the confirm button is hidden.
						rl_no_result.setVisibility(View.VISIBLE);
						btn_ok.setVisibility(View.GONE);
					}
					break;
			}
		}

		;
	};

	public void onBackClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		// Each child screen gets its own request code (12 search, 111 receiver, 22 city), which
		// onActivityResult uses to tell the results apart.
		switch (v.getId()) {
		// 搜索
			case R.id.btn_right:
				intent = new Intent(this, CollectionSearchActivity.class);
				bundle = new Bundle();
				// The current receiver details are forwarded to the search screen.
				bundle.putString("name", strReceicer);
				bundle.putString("mobile", strReceicerMobile);
				intent.putExtras(bundle);
				startActivityForResult(intent, 12);
				break;
			case R.id.rl_choose_collection:
				// 选择收货人
				bundle = new Bundle();
				bundle.putString("name", strReceicer);
				bundle.putString("moblie", strReceicerMobile);
				intent = new Intent(this, UpdateConsigneeActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 111);
				break;
			case R.id.rl_location:
				intent = new Intent(this, ProvinceActivity.class);
				intent.putExtra("type", "choose_city");
				startActivityForResult(intent, 22);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择收货人
		if (requestCode == 111 && resultCode == 4) {
			tv_tips_add_info.setVisibility(View.GONE);
			rl_receiver_info.setVisibility(View.VISIBLE);
			strReceicer = data.getStringExtra("name");
			strReceicerMobile = data.getStringExtra("moblie");
			setReceicerInfo();
			// 搜索
		} else if (requestCode == 12 && resultCode == 123) {
			setResult(123, data);
			finish();
			// 选择城市
		} else if (requestCode == 22 && resultCode == 2) {
			tv_city_region.setText(data.getStringExtra("area_name"));
			regionId = data.getStringExtra("id");
			page = 1;
			getData(0);
		}

	}

	/**
	 * 设置收货人信息
	 */
	private void setReceicerInfo() {
		txt_receiver.setText(strReceicer);
		txt_receiver_mobile.setText(strReceicerMobile);
	}

	@Override
	public void selectCallback(int position) {
		// Checks only the tapped store and clears every other one, so afterwards exactly that
		// store is checked.
		for (int i = 0; i < lists.size(); i++) {
			if (i == position) {
				lists.get(position).setIsCheck(true);
			} else {
				lists.get(i).setIsCheck(false);
			}
		}
		adapter.notifyDataSetChanged();

	}
}
