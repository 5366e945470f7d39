/*
 * Lists oil or tire products for the car model stored in shared preferences, loaded page by page
 * from the server. The list can be sorted by tab, shown as a list or a grid, and narrowed through
 * a screening popup. getProductList posts the fields it reads (page, productType, sort, brand_ids,
 * attr_value_ids, city_id) and parses the reply into the shared products list. It then posts a
 * code through sendToHandler; handleMessage refreshes both adapters and, when the reply carried
 * category ids, loads the brand and attribute lists that the popup needs. The popup, the location
 * listener and the sub-activities (request codes 3 to 7) write back into those fields, and the
 * caller then resets page to 1 and calls getProductList(0) again.
 */
package com.bridevio.imall.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchActivity;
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
import com.bridevio.imall.bean.ScreeningBrand;
import com.bridevio.imall.bean.ScreeningLevel;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.OilScreeningPopwindow;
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

/**
 * Activity that is its own listener for clicks, item taps, pull-to-refresh, car selection, the
 * screening popup's confirm and city callbacks, and AMap location updates.
 */
@SuppressLint("NewApi")
public class TheOilTireActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, SelectCarPopwindow.SelectCarCallback, OilScreeningPopwindow.DetermineInterface,OilScreeningPopwindow.MaintenanceInterface, AMapLocationListener{
	Button btn_back, btn_right;
	private TextView tv_right,tv_title;
	LinearLayout lla_choose_title;
	RelativeLayout layout_all,layout_price,layout_type,layout_sall,layout_screening;
	MyListView lv_product;
	MyGridView grid_product;
	ProductListAdapter listAdapter;
	ProductGridAdapter gridAdapter;
	LinearLayout layout_none;
	private TextView tv_tip;
	private TextView tv_retry_tips;
	ImageView  imv_sales_arrow, imv_screening_arrow;
	private LocationManagerProxy mAMapLocationManager;
	private TextView tv_all,tv_sall,tv_price,tv_type,tv_screening;
	private TextView tv_all_line,tv_sall_line,tv_price_line,tv_screening_line;
	boolean isListStatus = true;//true为列表，false为表格
	/**
	 * page is 1-based; pageCount holds the server's total item count, not a page count, and is
	 * compared with page * 20 because each page holds 20 items.
	 */
	int page = 1, pageCount = 1;
	/**
	 * Sent as the "type" parameter: "sall" on first load, then "all", "sall" or "price" depending
	 * on the tab tapped.
	 */
	private String productType = "sall";
	/**
	 * sort is sent as "order" and holds "", "asc" or "desc". product_type_id picks the endpoint.
	 * cate_name comes from the reply and can replace the title.
	 */
	private String car_id = "", car_brand = "", sort = "", product_type_id = "", cate_name = "";
	/**
	 * One list backs both adapters: a reload (type 0) clears it and a next-page load (type 1)
	 * appends to it.
	 */
	List<Product> products = new ArrayList<Product>();
	List<PopOneList> histories = new ArrayList<PopOneList>();
	ArrayList<PopOneList> cars = new ArrayList<PopOneList>();
	ArrayList<PopOneList> searchTypes = new ArrayList<PopOneList>();
    ClearEditText et_search;
	DBUtil dbUtil;
	/**
	 * The first price tap always sorts "desc"; after that each tap reverses the current order.
	 */
	boolean isFirstPrice = true;
	boolean isSall = false;
	boolean isShowCar = false;
	/**
	 * brand_ids holds chosen brand ids joined by "|"; chooseName is the display text returned by
	 * ChooseBrandActivity.
	 */
	private String brand_ids = "",chooseName="";
	/**
	 * attr_value_ids is sent with every product request; attr_name_ids is only handed back to the
	 * popup. cate_ids comes from the latest successful product reply and drives the brand and
	 * attribute requests.
	 */
	private String attr_value_ids = "",attr_name_ids="",cate_ids="";
	/**
	 * Brands shown in the popup, rebuilt after each successful load with every whether_choose
	 * reset to false.
	 */
	public List<ScreeningBrand> brand = new ArrayList<ScreeningBrand>();
	/**
	 * Brands returned by ChooseBrandActivity; when non-empty, setBrandData and setBrandSelected
	 * work on this list instead of brand.
	 */
	ArrayList<ScreeningBrand> branddata = new ArrayList<ScreeningBrand>();
	/**
	 * Attribute groups for the popup, rebuilt the same way as brand; mLevel holds the selection
	 * returned under request code 4.
	 */
	public List<ScreeningLevel> level = new ArrayList<ScreeningLevel>();
	ArrayList<ScreeningLevel> mLevel = new ArrayList<ScreeningLevel>();
	/**
	 * title has its spaces stripped and is sent as "rule" to the tire endpoint; strKeyword and
	 * strShopId come from the intent.
	 */
	private String title = "",strKeyword,strShopId;
	private TextView txt_no_more_data;
	PullToRefreshView layout_refresh;
	private Bundle bundle;
	private boolean bottomState = true;
	/**
	 * Built anew on each screening tap and null until the first one; setselected and request codes
	 * 3 and 4 call it without a null check.
	 */
	OilScreeningPopwindow mOilScreening;
	/**
	 * city_id is sent as shipping_city_id. These five fields mirror the popup's city state through
	 * saveCity, are passed back through setParameter each time the popup opens, and are cleared by
	 * setEmpty.
	 */
	String city_id = "";
	String city_name = "";
	int stateCchoose = 0;
	String temporaryCity_name = "";
	String temporaryCity_id = "";
	/**
	 * Registers this activity with the application object before building the UI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theoil_tire);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}
	
	private void initUI() {
		et_search = (ClearEditText) findViewById(R.id.et_search);
		txt_no_more_data = (TextView) findViewById(R.id.txt_no_more_data);
		// The "title" extra is required: replaceAll and the equalsIgnoreCase checks here and in
		// onClick throw on null.
		title = getIntent().getStringExtra("title").replaceAll(" ", "");
		et_search.setVisibility(View.GONE);
		et_search.setHint("搜索商品");
		et_search.setHintTextColor(getResources().getColor(R.color.white));
		et_search.setTextColor(getResources().getColor(R.color.white));
		et_search.setText(getIntent().getStringExtra("keyword"));
		// The search box stays unfocusable until tapped; the et_search case in onClick turns focus
		// back on.
		et_search.setFocusable(false);
		et_search.setFocusableInTouchMode(false);
		et_search.setOnClickListener(this);
		et_search.setBackgroundResource(R.drawable.search_red_none);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		tv_right.setText("更换车辆");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(TheOilTireActivity.this);
		layout_refresh.setOnFooterRefreshListener(TheOilTireActivity.this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		layout_none = (LinearLayout) findViewById(R.id.layout_none);
		lla_choose_title = (LinearLayout) findViewById(R.id.lla_choose_title);
		grid_product = (MyGridView) findViewById(R.id.grid_product);
		gridAdapter = new ProductGridAdapter(this);
		gridAdapter.setLayoutInflater(getLayoutInflater());
		// Both adapters get the same products list, so one update in the handler feeds list and
		// grid alike.
		gridAdapter.update(products);
		grid_product.setAdapter(gridAdapter);
		grid_product.setOnItemClickListener(this);
		layout_all = (RelativeLayout)findViewById(R.id.layout_all);
		layout_sall = (RelativeLayout)findViewById(R.id.layout_sall);
		layout_price = (RelativeLayout)findViewById(R.id.layout_price);
		layout_type = (RelativeLayout)findViewById(R.id.layout_type);
		layout_screening = (RelativeLayout)findViewById(R.id.layout_screening);
		layout_all.setOnClickListener(this);
		lv_product = (MyListView) findViewById(R.id.lv_product);
		listAdapter = new ProductListAdapter(this);
		listAdapter.setLayoutInflater(getLayoutInflater());
		listAdapter.update(products);
		lv_product.setAdapter(listAdapter);
		lv_product.setOnItemClickListener(this);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_retry_tips = (TextView) findViewById(R.id.tv_retry_tips);
		layout_sall.setOnClickListener(this);
		layout_price.setOnClickListener(this);
		layout_type.setOnClickListener(this);
		layout_screening.setOnClickListener(this);
		tv_all = (TextView)findViewById(R.id.tv_all);
		tv_all_line = (TextView)findViewById(R.id.tv_all_line);
		tv_sall = (TextView)findViewById(R.id.tv_sall);
		tv_sall_line = (TextView)findViewById(R.id.tv_sall_line);
		tv_price_line = (TextView)findViewById(R.id.tv_price_line);
		tv_price = (TextView)findViewById(R.id.tv_price);
		tv_type = (TextView)findViewById(R.id.tv_type);
		tv_screening = (TextView)findViewById(R.id.tv_screening);
		tv_screening_line = (TextView) findViewById(R.id.tv_screening_line);
		imv_screening_arrow = (ImageView) findViewById(R.id.imv_screening_arrow);
		imv_sales_arrow = (ImageView) findViewById(R.id.imv_sales_arrow);
		// dbUtil must be set before checkData, whose thread reads it.
		dbUtil = ((MyApplication)getApplication()).getDbUtil();
		checkData();
		// Must be non-null, because getProductList calls equalsIgnoreCase on it.
		product_type_id = getIntent().getStringExtra("product_type_id");
		strKeyword = getIntent().getStringExtra("keyword");
		strShopId = getIntent().getStringExtra("shopId");
		tv_title.setText(getIntent().getStringExtra("title"));
		// Unless the title equals the one checked here (ignoring case), the right button gets new
		// text, and onClick opens ScreeningTireActivity instead of car selection.
		if(!getIntent().getStringExtra("title").equalsIgnoreCase("换机油")){
			tv_right.setText("更换规格");
		}

		if ("coupon".equals(getIntent().getStringExtra("type"))) {
			tv_title.setText("可使用券商品");
			btn_right.setVisibility(View.GONE);

		}
		// switchIcon reads isListStatus before it changes: with the default true it shows the
		// grid, and the flag is then set to false to match.
		if(!"".equals(strShopId)&&strShopId!=null){
			switchIcon();
			isListStatus = false;
		}

		// With a shop id or keyword, the search box replaces the title and the search button is
		// hidden.
		if((!"".equals(strShopId)&&strShopId!=null)||(!"".equals(strKeyword)&&strKeyword!=null)){
		et_search.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.GONE);
		btn_right.setVisibility(View.GONE);
		}
		// First load: page 1, productType "sall" and an empty sort.
		showLoading();
		getProductList(0);
	}
	/**
	 * Runs the search-history query off the main thread; histories is replaced only when the query
	 * returns rows, otherwise it stays cleared.
	 */
	public void checkData(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				histories.clear();
				if(dbUtil.QueyAllSearchHistoryDesc().size()>0){
					histories = dbUtil.QueyAllSearchHistoryDesc();
				}
			}
		}.start();
	}
	/**
	 * productType: all 综合, sall 销量, price 价格
	 * type: 0 重新加载列表, 1 追加下一页
	 */
	private void getProductList(final int type) {
		// Request parameters: latitude, longitude and model_id come from shared preferences and
		// everything else from fields, so callers set page and filters before calling.
		HashMap<String, Object>  mHashMap = new HashMap<>();
		mHashMap.put("brand_ids",brand_ids );
		mHashMap.put("type",productType);
		mHashMap.put("order",sort);
		mHashMap.put("shipping_city_id", city_id);
		mHashMap.put("latitude", MyApplication.getInstance().getSharedPreferences().getString("lat"));
		mHashMap.put("longitude", MyApplication.getInstance().getSharedPreferences().getString("lon"));
		mHashMap.put("page", page);
		mHashMap.put("model_id", MyApplication.getInstance().getSharedPreferences().getString("model_id"));
		mHashMap.put("attr_value_ids", attr_value_ids);
		mHashMap.put("api_version", "1.550");
		String url;
		// "maintain_tire" selects the tire endpoint and adds title as "rule"; any other id uses
		// the oil endpoint.
		if(product_type_id.equalsIgnoreCase("maintain_tire")){
			url = "maintain/get_tire_by_attr";
			mHashMap.put("rule", title);
		}else{
			url = "maintain/get_oil_by_model";
		}
		HttpRequest.getInstance().request(Constant.server_url + url, "POST", mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo)  {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(final String values) {
						// Cleared before parsing, so a reload replaces the list, while paging
						// (type 1) appends to it.
						if(type==0){
							products.clear();
						}
						String errcode = "";
						try {
							// Reset first so that cate_ids only ever holds ids from this reply.
							cate_ids = "";
							JSONObject jsonObject = new JSONObject(values);
							errcode = jsonObject.getString("errcode");
							if (errcode.equals("0")) {
								// cate_name is optional; cate_ids, count and product_list are
								// required, and a missing one throws into the JSONException
								// handler below.
								if (jsonObject.getJSONObject("data").has("cate_name")) {
									cate_name = jsonObject.getJSONObject("data")
											.getString("cate_name");
								}
								cate_ids = jsonObject.getJSONObject("data").getString("cate_ids");
									// Example with count 45: page 1 gives 20 < 45, so more pages;
									// page 2 gives 40 < 45, so more; page 3 gives 60, so paging
									// stops.
									pageCount = jsonObject.getJSONObject("data").getInt("count");
									JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("product_list"));
									for (int i = 0; i < jsonArray.length(); i++) {
										Product product = new Product();
										product.setGoods_id(jsonArray.getJSONObject(i).getString("goods_id"));
										product.setImg_url(jsonArray.getJSONObject(i).getString("img_url"));
										product.setPrice(jsonArray.getJSONObject(i).getString("price"));
										product.setOrigin_price(jsonArray.getJSONObject(i).getString("origin_price"));
										product.setDiscount_price(jsonArray.getJSONObject(i).getString("discount_price"));
										product.setProduct_title(jsonArray.getJSONObject(i).getString("product_title"));
										product.setShipping_city(jsonArray.getJSONObject(i).getString("shipping_city"));
										// praise_rate and store_name may be absent, so they are
										// copied only when present.
										if (jsonArray.getJSONObject(i).has("praise_rate")) {
											product.setCommit(jsonArray.getJSONObject(i).getString("praise_rate"));
										}
										if (jsonArray.getJSONObject(i).has("store_name")) {
											product.setShop_name(jsonArray.getJSONObject(i).getString("store_name"));
										}
										products.add(product);
								}
									// Both branches post code 1; the handler's case 1 ignores
									// msg.obj.
									if (!"".equals(car_id)) {
										sendToHandler(1, "");
									} else {
										sendToHandler(1, car_id);
									}
						 }

							else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106, jsonObject.getString("errmsg"));
							}else if (jsonObject.getString("errcode").equals("123")){
								sendToHandler(4, "");
							}else {
								sendToHandler(0,jsonObject.getString("errmsg"));
							}
						// Adds the loading footer only while the list has none, so later replies
						// do not stack more footers.
						if (lv_product.getFooterViewsCount() == 0) {
							bottomState = false;
							View footView = LayoutInflater.from(TheOilTireActivity.this).inflate(R.layout.item_loading,
									null);
							lv_product.addFooterView(footView);
						}
						} catch (JSONException e) {
							e.printStackTrace();
							if(errcode.equals("0")){
								sendToHandler(1, "");
							}else{
								sendToHandler(111, "网络异常");
							}
						}
					}
				});
	}

	/**
	 * Loads brands for cate_ids and flattens every letter group's brand_list into brand, each
	 * unselected. brand is emptied at once, before the reply arrives.
	 */
	private void getBrandList() {
		brand.clear();
		HashMap<String, Object>  mHashMap = new HashMap<>();
		mHashMap.put("cate_ids", cate_ids);
		mHashMap.put("type", "1");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "/maintain/get_brand_list", "POST", mHashMap, this,
				new AsyncListener() {
					@Override
					public void onException(final Object exceptionInfo)  {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(final String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if(jsonObject.getString("errcode").equals("0")){
                                try {
                                    // Any exception while reading the brand data is swallowed:
                                    // brand keeps what was parsed so far and no message is posted.
                                    JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("letter_list"));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("brand_list"));
                                        for (int j = 0; j < jsonArray2.length(); j++) {
                                            ScreeningBrand mbrand = new ScreeningBrand();
                                            mbrand.setId(jsonArray2.getJSONObject(j).getString("id"));
                                            mbrand.setImg(jsonArray2.getJSONObject(j).getString("img"));
                                            mbrand.setName(jsonArray2.getJSONObject(j)
                                                    .getString("name"));
                                            mbrand.setFirst_char(jsonArray2
                                                    .getJSONObject(j).getString("first_char"));
                                            mbrand.setWhether_choose(false);
                                            brand.add(mbrand);
                                        }
                                    }
                                }catch (Exception e){
                                    System.out.println();
                                }

							}else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106, jsonObject.getString("errmsg"));
							}else {
								sendToHandler(0,jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}

				});
	}

	/**
	 * Loads filter attributes for cate_ids: each element of the "data" array becomes one
	 * ScreeningLevel, whose values carry their group's attr_name.
	 */
	private void getLevelList() {
		level.clear();
		HashMap<String, Object>  mHashMap = new HashMap<>();
		mHashMap.put("cate_ids",cate_ids);
		mHashMap.put("type", "1");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "maintain/get_goods_cate_filter_attr", "POST", mHashMap, this,
				new AsyncListener() {
					@Override
					public void onException(final Object exceptionInfo)  {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(final String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if(jsonObject.getString("errcode").equals("0")){
                                try {
                                    // Unlike the brand reply, "data" here is the array itself
                                    // rather than an object.
                                    JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ScreeningLevel mlevel = new ScreeningLevel();
                                        String attr_name = jsonArray.getJSONObject(i).getString("attr_name");
                                        mlevel.setAttr_name(attr_name);
                                        JSONArray jsonArray2 = new JSONArray(jsonArray
                                                .getJSONObject(i).getString(
                                                        "attr_values"));
                                        List<ScreeningLevel.AttrValues> attr_values = new ArrayList<>();
                                        for (int j = 0; j < jsonArray2.length(); j++) {
                                            // AttrValues is an inner class, so each value is
                                            // created through its group object mlevel.
                                            ScreeningLevel.AttrValues attrValues = mlevel.new AttrValues();
                                            attrValues.setAttr_name(attr_name);
                                            attrValues.setId(jsonArray2.getJSONObject(j).getString("id"));
                                            attrValues.setName(jsonArray2.getJSONObject(j).getString("name"));
                                            attrValues.setWhether_choose(false);
                                            attr_values.add(attrValues);
                                        }
                                        mlevel.setAttr_values(attr_values);
                                        // Every group gets speedNumber 6.
                                        mlevel.setSpeedNumber(6);
                                        level.add(mlevel);

                                    }
                                }catch (Exception e){
                                    System.out.println();
                                }
							}else if(jsonObject.getString("errcode").equals("106")){
									sendToHandler(106, jsonObject.getString("errmsg"));
							}else {
								sendToHandler(0,jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}

				});
	}

	/**
	 * Flips whether_choose on each entry of branddata whose id matches. Only branddata is
	 * searched; brand entries are not changed here.
	 */
	private void setBrandSelected(String id){
		for (int i = 0; i < branddata.size(); i++) {
			ScreeningBrand mbrand = branddata.get(i);
			if(mbrand.getId().equals(id)){
				if (mbrand.getWhether_choose()) {
					mbrand.setWhether_choose(false);
				}else {
					mbrand.setWhether_choose(true);
				}
			}
		}
	}

	/**
	 * 用已选品牌组装brand_ids参数（以"|"分隔）
	 * @return 已选品牌数量
	 */
	private int setBrandData(){
		// Reads branddata when it is non-empty, otherwise brand. Example: picks with ids 12 and 37
		// give brand_ids "12|37" and return 2; no picks give "" and 0.
		int value = 0;
		brand_ids = "";
		if (branddata.size()>0) {
			for (int i = 0; i < branddata.size(); i++) {
				ScreeningBrand mbrand = branddata.get(i);
				if (mbrand.getWhether_choose()) {
					value++;
					if (brand_ids.equals("")) {
						brand_ids = mbrand.getId();
					}else {
						brand_ids = brand_ids + "|" + mbrand.getId();
					}
				}
			}
		}else {
			for (int i = 0; i < brand.size(); i++) {
				ScreeningBrand mbrand = brand.get(i);
				if (mbrand.getWhether_choose()) {
					value++;
					if (brand_ids.equals("")) {
						brand_ids = mbrand.getId();
					}else {
						brand_ids = brand_ids + "|" + mbrand.getId();
					}
				}
			}
		}
		return value;
	}

	/**
	 * The handler is a field built with the no-argument Handler constructor while the activity is
	 * created on the main thread, so handleMessage runs there whatever thread calls this.
	 */
	public void sendToHandler(final int what, final String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Handles taps on the title bar, the sort tabs, the view switch and the screening tab, plus
	 * the la_positioning_refresh and la_other views.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_right:
			gotoActivity(this, SearchActivity.class, false);
			break;
		case R.id.tv_right:
			// Same title test as in initUI. Without a token, the user picks a car brand; with one,
			// the user picks from saved cars. Both use request code 5, whose result stores the car
			// in preferences and reloads.
			if(getIntent().getStringExtra("title").equalsIgnoreCase("换机油")){
				if("".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))){
					Intent intent = new Intent(this, CarBrandActivity.class);
					intent.putExtra("type", "home");
					startActivityForResult(intent, 5);
				}else{
					MobclickAgent.onEvent(this, "my_car");
					bundle = new Bundle();
					bundle.putString("intentName", "home");
					gotoActivityWithDataForResult(this, MyCarActivity.class, bundle, 5, false);
				}
			}else{
				// Request code 6 returns a new title, which becomes the "rule" for the tire
				// request.
				Bundle bundle = new Bundle();
				bundle.putString("product_type_id", getIntent().getStringExtra("product_type_id"));
				bundle.putString("type", "home");
				bundle.putString("cate", "header");
				bundle.putString("state", "2");
				gotoActivityWithDataForResult(TheOilTireActivity.this, ScreeningTireActivity.class, bundle, 6, false);
				MobclickAgent.onEvent(this, "brand");
			}

			break;
		case R.id.layout_all:
			tv_all.setTextColor(getResources().getColor(R.color.red));
			tv_sall.setTextColor(getResources().getColor(R.color.black));
			tv_screening.setTextColor(getResources().getColor(R.color.black));
			tv_price.setTextColor(getResources().getColor(R.color.black));
			tv_type.setTextColor(getResources().getColor(R.color.black));
			tv_all_line.setBackgroundColor(getResources().getColor(R.color.red));
			tv_sall_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_screening.setBackgroundColor(getResources().getColor(R.color.white));
			layout_all.setClickable(true);
			layout_sall.setClickable(true);
			layout_price.setClickable(true);
			layout_screening.setClickable(true);
			layout_type.setClickable(true);
			imv_screening_arrow.setImageResource(R.drawable.screening_uncheck_arrow);
			// The "all" tab always sorts "asc" and restarts at page 1; the list is hidden until
			// the reply arrives.
			productType = "all";
			sort = "asc";
			page = 1;
			showLoading();
			lv_product.setVisibility(View.GONE);
			getProductList(0);
			MobclickAgent.onEvent(this, "mall_classification_tab");
			break;
		case R.id.layout_sall:
			tv_all.setTextColor(getResources().getColor(R.color.black));
			tv_sall.setTextColor(getResources().getColor(R.color.red));
			tv_price.setTextColor(getResources().getColor(R.color.black));
			tv_type.setTextColor(getResources().getColor(R.color.black));
			tv_screening.setTextColor(getResources().getColor(R.color.black));
			tv_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_sall_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_price_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_screening_line.setBackgroundColor(getResources().getColor(R.color.white));
			imv_screening_arrow.setImageResource(R.drawable.screening_uncheck_arrow);
			imv_sales_arrow.setImageResource(R.drawable.sales_arrow_open);
			layout_all.setClickable(true);
			// Only the sales tab is made unclickable, so repeated taps on it do not re-request;
			// sort is left as it was.
			layout_sall.setClickable(false);
			layout_price.setClickable(true);
			layout_type.setClickable(true);
			layout_screening.setClickable(true);
			productType = "sall";
			page = 1;
			showLoading();
			lv_product.setVisibility(View.GONE);
			getProductList(0);
			MobclickAgent.onEvent(this, "mall_classification_tab");
			break;
		case R.id.layout_price:
			tv_all.setTextColor(getResources().getColor(R.color.black));
			tv_sall.setTextColor(getResources().getColor(R.color.black));
			tv_price.setTextColor(getResources().getColor(R.color.red));
			tv_type.setTextColor(getResources().getColor(R.color.black));
			tv_screening.setTextColor(getResources().getColor(R.color.black));
			tv_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_sall_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_price_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_screening_line.setBackgroundColor(getResources().getColor(R.color.white));
			imv_screening_arrow.setImageResource(R.drawable.screening_uncheck_arrow);
			imv_sales_arrow.setImageResource(R.drawable.sales_arrow_guan);
			layout_all.setClickable(true);
			layout_sall.setClickable(true);
			layout_price.setClickable(true);
			layout_type.setClickable(true);
			layout_screening.setClickable(true);
			// Example: first tap gives desc; second gives asc; third gives desc. After the "all"
			// tab has set "asc", the next price tap gives desc.
			if (!isFirstPrice) {
				if("desc".equals(sort)){
					sort = "asc";
					Drawable drawable = getResources().getDrawable(R.drawable.price_high);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_price.setCompoundDrawables(null, null, drawable, null);
				}else if("asc".equals(sort)){
					sort = "desc";
					Drawable drawable = getResources().getDrawable(R.drawable.price_low);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_price.setCompoundDrawables(null, null, drawable, null);
				}
			}else{
				sort = "desc";
				Drawable drawable = getResources().getDrawable(R.drawable.price_low);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_price.setCompoundDrawables(null, null, drawable, null);
			}
			isFirstPrice = false;
			productType = "price";
			page = 1;
			showLoading();
			lv_product.setVisibility(View.GONE);
			getProductList(0);
			MobclickAgent.onEvent(this, "mall_classification_tab");
			break;
		case R.id.layout_type:
			// switchIcon acts on the current flag and the flip comes after, so each tap switches
			// between list and grid.
			switchIcon();
			isListStatus = !isListStatus;
			MobclickAgent.onEvent(this, "mall_goods_show");
			break;
		case R.id.et_search:
            et_search.setFocusable(true);
            et_search.setFocusableInTouchMode(true);
			break;
		case R.id.layout_screening:
			layout_all.setClickable(true);
			layout_sall.setClickable(true);
			layout_price.setClickable(true);
			layout_type.setClickable(true);
			layout_screening.setClickable(true);
			tv_all.setTextColor(getResources().getColor(R.color.black));
			tv_sall.setTextColor(getResources().getColor(R.color.black));
			tv_price.setTextColor(getResources().getColor(R.color.black));
			tv_type.setTextColor(getResources().getColor(R.color.black));
			tv_screening.setTextColor(getResources().getColor(R.color.red));
			tv_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_sall_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_price_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_screening_line.setBackgroundColor(getResources().getColor(R.color.white));
			imv_screening_arrow.setImageResource(R.drawable.screening_selected_arrow);
			imv_sales_arrow.setImageResource(R.drawable.sales_arrow_guan);
			// brand and level fill in only after a successful load with non-empty cate_ids. A new
			// popup is built each time, and earlier selections and city state are restored into
			// it.
			if(brand.size()>0||level.size()>0)
			{
				mOilScreening  = new OilScreeningPopwindow(this,brandOnClick,brand,level,cate_ids);
				mOilScreening.showAsDropDown(lla_choose_title);
				mOilScreening.selectedBrand(chooseName,brand_ids,branddata);
				mOilScreening.selectedLevel(attr_name_ids,attr_value_ids,mLevel);
				mOilScreening.setParameter(this,this,this,stateCchoose,city_name,city_id,temporaryCity_name,temporaryCity_id);
			}else{
				Toast.makeText(this, "暂无筛选功能，请重选车辆试试", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.la_positioning_refresh:
			showLoading();
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy.getInstance(this);
			}
			mAMapLocationManager.setGpsEnable(false);
			// Network-only location (GPS off), asking for updates every 5000 ms or 10 m; results
			// arrive in onLocationChanged(AMapLocation).
			mAMapLocationManager.requestLocationData("lbs", 5000, 10, this);
			break;
		case R.id.la_other:
			 Intent intent = new Intent(this, ProvinceActivity.class);
			 intent.putExtra("type", "choose_city");
			 // Request code 7 is handled only when the result code is 2, which carries the city's
			 // id and area_name.
			 startActivityForResult(intent, 7);
			 MobclickAgent.onEvent(this, "local");
			break;
		default:
			break;
		}
	}
	/**
	 * Called before isListStatus is flipped: true (the list is showing) shows the grid, and false
	 * shows the list again.
	 */
	private void switchIcon() {
		if (isListStatus) {
			tv_type.setBackground(getResources().getDrawable(R.drawable.pic_m_selected));
			grid_product.setVisibility(View.VISIBLE);
			lv_product.setVisibility(View.GONE);
		}else {
			tv_type.setBackground(getResources().getDrawable(R.drawable.list_selected));
			grid_product.setVisibility(View.GONE);
			lv_product.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Every message first hides the loading view. Code 1 shows the loaded products, 106 goes to
	 * login, 4 does nothing more, 0 shows a toast, and any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
			case 1:
				// Pulling up is allowed only while products remain beyond the pages already
				// loaded, using the same page * 20 test as onFooterRefresh.
				if (page * 20 < pageCount) {
					layout_refresh.setEnablePullBottom(true);
				} else {
					layout_refresh.setEnablePullBottom(false);
				}
                if ("home".equals(getIntent().getStringExtra("type"))&&!"header".equals(getIntent().getStringExtra("cate"))) {
                    tv_title.setText(cate_name);
                }
				// Example: 45 items hides the no-more-data text, while 40 or 3 items leave it as
				// it was.
				if (products.size() % 20 != 0&&products.size()>=5) {
					txt_no_more_data.setVisibility(View.GONE);
                }

				if(products.size()>0)
				{
					gridAdapter.update(products);
					gridAdapter.notifyDataSetChanged();

					listAdapter.update(products);
					listAdapter.notifyDataSetChanged();
					if (isListStatus) {
						lv_product.setVisibility(View.VISIBLE);
						grid_product.setVisibility(View.GONE);
					}else {
						lv_product.setVisibility(View.GONE);
						grid_product.setVisibility(View.VISIBLE);
					}
					tv_retry_tips.setVisibility(View.GONE);
					tv_tip.setText("很抱歉，找不到符合条件的商品！");
					layout_none.setVisibility(View.GONE);
					layout_refresh.setVisibility(View.VISIBLE);
				}else {
					layout_refresh.setVisibility(View.GONE);
					layout_none.setVisibility(View.VISIBLE);
					tv_retry_tips.setVisibility(View.GONE);
					tv_tip.setText("很抱歉，找不到符合条件的商品！");
				}
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();

				// Each successful load re-fetches brands and attributes, clearing their
				// selections; without category ids both lists are emptied, so the screening tab
				// only shows a toast.
				if (!cate_ids.equals("")) {
					getBrandList();
					getLevelList();
				}else{
					brand.clear();
                    level.clear();
				}

				break;
			
			case 106:
				// Opens LoginActivity through gotoActivityWithFinishOtherAll.
				gotoActivityWithFinishOtherAll(TheOilTireActivity.this, LoginActivity.class, false);
				break;
            case 4:
                hideLoading();
                break;
			case 0:
				ToastUtil.showToast(TheOilTireActivity.this, msg.obj.toString());
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
                if ("home".equals(getIntent().getStringExtra("type"))&&!"header".equals(getIntent().getStringExtra("cate"))) {
                    tv_title.setText(cate_name);
                }
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shared by the list and the grid, so position indexes products directly. A tap on the list
	 * footer falls past the end of products, and the resulting exception is caught and ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			bundle = new Bundle();
			bundle.putString("url", "product_id=" + products.get(position).getGoods_id());
			// In "add_maintain" mode the detail page opens for a result with request code 3,
			// carrying the type and the position from the intent.
			if ("add_maintain".equals(getIntent().getStringExtra("type"))) {
				bundle.putString("type", getIntent().getStringExtra("type"));
				bundle.putInt("position", getIntent().getIntExtra("position", 0));
				gotoActivityWithDataForResult(TheOilTireActivity.this, ProductDetailActivity.class, bundle, 3, false);
			} else {
				gotoActivityWithData(TheOilTireActivity.this, ProductDetailActivity.class, bundle, false);
			}
			MobclickAgent.onEvent(this, "view_goods_details");
		
		} catch (Exception e) {
		}
	}
	
	/**
	 * Pull-down always reloads from page 1, replacing the list.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		View footView = LayoutInflater.from(this).inflate(R.layout.item_loading, null);
		lv_product.removeFooterView(footView);
		page = 1;
		getProductList(0);
	}
	
	/**
	 * Example with count 45: pulling up on page 2 gives 40 < 45, so page 3 is appended. Pulling up
	 * again gives 60, which is not below 45, so pulling up is turned off.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (page * 20 < pageCount) {
			layout_refresh.setEnablePullBottom(true);
			page++;
			getProductList(1);
		}else{
			View footView = LayoutInflater.from(this).inflate(R.layout.item_loading, null);
			lv_product.addFooterView(footView);
			layout_refresh.setEnablePullBottom(false);
			layout_refresh.onFooterRefreshComplete();
		}
	}

	/**
	 * Opens MyCarAddActivity in "add" mode with every car field empty, using request code 1.
	 */
	@Override
	public void addCar() {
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
		gotoActivityWithDataForResult(this, MyCarAddActivity.class, bundle, 1, false);
	}

	/**
	 * Stores the picked car and reloads from page 1; car_id is only read after a successful parse.
	 */
	@Override
	public void confirm(PopOneList car) {
		car_brand = car.getName();
		car_id = car.getId();
		showLoading();
		page = 1;
		getProductList(0);
	}


	/**
	 * Request codes: 3 brand picks, 4 attribute picks (sent under the keys brand_ids and
	 * chooseName), 5 car data, 6 new title, 7 city. Codes 3 and 4 need mOilScreening, which exists
	 * once the popup has been opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && requestCode == 3) {
			branddata.clear();
			branddata = (ArrayList<ScreeningBrand>) data.getSerializableExtra("brandData");
			brand_ids = data.getStringExtra("brand_ids");
			chooseName = data.getStringExtra("chooseName");
			mOilScreening.selectedBrand(chooseName,brand_ids,branddata);
		}else if(data != null && requestCode == 4){
			mLevel.clear();
			mLevel = (ArrayList<ScreeningLevel>) data.getSerializableExtra("savelevel");
			attr_value_ids = data.getStringExtra("brand_ids");
			attr_name_ids = data.getStringExtra("chooseName");
			mOilScreening.selectedLevel(attr_name_ids,attr_value_ids,mLevel);
		}else if (data != null && requestCode == 5) {
				if (data != null) {
					MyApplication.getInstance().getSharedPreferences().setBoolean("hasCar", true);
					// An empty brand_img keeps the stored image; the other car fields are always
					// overwritten, and model_id feeds the next request.
					if (!"".equals(data.getStringExtra("brand_img"))) {
						MyApplication.getInstance().getSharedPreferences().setString("brand_img",
								data.getStringExtra("brand_img"));
					}
					MyApplication.getInstance().getSharedPreferences().setString("brand_id", data.getStringExtra("brand_id"));
					MyApplication.getInstance().getSharedPreferences().setString("brand_name", data.getStringExtra("brand_name"));
					MyApplication.getInstance().getSharedPreferences().setString("line_id", data.getStringExtra("line_id"));
					MyApplication.getInstance().getSharedPreferences().setString("line_name", data.getStringExtra("line_name"));
					MyApplication.getInstance().getSharedPreferences().setString("model_id", data.getStringExtra("model_id"));
					MyApplication.getInstance().getSharedPreferences().setString("model_name", data.getStringExtra("model_name"));
					page = 1;
					getProductList(0);
				}
		}else if (data!=null&&requestCode==6) {
			title = data.getStringExtra("title");
			tv_title.setText(title);
			showLoading();
			page = 1;
			getProductList(0);
		}else if(requestCode == 7){
			if (resultCode==2&&mOilScreening!=null) {
				city_id=data.getStringExtra("id");
				mOilScreening.setCityChoose(data.getStringExtra("area_name"),city_id);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stops location updates still running when the activity closes; a successful fix has already
	 * released the manager.
	 */
	@Override
	protected void onDestroy() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
			mAMapLocationManager = null;
		}
		super.onDestroy();
	}

    /**
     * Popup confirm: stores brand, attribute and city filters, closes the popup and reloads from
     * page 1 without showing the loading view.
     */
    @Override
    public void setselected(String brand_ids,String attr_value_ids,String cityId) {
        this.brand_ids = brand_ids;
        this.attr_value_ids = attr_value_ids;
        city_id = cityId;
        mOilScreening.dismiss();
        page = 1;
        getProductList(0);
    }

    /**
     * Brand taps in the popup. An entry with id "-1", or a position past the end of brand, opens
     * ChooseBrandActivity. Other entries may be toggled while fewer than 5 are chosen; at 5, only
     * deselecting is allowed. Example: with 5 chosen, tapping a chosen brand clears it and tapping
     * an unchosen one shows the limit toast.
     */
    private AdapterView.OnItemClickListener brandOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position<brand.size()) {
                if (!brand.get(position).getId().equals("-1")) {
                    if (setBrandData()<5) {
                        setBrandSelected(brand.get(position).getId());
                        mOilScreening.refreshUi(position);
                    }else {
                        if (brand.get(position).getWhether_choose()) {
                            setBrandSelected(brand.get(position).getId());
                            mOilScreening.refreshUi(position);
                        }else {
                            ToastUtil.showToast(TheOilTireActivity.this, "所选品牌不能超过5个");
                        }
                    }
                }else{
                    // setBrandData runs first so the brand_ids passed on match the current picks.
                    setBrandData();
                    Bundle bundle = new Bundle();
                    bundle.putString("brand_ids", brand_ids);
                    bundle.putString("cate_ids", cate_ids);
                    gotoActivityWithDataForResult(TheOilTireActivity.this, ChooseBrandActivity.class, bundle, 3,
                            false);
                }
            }
            else{
                setBrandData();
                Bundle bundle = new Bundle();
                bundle.putString("brand_ids", brand_ids);
                bundle.putString("cate_ids", cate_ids);
                gotoActivityWithDataForResult(TheOilTireActivity.this, ChooseBrandActivity.class, bundle, 3,
                        false);
            }
        }
    };

	/**
	 * AMapLocationListener extends the platform LocationListener, so these four methods must
	 * exist; they are empty because only AMapLocation updates are used.
	 */
	@Override
	public void onLocationChanged(Location location) {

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
	 * On a fix with error code 0, the manager is stopped and released, then province and city are
	 * matched by substring against the cities.json asset. The first matching city goes to the
	 * popup. On failure, only the loading view is hidden and the manager keeps running.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		hideLoading();
		if(location != null && location.getAMapException().getErrorCode() == 0){
			String amap_province = location.getProvince();
			String amap_city = location.getCity();
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
			mAMapLocationManager = null;
		    try {
				ProvinceCityDistrict provinces_obj = new ProvinceCityDistrict();
				String json_str = readLocalJson(this.getApplicationContext(), "cities.json");
				Gson g = new Gson();
				provinces_obj = g.fromJson(json_str, ProvinceCityDistrict.class);
				ArrayList<ProvinceCityDistrict.Province> provs = provinces_obj.provinces;
				for (int i = 0; i < provs.size(); i++) {
					if (amap_province.contains(provs.get(i).name)) {
						ArrayList<ProvinceCityDistrict.Province.City> cities = provs.get(i).cities;
						for (int j = 0; j < cities.size(); j++) {
							if (amap_city.contains(cities.get(j).name)) {
								String strCity = cities.get(j).name;
								String stores_cityId = cities.get(j).id;
                                // Without an open popup the matched city is dropped.
                                if (mOilScreening!=null) {
                                    mOilScreening.setLocation(strCity, stores_cityId);
                                }else{
                                    return;
                                }
								break;
							}
						}
						break;
					}
				}

			}catch (Exception e){

			}

		}
	}
	/**
	 * Called by the popup to store its city state, which setParameter hands back the next time it
	 * opens; city_id is also sent with the next request.
	 */
	@Override
	public void saveCity(int stateCchoose,String cityName, String cityId,String temporaryCity_name, String temporaryCity_id) {
		this.stateCchoose = stateCchoose;
		city_id = cityId;
		city_name = cityName;
		this.temporaryCity_id = temporaryCity_id;
		this.temporaryCity_name = temporaryCity_name;
	}
	/** 
	* 读取assets下的json文件*/
	public String readLocalJson(Context context, String fileName) {
		// Returns "" if the asset cannot be opened or read; the bytes are decoded as GB2312.
		String resultString = "";
		try {

			InputStream inputStream = context.getAssets().open(fileName);

			int size = inputStream.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();

			resultString = new String(buffer, "GB2312");
		} catch (Exception e) {
		}
		return resultString;
	}

	/**
	 * Clears all city state, so the next request sends an empty shipping_city_id and the next
	 * popup opens with no city.
	 */
	@Override
	public void setEmpty() {
		city_id = "";
		city_name = "";
		stateCchoose = 0;
		temporaryCity_name = "";
		temporaryCity_id = "";
	}
}
