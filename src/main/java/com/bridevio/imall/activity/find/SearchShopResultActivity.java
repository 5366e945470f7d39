/*
 * Shows the shops matching a keyword passed in the launching intent, loading them page by page
 * from the server's search/shop_list endpoint. A pull-down reloads the list and a pull-up adds the
 * next page. The network callback parses the JSON reply into the shared shops list and posts a
 * code to the main-thread handler. The handler then redraws the list or the empty view, shows an
 * error toast, or opens LoginActivity. Tapping the search button saves a new keyword to a local
 * history table and reloads from page 1. A background thread loads that history into histories at
 * start-up. page and pageCount are shared between the refresh listeners and the callback, which
 * rolls page back when an append fails.
 */
package com.bridevio.imall.activity.find;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.adapter.ShopAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.MyCollectShop;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.ClearEditText;
import com.bridevio.imall.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopResultActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener{

	ShopAdapter adapter;
	LinearLayout layout_none;
	PullToRefreshView layout_refresh;
	ListView lv_shop;
	Button btn_back;
	ClearEditText et_search;
	TextView tv_right;
	List<MyCollectShop> shops = new ArrayList<MyCollectShop>();
	private Bundle bundle;
	TextView btn_l;
	TextView btn_r;
	TextView tv_tip;
	/**
	 * page is the page number sent as page_no. pageCount holds the reply's data.count, which
	 * onFooterRefresh compares with page * 20, so it is treated as a total number of shops.
	 */
	int page = 1;
	int pageCount = 1;
	DBUtil dbUtil;
	/**
	 * The checkData thread replaces this reference and the search click reads it; volatile makes
	 * the replaced reference visible to the UI thread.
	 */
	volatile List<PopOneList> histories = new ArrayList<>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_search_shop_result);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		lv_shop = (ListView) findViewById(R.id.lv_shop);
		et_search = (ClearEditText) findViewById(R.id.et_search);

		et_search.setHint("搜索店铺");
		et_search.setHintTextColor(getResources().getColor(R.color.white));
		et_search.setTextColor(getResources().getColor(R.color.white));
		et_search.setBackgroundResource(R.drawable.search_red_none);
		et_search.setVisibility(View.VISIBLE);
		et_search.setText(getIntent().getStringExtra("keyword"));
		// The box starts unfocusable, so a tap only reaches onClick, whose et_search case makes
		// the box editable.
		et_search.setFocusable(false);
		et_search.setFocusableInTouchMode(false);
		et_search.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setText("搜索");
		tv_right.setVisibility(View.VISIBLE);
		btn_back = (Button) findViewById(R.id.btn_back);
		layout_none = (LinearLayout) findViewById(R.id.layout_none);

		btn_back.setOnClickListener(this);
		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		adapter = new ShopAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		// The adapter starts bound to the empty shops list; the handler passes it the filled list
		// after each successful load.
		adapter.update(shops);

		btn_l = (TextView) findViewById(R.id.btn_l);
		btn_l.setOnClickListener(this);
		btn_r = (TextView) findViewById(R.id.btn_r);
		btn_r.setOnClickListener(this);
		lv_shop.setAdapter(adapter);
		lv_shop.setOnItemClickListener(this);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		dbUtil = ((MyApplication) getApplication()).getDbUtil();
		hideSoftKeyboard();
		// The history loads on its own thread while the first search request goes out, so neither
		// waits for the other.
		checkData();
		showLoading();
		// Mode 0 is a fresh load: it replaces shops with the reply and never changes page on
		// failure.
		getShopList(0);
	}

	/**
	 * Reads the stored shop search history, newest first, off the UI thread. If the query returns
	 * no rows, histories becomes a new empty list.
	 */
	public void checkData() {
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
				List<PopOneList> list = dbUtil.QueyAllShopSearchHistoryDesc();
				if (list.size() > 0) {
					histories = list;
				} else {
					histories = new ArrayList<>();
				}

			}
		};
		thread.start();
	
	}

	/**
	 * 获取店铺列表
	 */
	private void getShopList(int i) {
		// i selects the mode: 0 replaces shops, and any other value appends and undoes the page++
		// from onFooterRefresh if the request fails. The request sends the box's current text and
		// page.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("search_name", et_search.getText().toString());
		mHashMap.put("page_no", page);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url
						+ "search/shop_list", "POST", mHashMap, this,
				new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						// For example, if loading page 2 fails, page drops back to 1 so the next
						// pull-up asks for page 2 again.
						if (i != 0) {
							page--;
						}
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// errcode is compared as a string. "0" is success; "106" goes to
							// handler code 106, which opens LoginActivity; any other code shows
							// errmsg.
							if (jsonObject.getString("errcode").equals("0")) {
								// The list is cleared only once a successful reply arrives, so the
								// old results stay if the reload fails.
								if (i == 0) {
									shops.clear();
								}

								pageCount = jsonObject.getJSONObject("data")
										.getInt("count");

								JSONArray jsonArray = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"shop_list"));
								// Each entry needs praise_rate, credit.credit_value, credit.star,
								// store_id, store_name and img_url. A missing key throws the
								// JSONException caught below, and any entries parsed before it
								// stay in shops.
								for (int j = 0; j < jsonArray.length(); j++) {
									MyCollectShop shop = new MyCollectShop();
									shop.setPraise(jsonArray.getJSONObject(j).getString("praise_rate"));
									shop.setStore_score(jsonArray.getJSONObject(j)
											.getJSONObject("credit")
											.getInt("credit_value"));
									shop.setStar(jsonArray.getJSONObject(j)
											.getJSONObject("credit")
											.getInt("star"));
									shop.setStore_id(jsonArray.getJSONObject(j)
											.getString("store_id"));
									shop.setStore_name(jsonArray
											.getJSONObject(j).getString(
													"store_name"));
									shop.setStore_img(jsonArray
											.getJSONObject(j).getString(
													"img_url"));

									shops.add(shop);
								}
								sendToHandler(1, "");
							} else if (jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));
							}else {
								if (i != 0) {
									page--;
								}
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (i != 0) {
								page--;
							}
							sendToHandler(0, "解析异常");
						}

					}
				});

	}

	/**
	 * Created in a field initializer on the UI thread, so it runs on the main looper. Codes 0 and
	 * 1 both end both refresh animations, whichever gesture started the load.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 106:
				gotoActivityWithFinishOtherAll(SearchShopResultActivity.this, LoginActivity.class,false);
				break;
			case 0:
				hideLoading();
				ToastUtil.showToast(SearchShopResultActivity.this, msg.obj
						.toString());
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				break;
			case 1:
				hideLoading();
				// When the list is empty, the adapter is left as it was and the empty view shows a
				// message naming the keyword.
				if (shops.size() > 0) {
					adapter.update(shops);
					adapter.notifyDataSetChanged();
					lv_shop.setVisibility(View.VISIBLE);
					layout_none.setVisibility(View.GONE);
				} else {
					lv_shop.setVisibility(View.GONE);
					layout_none.setVisibility(View.VISIBLE);
					tv_tip.setText("很抱歉，找不到“"
							+ et_search.getText().toString() + "”关键词的店铺");
				}
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts code i with ss as msg.obj; case 0 calls toString on obj, so ss must not be null.
	 */
	public void sendToHandler(int i, String ss) {
		Message message = handler.obtainMessage();
		message.obj = ss;
		message.what = i;
		handler.sendMessage(message);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getShopList(0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// This assumes 20 shops per page. With pageCount 45: page 1 gives 20 < 45 and loads page
		// 2, page 2 gives 40 < 45 and loads page 3, and page 3 gives 60 and stops.
		if (page * 20 <pageCount) {
			page++;
			getShopList(1);
		} else {
			layout_refresh.onFooterRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tv_right:
			showLoading();
			if (!et_search.getText().toString().equals("")) {
				// A non-empty keyword is stored only if no history entry has exactly the same
				// text. It is placed first, with the current milliseconds as its id; an empty
				// history skips the scan.
				if (histories.size() > 0) {
					boolean isHas = false;
					// The loop runs to the end, but once isHas is true no further names are
					// compared.
					for (int i = 0; i < histories.size(); i++) {
						if (!isHas) {
							if (histories.get(i).getName()
									.equals(et_search.getText().toString())) {
								isHas = true;
							}
						}
					}
					if (!isHas) {
						PopOneList history = new PopOneList();
						history.setName(et_search.getText().toString());
						history.setId(System.currentTimeMillis() + "");
						dbUtil.insertShopSearchHistory(history);
						histories.add(0, history);
					}
				} else {
					PopOneList history = new PopOneList();
					history.setName(et_search.getText().toString());
					history.setId(System.currentTimeMillis() + "");
					dbUtil.insertShopSearchHistory(history);
					histories.add(0, history);
				}
			}

			// Any search, including an empty keyword, reloads from page 1 in replace mode.
			page = 1;
			getShopList(0);
			break;
		case R.id.btn_l:
			// btn_l and btn_r only restyle each other. The chosen one turns red with white text
			// and stops taking clicks; neither changes the request.
			btn_l.setClickable(false);
			btn_r.setClickable(true);
			btn_r.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_btn_finamce_right_white));
			btn_r.setTextColor(Color.parseColor("#ef061b"));
			btn_l.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_btn_finamce_left_red));
			btn_l.setTextColor(Color.parseColor("#ffffff"));
			break;
		case R.id.btn_r:
			btn_l.setClickable(true);
			btn_r.setClickable(false);
			btn_l.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_btn_finamce_left_white));
			btn_l.setTextColor(Color.parseColor("#ef061b"));
			btn_r.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_btn_finamce_right_red));
			btn_r.setTextColor(Color.parseColor("#ffffff"));
			break;
		case R.id.et_search:
			et_search.setFocusable(true);
			et_search.setFocusableInTouchMode(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		bundle = new Bundle();
		// position is used directly as an index into shops.
		bundle.putString("shopId", shops.get(position).getStore_id());
		gotoActivityWithData(this, ShopDetailActivity.class, bundle, false);
	}

}
