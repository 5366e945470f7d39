/*
 * Builds the home screen fragment: a banner carousel, three promotion tiles, a list of category
 * modules and a grid of maintenance shortcuts, under a header that shows the chosen city and the
 * user's car. Page data is read from the local DBUtil tables when both brands and banners are
 * cached; otherwise it comes from the index/homepage endpoint, whose reply is written into those
 * tables and then read back into the four lists. The worker thread and the network callbacks do
 * not touch views. They post codes through sendToHandler, and the Handler applies them, with code
 * 2 drawing the lists into the views. The car header is driven by shared preferences, which
 * getCarList and onActivityResult write and initMyCar reads. Taps on a tile, a module slot or a
 * banner are routed by the item's type string to a product, shop, search-result or web screen.
 */
package com.bridevio.imall.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.ProductTypeActivity;
import com.bridevio.imall.activity.find.SearchActivity;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.activity.my.CarBrandActivity;
import com.bridevio.imall.activity.my.ProvinceActivity;
import com.bridevio.imall.adapter.AdvertisementAdapter;
import com.bridevio.imall.adapter.HomeBrandAdapter;
import com.bridevio.imall.adapter.HomeMaintainAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.HomeBanner;
import com.bridevio.imall.bean.HomeBrand;
import com.bridevio.imall.bean.HomeMaintain;
import com.bridevio.imall.bean.HomeSale;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.fragment.BaseFragment;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.CommonUtil;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.view.Advertisements;
import com.bridevio.imall.view.MyGridView;
import com.bridevio.imall.view.MyListView;
import com.bridevio.imall.view.MyScrollView;
import com.bridevio.imall.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "JavascriptInterface" })
public class HomeActivity extends BaseFragment implements View.OnClickListener,
		HomeBrandAdapter.CallBack, AdvertisementAdapter.ADCallBack, MyScrollView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	public boolean isSuccess = true;
	// Set once page data has been loaded, from the cache or from the server. While it is true,
	// checkData does nothing, so re-creating the view does not reload the lists. Pull-to-refresh
	// calls getData directly and is not blocked by this flag.
	public boolean isRead = false;
	// Limits getCarList to at most one call per fragment instance: on the first onResume that
	// finds a non-empty token.
	public boolean isGetCarData = false;
	// 品牌列表
	MyListView lv_band;
	// Adapter for lv_band. This fragment is passed to it as its HomeBrandAdapter.CallBack, so
	// toType and toCate1 to toCate7 receive a row position that indexes brands.
	HomeBrandAdapter bandAdapter;
	WindowManager wm;

	// 顶部
	RelativeLayout  rl_car;
	MyScrollView sl_main;
	RelativeLayout layout_ad;
	LinearLayout la_search;
	TextView tv_left;
	ImageView iv_brand;
	TextView tv_brand;
	TextView tv_model;
	ImageView img_hot;
	ImageView img_sale;
	ImageView img_new;
	TextView tv_hot;
	TextView tv_sale;
	TextView tv_new;
	// 底部快捷服务
	MyGridView grid_maintain;
	// Adapter for grid_maintain, fed from maintains in Handler case 2. A grid tap reaches
	// onItemClick with a position that indexes maintains.
	HomeMaintainAdapter maintainAdapter;

	// Scratch Bundle that each navigation path assigns a new instance to before filling it, so
	// keys from an earlier tap never carry over into the next screen.
	private Bundle bundle;
	PullToRefreshView layout_refresh;
	ImageView im_scan;
	Button btn_top;

	// Taken from the application in onCreateView before checkData runs, because the worker thread
	// started by checkData reads it straight away.
	DBUtil dbUtil;
	// Page data lists. checkData and getData replace these references with the lists DBUtil
	// returns instead of filling them in place. The Handler and the click handlers always read
	// whatever each field holds at that moment.
	List<HomeBanner> banners = new ArrayList<HomeBanner>();
	List<HomeBrand> brands = new ArrayList<HomeBrand>();
	List<HomeSale> sales = new ArrayList<HomeSale>();
	List<HomeMaintain> maintains = new ArrayList<HomeMaintain>();
	// Banner image addresses, rebuilt from banners each time Handler case 2 draws the carousel.
	ArrayList<String> imgUrls=new ArrayList<String>();
	private LinearLayout layout_sale;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching; the fragment framework adds the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.activity_home, container, false);
		MyApplication.getInstance().addActivity(getActivity());
		
		tv_left =  (TextView) view.findViewById(R.id.tv_left);// 定位城市
		// The stored city is shown with the character 市 removed. When the stored value is null or
		// empty, the header falls back to 广州.
		String strCity = MyApplication.getInstance().getSharedPreferences()
				.getString("city");
		if (strCity != null && !"".equals(strCity)) {
			 strCity = strCity.replace("市", "");
			tv_left.setText(strCity);

		} else {
			tv_left.setText("广州");
		}
	
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setTextSize(15);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are first set
		// to its minimum size. Without this the arrow beside the city would have zero size.
		Drawable drawable = getActivity().getResources().getDrawable(
				R.drawable.ic_bottom_white);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(null, null, drawable, null);
		tv_left.setOnClickListener(this);
		// The car header opens the car picker in onClick. The picker's result comes back through
		// onActivityResult with request code 2.
		rl_car = (RelativeLayout) view.findViewById(R.id.rl_car);// 车型
		rl_car.setOnClickListener(this);
		la_search = (LinearLayout) view.findViewById(R.id.la_search);// 搜索
		la_search.setOnClickListener(this);
		iv_brand = (ImageView) view.findViewById(R.id.iv_brand);// 品牌图片
		tv_brand = (TextView) view.findViewById(R.id.tv_brand);// 品牌和线
		tv_model = (TextView) view.findViewById(R.id.tv_model);

		// Every scroll position is reported to onScroll, which switches pull-to-refresh and the
		// back-to-top button on or off.
		sl_main = (MyScrollView) view.findViewById(R.id.sl_main);
		sl_main.setOnScrollListener(this);
		btn_top = (Button) view.findViewById(R.id.btn_top);
		btn_top.setOnClickListener(this);
		im_scan = (ImageView) view.findViewById(R.id.im_scan);
		im_scan.setOnClickListener(this);
		img_sale = (ImageView) view.findViewById(R.id.img_sale);
		img_sale.setOnClickListener(this);
		img_hot = (ImageView) view.findViewById(R.id.img_hot);
		img_hot.setOnClickListener(this);
		img_new = (ImageView) view.findViewById(R.id.img_new);
		img_new.setOnClickListener(this);
		tv_sale = (TextView) view.findViewById(R.id.tv_sale);
		tv_hot = (TextView) view.findViewById(R.id.tv_hot);
		tv_new = (TextView) view.findViewById(R.id.tv_new);
		// Only the pull-down header refresh is used. Bottom pulling is turned off here, and
		// onFooterRefresh is left empty.
		layout_refresh = (PullToRefreshView) view
				.findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setEnablePullBottom(false);
		layout_ad = (RelativeLayout) view.findViewById(R.id.layout_ad);
		// 车相关的
		lv_band = (MyListView) view.findViewById(R.id.lv_band);// 品牌
		// The list is kept out of focus while layout_ad below requests it. This way the initial
		// focus sits at the top of the scroll view instead of inside the list.
		lv_band.setFocusable(false);
		// The fragment passes itself as the callback, which ties list taps to toType and the
		// toCate methods.
		bandAdapter = new HomeBrandAdapter(getActivity(), this);
		bandAdapter.setContext(getActivity());
		bandAdapter.setLayoutInflater(getActivity().getLayoutInflater());
		lv_band.setAdapter(bandAdapter);
		grid_maintain = (MyGridView) view.findViewById(R.id.grid_maintain);// 保养服务
		maintainAdapter = new HomeMaintainAdapter(getActivity());
		maintainAdapter.setLayoutInflater(getActivity().getLayoutInflater());
		grid_maintain.setAdapter(maintainAdapter);
		grid_maintain.setOnItemClickListener(this);

		// The value comes from getWidthPixels, so it is the screen width in pixels, not a height.
		// The sale strip and the ad area are both sized from it as width * 3 / 8 in integer
		// arithmetic. For example, 1080 px wide gives 405 px high.
		int mScreenHeight = CommonUtil.getWidthPixels(getActivity());
		CommonUtil.dip2px(getActivity(), 15.0F);

		int pos = mScreenHeight * 3 / 8;

		LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, pos);
		// These margins are raw pixels, 20 px above and 20 px below, not dp.
		sp_params.setMargins(0, 20, 0, 20);

		layout_sale = (LinearLayout) view.findViewById(R.id.layout_sale);
		layout_sale.setLayoutParams(sp_params);

		// Must be set before checkData below, because the worker thread dereferences dbUtil at
		// once.
		dbUtil = ((MyApplication) getActivity().getApplication()).getDbUtil();
		// 首页幻灯片
		layout_ad.setFocusable(true);
		layout_ad.setFocusableInTouchMode(true);
		layout_ad.requestFocus();

		// The ad area gets the same width-derived height as the sale strip, so the carousel and
		// the tiles keep the same proportion on any screen width.
		RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, pos);

		layout_ad.setLayoutParams(sp);


		
		// Starts loading and returns at once. The views are filled later, when the Handler
		// receives code 2 from the worker thread or from the network callback.
		checkData();

		return view;

	}

	// Fills the car header from shared preferences, but only when hasCar is true. When it is false
	// nothing changes, so any earlier text and image stay. For example, brand_name "A" and
	// line_name "B" are shown as "A  B" with two spaces, and model_name is shown in tv_model,
	// which is made visible. It is called from onResume, from Handler codes 1 and 4, and after a
	// result-4 car pick.
	public void initMyCar() {
		if (MyApplication.getInstance().getSharedPreferences()
				.getBoolean("hasCar")) {
			// The logo is loaded only when brand_img is non-empty. Otherwise the image view keeps
			// whatever it showed before.
			if (iv_brand != null && !TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences()
					.getString("brand_img"))) {

				BridevioImageLoader.getLoaer(getActivity()).displayImage(MyApplication.getInstance().getSharedPreferences()
						.getString("brand_img"), iv_brand);
			
			}
				if (tv_brand != null) {
					tv_brand.setText(MyApplication.getInstance()
							.getSharedPreferences().getString("brand_name")
							+ "  "
							+ MyApplication.getInstance()
									.getSharedPreferences()
									.getString("line_name"));
				}
				if (tv_model != null) {
					tv_model.setVisibility(View.VISIBLE);
					tv_model.setText(MyApplication.getInstance()
							.getSharedPreferences().getString("model_name"));
				}
		} 
	}

	@Override
	public void onDestroyView() {
	
		// After the view is torn down, BaseFragment's hideLoading is called.
		super.onDestroyView();
		// 隐藏加载框
		hideLoading();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 先读取本地缓存，没有缓存时再请求网络
	 */
	public void checkData() {
		// Reads the four cached tables on a worker thread, so the database is not read on the
		// thread that runs the Handler. The page is shown from cache only when both brands and
		// banners are non-empty; sales and maintains may be empty. Otherwise getData is called
		// from this worker thread, and the reply later arrives through its AsyncListener.
		if (!isRead) {
			new Thread() {
				public void run() {
					super.run();
					// clear() empties the list the field held before. The field is then replaced
					// by the list DBUtil returns.
					brands.clear();
					brands = dbUtil.QueyAllHomeBrand();
					banners.clear();
					banners = dbUtil.QueyAllHomeBanner();
					sales.clear();
					sales = dbUtil.QueyAllHomeSale();
					maintains.clear();
					maintains = dbUtil.QueyAllHomeMaintain();
					// Cached brands and banners must both be present. For example, ten cached
					// brands but no banners still go to the network.
					if(brands.size()>0&&banners.size()>0)
					{
						// The flag is set before code 2 is posted, so a second checkData call made
						// before rendering does nothing.
						isRead = true;
						sendToHandler(2, "");
					}
					else
					{
						getData();
					}
					
				};
			}.start();

		}

	}

	
	// Fetches the whole home page from index/homepage in one POST carrying api_version, stores it
	// in the four DBUtil tables, then reloads the lists from those tables. Results reach the UI
	// only through sendToHandler: code 2 draws the page, 106 leads to the login screen, and 0 with
	// a message shows a toast and ends the refresh spinner.
	private void getData() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "index/homepage", "POST", mHashMap,
				getActivity(), new AsyncListener() {



			@Override
			public void onException(Object exceptionInfo) {
				// A network failure posts code 0. That shows the network-error toast and also ends
				// a header refresh that may be in progress.
				sendToHandler(0, "网络异常");

			}

			@Override
			public void onComplete(
					String values) {
				// All four cache tables are emptied only once errcode is "0". A refused or
				// non-JSON reply leaves them as they are, so banner taps still find their rows.
				try {
					JSONObject jsonObject = new JSONObject(
							values
					);
					// errcode is compared as a string. "0" is success, "106" goes to the login
					// branch, and any other value shows the server's errmsg.
					if (jsonObject.getString("errcode")
							.equals("0")) {
						dbUtil.delHomeBrand();
						dbUtil.delHomeBanner();
						dbUtil.delHomeSale();
						dbUtil.delHomeMaintain();
						// Each section is read from data as a string and parsed again into a
						// JSONArray. A missing key or a value that is not a JSON array throws
						// JSONException, which ends in the catch with the parse-error toast.
						JSONArray jsonBanners = new JSONArray(
								jsonObject
										.getJSONObject(
												"data")
										.getString(
												"ad_info"));
						// All six keys are read with getString, which throws when a key is absent,
						// so every banner entry must carry id, image, title, url, type and
						// share_content.
						for (int b = 0; b < jsonBanners
								.length(); b++) {
							HomeBanner banner = new HomeBanner();
							banner.setId(jsonBanners
									.getJSONObject(b)
									.getString("id"));
							banner.setImage(jsonBanners
									.getJSONObject(b)
									.getString("image"));
							banner.setTitle(jsonBanners
									.getJSONObject(b)
									.getString("title"));
							banner.setUrl(jsonBanners
									.getJSONObject(b)
									.getString("url"));
							banner.setType(jsonBanners
									.getJSONObject(b)
									.getString("type"));
							banner.setShare_content(jsonBanners
									.getJSONObject(b)
									.getString("share_content"));
							// Each banner is inserted as soon as it is parsed. adOnclick later
							// indexes these rows by carousel position.
							dbUtil.insertHomeBanner(banner);
						}

						// Maintenance entries carry only image, title and type. onItemClick later
						// routes on type.
						JSONArray jsonMaintains = new JSONArray(
								jsonObject
										.getJSONObject(
												"data")
										.getString(
												"maintenance_menu"));

						for (int m = 0; m < jsonMaintains
								.length(); m++) {
							HomeMaintain maintain = new HomeMaintain();
							maintain.setImage(jsonMaintains
									.getJSONObject(m)
									.getString("image"));
							maintain.setTitle(jsonMaintains
									.getJSONObject(m)
									.getString("title"));
							maintain.setType(jsonMaintains
									.getJSONObject(m)
									.getString("type"));
							dbUtil.insertHomeMaintain(maintain);
						}
						// Sale entries are stored in reply order. Entries after the third are
						// stored, but no tile shows them.
						JSONArray jsonSales = new JSONArray(
								jsonObject
										.getJSONObject(
												"data")
										.getString(
												"mall_sales"));

						for (int s = 0; s < jsonSales
								.length(); s++) {
							HomeSale sale = new HomeSale();
							sale.setId(jsonSales
									.getJSONObject(s)
									.getString("id"));
							sale.setUrl(jsonSales
									.getJSONObject(s)
									.getString("url"));
							sale.setImage(jsonSales
									.getJSONObject(s)
									.getString("image"));
							sale.setTitle(jsonSales
									.getJSONObject(s)
									.getString("title"));
							sale.setType(jsonSales
									.getJSONObject(s)
									.getString("type"));
							sale.setShare_content(jsonSales
									.getJSONObject(s)
									.getString(
											"share_content"));
							dbUtil.insertHomeSale(sale);
						}

						// Each module_list entry becomes one HomeBrand row: module fields plus up
						// to seven category slots taken from its cat_list.
						JSONArray jsonBrands = new JSONArray(
								jsonObject
										.getJSONObject(
												"data")
										.getString(
												"module_list"));

						// Every module reads cat_list entries 0, 1 and 2 into slots 1 to 3 without
						// checking the length. A module with fewer than three entries therefore
						// makes getJSONObject throw JSONException, and the reply ends in the catch
						// below.
						for (int i = 0; i < jsonBrands
								.length(); i++) {
							HomeBrand home = new HomeBrand();
							home.setModule_id(jsonBrands
									.getJSONObject(i)
									.getString("module_id"));
							home.setModule_name(jsonBrands
									.getJSONObject(i)
									.getString(
											"module_name"));
							home.setModule_share_content(jsonBrands
									.getJSONObject(i)
									.getString(
											"share_content"));
							home.setType(jsonBrands
									.getJSONObject(i)
									.getString("type"));
							home.setId1(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(0)
									.getString("id"));
							home.setImg1(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(0)
									.getString("image"));
							home.setType1(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(0)
									.getString("type"));
							// The slot title comes from the share_title key. The search-result and
							// web screens later receive it as their title.
							home.setTitle1(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(0)
									.getString(
											"share_title"));
							home.setUrl1(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(0)
									.getString("url"));
							home.setShare_content1(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(0)
									.getString(
											"share_content"));
							home.setId2(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(1)
									.getString("id"));
							home.setImg2(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(1)
									.getString("image"));
							home.setType2(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(1)
									.getString("type"));
							home.setTitle2(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(1)
									.getString(
											"share_title"));
							home.setUrl2(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(1)
									.getString("url"));
							home.setShare_content2(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(1)
									.getString(
											"share_content"));
							home.setId3(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(2)
									.getString("id"));
							home.setImg3(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(2)
									.getString("image"));
							home.setType3(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(2)
									.getString("type"));
							home.setTitle3(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(2)
									.getString(
											"share_title"));
							home.setUrl3(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(2)
									.getString("url"));
							home.setShare_content3(jsonBrands
									.getJSONObject(i)
									.getJSONArray(
											"cat_list")
									.getJSONObject(2)
									.getString(
											"share_content"));

							// Slots 4 to 7 are filled only for the first module (i == 0), and only
							// as far as its cat_list reaches: length 4 fills slot 4, 5 fills slots
							// 4 to 5, 6 fills slots 4 to 6, and 7 or more fills slots 4 to 7. For
							// example, a first module with nine entries fills slots 1 to 7 and
							// skips entries 7 and 8. A second module with nine entries still gets
							// only slots 1 to 3.
							if (i == 0) {
								if (jsonBrands.getJSONObject(
										i)
										.getJSONArray(
												"cat_list")
										.length() > 3) {
									if (jsonBrands
											.getJSONObject(
													i)
											.getJSONArray(
													"cat_list")
											.length() == 4) {
										// With exactly four entries, only index 3 is copied, into
										// slot 4.
										home.setId4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"id"));
										home.setImg4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"image"));
										home.setType4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"type"));
										home.setTitle4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"share_title"));
										home.setUrl4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"url"));
										home.setShare_content4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"share_content"));
									}

									else if (jsonBrands
											.getJSONObject(
													i)
											.getJSONArray(
													"cat_list")
											.length() == 5) {
										// With five entries, indexes 3 and 4 go to slots 4 and 5.
										home.setId4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"id"));
										home.setImg4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"image"));
										home.setType4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"type"));
										home.setTitle4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"share_title"));
										home.setUrl4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"url"));
										home.setShare_content4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"share_content"));
										home.setId5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"id"));
										home.setImg5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"image"));
										home.setType5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"type"));
										home.setTitle5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"share_title"));
										home.setUrl5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"url"));
										home.setShare_content5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"share_content"));
									} else if (jsonBrands
											.getJSONObject(
													i)
											.getJSONArray(
													"cat_list")
											.length() == 6) {
										// With six entries, indexes 3 to 5 go to slots 4 to 6.
										home.setId4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"id"));
										home.setImg4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"image"));
										home.setType4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"type"));
										home.setTitle4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"share_title"));
										home.setUrl4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"url"));
										home.setShare_content4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"share_content"));
										home.setId5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"id"));
										home.setImg5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"image"));
										home.setType5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"type"));
										home.setTitle5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"share_title"));
										home.setUrl5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"url"));
										home.setShare_content5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"share_content"));
										home.setId6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"id"));
										home.setImg6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"image"));
										home.setType6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"type"));
										home.setTitle6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"share_title"));
										home.setUrl6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"url"));
										home.setShare_content6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"share_content"));
									} else if (jsonBrands
											.getJSONObject(
													i)
											.getJSONArray(
													"cat_list")
											.length() >= 7) {
										// With seven or more entries, indexes 3 to 6 go to slots 4
										// to 7. No setter beyond slot 7 is called, so later
										// entries are dropped.
										home.setId4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"id"));
										home.setImg4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"image"));
										home.setType4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"type"));
										home.setTitle4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"share_title"));
										home.setUrl4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"url"));
										home.setShare_content4(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														3)
												.getString(
														"share_content"));
										home.setId5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"id"));
										home.setImg5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"image"));
										home.setType5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"type"));
										home.setTitle5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"share_title"));
										home.setUrl5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"url"));
										home.setShare_content5(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														4)
												.getString(
														"share_content"));
										home.setId6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"id"));
										home.setImg6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"image"));
										home.setType6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"type"));
										home.setTitle6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"share_title"));
										home.setUrl6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"url"));
										home.setShare_content6(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														5)
												.getString(
														"share_content"));
										// Index 6 is the last entry read from any cat_list.
										home.setId7(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														6)
												.getString(
														"id"));
										home.setImg7(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														6)
												.getString(
														"image"));
										home.setType7(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														6)
												.getString(
														"type"));
										home.setTitle7(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														6)
												.getString(
														"share_title"));
										home.setUrl7(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														6)
												.getString(
														"url"));
										home.setShare_content7(jsonBrands
												.getJSONObject(
														i)
												.getJSONArray(
														"cat_list")
												.getJSONObject(
														6)
												.getString(
														"share_content"));

									}
								}
							}

							// One row is inserted per module, after all of its slots are set.
							dbUtil.insertHomeBrand(home);

						}

						// The page shows what the tables now hold.
						brands = dbUtil.QueyAllHomeBrand();
						banners = dbUtil.QueyAllHomeBanner();
						sales = dbUtil.QueyAllHomeSale();
						maintains = dbUtil.QueyAllHomeMaintain();
						// The flag is also set after a server load, so a later checkData skips the
						// cache read.
						isRead = true;

						// This is posted from the network callback. The Handler then draws from
						// the lists just reloaded above.
						sendToHandler(2, "");

					}  else if(jsonObject.getString("errcode").equals("106")){
						// errmsg is passed along, but Handler case 106 does not read it; it only
						// opens the login screen.
						sendToHandler(106,jsonObject.getString("errmsg"));

					} else {
						// Any other errcode shows the server's errmsg as a toast through code 0.
						sendToHandler(0,
								jsonObject.getString("errmsg"));
					}
				} catch (JSONException err) {
					err.printStackTrace();
					// A JSONException from anywhere above, such as a missing key or a short
					// cat_list, ends here with the parse-error toast through code 0.
					sendToHandler(0, "解析异常");

				}
			}
		});

	}

	// The field initializer creates this Handler with no Looper argument, so it is bound to the
	// Looper of the thread that constructs the fragment, normally the main thread. Every
	// sendToHandler call, whether from checkData's worker thread or from a network callback, is
	// handled here, so all view updates run on that thread.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The toast is shown only while the fragment is attached, since a late reply can
			// arrive after it has been detached. The refresh spinner is ended either way, so a
			// failed pull does not keep spinning.
			case 0:

				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				}
				layout_refresh.onHeaderRefreshComplete();
				break;
			// Posted by getCarList after a successful reply, whether or not a default car was
			// copied.
			case 1:
				initMyCar();
				break;
			// Draws the page from the current banners, sales, brands and maintains fields, in that
			// order.
			case 2:
				imgUrls.clear();
				for (int i = 0; i < banners.size(); i++) {
					String url = banners.get(i).getImage();
					imgUrls.add(url);
				}
				// The carousel is rebuilt only when there is at least one banner; with none, the
				// old carousel views stay. This fragment is passed in and implements
				// AdvertisementAdapter.ADCallBack, whose adOnclick handles banner taps.
				if (imgUrls.size() > 0) {
					layout_ad.removeAllViews();
					// A failure while building the carousel is only printed, so the tiles and
					// lists below are still filled.
					try {
						layout_ad.addView(new Advertisements(getActivity(),
								getActivity().getLayoutInflater(), 3000,
								HomeActivity.this, "home").initView(imgUrls));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Tiles are filled by fixed index: 0 goes to img_sale/tv_sale, 1 to
				// img_hot/tv_hot, and 2 to img_new/tv_new, each only when the server sent it.
				// The click handlers use the same mapping.
				if (sales.size() > 0) {
					BridevioImageLoader.getLoaer(getActivity()).displayImage(sales.get(0).getImage(), img_sale);
					
					if (sales.size() > 1) {
						BridevioImageLoader.getLoaer(getActivity()).displayImage(sales.get(1).getImage(), img_hot);
					}
					
					if (sales.size() > 2) {
						BridevioImageLoader.getLoaer(getActivity()).displayImage(sales.get(2).getImage(), img_new);
					}
					tv_sale.setText(sales.get(0).getTitle());
					if (sales.size() > 1) {
						tv_hot.setText(sales.get(1).getTitle());
					}
					if (sales.size() > 2) {
						tv_new.setText(sales.get(2).getTitle());
					}

				}
				// Each adapter gets the current list reference before it is told to redraw.
				bandAdapter.update(brands);
				bandAdapter.notifyDataSetChanged();
				maintainAdapter.update(maintains);
				maintainAdapter.notifyDataSetChanged();
				layout_refresh.onHeaderRefreshComplete();
				MainActivity.setHomeCreate();
				break;
			// obj carries the product url, which is passed on with type "product".
			case 3:
				bundle = new Bundle();
				bundle.putString("url", msg.obj.toString());
				bundle.putString("type", "product");
				gotoActivityWithData(getActivity(),
						ProductDetailActivity.class, bundle, false);
				break;
			// Refreshes the car header only when a car is stored.
			case 4:
				if (MyApplication.getInstance().getSharedPreferences()
						.getBoolean("hasCar")) {
					initMyCar();

				}
				break;

			// Opens LoginActivity through gotoActivityWithFinishOtherAll; the message text in obj
			// is ignored.
			case 106:
				gotoActivityWithFinishOtherAll(getActivity(),
						LoginActivity.class, false);
				break;
			}
		};
	};

	
	
	// Posts a message with what = i and obj = str, from any thread. obtainMessage takes a Message
	// from the shared pool. Every call shown passes a literal or a value from
	// JSONObject.getString, so cases 0 and 3 can call toString on obj.
	public void sendToHandler(int i, String str) {
		Message msg = handler.obtainMessage();
		msg.obj = str;
		msg.what = i;
		handler.sendMessage(msg);
	}

	
	// Fetches the user's cars from mycar/carslist. It stores the car count, and when no car is
	// stored locally it also stores the default car's brand, line and model in shared preferences.
	// It then posts code 1 so the header is redrawn.
	private void getCarList() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "mycar/carslist", "POST", mHashMap,
				getActivity(), new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(
							String values) {
						try {
							JSONObject jsonObject = new JSONObject(
									values);
							if (jsonObject.getString("errcode")
									.equals("0")) {
								JSONArray carsslist = new JSONArray(
										jsonObject
												.getJSONObject(
														"data")
												.getString(
														"carslist"));
								// The count is stored even when it is 0. onClick reads it to
								// decide whether the car picker opens in "add" mode.
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setInt("myCarNum",
												carsslist.length());
								for (int i = 0; i < carsslist.length(); i++) {
									// Only the first entry with isdefault "1" is copied, and only
									// if hasCar was false. Setting hasCar to true inside the loop
									// makes the check fail for later entries. For example, three
									// cars with the second marked default and no stored car give
									// myCarNum 3 and the second car's details in preferences. If a
									// car was already stored, only myCarNum changes.
									if ("1".equals(carsslist
											.getJSONObject(i)
											.getString(
													"isdefault"))
											&& !MyApplication
													.getInstance()
													.getSharedPreferences()
													.getBoolean(
															"hasCar")) {
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setBoolean("hasCar", true);
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"brand_img",
														carsslist
																.getJSONObject(
																		i)
																.getJSONObject(
																		"cars_brand")
																.getString(
																		"brand_logo"));

										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"brand_id",
														carsslist
																.getJSONObject(
																		i)
																.getJSONObject(
																		"cars_brand")
																.getString(
																		"brand_id"));
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"brand_name",
														carsslist
																.getJSONObject(
																		i)
																.getJSONObject(
																		"cars_brand")
																.getString(
																		"brand_name"));
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"line_id",
														carsslist
																.getJSONObject(
																		i)
																.getJSONObject(
																		"cars_line")
																.getString(
																		"line_id"));
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"line_name",
														carsslist
																.getJSONObject(
																		i)
																.getJSONObject(
																		"cars_line")
																.getString(
																		"line_name"));

										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"model_id",
														carsslist
																.getJSONObject(
																		i)
																.getJSONObject(
																		"cars_model")
																.getString(
																		"model_id"));

										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"model_name",
														carsslist
																.getJSONObject(
																		i)
																.getJSONObject(
																		"cars_model")
																.getString(
																		"model_name"));

									}

								}
								// Code 1 runs initMyCar, which shows whatever car the preferences
								// now hold.
								sendToHandler(1, "成功");

							} else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));

							} else {
								sendToHandler(0,
										jsonObject.getString("errmsg"));
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
							sendToHandler(0, "解析异常");

						}
					}
				});

	}

	// Saves the car picked on the home screen to mycar/save_cars as the user's default
	// (set_default 1). Only brand, line and model are filled; every other field is an empty
	// string. A network failure shows the network-error toast. Of the replies, only errcode "106"
	// leads anywhere, to the login screen. Success and other errors show nothing.
	private void saveCar(String brand_id, String brand_line_id,
			String brand_model_id) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cars_id", "");
		mHashMap.put("cars_short", "");
		mHashMap.put("cars_letter", "");
		mHashMap.put("cars_num", "");
		mHashMap.put("brand_id", brand_id);
		mHashMap.put("line_id", brand_line_id);
		mHashMap.put("model_id", brand_model_id);
		mHashMap.put("cars_framenum", "");
		mHashMap.put("cars_enginenum", "");
		mHashMap.put("driven_distance", "");
		mHashMap.put("license_plate_time", "");
		mHashMap.put("set_default", 1);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "mycar/save_cars", "POST", mHashMap,
				getActivity(), new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {

						sendToHandler(0, "网络异常");

					}

					@Override
					public void onComplete(String values) {

						try {
							JSONObject jsonObject = new JSONObject(values);
							if (!jsonObject.getString("errcode").equals("0")
									&& jsonObject.getString("errcode").equals("106")) {
								sendToHandler(106, jsonObject.getString("errmsg"));

							}
						} catch (JSONException err) {
							// An unreadable reply is only printed; the user sees nothing.
							err.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The picker opens with type "add" only when a token is stored, the server reported zero
		// cars and no car is stored locally. Otherwise it opens with type "home". Request code 2
		// is answered in onActivityResult with result 3 or 4.
		case R.id.rl_car:
			Intent intent = new Intent(getActivity(), CarBrandActivity.class);
			if (!"".equals(MyApplication.getInstance().getSharedPreferences()
					.getString("token"))
					&& MyApplication.getInstance().getSharedPreferences()
							.getInt("myCarNum") == 0
					&& !MyApplication.getInstance().getSharedPreferences()
							.getBoolean("hasCar")) {
				intent.putExtra("type", "add");
			} else {
				intent.putExtra("type", "home");
			}
			startActivityForResult(intent, 2);
			MobclickAgent.onEvent(getActivity(), "choose car");
			break;
		// Request code 1 is answered in onActivityResult with result 2, which carries the chosen
		// area.
		case R.id.tv_left:
			// 定位城市
			Intent intent1 = new Intent(getActivity(), ProvinceActivity.class);
			intent1.putExtra("type", "choose_city");
			startActivityForResult(intent1, 1);
			MobclickAgent.onEvent(getActivity(), "local");
			break;
		case R.id.la_search:
			gotoActivity(getActivity(),SearchActivity.class, false);
			MobclickAgent.onEvent(getActivity(), "search");
			break;
			case R.id.im_scan:
			gotoActivity(getActivity(),ScanActivity.class, false);
		
		break;
		
		// Tile 0 acts only when sales holds at least one entry, and routes on that entry's type.
		// goods opens the product with url "p=" + id (id "123" gives "p=123"). store opens the
		// shop by shopId. gcategory opens search results by product_type_id. subject opens the web
		// screen with title, url, id, share text and image. goods_list opens search results with
		// goods_ids. An unknown type opens nothing, but the "brand" analytics event is still sent.
		case R.id.img_sale:
			if(sales.size()>0)
			{
				bundle = new Bundle();
				if ("goods".equals(sales.get(0).getType())) {
					bundle.putString("url", "p=" + sales.get(0).getId());
					gotoActivityWithData(getActivity(),
							ProductDetailActivity.class, bundle, false);
				
				} else if ("store".equals(sales.get(0).getType())) {
					bundle.putString("shopId", sales.get(0)
							.getId());
					gotoActivityWithData(getActivity(),
							ShopDetailActivity.class, bundle,
							false);
				} else if ("gcategory".equals(sales.get(0).getType()
					)) {

			bundle.putString("product_type_id", sales.get(0).getId());
			bundle.putString("type", "home");
			bundle.putString("title", sales.get(0).getTitle());
			gotoActivityWithData(getActivity(),
					SearchProductResultActivity.class,
					bundle, false);
		} else if ("subject"
				.equals(sales.get(0).getType())) {
			bundle.putString("title", sales.get(0).getTitle());
			bundle.putString("url", sales.get(0).getUrl());
			bundle.putString("id", sales.get(0).getId());
			bundle.putString("type", "subject");
			bundle.putString("share_content", sales.get(0)
					.getShare_content());
			bundle.putString("image_url", sales.get(0).getImage());
			gotoActivityWithData(getActivity(),
					WebActivity.class, bundle, false);
		} else if ("goods_list".equals(sales
				.get(0).getType())) {
			bundle.putString("goods_ids", sales.get(0).getId());
			bundle.putString("type", "goods_list");
			bundle.putString("title", sales.get(0).getTitle());
			gotoActivityWithData(getActivity(),
					SearchProductResultActivity.class,
					bundle, false);
		}
		
				MobclickAgent.onEvent(getActivity(), "brand");
			}
			
			
			
			break;
			// Tile 1 uses the same routing on sales.get(1) and acts only when at least two sale
			// entries exist.
			case R.id.img_hot:
				if(sales.size()>1)
				{
					bundle = new Bundle();
					if ("goods".equals(sales.get(1).getType())) {
						bundle.putString("url", "p=" + sales.get(1).getId());
						gotoActivityWithData(getActivity(),
								ProductDetailActivity.class, bundle, false);
					
					} else if ("store".equals(sales.get(1).getType())) {
						bundle.putString("shopId", sales.get(1)
								.getId());
						gotoActivityWithData(getActivity(),
								ShopDetailActivity.class, bundle,
								false);
					} else if ("gcategory".equals(sales.get(1).getType()
						)) {

				bundle.putString("product_type_id", sales.get(1).getId());
				bundle.putString("type", "home");
				bundle.putString("title", sales.get(1).getTitle());
				gotoActivityWithData(getActivity(),
						SearchProductResultActivity.class,
						bundle, false);
			} else if ("subject"
					.equals(sales.get(1).getType())) {
				bundle.putString("title", sales.get(1).getTitle());
				bundle.putString("url", sales.get(1).getUrl());
				bundle.putString("id", sales.get(1).getId());
				bundle.putString("type", "subject");
				bundle.putString("share_content", sales.get(1)
						.getShare_content());
				bundle.putString("image_url", sales.get(1).getImage());
				gotoActivityWithData(getActivity(),
						WebActivity.class, bundle, false);
			} else if ("goods_list".equals(sales
					.get(1).getType())) {
				bundle.putString("goods_ids", sales.get(1).getId());
				bundle.putString("type", "goods_list");
				bundle.putString("title", sales.get(1).getTitle());
				gotoActivityWithData(getActivity(),
						SearchProductResultActivity.class,
						bundle, false);
			}
					MobclickAgent.onEvent(getActivity(), "brand");
				}
				
				
				
				break;
				// Tile 2 uses the same routing on sales.get(2) and acts only when at least three
				// sale entries exist.
				case R.id.img_new:
					if(sales.size()>2)
					{
						bundle = new Bundle();
						if ("goods".equals(sales.get(2).getType())) {
							bundle.putString("url", "p=" + sales.get(2).getId());
							gotoActivityWithData(getActivity(),
									ProductDetailActivity.class, bundle, false);
						
						} else if ("store".equals(sales.get(2).getType())) {
							bundle.putString("shopId", sales.get(2)
									.getId());
							gotoActivityWithData(getActivity(),
									ShopDetailActivity.class, bundle,
									false);
						} else if ("gcategory".equals(sales.get(2).getType()
							)) {

					bundle.putString("product_type_id", sales.get(2).getId());
					bundle.putString("type", "home");
					bundle.putString("title", sales.get(2).getTitle());
					gotoActivityWithData(getActivity(),
							SearchProductResultActivity.class,
							bundle, false);
				} else if ("subject"
						.equals(sales.get(2).getType())) {
					bundle.putString("title", sales.get(2).getTitle());
					bundle.putString("url", sales.get(2).getUrl());
					bundle.putString("id", sales.get(2).getId());
					bundle.putString("type", "subject");
					bundle.putString("share_content", sales.get(2)
							.getShare_content());
					bundle.putString("image_url", sales.get(2).getImage());
					gotoActivityWithData(getActivity(),
							WebActivity.class, bundle, false);
				} else if ("goods_list".equals(sales
						.get(2).getType())) {
					bundle.putString("goods_ids", sales.get(2).getId());
					bundle.putString("type", "goods_list");
					bundle.putString("title", sales.get(2).getTitle());
					gotoActivityWithData(getActivity(),
							SearchProductResultActivity.class,
							bundle, false);
				}
						MobclickAgent.onEvent(getActivity(), "brand");
					}
					
					
					
					break;
		// Jumps the scroll view to the top. onScroll then hides the button again, because scrollY
		// falls below the ad height.
		case R.id.btn_top:
			sl_main.scrollTo(0, 0);

		
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// City pick: area_name is shown exactly as returned, without the 市 removal done in
		// onCreateView, and is stored with city_code taken from the "id" extra.
		if (requestCode == 1 && resultCode == 2) {

			tv_left.setText(data.getStringExtra("area_name"));
			MyApplication
			.getInstance().getSharedPreferences().setString("city", data.getStringExtra("area_name"));
			MyApplication
					.getInstance().getSharedPreferences().setString("city_code", data.getStringExtra("id"));
			
		} else if (requestCode == 2 && resultCode == 3) {

			// Result 3: the picked car is stored in preferences, and brand_img is overwritten only
			// when the returned value is not "". The header is not redrawn here; onResume's
			// initMyCar reads the same keys.
			if (data != null) {
				MyApplication.getInstance().getSharedPreferences()
						.setBoolean("hasCar", true);
				if (!"".equals(data.getStringExtra("brand_img")))
					MyApplication
							.getInstance()
							.getSharedPreferences()
							.setString("brand_img",
									data.getStringExtra("brand_img"));
				MyApplication.getInstance().getSharedPreferences()
						.setString("brand_id", data.getStringExtra("brand_id"));
				MyApplication
						.getInstance()
						.getSharedPreferences()
						.setString("brand_name",
								data.getStringExtra("brand_name"));
				MyApplication.getInstance().getSharedPreferences()
						.setString("line_id", data.getStringExtra("line_id"));
				MyApplication
						.getInstance()
						.getSharedPreferences()
						.setString("line_name", data.getStringExtra("line_name"));

				MyApplication.getInstance().getSharedPreferences()
						.setString("model_id", data.getStringExtra("model_id"));
				MyApplication
						.getInstance()
						.getSharedPreferences()
						.setString("model_name",
								data.getStringExtra("model_name"));
				// The pick is sent to the server only when a token is stored. Without one, the car
				// lives only in preferences.
				if (!"".equals(MyApplication.getInstance().getSharedPreferences()
						.getString("token"))) {
					saveCar(data.getStringExtra("brand_id"),
							data.getStringExtra("line_id"),
							data.getStringExtra("model_id"));
				}
				
			}
		} else if (requestCode == 2 && resultCode == 4) {

			// Result 4 stores the same fields as result 3 but sends nothing to the server, and it
			// redraws the header at once.
			if (data != null) {
				MyApplication.getInstance().getSharedPreferences()
						.setBoolean("hasCar", true);
				if (!"".equals(data.getStringExtra("brand_img")))
					MyApplication
							.getInstance()
							.getSharedPreferences()
							.setString("brand_img",
									data.getStringExtra("brand_img"));
				MyApplication.getInstance().getSharedPreferences()
						.setString("brand_id", data.getStringExtra("brand_id"));
				MyApplication
						.getInstance()
						.getSharedPreferences()
						.setString("brand_name",
								data.getStringExtra("brand_name"));
				MyApplication.getInstance().getSharedPreferences()
						.setString("line_id", data.getStringExtra("line_id"));
				MyApplication
						.getInstance()
						.getSharedPreferences()
						.setString("line_name", data.getStringExtra("line_name"));

				MyApplication.getInstance().getSharedPreferences()
						.setString("model_id", data.getStringExtra("model_id"));
				MyApplication
						.getInstance()
						.getSharedPreferences()
						.setString("model_name",
								data.getStringExtra("model_name"));
				initMyCar();
			}

		}

		// BaseFragment receives the result after the preferences above have been updated.
		super.onActivityResult(requestCode, resultCode, data);
	}

	



	// Opens the module's category screen with its id and name. An empty module_id opens nothing
	// and sends no analytics event.
	@Override
	public void toType(int position) {
		if (!brands.get(position).getModule_id().equals("")) {
			bundle = new Bundle();
			bundle.putString("id", brands.get(position).getModule_id());
			bundle.putString("title", brands.get(position).getModule_name());
			gotoActivityWithData(getActivity(), ProductTypeActivity.class,
					bundle, false);

			MobclickAgent.onEvent(getActivity(), "brand");
		}
	}

	@Override
	public void onPause() {
		
		super.onPause();
		
	}

	// Runs on each return to the page. It hides the back-to-top button until onScroll shows it
	// again, loads the car list once per instance when a token is stored, redraws the car header
	// from preferences and logs the "HOME" event.
	@Override
	public void onResume() {
	
		super.onResume();
		btn_top.setVisibility(View.GONE);
		
		if (!"".equals(MyApplication.getInstance().getSharedPreferences()
				.getString("token"))&&!isGetCarData) {
			getCarList();
			isGetCarData = true;
		}
		initMyCar();
		
		
		MobclickAgent.onEvent(getActivity(), "HOME");
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	// Opens slot 1 of the module at position. The routing matches the sale tiles (goods, store,
	// gcategory, subject), except that there is no goods_list case. position indexes brands, the
	// list the adapter was last given in Handler case 2. The "brand" event is sent even when no
	// type matches.
	@Override
	public void toCate1(int position) {
		bundle = new Bundle();
		if ("goods".equals(brands.get(position).getType1())) {
			bundle.putString("url", "p=" + brands.get(position).getId1());
			gotoActivityWithData(getActivity(), ProductDetailActivity.class,
					bundle, false);

		} else if ("store".equals(brands.get(position).getType1())) {
			bundle.putString("shopId", brands.get(position).getId1());
			gotoActivityWithData(getActivity(), ShopDetailActivity.class,
					bundle, false);
		} else if ("gcategory".equals(brands.get(position).getType1())) {

			bundle.putString("product_type_id", brands.get(position).getId1());
			bundle.putString("type", "home");
			bundle.putString("title", brands.get(position).getTitle1());
			gotoActivityWithData(getActivity(),
					SearchProductResultActivity.class, bundle, false);
		} else if ("subject".equals(brands.get(position).getType1())) {

			bundle.putString("title", brands.get(position).getTitle1());
			bundle.putString("id", brands.get(position).getId1());
			bundle.putString("url", brands.get(position).getUrl1());
			bundle.putString("type", "subject");
			bundle.putString("share_content", brands.get(position)
					.getShare_content1());
			bundle.putString("image_url", brands.get(position).getImg1());
			gotoActivityWithData(getActivity(), WebActivity.class, bundle,
					false);
		}

		MobclickAgent.onEvent(getActivity(), "brand");
	}

	// Same routing as toCate1, reading slot 2.
	@Override
	public void toCate2(int position) {
		bundle = new Bundle();
		if ("goods".equals(brands.get(position).getType2())) {
			bundle.putString("url", "p=" + brands.get(position).getId2());
			gotoActivityWithData(getActivity(), ProductDetailActivity.class,
					bundle, false);

		} else if ("store".equals(brands.get(position).getType2())) {
			bundle.putString("shopId", brands.get(position).getId2());
			gotoActivityWithData(getActivity(), ShopDetailActivity.class,
					bundle, false);
		} else if ("gcategory".equals(brands.get(position).getType2())) {

			bundle.putString("product_type_id", brands.get(position).getId2());
			bundle.putString("type", "home");
			bundle.putString("title", brands.get(position).getTitle2());
			gotoActivityWithData(getActivity(),
					SearchProductResultActivity.class, bundle, false);
		} else if ("subject".equals(brands.get(position).getType2())) {

			bundle.putString("title", brands.get(position).getTitle2());
			bundle.putString("url", brands.get(position).getUrl2());
			bundle.putString("id", brands.get(position).getId2());
			bundle.putString("type", "subject");
			bundle.putString("share_content", brands.get(position)
					.getShare_content2());
			bundle.putString("image_url", brands.get(position).getImg2());
			gotoActivityWithData(getActivity(), WebActivity.class, bundle,
					false);
		}

		MobclickAgent.onEvent(getActivity(), "brand");
	}

	// Same routing as toCate1, reading slot 3, the last slot getData fills for every module.
	@Override
	public void toCate3(int position) {
		bundle = new Bundle();
		if ("goods".equals(brands.get(position).getType3())) {
			bundle.putString("url", "p=" + brands.get(position).getId3());
			gotoActivityWithData(getActivity(), ProductDetailActivity.class,
					bundle, false);

		} else if ("store".equals(brands.get(position).getType3())) {
			bundle.putString("shopId", brands.get(position).getId3());
			gotoActivityWithData(getActivity(), ShopDetailActivity.class,
					bundle, false);
		} else if ("gcategory".equals(brands.get(position).getType3())) {

			bundle.putString("product_type_id", brands.get(position).getId3());
			bundle.putString("type", "home");
			bundle.putString("title", brands.get(position).getTitle3());
			gotoActivityWithData(getActivity(),
					SearchProductResultActivity.class, bundle, false);
		} else if ("subject".equals(brands.get(position).getType3())) {

			bundle.putString("title", brands.get(position).getTitle3());
			bundle.putString("id", brands.get(position).getId3());
			bundle.putString("url", brands.get(position).getUrl3());
			bundle.putString("type", "subject");
			bundle.putString("share_content", brands.get(position)
					.getShare_content3());
			bundle.putString("image_url", brands.get(position).getImg3());
			gotoActivityWithData(getActivity(), WebActivity.class, bundle,
					false);
		}

		MobclickAgent.onEvent(getActivity(), "brand");
	}

	// Same routing, reading slot 4. getData writes slots 4 to 7 only for the module at index 0.
	@Override
	public void toCate4(int position) {
		bundle = new Bundle();

		if ("goods".equals(brands.get(position).getType4())) {
			bundle.putString("url", "p=" + brands.get(position).getId4());
			gotoActivityWithData(getActivity(), ProductDetailActivity.class,
					bundle, false);

		} else if ("store".equals(brands.get(position).getType4())) {
			bundle.putString("shopId", brands.get(position).getId4());
			gotoActivityWithData(getActivity(), ShopDetailActivity.class,
					bundle, false);
		} else if ("gcategory".equals(brands.get(position).getType4())) {

			bundle.putString("product_type_id", brands.get(position).getId4());
			bundle.putString("type", "home");
			bundle.putString("title", brands.get(position).getTitle4());
			gotoActivityWithData(getActivity(),
					SearchProductResultActivity.class, bundle, false);
		} else if ("subject".equals(brands.get(position).getType4())) {

			bundle.putString("title", brands.get(position).getTitle4());
			bundle.putString("id", brands.get(position).getId4());
			bundle.putString("url", brands.get(position).getUrl4());
			bundle.putString("type", "subject");
			bundle.putString("share_content", brands.get(position)
					.getShare_content4());
			bundle.putString("image_url", brands.get(position).getImg4());
			gotoActivityWithData(getActivity(), WebActivity.class, bundle,
					false);
		}

		MobclickAgent.onEvent(getActivity(), "brand");
	}

	// Same routing, reading slot 5.
	@Override
	public void toCate5(int position) {
		bundle = new Bundle();
		if ("goods".equals(brands.get(position).getType5())) {
			bundle.putString("url", "p=" + brands.get(position).getId5());
			gotoActivityWithData(getActivity(), ProductDetailActivity.class,
					bundle, false);

		} else if ("store".equals(brands.get(position).getType5())) {
			bundle.putString("shopId", brands.get(position).getId5());
			gotoActivityWithData(getActivity(), ShopDetailActivity.class,
					bundle, false);
		} else if ("gcategory".equals(brands.get(position).getType5())) {

			bundle.putString("product_type_id", brands.get(position).getId5());
			bundle.putString("type", "home");
			bundle.putString("title", brands.get(position).getTitle5());
			gotoActivityWithData(getActivity(),
					SearchProductResultActivity.class, bundle, false);
		} else if ("subject".equals(brands.get(position).getType5())) {

			bundle.putString("title", brands.get(position).getTitle5());
			bundle.putString("id", brands.get(position).getId5());
			bundle.putString("url", brands.get(position).getUrl5());
			bundle.putString("type", "subject");
			bundle.putString("share_content", brands.get(position)
					.getShare_content5());
			bundle.putString("image_url", brands.get(position).getImg5());
			gotoActivityWithData(getActivity(), WebActivity.class, bundle,
					false);
		}

		MobclickAgent.onEvent(getActivity(), "brand");
	}

	// Same routing, reading slot 6. Its gcategory branch passes an empty title rather than the
	// slot's title.
	@Override
	public void toCate6(int position) {
		bundle = new Bundle();
		if ("goods".equals(brands.get(position).getType6())) {
			bundle.putString("url", "p=" + brands.get(position).getId6());
			gotoActivityWithData(getActivity(), ProductDetailActivity.class,
					bundle, false);

		} else if ("store".equals(brands.get(position).getType6())) {
			bundle.putString("shopId", brands.get(position).getId6());
			gotoActivityWithData(getActivity(), ShopDetailActivity.class,
					bundle, false);
		} else if ("gcategory".equals(brands.get(position).getType6())) {

			bundle.putString("product_type_id", brands.get(position).getId6());
			bundle.putString("type", "home");
			bundle.putString("title", "");
			gotoActivityWithData(getActivity(),
					SearchProductResultActivity.class, bundle, false);
		} else if ("subject".equals(brands.get(position).getType6())) {

			bundle.putString("title", brands.get(position).getTitle6());
			bundle.putString("id", brands.get(position).getId6());
			bundle.putString("url", brands.get(position).getUrl6());
			bundle.putString("type", "subject");
			bundle.putString("share_content", brands.get(position)
					.getShare_content6());
			bundle.putString("image_url", brands.get(position).getImg6());
			gotoActivityWithData(getActivity(), WebActivity.class, bundle,
					false);
		}

		MobclickAgent.onEvent(getActivity(), "brand");
	}

	// Same routing, reading slot 7, the highest slot getData fills.
	@Override
	public void toCate7(int position) {
		bundle = new Bundle();

		if ("goods".equals(brands.get(position).getType7())) {
			bundle.putString("url", "p=" + brands.get(position).getId7());
			gotoActivityWithData(getActivity(), ProductDetailActivity.class,
					bundle, false);

		} else if ("store".equals(brands.get(position).getType7())) {
			bundle.putString("shopId", brands.get(position).getId7());
			gotoActivityWithData(getActivity(), ShopDetailActivity.class,
					bundle, false);
		} else if ("gcategory".equals(brands.get(position).getType7())) {

			bundle.putString("product_type_id", brands.get(position).getId7());
			bundle.putString("type", "home");
			bundle.putString("title", brands.get(position).getTitle7());
			gotoActivityWithData(getActivity(),
					SearchProductResultActivity.class, bundle, false);
		} else if ("subject".equals(brands.get(position).getType7())) {

			bundle.putString("title", brands.get(position).getTitle7());
			bundle.putString("id", brands.get(position).getId7());
			bundle.putString("url", brands.get(position).getUrl7());
			bundle.putString("type", "subject");
			bundle.putString("share_content", brands.get(position)
					.getShare_content7());
			bundle.putString("image_url", brands.get(position).getImg7());
			gotoActivityWithData(getActivity(), WebActivity.class, bundle,
					false);
		}

		MobclickAgent.onEvent(getActivity(), "brand");
	}

	// Pull-to-refresh is allowed only within the first 10 px of scroll, so dragging down mid-page
	// scrolls instead of refreshing. The back-to-top button appears once the scroll reaches the ad
	// area's height. For example, with a 405 px ad, scrollY 404 hides it and scrollY 405 shows it.
	@Override
	public void onScroll(int scrollY) {
		if (scrollY < 10) {
			layout_refresh.setEnabled(true);
		} else {
			layout_refresh.setEnabled(false);
		}

		if (scrollY >= layout_ad.getHeight()) {
			btn_top.setVisibility(View.VISIBLE);
		} else {
			btn_top.setVisibility(View.GONE);
		}
	}




	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// maintain_project opens the maintenance screen even when no car is stored. Every other
		// item first checks for a car.
		if ("maintain_project".equals(maintains.get(position).getType())) {
			gotoActivity(getActivity(), MaintenanceActivity.class, false);
		}

		else if (MyApplication.getInstance().getSharedPreferences()
				.getBoolean("hasCar")) {

			bundle = new Bundle();
			// The tire check ignores case. For both tire and oil items, the item's type string
			// itself is passed as product_type_id.
			if (maintains.get(position).getType().equalsIgnoreCase("maintain_tire")) {
				bundle.putString("product_type_id", maintains.get(position).getType());
				gotoActivityWithData(getActivity(), BuyTiresActivity.class,
						bundle, false);

				MobclickAgent.onEvent(getActivity(), "brand");
			} else {
				bundle.putString("product_type_id", maintains.get(position).getType());
				// Every item that is neither tires nor maintain_project opens the oil screen with
				// this fixed title.
				bundle.putString("title", "换机油");
				gotoActivityWithData(getActivity(), TheOilTireActivity.class,
						bundle, false);

				MobclickAgent.onEvent(getActivity(), "brand");
			}
		} else {
			// With no stored car, the car picker opens with the item's type. It is started without
			// a request code, so no result reaches onActivityResult.
			Intent intent = new Intent(getActivity(), CarBrandActivity.class);
			intent.putExtra("type", "home");
			intent.putExtra("product_type_id", maintains.get(position).getType());
			startActivity(intent);
		}
	}

	// Reads the tapped banner from a fresh DBUtil.QueyAllHomeBanner() result on every access, not
	// from the banners field, so position indexes the table's current rows. These come from the
	// same query that built the carousel's image list. Only goods, store, gcategory and subject
	// open a screen. The "banner" event is sent in every case.
	@Override
	public void adOnclick(int position) {
		bundle = new Bundle();
		if ("goods".equals(dbUtil.QueyAllHomeBanner()
				.get(position).getType())) {
			bundle.putString("url", "p=" + dbUtil.QueyAllHomeBanner()
					.get(position).getId());
			gotoActivityWithData(getActivity(), ProductDetailActivity.class,
					bundle, false);

		} else if ("store".equals(dbUtil.QueyAllHomeBanner().get(
				position).getType())) {
			bundle.putString("shopId", dbUtil.QueyAllHomeBanner().get(
					position).getId());
			gotoActivityWithData(getActivity(), ShopDetailActivity.class,
					bundle, false);
		} else if ("gcategory".equals(dbUtil.QueyAllHomeBanner()
				.get(position).getType())) {

			bundle.putString("product_type_id", dbUtil.QueyAllHomeBanner()
					.get(position).getId());
			bundle.putString("type", "home");
			bundle.putString("title", dbUtil.QueyAllHomeBanner()
					.get(position).getTitle());
			gotoActivityWithData(getActivity(),
					SearchProductResultActivity.class, bundle, false);
		} else if ("subject".equals(dbUtil.QueyAllHomeBanner()
				.get(position).getType())) {
			bundle.putString("title", dbUtil.QueyAllHomeBanner()
					.get(position).getTitle());
			bundle.putString("id", dbUtil.QueyAllHomeBanner().get(
					position).getId());
			bundle.putString("url", dbUtil.QueyAllHomeBanner().get(
					position).getUrl());
			bundle.putString("share_content", dbUtil.QueyAllHomeBanner()
					.get(position).getShare_content());
			bundle.putString("image_url", dbUtil.QueyAllHomeBanner()
					.get(position).getImage());
			bundle.putString("type", "subject");
			dbUtil.QueyAllHomeBanner().get(position)
					.getImage();
			gotoActivityWithData(getActivity(), WebActivity.class, bundle,
					false);

		}

		MobclickAgent.onEvent(getActivity(), "banner");
	}

	// Bottom pulling is turned off in onCreateView, so nothing is needed here.
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	// A pull always asks the server, bypassing both the cache and isRead. The spinner is ended by
	// Handler case 0 or case 2.
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		getData();

	}

}
