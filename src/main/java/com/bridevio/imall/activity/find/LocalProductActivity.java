/*
 * Shows one city's products as a paged list or grid, filtered by the all, sales and price tabs.
 * onCreate picks city_id from stored preferences and starts the first load. getProduct posts a
 * search request, and its listener fills the shared products list and sends a code to handler,
 * which updates both adapters and the views on the main thread. Tab taps, a city chosen in
 * ProvinceActivity and pull-down set page to 1 and call getProduct(0), which replaces the list.
 * Pull-up raises page and calls getProduct(1), which appends, and rolls page back if that request
 * fails.
 */
package com.bridevio.imall.activity.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.my.ProvinceActivity;
import com.bridevio.imall.adapter.ProductGridAdapter;
import com.bridevio.imall.adapter.ProductListAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.Product;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyGridView;
import com.bridevio.imall.view.MyListView;
import com.bridevio.imall.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
public class LocalProductActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	Button btn_back;
	TextView tv_title, tv_all, tv_all_line, tv_sall, tv_sall_line,
			tv_price_line, tv_price, tv_type, tv_address;
	RelativeLayout layout_all, layout_sall, layout_price, layout_type,
			layout_address;
	LinearLayout layout_none;
	
	PullToRefreshView layout_refresh;

	MyListView lv_product;
	ProductListAdapter listAdapter;

	MyGridView grid_product;
	ProductGridAdapter adapter;

	// Rebuilt on every item click to carry the detail url to ProductDetailActivity.
	private Bundle bundle;
	// 区域id
	private String district_id = "";
	// 商品类型
	private String productType = "all";

	// Sent as "order"; empty until the price tab is first tapped, then only "desc" or "asc".
	private String sort = "";
	
	// Sent as both city_id and shipping_city_id; set in onCreate and replaced by the city picker
	// result.
	private String city_id = "";

	/** 产品集合 */
	List<Product> products = new ArrayList<Product>();

	// One-based page number sent as page_no; any non-append load resets it to 1 first.
	int page = 1;
	
	// Taken from data.count; onFooterRefresh compares it with page*20, so it is treated as a total
	// item count at twenty items a page.
	int pageCount = 1;
	
	// Makes the first price tap always sort "desc"; later taps flip the order.
	boolean isFirstPrice = true;

	// True while the list view is shown; layout_type flips it, and handler code 1 uses it to
	// choose which view to reveal.
	boolean isListStatus = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_product);
		MyApplication.getInstance().addActivity(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_all = (TextView) findViewById(R.id.tv_all);
		layout_none = (LinearLayout) findViewById(R.id.layout_none);
		tv_all_line = (TextView) findViewById(R.id.tv_all_line);
		tv_sall = (TextView) findViewById(R.id.tv_sall);
		tv_sall_line = (TextView) findViewById(R.id.tv_sall_line);
		tv_price_line = (TextView) findViewById(R.id.tv_price_line);
		tv_price = (TextView) findViewById(R.id.tv_price);

		tv_title.setText("同城商品");
		tv_type = (TextView) findViewById(R.id.tv_type);
		lv_product = (MyListView) findViewById(R.id.lv_product);
		listAdapter = new ProductListAdapter(this);
		listAdapter.setLayoutInflater(getLayoutInflater());
		// Both adapters are handed products here and again in handler code 1 after each successful
		// load.
		listAdapter.update(products);
		lv_product.setAdapter(listAdapter);
		lv_product.setOnItemClickListener(this);
		
		layout_address = (RelativeLayout) findViewById(R.id.layout_address);
		layout_address.setOnClickListener(this);
		tv_address = (TextView) findViewById(R.id.tv_address);
		
		String strCity = MyApplication.getInstance().getSharedPreferences()
				.getString("city");
		city_id = MyApplication.getInstance().getSharedPreferences()
				.getString("city_code");
		
		// A stored store city wins over the located city and brings its own id; "市" is stripped
		// for display only.
		String stores_city = MyApplication.getInstance().getSharedPreferences()
				.getString("stores_city").replace("市", "");
		String stores_cityId = MyApplication.getInstance().getSharedPreferences()
				.getString("stores_cityId");
		
		// Fallback order is store city with stores_cityId, then located city with the city_code
		// read above, then the "广州" label with city_id left as read from city_code.
		if(!(stores_city == null || "".equals(stores_city))){
			tv_address.setText(stores_city);
			city_id = stores_cityId;
		}else if(!(strCity == null || "".equals(strCity))){
			strCity = strCity.replace("市", "");
			tv_address.setText(strCity);
		}else{
			tv_address.setText("广州");
		}
		
		// 列表切换
		layout_type = (RelativeLayout) findViewById(R.id.layout_type);
		layout_type.setOnClickListener(this);

		grid_product = (MyGridView) findViewById(R.id.grid_product);
		adapter = new ProductGridAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(products);
		grid_product.setAdapter(adapter);
		grid_product.setOnItemClickListener(this);

		layout_all = (RelativeLayout) findViewById(R.id.layout_all);
		layout_sall = (RelativeLayout) findViewById(R.id.layout_sall);
		layout_price = (RelativeLayout) findViewById(R.id.layout_price);

		layout_all.setOnClickListener(this);
		layout_sall.setOnClickListener(this);
		layout_price.setOnClickListener(this);
		
		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);

		showLoading();
		// Type 0 so the first response replaces the list.
		getProduct(0);
	}

	// type 0 means replace the list, any other value means append the next page.
	private void getProduct(final int type) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("city_id", city_id);
		mHashMap.put("shipping_city_id", city_id);
		mHashMap.put("latitude", MyApplication.getInstance()
				.getSharedPreferences().getString("lat"));
		mHashMap.put("longitude", MyApplication.getInstance()
				.getSharedPreferences().getString("lon"));
		mHashMap.put("district_id", "");
		mHashMap.put("page_no", page);
		// Captured so a failed append rolls page back only if nothing changed it meanwhile:
		// pull-up moves page from 1 to 2 and the request fails, so page returns to 1 and the next
		// pull-up asks for page 2 again; if a pull-down had set page to 1 first, 2 no longer
		// matches and page is left alone.
		final int requestPage = page;
		mHashMap.put("type", productType);
		mHashMap.put("order", sort);
		mHashMap.put("localcity", "1");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "search/product_list", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						if (type != 0 && page == requestPage) {
							page -= 1;
						}
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						// Cleared before errcode is checked, so a replacing request that returns
						// an error or bad JSON leaves the list empty.
						if(type == 0){
							products.clear();
						}
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {					
								
								// Saved on every successful page, so the pull-up limit follows the
								// latest server count.
								pageCount = jsonObject.getJSONObject("data").getInt("count");

								JSONArray jsonArray = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"product_list"));

								// Every field except praise_rate and store_name is read with
								// getString, so a product missing one throws JSONException;
								// products already added in this loop stay in the list.
								for (int i = 0; i < jsonArray.length(); i++) {
									Product product = new Product();
									product.setGoods_id(jsonArray
											.getJSONObject(i)
											.getString("goods_id"));
									product.setImg_url(jsonArray
											.getJSONObject(i).getString(
													"img_url"));
									product.setPrice(jsonArray.getJSONObject(i)
											.getString("price"));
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
											"praise_rate")) {
										product.setCommit(jsonArray
												.getJSONObject(i).getString(
														"praise_rate"));
									}
									if (jsonArray.getJSONObject(i).has(
											"store_name")) {
										product.setShop_name(jsonArray
												.getJSONObject(i).getString(
														"store_name"));
									}
									products.add(product);
								}
								sendToHandler(1, "");
							} else if (jsonObject.getString("errcode").equals(
									"106")) {
								// Code 106 sends the user to login without rolling page back.
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							} else {
								if (type != 0 && page == requestPage) {
									page -= 1;
								}
								sendToHandler(0,
										jsonObject.getString("errmsg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							if (type != 0 && page == requestPage) {
								page -= 1;
							}
							sendToHandler(0, "解析异常");
						}

					}
				});
	}

	/** 信息传到主线程 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Adapters are refreshed here too because a replacing request may have cleared
			// products before failing; both refresh indicators are stopped whichever gesture
			// started the load.
			case 0:
				hideLoading();
				ToastUtil.showToast(LocalProductActivity.this,
						msg.obj.toString());
				adapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				break;
			case 1:
				hideLoading();
				// An empty result hides the refresh container and shows layout_none instead of the
				// list or grid.
				if(products.size() > 0){
					adapter.update(products);
					adapter.notifyDataSetChanged();
					listAdapter.update(products);
					listAdapter.notifyDataSetChanged();
					// Reapplies the current view mode, since the refresh container may have been
					// hidden by an earlier empty result.
					if(isListStatus){
						lv_product.setVisibility(View.VISIBLE);
						grid_product.setVisibility(View.GONE);
					}else{
						lv_product.setVisibility(View.GONE);
						grid_product.setVisibility(View.VISIBLE);
					}
					layout_refresh.setVisibility(View.VISIBLE);
					layout_none.setVisibility(View.GONE);
				}else{
					layout_refresh.setVisibility(View.GONE);
					layout_none.setVisibility(View.VISIBLE);
				}
				
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				break;
			// Opens LoginActivity through the BaseActivity helper; msg.obj is not shown to the
			// user.
			case 106:
				gotoActivityWithFinishOtherAll(LocalProductActivity.this,
						LoginActivity.class, false);
				break;
			default:
				break;
			}
		}
	};

	/** 消息传递处理 */
	public void sendToHandler(int what, String msg) {
		// obj is always a String; code 0 calls toString on it for the toast.
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		// Request code 1 is matched in onActivityResult.
		case R.id.layout_address:
			Intent intent1 = new Intent(this, ProvinceActivity.class);
			intent1.putExtra("type", "choose_city");
			startActivityForResult(intent1, 1);
			break;
		case R.id.layout_all:
			tv_all.setTextColor(getResources().getColor(R.color.red));
			tv_sall.setTextColor(getResources().getColor(R.color.black));
			tv_price.setTextColor(getResources().getColor(R.color.black));

			tv_all_line.setBackgroundColor(getResources()
					.getColor(R.color.red));
			tv_sall_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_price_line.setBackgroundColor(getResources().getColor(
					R.color.white));

			// The active tab is made unclickable so tapping it again does not reload; the price
			// tab stays clickable so repeated taps flip the sort.
			layout_all.setClickable(false);
			layout_sall.setClickable(true);
			layout_price.setClickable(true);
			productType = "all";
			page = 1;
			getProduct(0);
			break;
		case R.id.layout_sall:
			tv_all.setTextColor(getResources().getColor(R.color.black));
			tv_sall.setTextColor(getResources().getColor(R.color.red));
			tv_price.setTextColor(getResources().getColor(R.color.black));

			tv_all_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_sall_line.setBackgroundColor(getResources()
					.getColor(R.color.red));
			tv_price_line.setBackgroundColor(getResources().getColor(
					R.color.white));

			layout_all.setClickable(true);
			layout_sall.setClickable(false);
			layout_price.setClickable(true);
			productType = "sall";
			page = 1;
			showLoading();
			getProduct(0);
			break;
		case R.id.layout_price:
			tv_all.setTextColor(getResources().getColor(R.color.black));
			tv_sall.setTextColor(getResources().getColor(R.color.black));
			tv_price.setTextColor(getResources().getColor(R.color.red));

			tv_all_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_sall_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_price_line.setBackgroundColor(getResources().getColor(
					R.color.red));

			layout_all.setClickable(true);
			layout_sall.setClickable(true);
			layout_price.setClickable(true);
			// Flips order: "desc" becomes "asc" with the price_low icon, and "asc" becomes "desc"
			// with price_high.
			if(!isFirstPrice){
				if ("desc".equals(sort)) {
					sort = "asc";
					Drawable drawable = getResources().getDrawable(
							R.drawable.price_low);
					// setCompoundDrawables draws with the drawable's own bounds, so bounds are set
					// to its minimum size first or the icon would not appear.
					drawable.setBounds(0, 0,
							drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_price.setCompoundDrawables(null, null, drawable,
							null);
				} else if("asc".equals(sort)){
					sort = "desc";
					Drawable drawable = getResources().getDrawable(
							R.drawable.price_high);
					drawable.setBounds(0, 0,
							drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_price.setCompoundDrawables(null, null, drawable,
							null);
				}
			}else{
				sort = "desc";
				Drawable drawable = getResources().getDrawable(
						R.drawable.price_high);
				drawable.setBounds(0, 0,
						drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_price.setCompoundDrawables(null, null, drawable,
						null);
			}		
			isFirstPrice = false;

			productType = "price";
			page = 1;
			showLoading();
			getProduct(0);
			break;
		case R.id.layout_type:
			// Shows the grid and swaps the icon when the list was visible, the reverse otherwise,
			// then flips the flag.
			if(isListStatus){
				tv_type.setBackground(getResources().getDrawable(
						R.drawable.pic_m_selected));
			grid_product.setVisibility(View.VISIBLE);
			lv_product.setVisibility(View.GONE);
			}else{
				tv_type.setBackground(getResources().getDrawable(R.drawable.list_selected));
				grid_product.setVisibility(View.GONE);
				lv_product.setVisibility(View.VISIBLE);
			}
			isListStatus = !isListStatus;
			break;
		default:
			break;
		}
	}
	
	//地址选择回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the city picker's request code 1 with result code 2 is handled; area_name becomes
		// the label and id the new city_id.
		if(requestCode == 1 && resultCode == 2){
			tv_address.setText(data.getStringExtra("area_name"));
			city_id = data.getStringExtra("id");
			page =1;
			showLoading();
            getProduct(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		bundle = new Bundle();
		// position indexes products directly, which both the list and the grid display; the url
		// takes the form "product_id=" followed by goods_id.
		bundle.putString("url",
				"product_id=" + products.get(position).getGoods_id());
		gotoActivityWithData(this, ProductDetailActivity.class, bundle, false);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// No showLoading here, since the pull-down header already shows progress.
		page = 1;
		getProduct(0);		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: with count 45, page 1 gives 20 < 45 and loads page 2, page 2 gives 40 < 45 and
		// loads page 3, page 3 gives 60 and only closes the footer.
		if(page*20 < pageCount){
			page +=1;
			getProduct(1);		
		}else{
			layout_refresh.onFooterRefreshComplete();
		}
	}

}
