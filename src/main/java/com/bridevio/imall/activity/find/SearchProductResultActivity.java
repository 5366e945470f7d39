/*
 * Shows a paged list of products fetched from the server, choosing the endpoint and request fields
 * from the intent extras: a home category, oil or tire for the saved car model, maintenance goods,
 * coupon goods, a fixed goods list, a store's goods, or a keyword search. initUI reads the extras,
 * sets apiType and the header widgets, then calls getProductList(0) for the first page. Each
 * network callback posts a code through sendToHandler, and the handler fills the grid and list
 * adapters from the shared products list and switches between results and the empty layout. Sort
 * tabs, the city screening popup, car selection results, search and pull-to-refresh all set the
 * shared page, productType, sort, city_id, car_id or store_goods_type fields before calling
 * getProductList again. Type 0 replaces the list and type 1 appends to it.
 */
package com.bridevio.imall.activity.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.activity.home.ShopProductClassifyActivity;
import com.bridevio.imall.activity.my.CarBrandActivity;
import com.bridevio.imall.activity.my.MyCarActivity;
import com.bridevio.imall.activity.my.MyCarAddActivity;
import com.bridevio.imall.activity.my.ProvinceActivity;
import com.bridevio.imall.adapter.ProductGridAdapter;
import com.bridevio.imall.adapter.ProductListAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.bean.Product;
import com.bridevio.imall.bean.ProvinceCityDistrict;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.popwindow.ScreeningPopwindow;
import com.bridevio.imall.popwindow.SelectCarPopwindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.ClearEditText;
import com.bridevio.imall.view.MyGridView;
import com.bridevio.imall.view.MyListView;
import com.bridevio.imall.view.PullToRefreshView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchProductResultActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, SelectCarPopwindow.SelectCarCallback,
		ScreeningPopwindow.ScreeningInterface, AMapLocationListener {

	Button btn_back, btn_right;
	private TextView tv_title;
	LinearLayout layout_none, lla_choose_title;
	RelativeLayout layout_all, layout_sall, rl_car,rl_shopHeader,layout_regionscreening,layout_price,layout_type;
	PullToRefreshView layout_refresh;
	MyGridView grid_product;
	ProductGridAdapter gridAdapter;
	ProductListAdapter listAdapter;
	TextView tv_store_name,tv_store_detail;
	private TextView tv_car, tv_brand, tv_model,txt_no_more_data;
	private TextView tv_all, tv_all_line, tv_sall, tv_price, tv_sall_line,
			tv_regionscreening_line,tv_regionscreening,tv_type;
	MyListView lv_product;
	ImageView img_store_logo,imv_regionscreening;
	/**
	 * True shows lv_product and false shows grid_product once results arrive; switchIcon reads
	 * this flag before the layout_type click flips it, so switchIcon always draws the layout
	 * opposite to the current value.
	 */
	boolean isListStatus = true;
	DBUtil dbUtil;
	LinearLayout ll_car_info;
	/**
	 * page is the 1-based page sent as page_no. pageCount holds the server's "count", which the
	 * paging checks compare with page*20, so it acts as a total item count at 20 items per page.
	 */
	int page = 1;
	int pageCount = 1;
	/**
	 * Sent as the request "type"; the tabs set it to "all", "sall" or "price".
	 */
	private String productType = "all";
	private String car_id = "";
	private String car_brand = "";
	/**
	 * Sent as "order"; empty until a tab is tapped, then "asc" or "desc".
	 */
	private String sort = "";
	private String product_type_id = "";
	private String store_goods_type = "";
	private String cate_name = "";
	/**
	 * Taken with optJSONObject from data.recommend_shop, so it is null when the reply has no
	 * recommended shop; handler case 1 hides the store header in that case.
	 */
	private JSONObject recommendShop_result;
	/**
	 * shopId is the store of the recommended shop header and is only used to open
	 * ShopDetailActivity. strShopId comes from the intent and switches the page into store-search
	 * mode wherever it is non-null and non-empty.
	 */
	private String shopId,strShopId,strKeyword;

	/**
	 * The grid and list adapters are both given this list, and onItemClick indexes into it, so
	 * positions in either view match it. A type 0 reply clears it and a type 1 reply appends to
	 * it.
	 */
	List<Product> products = new ArrayList<Product>();
	/**
	 * Filled by checkData's background thread, and read by the tv_right search click to avoid
	 * inserting the same keyword twice.
	 */
	List<PopOneList> histories = new ArrayList<PopOneList>();

	private ImageView imgV_A, imgV_B, imgV_C, imgV_D, imgV_E;
	/**
	 * Built while the five ImageView fields are still null, so all five slots hold null until the
	 * loop in initUI assigns each slot the view found by the same index in id.
	 */
	private ImageView[] imageView = new ImageView[] { imgV_A, imgV_B, imgV_C,
			imgV_D, imgV_E };
	/**
	 * The order here decides which star view each imageView slot gets, and setStar paints the
	 * slots from index 0 upward.
	 */
	private int[] id = new int[] { R.id.imgV_stars_a, R.id.imgV_stars_b,
			R.id.imgV_stars_c, R.id.imgV_stars_d, R.id.imgV_stars_e };

	ClearEditText et_search;
	private TextView tv_tip,tv_retry_tips, tv_right;

	ArrayList<PopOneList> cars = new ArrayList<PopOneList>();
	ArrayList<PopOneList> searchTypes = new ArrayList<PopOneList>();


	/**
	 * isFirstPrice makes the first price tap sort "desc". isAll and isSall come from the "type"
	 * extra and choose shop_type in store mode. isShowCar is set only in home/header mode and
	 * picks the car-related empty-result tips.
	 */
	boolean isFirstPrice = true, isAll = false, isSall = false, isShowCar = false;

	ScreeningPopwindow mOilScreening;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Set once in initUI to one of the constants below, or left at 0 when a home/header
	 * product_type_id is neither oil nor tire. onClick compares it with the literals 2 and 3,
	 * which equal API_OIL and API_TIRE.
	 */
	private int apiType = 0;

	private final int API_PRODUCTH = 1;
	private final int API_OIL = 2;
	private final int API_TIRE = 3;
	private final int API_MAINTENANCE = 4;
	private Bundle bundle;
	private String empty_status;

	/**
	 * city_id is sent as shipping_city_id on every request. The name, state and temporary fields
	 * are handed back to each new ScreeningPopwindow so it reopens with the previous choice.
	 * saveCity sets these fields; setEmpty and btn_remove reset them to "" and 0.
	 */
	String city_id = "";
	String city_name = "";
	int stateCchoose = 0;
	String temporaryCity_name = "";
	String temporaryCity_id = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The activity is registered with MyApplication before initUI, and initUI already sends
		// the first product request.
		setContentView(R.layout.activity_search_product_result);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	/**
	 * Finds and wires every view, decides the page mode from the intent extras, and ends by
	 * sending the first page request. The mode checks run in order, and later blocks can override
	 * what earlier ones set, such as the title and the visibility of btn_right and rl_car.
	 */
	private void initUI() {
		et_search = (ClearEditText) findViewById(R.id.et_search);
		txt_no_more_data =( TextView) findViewById(R.id.txt_no_more_data);
		// The search box starts hidden and not focusable; tapping it enables focus (et_search
		// click in onClick), and it is shown below only in store or keyword mode.
		et_search.setVisibility(View.GONE);
		et_search.setHint("搜索商品");
		et_search.setHintTextColor(getResources().getColor(R.color.white));
		et_search.setTextColor(getResources().getColor(R.color.white));
		// The keyword is set before the watcher below is attached, so this call does not reach the
		// watcher while tv_right is still unassigned.
		et_search.setText(getIntent().getStringExtra("keyword"));
		et_search.setFocusable(false);// 禁止编辑
		et_search.setFocusableInTouchMode(false);
		et_search.setOnClickListener(this);
		et_search.setBackgroundResource(R.drawable.search_red_none);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With text, tv_right reads "搜索" and the store-mode click reloads results. With an
				// empty box it shows the classify icon and no text, which the same click treats as
				// opening the store classification screen.
				if (et_search.getText().toString().length() > 0) {
					tv_right.setText("搜索");
					tv_right.setCompoundDrawables(null, null, null, null);
				} else {
					tv_right.setText("");
					Drawable drawable = getResources().getDrawable(
							R.drawable.classify);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_right.setCompoundDrawables(drawable, null, null, null);
				}
			}
		});
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		// Every mode starts with the "搜索" label; store mode replaces it with the classify icon
		// further down.
		tv_right.setText("搜索");
		tv_right.setVisibility(View.GONE);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.icon_search);
		btn_right.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);


		// Header pull reloads page 1 and footer pull loads the next page, through onHeaderRefresh
		// and onFooterRefresh.
		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);



		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_car = (RelativeLayout) findViewById(R.id.rl_car);
		rl_car.setOnClickListener(this);


		rl_shopHeader = (RelativeLayout) findViewById(R.id.rl_shopHeader);
		rl_shopHeader.setOnClickListener(this);
		rl_shopHeader.setVisibility(View.GONE);
		img_store_logo=(ImageView) findViewById(R.id.img_store_logo);
		tv_store_name=(TextView) findViewById(R.id.tv_store_name);
		tv_store_detail=(TextView) findViewById(R.id.tv_store_detail);

		layout_none = (LinearLayout) findViewById(R.id.layout_none);

		tv_car = (TextView) findViewById(R.id.tv_car);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_model = (TextView) findViewById(R.id.tv_model);
		ll_car_info = (LinearLayout) findViewById(R.id.ll_car_info);
		lla_choose_title = (LinearLayout) findViewById(R.id.lla_choose_title);


		// Both adapters share products; only visibility decides whether the grid or the list is on
		// screen.
		grid_product = (MyGridView) findViewById(R.id.grid_product);
		gridAdapter = new ProductGridAdapter(this);
		gridAdapter.setLayoutInflater(getLayoutInflater());
		gridAdapter.update(products);
		grid_product.setAdapter(gridAdapter);
		grid_product.setOnItemClickListener(this);

		layout_all = (RelativeLayout) findViewById(R.id.layout_all);
		layout_sall = (RelativeLayout) findViewById(R.id.layout_sall);
		layout_price = (RelativeLayout) findViewById(R.id.layout_price);
		layout_price.setOnClickListener(this);
		layout_regionscreening = (RelativeLayout) findViewById(R.id.layout_regionscreening);
		layout_type = (RelativeLayout) findViewById(R.id.layout_type);
		layout_all.setOnClickListener(this);

		//list
		lv_product = (MyListView) findViewById(R.id.lv_product);
		listAdapter = new ProductListAdapter(this);
		listAdapter.setLayoutInflater(getLayoutInflater());
		lv_product.setAdapter(listAdapter);
		listAdapter.update(products);
		listAdapter.notifyDataSetChanged();

		lv_product.setOnItemClickListener(this);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_retry_tips = (TextView) findViewById(R.id.tv_retry_tips);

		layout_sall.setOnClickListener(this);

		layout_regionscreening.setOnClickListener(this);
		layout_type.setOnClickListener(this);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all_line = (TextView) findViewById(R.id.tv_all_line);
		tv_sall = (TextView) findViewById(R.id.tv_sall);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_sall_line = (TextView) findViewById(R.id.tv_sall_line);
		tv_regionscreening_line = (TextView) findViewById(R.id.tv_regionscreening_line);
		tv_regionscreening = (TextView) findViewById(R.id.tv_regionscreening);
		tv_type = (TextView) findViewById(R.id.tv_type);
		imv_regionscreening = (ImageView) findViewById(R.id.imv_regionscreening);

		// Pairs each slot of imageView with the view whose id sits at the same index.
		for (int i = 0; i < imageView.length; i++) {
			imageView[i] = (ImageView) findViewById(id[i]);
		}

		//  数据库
		dbUtil = ((MyApplication) getApplication()).getDbUtil();
		// Loads search history off the UI thread; the tv_right click uses it later for duplicate
		// checks.
		checkData();

		if ("".equals(getIntent().getStringExtra("type")) && getIntent().getStringExtra("type") == null) {
			isAll = true;
		} else if ("all".equals(getIntent().getStringExtra("type"))) {
			isAll = true;
		} else if ("sall".equals(getIntent().getStringExtra("type"))) {
			isSall = true;
		} else if ("search_at_store".equals(getIntent().getStringExtra("type"))) {
			et_search.setText(getIntent().getStringExtra("search_content"));
		} else {
			isAll = true;
		}
		// These extras can be null; the store and keyword checks below test both null and ""
		// before treating a value as present.
		product_type_id = getIntent().getStringExtra("product_type_id");
		store_goods_type = getIntent().getStringExtra("store_goods_type");
		strKeyword = getIntent().getStringExtra("keyword");
		strShopId = getIntent().getStringExtra("shopId");

		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);

		// Coupon mode keeps the title fixed and removes the search button; getProductList sends
		// coupon_id for this type.
		if("coupon".equals(getIntent().getStringExtra("type"))){
			tv_title.setText("可使用券商品");
			btn_right.setVisibility(View.GONE);

		}

 		// Home-header mode fetches oil or tire goods for the saved car model and shows that car
 		// from shared preferences. Any other product_type_id leaves apiType at 0, so
 		// getProductList skips every home branch and builds a search request instead.
 		if ("home".equals(getIntent().getStringExtra("type")) && "header".equals(getIntent().getStringExtra("cate"))){
	 		if ("maintain_oil".equals(getIntent().getStringExtra("product_type_id"))){
				apiType = API_OIL;
				tv_title.setText("汽油机油");
			}else if ("maintain_tire".equals(getIntent().getStringExtra("product_type_id"))){
				apiType = API_TIRE;
				tv_title.setText("轮胎");
			}
	 		isShowCar = true;
	 		rl_car.setVisibility(View.VISIBLE);
			ll_car_info.setVisibility(View.VISIBLE);
			tv_car.setVisibility(View.GONE);
			tv_brand.setText(MyApplication.getInstance().getSharedPreferences().getString("brand_name") + "  " + MyApplication.getInstance().getSharedPreferences().getString("line_name"));
			tv_model.setText(MyApplication.getInstance().getSharedPreferences().getString("model_name"));
		}else if ("add_maintain".equals(getIntent().getStringExtra("type"))){
			apiType = API_MAINTENANCE;
			rl_car.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		}else{
			apiType = API_PRODUCTH;

//			店铺跳转  分类

			if(!"".equals(strShopId) && strShopId != null){
				tv_right.setText("");
				rl_car.setVisibility(View.GONE);
				Drawable drawable = getResources().getDrawable(R.drawable.classify);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_right.setCompoundDrawables(drawable, null, null, null);
				et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
						showLoading();
						lv_product.setVisibility(View.GONE);
						MobclickAgent.onEvent(SearchProductResultActivity.this, "store_search");
						page = 1;
						getProductList(0);
						if ("shop".equals(getIntent().getStringExtra("form"))){
							MobclickAgent.onEvent(SearchProductResultActivity.this, "mall_classification_search");
						}

						return true;
					}
				});
			}else{
				// Outside store mode, "form" = "type" only hides the car row, "goods_list" keeps
				// the title, and any other case hides the car row and, when a login token is
				// stored, refreshes the car list without posting a result message.
				if ("type".equals(getIntent().getStringExtra("form"))) {
					rl_car.setVisibility(View.GONE);
				} else if ("goods_list".equals(getIntent().getStringExtra("type"))) {

					tv_title.setText(getIntent().getStringExtra("title"));

				} else {
					rl_car.setVisibility(View.GONE);
					if (!"".equals(MyApplication.getInstance().getSharedPreferences()
							.getString("token"))) {
						getCarList(false);
					}
				}
			}

		}

		// In both branches switchIcon runs while isListStatus is still true, so the grid icon and
		// grid visibility come first. After a successful load the handler shows the list when
		// "search" is "shop" and the grid otherwise.
		if (!"".equals(strShopId)&& strShopId != null) {
			if("shop".equals(getIntent().getStringExtra("search"))){
				isListStatus = true;
				switchIcon();
			}else{
				switchIcon();
				isListStatus = false;
			}
		}

		// Store or keyword mode swaps the title for the editable search box and its tv_right
		// action.
		if (!"".equals(strShopId) && strShopId != null || !"".equals(strKeyword) && strKeyword != null){
			et_search.setVisibility(View.VISIBLE);
			tv_right.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		}

		// First load: page is still 1 and type 0 replaces the empty list.
		showLoading();
		getProductList(0);

	}

	/**
	 * The thread clears histories and then, when the database holds any history, replaces the list
	 * with the descending query result. The first query only serves as a size check.
	 */
	public void checkData() {
		new Thread() {
			public void run() {
				super.run();
				histories.clear();
				if (dbUtil.QueyAllSearchHistoryDesc().size() > 0) {
					histories = dbUtil.QueyAllSearchHistoryDesc();
				}
			};
		}.start();
	}

	/*获取车辆列表*/
	private void getCarList(final boolean isResult) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "mycar/carslist", "POST", mHashMap, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								cars.clear();
								JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data")
										.getString("carslist"));
								for (int i = 0; i < jsonArray.length(); i++) {
									PopOneList cart = new PopOneList();
									cart.setName(jsonArray.getJSONObject(i)
											.getJSONObject("cars_brand").getString("brand_name")
											+ "  "
											+ jsonArray.getJSONObject(i)
													.getJSONObject("cars_line").getString("line_name")
											+ "  "
											+ jsonArray.getJSONObject(i)
													.getJSONObject("cars_model").getString("model_name"));
									cart.setId(jsonArray.getJSONObject(i)
											.getString("cars_id"));
									cart.setType(jsonArray.getJSONObject(i)
											.getString("cars_short")
											+ jsonArray.getJSONObject(i)
													.getString("cars_num"));
									if ("1".equals(jsonArray.getJSONObject(i)
											.getString("isdefault"))) {
										cart.setSelected(true);
									} else {
										cart.setSelected(false);
									}
									cars.add(cart);
								}
								MyApplication.getInstance().getSharedPreferences()
										.setInt("myCarNum", cars.size());

								if (isResult) {
									sendToHandler(3, jsonObject.getString("errmsg"));
								}
							} else if (jsonObject.getString("errcode").equals("106")) {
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
	 * 获取商品列表（搜索结果、类别）
	 */
	private void getProductList(final int type) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		String url = "";
		String modelId = MyApplication.getInstance().getSharedPreferences().getString("model_id");
		Log.e("ljt","getPro:"+page);
		mHashMap.put("page_no", page);
		mHashMap.put("type", productType);
		mHashMap.put("order", sort);
		mHashMap.put("shipping_city_id", city_id);
		mHashMap.put("api_version", "1.550");

		// Branch order matters: home, coupon and goods_list modes are checked before the search
		// box, so typed text is ignored in those modes.
		if ("home".equals(getIntent().getStringExtra("type")) && apiType == API_PRODUCTH){
			mHashMap.put("cate_id", getIntent().getStringExtra("product_type_id"));
			url = "search/product_category_search";

		}else if ("home".equals(getIntent().getStringExtra("type")) && apiType == API_OIL){

			mHashMap.put("latitude", MyApplication.getInstance().getSharedPreferences()
							.getString("lat"));
			mHashMap.put("longitude", MyApplication.getInstance().getSharedPreferences()
							.getString("lon"));
			mHashMap.put("model_id", modelId);
			url = "maintain/get_oil_by_model";

		}else if ("home".equals(getIntent().getStringExtra("type")) && apiType == API_TIRE){

			mHashMap.put("latitude", MyApplication.getInstance().getSharedPreferences()
							.getString("lat"));
			mHashMap.put("longitude", MyApplication.getInstance().getSharedPreferences()
							.getString("lon"));
			mHashMap.put("model_id", modelId);
			url = "maintain/get_tire_by_model";

		}else if ("add_maintain".equals(getIntent().getStringExtra("type")) && apiType == API_MAINTENANCE){

            mHashMap.put("model_id",modelId);
            mHashMap.put("maintain_code",getIntent().getStringExtra("maintain_code"));
            mHashMap.put("maintain_name",getIntent().getStringExtra("maintain_name"));
            url = "maintain/get_maintain_goods";

		}else if ("coupon".equals(getIntent().getStringExtra("type"))){

			mHashMap.put("localcity","0");
			mHashMap.put("coupon_id",getIntent().getStringExtra("coupon_id"));
			url = "search/product_list";

		} else if ("goods_list".equals(getIntent().getStringExtra("type")) && apiType == API_PRODUCTH){
			mHashMap.put("goods_ids", getIntent().getStringExtra("goods_ids"));
			url = "search/product_list";

		} else if ("".equals(et_search.getText().toString())) {
			if(!"".equals(strShopId) && strShopId != null){
				if(!"".equals(store_goods_type)){
					mHashMap.put("shop_type","cate");
				}else if(isSall && !isAll){
					mHashMap.put("shop_type","hot");
				}else if(!isSall && isAll){
					mHashMap.put("shop_type","all");

				}
				mHashMap.put("store_goods_type", store_goods_type);
				mHashMap.put("store_id", strShopId);
				mHashMap.put("search_name", "");
				url = "shop/store_search_goods";
			}else{
				mHashMap.put("cars_id", car_id);

				mHashMap.put("localcity","0");
				mHashMap.put("product_type_id", product_type_id);
				mHashMap.put("store_goods_type", store_goods_type);
				if(strShopId != null && !"".equals(strShopId)){
					mHashMap.put("store_id", strShopId);
				}
				if(strKeyword != null && "".equals(strKeyword)){
					mHashMap.put("search_name", strKeyword);
				}
				url = "search/product_list";

			}

		} else {

			// A non-empty search box sends its text as search_name together with the car, category
			// and store filters.
			mHashMap.put("cars_id", car_id);

			mHashMap.put("localcity","0");
			mHashMap.put("product_type_id", product_type_id);
			mHashMap.put("store_goods_type", store_goods_type);
			if(strShopId != null && !"".equals(strShopId)){
				mHashMap.put("store_id", strShopId);
			}
			mHashMap.put("search_name", et_search.getText().toString());
			url = "search/product_list";

		}
		HttpRequest.getInstance().request(Constant.server_url + url, "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						// Clearing happens before errcode is checked, so a failed first-page reply
						// also leaves the list empty.
						if (type == 0) {
							products.clear();
						}
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {

								// cate_name is optional and becomes the title in home mode without
								// the header cate.
								if (jsonObject.getJSONObject("data").has("cate_name")){
									cate_name = jsonObject.getJSONObject("data").getString("cate_name");
								}
								if (jsonObject.getJSONObject("data").has("empty_status")){
									empty_status=jsonObject.getJSONObject("data").getString("empty_status");
								}

								// "count", "product_list" and every product field except
								// praise_rate and store_name are required. A missing one throws
								// JSONException, which posts code 111, and the handler only hides
								// the loading view for that code.
								pageCount = jsonObject.getJSONObject("data").getInt("count");
								JSONArray jsonArray = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"product_list"));
								for (int i = 0; i < jsonArray.length(); i++) {
									Product product = new Product();
									product.setGoods_id(jsonArray
											.getJSONObject(i)
											.getString("goods_id"));
									product.setImg_url(jsonArray
											.getJSONObject(i)
											.getString("img_url"));
									product.setPrice(jsonArray
											.getJSONObject(i).getString(
													"price"));
									product.setOrigin_price(jsonArray
											.getJSONObject(i).getString(
													"origin_price"));
									product.setDiscount_price(jsonArray
											.getJSONObject(i).getString(
													"discount_price"));
									product.setProduct_title(jsonArray
											.getJSONObject(i).getString(
													"product_title"));
									product.setShipping_city(jsonArray
											.getJSONObject(i).getString(
													"shipping_city"));
									if (jsonArray.getJSONObject(i).has(
											"praise_rate")){
										product.setCommit(jsonArray
												.getJSONObject(i).getString(
														"praise_rate"));
									}
									if (jsonArray.getJSONObject(i).has(
											"store_name")){
										product.setShop_name(jsonArray
												.getJSONObject(i).getString(
														"store_name"));
									}
									products.add(product);
								}
								recommendShop_result = jsonObject.getJSONObject("data").optJSONObject("recommend_shop");
								// Both calls post code 1, and case 1 does not read the message
								// text, so they behave the same.
								if (!"".equals(car_id)) {
									sendToHandler(1,"");
								} else {
									sendToHandler(1,car_id);
								}
							} else if (jsonObject.getString("errcode").equals("106")) {
								sendToHandler(106, jsonObject.getString("errmsg"));
							}else if(jsonObject.getString("errcode").equals("123")){
								sendToHandler(4,"");
							} else {
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(111,"网络异常");
						}
					}
				});
	}

	/**
	 * Every network callback reaches the UI through this method. what is the result code and obj
	 * is a string the handler shows only for code 0.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Created during activity construction, so messages are handled on the main thread where the
	 * views can be touched. Codes with no case below (3 and 111) still hide the loading view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
			// Network, server or parse errors show the message and end both refresh animations.
			// Home mode without the header cate also applies whatever cate_name was last stored.
			case 0:
				ToastUtil.showToast(SearchProductResultActivity.this, msg.obj.toString());
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				if ("home".equals(getIntent().getStringExtra("type")) && !"header".equals(getIntent().getStringExtra("cate"))){
					tv_title.setText(cate_name);
				}
				break;
			// A successful page: the store header is filled from recommendShop_result when
			// present, the paging limit is applied, and the visible list or empty layout is
			// refreshed.
			case 1:
				if (recommendShop_result == null){
					rl_shopHeader.setVisibility(View.GONE);
				}else {
					rl_shopHeader.setVisibility(View.VISIBLE);
					rl_shopHeader.setVisibility(View.VISIBLE);
					shopId = recommendShop_result.optString("store_id");
					recommendShop_result.optString("shop_company_name");
					String img_url = recommendShop_result.optString("img_url");
					String store_name = recommendShop_result.optString("store_name");
					String praise_rate = recommendShop_result.optString("praise_rate");
					// "star" picks the star image and "credit_value" is passed to setStar as how
					// many slots to paint.
					int star= recommendShop_result.optJSONObject("credit").optInt("star");
					int store_score= recommendShop_result.optJSONObject("credit").optInt("credit_value");

					if(!TextUtils.isEmpty(img_url)){
						BridevioImageLoader.getLoaer(mContext).displayImage(img_url, img_store_logo);
					}
					if(!TextUtils.isEmpty(store_name)){
						tv_store_name.setText(store_name);
					}
					if(!TextUtils.isEmpty(praise_rate)){
						tv_store_detail.setText("卖家好评率："+praise_rate+"%");
					}
					setStar(store_score,star);
				}

				// Example with count 45: page 1 gives 20 < 45 and page 2 gives 40 < 45, so footer
				// pull stays on; page 3 gives 60, so it is turned off.
				if (page*20 < pageCount){
					layout_refresh.setEnablePullBottom(true);
				}else {
					layout_refresh.setEnablePullBottom(false);
				}

				if ("home".equals(getIntent().getStringExtra("type")) && !"header".equals(getIntent().getStringExtra("cate"))){
					tv_title.setText(cate_name);
				}
				// With 45 products, 45 % 20 = 5 and 45 >= 5, so the marker shows. With 40 or 3
				// products it does not.
				if(products.size()%20 != 0 && products.size() >= 5){
					txt_no_more_data.setVisibility(View.VISIBLE);
				}
				// The tip text is set here even though the empty layout is hidden, so it is ready
				// if a later reload comes back empty. The car_id and form checks lead to the same
				// text in every branch; what decides the message is whether strShopId or
				// strKeyword is set, then isShowCar with the "hasCar" preference.
				if (products.size() > 0) {
					gridAdapter.update(products);
					gridAdapter.notifyDataSetChanged();
					listAdapter.update(products);
					listAdapter.notifyDataSetChanged();
					if (isListStatus) {
						lv_product.setVisibility(View.VISIBLE);
						grid_product.setVisibility(View.GONE);
					} else {
						lv_product.setVisibility(View.GONE);
						grid_product.setVisibility(View.VISIBLE);
					}
					if (!"".equals(car_id)) {
						if (getIntent().getStringExtra("form") != null
								&& !TextUtils.isEmpty(getIntent().getStringExtra("form"))
								&& "type".equals(getIntent().getStringExtra("form"))) {
							if(!"".equals(strShopId) && strShopId != null
									|| strKeyword != null && !"".equals(strKeyword) ){
								tv_tip.setText("很抱歉，目前暂无找到“"+et_search.getText().toString()+"”的商品搜索结果");
								tv_retry_tips.setText("请重新搜索");
							}else{
								if (isShowCar && MyApplication.getInstance().getSharedPreferences().getBoolean("hasCar")){
									tv_tip.setText("很抱歉，暂时找不到您车型所适配的配件");
									tv_retry_tips.setText("请看一下其它商品分类吧。");
								}else{
									tv_tip.setText("很抱歉，当前商品分类暂无商品");
									tv_retry_tips.setText("我们正在努力为您的爱车挖掘更多的商品。");
								}
							}
						} else {
							if(!"".equals(strShopId) && strShopId != null
									|| strKeyword != null && !"".equals(strKeyword) ){
								tv_tip.setText("很抱歉，目前暂无找到“"+et_search.getText().toString()+"”的商品搜索结果");
								tv_retry_tips.setText("请重新搜索");

							}else{
								if (isShowCar && MyApplication.getInstance().getSharedPreferences().getBoolean("hasCar")){
									tv_tip.setText("很抱歉，暂时找不到您车型所适配的配件");
									tv_retry_tips.setText("请看一下其它商品分类吧。");
								}else{
									tv_tip.setText("很抱歉，当前商品分类暂无商品");
									tv_retry_tips.setText("我们正在努力为您的爱车挖掘更多的商品。");
								}
							}
						}
					}else{
						if (getIntent().getStringExtra("form") != null
								&& !TextUtils.isEmpty(getIntent().getStringExtra("form"))
								&& "type".equals(getIntent().getStringExtra("form"))) {
							if(!"".equals(strShopId) && strShopId != null
									|| strKeyword != null && !"".equals(strKeyword) ){
								tv_tip.setText("很抱歉，目前暂无找到“"+et_search.getText().toString()+"”的商品搜索结果");
								tv_retry_tips.setText("请重新搜索");
							}else{
								if (isShowCar && MyApplication.getInstance().getSharedPreferences().getBoolean("hasCar")){
									tv_tip.setText("很抱歉，暂时找不到您车型所适配的配件");
									tv_retry_tips.setText("请看一下其它商品分类吧。");
								}else{
									tv_tip.setText("很抱歉，当前商品分类暂无商品");
									tv_retry_tips.setText("我们正在努力为您的爱车挖掘更多的商品。");
								}
							}
						} else {
							if(!"".equals(strShopId) && strShopId != null
									|| strKeyword != null && !"".equals(strKeyword) ){
								tv_tip.setText("很抱歉，目前暂无找到“"+et_search.getText().toString()+"”的商品搜索结果");
								tv_retry_tips.setText("请重新搜索");

							}else{
								if (isShowCar && MyApplication.getInstance().getSharedPreferences().getBoolean("hasCar")){
									tv_tip.setText("很抱歉，暂时找不到您车型所适配的配件");
									tv_retry_tips.setText("请看一下其它商品分类吧。");
								}else{
									tv_tip.setText("很抱歉，当前商品分类暂无商品");
									tv_retry_tips.setText("我们正在努力为您的爱车挖掘更多的商品。");
								}
							}
						}
					}
					layout_none.setVisibility(View.GONE);
					layout_refresh.setVisibility(View.VISIBLE);
				} else {
					layout_refresh.setVisibility(View.GONE);
					layout_none.setVisibility(View.VISIBLE);
					if (!"".equals(car_id)) {
						if (getIntent().getStringExtra("form") != null
								&& !TextUtils.isEmpty(getIntent().getStringExtra("form"))
								&& "type".equals(getIntent().getStringExtra("form"))) {
							if(!"".equals(strShopId) && strShopId != null
									|| strKeyword != null && !"".equals(strKeyword) ){
								if(!"".equals(et_search.getText().toString())){
									tv_tip.setText("很抱歉，目前暂无找到“"+et_search.getText().toString()+"”的商品搜索结果");
									tv_retry_tips.setText("请重新搜索");
								}else{
									tv_tip.setText("当前分类下暂无商品上架。");
									tv_retry_tips.setText("");
								}

							}else{
								if (isShowCar && MyApplication.getInstance().getSharedPreferences().getBoolean("hasCar")){
									tv_tip.setText("很抱歉，暂时找不到您车型所适配的配件");
									tv_retry_tips.setText("请看一下其它商品分类吧。");
								}else{
									tv_tip.setText("很抱歉，当前商品分类暂无商品");
									tv_retry_tips.setText("我们正在努力为您的爱车挖掘更多的商品。");
								}
							}
						} else {
							if(!"".equals(strShopId) && strShopId != null
									|| strKeyword != null && !"".equals(strKeyword) ){
								if(!"".equals(et_search.getText().toString())){
									tv_tip.setText("很抱歉，目前暂无找到“"+et_search.getText().toString()+"”的商品搜索结果");
									tv_retry_tips.setText("请重新搜索");
								}else{
									tv_tip.setText("当前分类下暂无商品上架。");
									tv_retry_tips.setText("");
								}
							}else{
								if (isShowCar && MyApplication.getInstance().getSharedPreferences().getBoolean("hasCar")){
									tv_tip.setText("很抱歉，暂时找不到您车型所适配的配件");
									tv_retry_tips.setText("请看一下其它商品分类吧。");
								}else{
									tv_tip.setText("很抱歉，当前商品分类暂无商品");
									tv_retry_tips.setText("我们正在努力为您的爱车挖掘更多的商品。");
								}
							}
						}
					}else{
						if (getIntent().getStringExtra("form") != null
								&& !TextUtils.isEmpty(getIntent().getStringExtra("form"))
								&& "type".equals(getIntent().getStringExtra("form"))) {
							if(!"".equals(strShopId) && strShopId != null
									|| strKeyword != null && !"".equals(strKeyword) ){
								if(!"".equals(et_search.getText().toString())){
									tv_tip.setText("很抱歉，目前暂无找到“"+et_search.getText().toString()+"”的商品搜索结果");
									tv_retry_tips.setText("请重新搜索");
								}else{
									tv_tip.setText("当前分类下暂无商品上架。");
									tv_retry_tips.setText("");
								}
							}else{
								if (isShowCar && MyApplication.getInstance().getSharedPreferences().getBoolean("hasCar")){
									tv_tip.setText("很抱歉，暂时找不到您车型所适配的配件");
									tv_retry_tips.setText("请看一下其它商品分类吧。");
								}else{
									tv_tip.setText("很抱歉，当前商品分类暂无商品");
									tv_retry_tips.setText("我们正在努力为您的爱车挖掘更多的商品。");
								}
							}
						} else {
							if(!"".equals(strShopId) && strShopId != null
									|| strKeyword != null && !"".equals(strKeyword) ){
								if(!"".equals(et_search.getText().toString())){
									tv_tip.setText("很抱歉，目前暂无找到“"+et_search.getText().toString()+"”的商品搜索结果");
									tv_retry_tips.setText("请重新搜索");
								}else{
									tv_tip.setText("当前分类下暂无商品上架。");
									tv_retry_tips.setText("");
								}
							}else{
								if (isShowCar && MyApplication.getInstance().getSharedPreferences().getBoolean("hasCar")){
									tv_tip.setText("很抱歉，暂时找不到您车型所适配的配件");
									tv_retry_tips.setText("请看一下其它商品分类吧。");
								}else{
									tv_tip.setText("很抱歉，当前商品分类暂无商品");
									tv_retry_tips.setText("我们正在努力为您的爱车挖掘更多的商品。");
								}
							}
						}
					}
				}
				// Both pull animations are ended whichever way the reply went, so a header or
				// footer pull never stays stuck.
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				break;
			case 4:
				hideLoading();
				break;
			case 106:
				gotoActivityWithFinishOtherAll(SearchProductResultActivity.this, LoginActivity.class, false);
				break;
			}
		}
	};

	/**
	 * Star values 1 to 4 pick the matching drawable and paint the first credit_value slots, five at
	 * most; slots at and beyond credit_value keep whatever image they had. Any other star value
	 * paints all five with star_5.
	 */
	private void setStar(int credit_value,int star){
		int img = R.drawable.star_1;
		if (star == 1 || star == 2 || star == 3 || star == 4 ){
			if(star == 1){
				img = R.drawable.star_1;
			}else if (star == 2){
				img = R.drawable.star_2;
			}else if(star == 3){
				img = R.drawable.star_3;
			}else if (star == 4){
				img = R.drawable.star_4;
			}
			for (int i = 0; i < credit_value && i < imageView.length; i++) {
				imageView[i].setImageResource(img);
			}
		}else {
			for (int i = 0; i < imageView.length; i++) {
				imageView[i].setImageResource(R.drawable.star_5);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A logged-in user with at least one saved car picks from MyCarActivity, passing "oil" or
		// "tire" in those modes. Otherwise CarBrandActivity opens in "home" mode. Both use request
		// code 2, whose result 3 updates the car in onActivityResult.
		case R.id.rl_car:
			if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))
					&& MyApplication.getInstance().getSharedPreferences().getInt("myCarNum") != 0 ){
				bundle = new Bundle();
				if (apiType == 2){
					bundle.putString("type", "oil");
				}else if(apiType == 3 ){
					bundle.putString("type", "tire");
				}
				gotoActivityWithDataForResult(SearchProductResultActivity.this, MyCarActivity.class, bundle, 2, false);
			}else{
				bundle = new Bundle();
				bundle.putString("type", "home");
				gotoActivityWithDataForResult(SearchProductResultActivity.this, CarBrandActivity.class, bundle, 2, false);
			}
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_right:
			gotoActivity(SearchProductResultActivity.this, SearchActivity.class, false);
			break;
		// In store mode the label decides the action: "搜索" reloads page 1 with the typed text, and
		// the icon state opens ShopProductClassifyActivity with request code 1, whose result 3
		// sets store_goods_type. Outside store mode a non-empty keyword is saved to history once,
		// then page 1 is reloaded.
		case R.id.tv_right:
			if (!"".equals(strShopId)&& strShopId != null) {
				if(tv_right.getText().toString().equals("搜索")){
					page = 1;
					getProductList(0);
				}else{
					bundle = new Bundle();
					bundle.putString("shopId", strShopId);
					bundle.putString("product_type_id", "");
					bundle.putString("type", "");
					bundle.putString("form", "product");
					bundle.putSerializable("classify",(ArrayList)getIntent().getSerializableExtra("classify"));
					gotoActivityWithDataForResult(SearchProductResultActivity.this, ShopProductClassifyActivity.class, bundle, 1, false);
				}
			}else{
 				showLoading();
				if (!et_search.getText().toString().equals("")) {
					// Duplicates are found by exact name match; a new entry gets the current time
					// in milliseconds as its id and is added to the database and to histories.
					if (histories.size() > 0) {
						boolean isHas = false;
						for (int i = 0; i < histories.size(); i++) {
							if (!isHas
									&& histories.get(i).getName()
											.equals(et_search.getText().toString())) {
								isHas = true;
								break;
							}
						}
						if (!isHas) {
							PopOneList history = new PopOneList();
							history.setName(et_search.getText().toString());
							history.setId("" + System.currentTimeMillis());
							dbUtil.insertSearchHistory(history);
							histories.add(history);
						}
					} else {
						PopOneList history = new PopOneList();
						history.setName(et_search.getText().toString());
						history.setId("" + System.currentTimeMillis());
						dbUtil.insertSearchHistory(history);
						histories.add(history);
					}
				}
				page = 1;
				lv_product.setVisibility(View.GONE);
				getProductList(0);
			}
			break;
		// Selects the default tab: productType "all" with sort "asc", page 1, and a full reload.
		case R.id.layout_all:
			tv_all.setTextColor(getResources().getColor(R.color.red));
			tv_sall.setTextColor(getResources().getColor(R.color.black));
			tv_regionscreening.setTextColor(getResources().getColor(R.color.black));
			tv_price.setTextColor(getResources().getColor(R.color.black));
			tv_type.setTextColor(getResources().getColor(R.color.black));

			tv_all_line.setBackgroundColor(getResources().getColor(R.color.red));
			tv_sall_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_regionscreening_line.setBackgroundColor(getResources().getColor(R.color.white));

			layout_all.setClickable(true);
			layout_sall.setClickable(true);
			layout_price.setClickable(true);
			layout_regionscreening.setClickable(true);
			layout_type.setClickable(true);
 			imv_regionscreening.setImageResource(R.drawable.screening_uncheck_arrow);
			productType = "all";
			sort = "asc";
			page = 1;
			showLoading();
			lv_product.setVisibility(View.GONE);
			getProductList(0);
			MobclickAgent.onEvent(SearchProductResultActivity.this, "mall_classification_tab");
			break;
		// Sales tab: productType "sall" keeps the current sort. Its own layout stops being
		// clickable until another tab re-enables it.
		case R.id.layout_sall:
			tv_all.setTextColor(getResources().getColor(R.color.black));
			tv_sall.setTextColor(getResources().getColor(R.color.red));
			tv_regionscreening.setTextColor(getResources().getColor(R.color.black));
			tv_price.setTextColor(getResources().getColor(R.color.black));
			tv_type.setTextColor(getResources().getColor(R.color.black));

			tv_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_sall_line.setBackgroundColor(getResources().getColor(R.color.red));
			tv_regionscreening_line.setBackgroundColor(getResources().getColor(R.color.white));
 			imv_regionscreening.setImageResource(R.drawable.screening_uncheck_arrow);
			layout_all.setClickable(true);
			layout_sall.setClickable(false);
			layout_price.setClickable(true);
			layout_regionscreening.setClickable(true);
			layout_type.setClickable(true);
			productType = "sall";
			page = 1;
			showLoading();
			lv_product.setVisibility(View.GONE);
			getProductList(0);
			MobclickAgent.onEvent(SearchProductResultActivity.this, "mall_classification_tab");

			break;
		// The first price tap sorts "desc". After that, taps alternate between "desc" and "asc"
		// and swap the arrow icon: desc, asc, desc. A sort of "asc" left by the default tab also
		// turns into "desc".
		case R.id.layout_price:
			tv_all.setTextColor(getResources().getColor(R.color.black));
			tv_sall.setTextColor(getResources().getColor(R.color.black));
			tv_price.setTextColor(getResources().getColor(R.color.red));
			tv_type.setTextColor(getResources().getColor(R.color.black));
			tv_regionscreening.setTextColor(getResources().getColor(R.color.black));
			tv_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_sall_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_regionscreening_line.setBackgroundColor(getResources().getColor(R.color.white));
			imv_regionscreening.setImageResource(R.drawable.screening_selected_arrow);
			layout_all.setClickable(true);
			layout_sall.setClickable(true);
			layout_price.setClickable(true);
			layout_type.setClickable(true);
			layout_regionscreening.setClickable(true);
			if(!isFirstPrice){
				if ("desc".equals(sort)) {
					sort = "asc";
					Drawable drawable = getResources().getDrawable(
							R.drawable.price_high);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_price.setCompoundDrawables(null, null, drawable, null);
				} else if ("asc".equals(sort)) {
					sort = "desc";
					Drawable drawable = getResources().getDrawable(
							R.drawable.price_low);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_price.setCompoundDrawables(null, null, drawable, null);
				}
			}else{
				sort = "desc";
				Drawable drawable2 = getResources().getDrawable(
						R.drawable.price_low);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
						drawable2.getMinimumHeight());
				tv_price.setCompoundDrawables(null, null, drawable2, null);
			}
			isFirstPrice = false;
			productType = "price";
			page = 1;
			showLoading();
			lv_product.setVisibility(View.GONE);
			getProductList(0);
			MobclickAgent.onEvent(SearchProductResultActivity.this, "mall_classification_tab");
			break;
		// switchIcon must run before the flip because it shows the layout opposite to the current
		// flag.
		case R.id.layout_type:
			switchIcon();
			isListStatus = isListStatus ? false : true;
			MobclickAgent.onEvent(SearchProductResultActivity.this, "mall_goods_show");
			break;
		// The box is only made focusable on tap, so the keyboard does not open until the user asks
		// for it.
		case R.id.et_search:
			et_search.setFocusable(true);
			et_search.setFocusableInTouchMode(true);
			break;

			// Opens the recommended store only after a successful reply has filled shopId.
			case  R.id.rl_shopHeader:
				if (!(TextUtils.isEmpty(shopId))){
					bundle = new Bundle();
					bundle.putString("shopId", shopId);
					gotoActivityWithData(SearchProductResultActivity.this, ShopDetailActivity.class, bundle, false);
				}
				break;
		// A new ScreeningPopwindow is built on each tap from the stored city state, and is kept in
		// mOilScreening so location and city results can update it.
		case R.id.layout_regionscreening:
			tv_all.setTextColor(getResources().getColor(R.color.black));
			tv_sall.setTextColor(getResources().getColor(R.color.black));
			tv_regionscreening.setTextColor(getResources().getColor(R.color.red));
			tv_price.setTextColor(getResources().getColor(R.color.black));
			tv_type.setTextColor(getResources().getColor(R.color.black));

			tv_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_sall_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_regionscreening_line.setBackgroundColor(getResources().getColor(R.color.red));
			layout_all.setClickable(true);
			layout_sall.setClickable(true);
			layout_price.setClickable(true);
			layout_regionscreening.setClickable(true);
			layout_type.setClickable(true);
			imv_regionscreening.setImageResource(R.drawable.screening_selected_arrow);
			mOilScreening = new ScreeningPopwindow(this, this, this,
					stateCchoose, city_name, city_id, temporaryCity_name,
					temporaryCity_id);
			mOilScreening.showAsDropDown(lla_choose_title);
			MobclickAgent.onEvent(SearchProductResultActivity.this, "mall_classification_tab");

			break;
		// The layout_screening, btn_determine, la_positioning_refresh, la_other and btn_remove ids
		// are not wired in initUI; clicks on them reach this method from other views.
		case R.id.layout_screening:
			layout_all.setClickable(true);
			layout_sall.setClickable(true);
			layout_regionscreening.setClickable(true);
			layout_type.setClickable(true);
			tv_all.setTextColor(getResources().getColor(R.color.black));
			tv_sall.setTextColor(getResources().getColor(R.color.black));
			tv_regionscreening.setTextColor(getResources().getColor(R.color.black));
			tv_type.setTextColor(getResources().getColor(R.color.black));

			tv_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_sall_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_regionscreening_line.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		// Applies the chosen city: the popup is closed and page 1 is reloaded with the current
		// city_id.
		case R.id.btn_determine:
			if(mOilScreening != null){
				mOilScreening.dismiss();
			}
			page = 1;
			showLoading();
			lv_product.setVisibility(View.GONE);
			getProductList(0);
			break;
			// Asks AMap for a network ("lbs") fix, GPS off, with a 5000 ms interval and 10 m
			// distance. The manager is created on first use, and the answer arrives in
			// onLocationChanged(AMapLocation).
			case R.id.la_positioning_refresh:
				showLoading();
				if (mAMapLocationManager == null) {
					mAMapLocationManager = LocationManagerProxy
							.getInstance(this);
				}
				mAMapLocationManager.setGpsEnable(false);
				mAMapLocationManager.requestLocationData(
						"lbs", 5000, 10, this);
				break;
			// Request code 4 is matched in onActivityResult, where result 2 stores the picked city
			// id and passes it to the open popup.
			case R.id.la_other:

				Intent intent = new Intent(this,ProvinceActivity.class);
				intent.putExtra("type", "choose_city");
				this.startActivityForResult(intent, 4);
				MobclickAgent.onEvent(SearchProductResultActivity.this, "local");
				break;
			// Clears the city filter and its popup state, then reloads page 1 with no shipping
			// city.
			case R.id.btn_remove:
				city_id = "";
				city_name = "";
				stateCchoose = 0;
				temporaryCity_name = "";
				temporaryCity_id = "";
				page = 1;
				showLoading();
				lv_product.setVisibility(View.GONE);
				getProductList(0);
				break;
		default:
			break;
		}
	}

	/**
	 * Shows the grid when the flag is true and the list when it is false, setting the icon to
	 * match.
	 */
	private void switchIcon() {
		if (isListStatus) {
			tv_type.setBackground(getResources().getDrawable(R.drawable.pic_m_selected));
			grid_product.setVisibility(View.VISIBLE);
			lv_product.setVisibility(View.GONE);
		} else {
			tv_type.setBackground(getResources().getDrawable(R.drawable.list_selected));
			grid_product.setVisibility(View.GONE);
			lv_product.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * position indexes the shared products list, which is valid for both views. The detail screen
	 * gets "product_id=<goods_id>". In maintenance mode it opens with request code 3 and forwards
	 * type and position, and its result 3 is passed on to this activity's caller.
	 */
	@Override
	public void onItemClick(AdapterView<?> view, View arg1, int position,
			long arg3) {
		bundle = new Bundle();
		bundle.putString("url", "product_id=" + products.get(position).getGoods_id());
		if ("add_maintain".equals(getIntent().getStringExtra("type"))) {
			bundle.putString("type", getIntent().getStringExtra("type"));
			bundle.putInt("position", getIntent().getIntExtra("position", 0));
			gotoActivityWithDataForResult(this, ProductDetailActivity.class,
					bundle, 3, false);
		} else {
			gotoActivityWithData(this, ProductDetailActivity.class, bundle,
					false);
		}
		MobclickAgent.onEvent(SearchProductResultActivity.this, "view_goods_details");

	}

	/**
	 * Reloads page 1 without the loading dialog, since the pull animation already shows progress.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getProductList(0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Same rule as handler case 1: another page is requested only while page*20 is below the
		// total count; otherwise pulling is disabled and the animation is ended here, because no
		// request will end it.
		if (page*20 < pageCount){
			layout_refresh.setEnablePullBottom(true);
			page = page + 1;
			Log.e("ljt",""+page);
			getProductList(1);
		}
		else{
			layout_refresh.setEnablePullBottom(false);
			layout_refresh.onFooterRefreshComplete();
		}
	}

	@Override
	public void addCar() {
		// Opens MyCarAddActivity in "add" mode with every car field empty. Its request code 1 with
		// result 2 makes onActivityResult reload the car list.
		bundle = new Bundle();
		bundle.putString("cars_id", "");
		bundle.putString("title", "增加车辆");
		bundle.putString("cars_short", "");
		bundle.putString("cars_num", "");
		bundle.putString("cars_brand_id", "");
		bundle.putString("cars_type_id", "");
		bundle.putString("cars_infos_id", "");
		bundle.putString("short_name", "");
		bundle.putString("letter_name", "");
		bundle.putString("cars_infos_name", "");
		bundle.putString("cars_brand", "");
		bundle.putString("cars_type", "");
		bundle.putString("cars_emissions", "");
		bundle.putString("cars_born", "");
		bundle.putString("cars_framenum", "");
		bundle.putString("cars_enginenum", "");
		bundle.putString("distance", "");
		bundle.putString("date", "");
		bundle.putString("brand_img", "");
		bundle.putString("type", "add");
		gotoActivityWithDataForResult(SearchProductResultActivity.this,
				MyCarAddActivity.class, bundle, 1, false);
	}

	@Override
	public void confirm(PopOneList car) {
		// The chosen car's id becomes car_id, which search requests send as cars_id, and page 1 is
		// reloaded.
		car_brand = car.getName();
		car_id = car.getId();
		tv_car.setText(car_brand);
		showLoading();
		page = 1;
		getProductList(0);
	}

	@Override
	public void setEmpty() {
		// Only resets the city state; nothing is reloaded until the user confirms with
		// btn_determine.
		city_id = "";
		city_name = "";
		stateCchoose = 0;
		temporaryCity_name = "";
		temporaryCity_id = "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 result 2 comes back from adding a car and refreshes the car list. Request 1
		// result 3 comes back from the store classification, clears the search box and reloads by
		// store_goods_type.
		if (requestCode == 1 && resultCode == 2) {
			showLoading();
			getCarList(true);
		} else if(requestCode == 1 && resultCode == 3){
			et_search.setText("");
			store_goods_type = data.getStringExtra("store_goods_type");
			showLoading();
			page = 1;
			getProductList(0);
		} else if (requestCode == 2 && resultCode == 3) {// 选车返回
			if (data != null){
				tv_brand.setText(data.getStringExtra("brand_name") + "  " + data.getStringExtra("line_name"));
				tv_model.setText(data.getStringExtra("model_name"));
				MyApplication.getInstance().getSharedPreferences().setBoolean("hasCar", true);
				MyApplication.getInstance().getSharedPreferences().setString("brand_img", data.getStringExtra("brand_img"));
				MyApplication.getInstance().getSharedPreferences().setString("brand_id", data.getStringExtra("brand_id"));
				MyApplication.getInstance().getSharedPreferences().setString("brand_name", data.getStringExtra("brand_name"));
				MyApplication.getInstance().getSharedPreferences().setString("line_id", data.getStringExtra("line_id"));
				MyApplication.getInstance().getSharedPreferences().setString("line_name", data.getStringExtra("line_name"));
				MyApplication.getInstance().getSharedPreferences().setString("model_id", data.getStringExtra("model_id"));
				MyApplication.getInstance().getSharedPreferences().setString("model_name", data.getStringExtra("model_name"));
				showLoading();
				page = 1;
				getProductList(0);
			}
		}else if (requestCode == 3 && resultCode == 3) {
			if (data != null){
				setResult(3,data);
				finish();
			}
		}
		else if (requestCode == 4 && resultCode == 2) {
			// The picked city is only taken when the popup exists, because it is shown through
			// setCityChoose.
			if (mOilScreening != null) {
				city_id = data.getStringExtra("id");
				mOilScreening.setCityChoose(data.getStringExtra("area_name"),city_id);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On a successful fix the manager is already destroyed and set to null, so this only
		// releases one still waiting for a location.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.destroy();
		}
	}

	/**
	 * 筛选  保存城市
	 *
	 * @param stateCchoose
	 * @param cityName
	 * @param cityId
	 * @param temporaryCity_name
	 * @param temporaryCity_id
	 */
	@Override
	public void saveCity(int stateCchoose, String cityName, String cityId,
			String temporaryCity_name, String temporaryCity_id) {
		// Stores what the popup reports for reuse by the next popup; city_id takes effect on the
		// next getProductList call, and nothing reloads here.
		this.stateCchoose = stateCchoose;
		city_id = cityId;
		city_name = cityName;
		this.temporaryCity_id = temporaryCity_id;
		this.temporaryCity_name = temporaryCity_name;

	}

	/**
	 * The platform LocationListener callbacks do nothing; only the AMap callback below handles
	 * location.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	/**
	 * 获取当前位置  高德地图获取
	 *
	 * @param location
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		hideLoading();
		// Only a fix with AMap error code 0 is used. The manager is then stopped and released, so
		// each positioning tap gives at most one update.
		if (location != null
				&& location.getAMapException().getErrorCode() == 0) {
			String amap_province = location.getProvince();
			String amap_city = location.getCity();

			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
			mAMapLocationManager = null;

			try{

				String strCity = "";
				String stores_cityId = "";
				new ProvinceCityDistrict();
				// Matching uses contains: the first province whose name appears in the AMap
				// province ends the search, and within it the first city whose name appears in the
				// AMap city goes to the popup. For example, a reported "Xsheng" matches a listed
				// "X". When no city in that province matches, the method returns without updating
				// anything, and any parse failure is swallowed by the catch.
				String json = readLocalJson(getApplicationContext(),"cities.json");
				Gson g = new Gson();
				ProvinceCityDistrict provinces = g.fromJson(json, ProvinceCityDistrict.class);
				ArrayList<ProvinceCityDistrict.Province> provs = provinces.provinces;
				for (int i = 0; i< provs.size(); i++){
					if (amap_province.contains(provs.get(i).name)){
						ArrayList<ProvinceCityDistrict.Province.City> cities = provs.get(i).cities;
						for (int j = 0; j < cities.size(); j++){
							if(amap_city.contains(cities.get(j).name)){
								strCity = cities.get(j).name;
								stores_cityId = cities.get(j).id;
								if (mOilScreening != null) {
									mOilScreening.setLocation(
											strCity,stores_cityId);
								}
								return;
							}
						}
						return;
					}
				}

			}catch (Exception e){
			}
		}
	}

	/**
	 * Reads the whole asset into a buffer sized by available() with a single read and decodes it
	 * as GB2312. On any exception it returns "", which makes the Gson parse in onLocationChanged
	 * return null and fail inside its catch.
	 */
	public String readLocalJson(Context context, String strFileName) {

		String result = "";

		try {
			InputStream is = context.getAssets().open(strFileName);

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);
			is.close();

			result = new String(buffer, "GB2312");

		} catch (Exception e) {

			return result;

		}

		return result;

	}

}
