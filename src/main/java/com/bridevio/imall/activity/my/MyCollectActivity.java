/*
 * Shows the signed-in user's saved products or saved shops, loaded page by page from the server,
 * with share, select-all and batch removal of saved entries. onResume picks a list from the "type"
 * extra and fetches page 1. Each network callback parses JSON into products or shops and posts an
 * outcome code through sendToHandler. The handler then refreshes the adapters, the empty-list
 * prompt and the pull-to-refresh indicators. The fields tag and checkClick hold which list the
 * select-all box and the remove button act on, and whether select-all is on.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ProductDetailActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.adapter.MyCollectProductAdapter;
import com.bridevio.imall.adapter.MyCollectShopAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.MyCollectProduct;
import com.bridevio.imall.bean.MyCollectShop;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.SharePopuWindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the refresh listener for both pull views; the callbacks tell them apart
 * by comparing the view reference with layout_product.
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	
	Button btn_back;
	
	Button btn_cancel;
	
	PullToRefreshView layout_product;
	
	PullToRefreshView layout_shop;
	
	ListView lv_collect_product;
	
	MyCollectProductAdapter productAdapter;
	
	SwingBottomInAnimationAdapter productInAnimationAdapter;
	
	MyCollectShopAdapter shopAdapter;
	
	SwingBottomInAnimationAdapter shopInAnimationAdapter;
	
	Button btn_l;
	
	Button btn_r;
	
	CheckBox cb_select;
	
	TextView tv_title;
	
	/**
	 * Read from the launching intent's extras in initUI; the value "product" makes onResume show
	 * saved products, and any other value shows saved shops.
	 */
	private String type;

	/**
	 * The adapters are given these same list instances, so items added, cleared or removed here
	 * appear after notifyDataSetChanged; each item carries its own selected flag.
	 */
	List<MyCollectProduct> products=new ArrayList<MyCollectProduct>();
	List<MyCollectShop> shops=new ArrayList<MyCollectShop>();
	/**
	 * Holds the page last requested; onFooterRefresh increments it before a load-more request, and
	 * onException decrements it so the failed page is asked for again next time.
	 */
	int productPage=1;
	int productPageCount=1;
	int shopPage=1;
	int shopPageCount=1;
	ListView lv_collect_shop;
	/**
	 * Decides which list btn_cancel and cb_select act on; set by onResume, btn_l and btn_r.
	 */
	int tag=1;//1商品，2商家
	int checkClick=0;//0未选择  1已选择
	/**
	 * Total number of entries reported by the server, compared with the loaded list size in
	 * onFooterRefresh to decide whether another page exists.
	 */
	int goodsCount=0;
	int shopCount=0;
	private TextView tv_prompt;
	/**
	 * Set true only after a successful load; btn_l and btn_r fetch only while their flag is false,
	 * so switching tabs back and forth does not reload.
	 */
	boolean productLoaded=false;
	boolean shopLoaded=false;
	private SharePopuWindow sharePopuWindow;
	/**
	 * Rebuilt from scratch on every cancelCollect call, so ids from an earlier removal never carry
	 * over.
	 */
	private String productIds="";
	private String shopIds="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is fetched while no token is stored. Because this runs on every resume, the list
		// is reloaded from page 1 each time the activity comes back to the front, for example
		// after a detail page closes.
		if(!"".equals(MyApplication.getInstance().getSharedPreferences().getString("token")) ){
			if(type.equals("product")){
				tv_title.setText("收藏的商品");
				MobclickAgent.onEvent(this, "my_favorite_goods");
				tv_prompt.setText("您还没有收藏商品哦~");
				layout_product.setVisibility(View.VISIBLE);
				layout_shop.setVisibility(View.GONE);
				tag=1;
				// The reloaded items all arrive unselected, so the select-all state and its box
				// image are reset to match.
				checkClick=0;
				cb_select.setBackgroundResource(R.drawable.select_nol2);
				cb_select.setChecked(false);
				showLoading();
				productPage=1;
				getGoodsList(0,productPage);
			}else{
				tv_title.setText("收藏的店铺");
				MobclickAgent.onEvent(this, "my_favorite_mall");
				tv_prompt.setText("您还没有收藏店铺哦~");
				layout_product.setVisibility(View.GONE);
				layout_shop.setVisibility(View.VISIBLE);
				tag=2;
				checkClick=0;
				cb_select.setBackgroundResource(R.drawable.select_nol2);
				cb_select.setChecked(false);
				showLoading();
				shopPage=1;
				getShopList(0,shopPage);
			}
		}
	}
	
	private void initUI(){
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		Intent intent=getIntent();
		// The caller must supply a "type" string extra; onResume reads this field on every resume.
		type=intent.getExtras().getString("type");
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_prompt=(TextView) findViewById(R.id.tv_prompt);
		// A single share popup is reused by both lists, filled with new data before each show.
		sharePopuWindow=new SharePopuWindow(MyCollectActivity.this);
		layout_product=(PullToRefreshView)findViewById(R.id.layout_product);
		layout_shop=(PullToRefreshView)findViewById(R.id.layout_shop);
		lv_collect_product=(ListView)findViewById(R.id.lv_collect_product);
		productAdapter=new MyCollectProductAdapter();
		productAdapter.setLayoutInflater(getLayoutInflater());
		// Passes the shared list instance, so later changes to products reach the adapter.
		productAdapter.update(products);
		// Wraps the plain adapter in an animating adapter, and the list view is given the wrapper.
		productInAnimationAdapter = new SwingBottomInAnimationAdapter(
				productAdapter);
		productInAnimationAdapter.setListView(lv_collect_product);
		lv_collect_product.setAdapter(productInAnimationAdapter);
		productAdapter.setCallback(this, new MyCollectProductAdapter.MyCollectProductCallBack() {
			/**
			 * 分享
			 */
			@Override
			public void share(int position) {
				// The share text uses the tapped item's name and price, and the link joins
				// Constant.html_url with a product route and the goods id.
				sharePopuWindow.setData("我在示例商城 看到"+products.get(position).getGoods_name(), "只要"+products.get(position).getGoods_price()+"元，隔壁老王都买了这个，你也来看看吧~", Constant.html_url+"#product/~goods_id="+products.get(position).getGoods_id()+"", products.get(position).getGoods_img());
				sharePopuWindow.showAtLocation(MyCollectActivity.this.getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
			}

			/**
			 * 选中商品
			 */
			@Override
			public void select(int position,boolean isChecked) {
				// Recounts every item after each toggle, so the select-all image shows pressed
				// only when all are selected, e.g. 3 of 3; checkClick is not changed here.
				products.get(position).setSelected(isChecked);
				productAdapter.notifyDataSetChanged();
				int checkCount=0;
				for(int i=0;i<products.size();i++){
					if(products.get(i).isSelected()){
						checkCount++;
					}
				}
				if(checkCount==products.size()){
					cb_select.setBackgroundResource(R.drawable.select_pre2);
				}else{
					cb_select.setBackgroundResource(R.drawable.select_nol2);
				}
				
				
			}
		});
		lv_collect_product.setAdapter(productInAnimationAdapter);
		lv_collect_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 进入商品详情页
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Bundle bundle = new Bundle();
				// The detail page receives a string of the form "product_id=<goods id>" under the
				// key "url".
				bundle.putString("url", "product_id="+products.get(position).getGoods_id());
				gotoActivityWithData(MyCollectActivity.this, ProductDetailActivity.class, bundle, false);
			}
		});
		lv_collect_shop=(ListView)findViewById(R.id.lv_collect_shop);
		shopAdapter=new MyCollectShopAdapter();
		shopAdapter.setLayoutInflater(getLayoutInflater());
		shopAdapter.update(shops);
		shopAdapter.setCallback(this, new MyCollectShopAdapter.MyCollectShopCallBack() {
			/**
			 * 分享
			 */
			@Override
			public void share(int position) {
				// The shop share uses a fixed message and a link built from Constant.html_url, a
				// shop route and the store id.
				sharePopuWindow.setData(shops.get(position).getStore_name(), "哎哟~发现一家店卖得还不错，快来瞧一瞧吧~", Constant.html_url+"#shop/~shop_id="+shops.get(position).getStore_id()+"", shops.get(position).getStore_img());
				sharePopuWindow.showAtLocation(MyCollectActivity.this.getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
			}

			/**
			 * 选中店铺
			 */
			@Override
			public void select(int position, boolean isChecked) {
				shops.get(position).setSelected(isChecked);
				int checkCount=0;
				for(MyCollectShop shop:shops){
					if(shop.isSelected()){
						checkCount++;
					}
				}
				// The count can never exceed the list size, so this behaves like the exact-match
				// check in the product callback.
				if(checkCount>=shops.size()){
					cb_select.setBackgroundResource(R.drawable.select_pre2);
				}else{
					cb_select.setBackgroundResource(R.drawable.select_nol2);
				}
				shopAdapter.notifyDataSetChanged();
			}
		});
		
		lv_collect_shop.setAdapter(shopAdapter);
		lv_collect_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 进入店铺
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Bundle bundle = new Bundle();
				// The shop page receives the store id under the key "shopId".
				bundle.putString("shopId", shops.get(position).getStore_id());
				gotoActivityWithData(MyCollectActivity.this, ShopDetailActivity.class, bundle, false);
				
			}
		});
		
		// Replaces the plain shopAdapter set above; the last setAdapter call decides what the list
		// shows.
		shopInAnimationAdapter = new SwingBottomInAnimationAdapter(
				shopAdapter);
		shopInAnimationAdapter.setListView(lv_collect_shop);
		lv_collect_shop.setAdapter(shopInAnimationAdapter);
		
		// Both pull views report to this activity, which routes by view identity in
		// onHeaderRefresh and onFooterRefresh.
		layout_product.setOnHeaderRefreshListener(this);
		layout_product.setOnFooterRefreshListener(this);
		layout_shop.setOnHeaderRefreshListener(this);
		layout_shop.setOnFooterRefreshListener(this);
		btn_l=(Button)findViewById(R.id.btn_l);
		btn_l.setOnClickListener(this);
		btn_r=(Button)findViewById(R.id.btn_r);
		btn_r.setOnClickListener(this);
		cb_select=(CheckBox)findViewById(R.id.cb_select);
		cb_select.setOnClickListener(this);
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
	}
	
	/**
	 * 获取商品列表
	 * 
	 * @param type 0刷新，1加载更多
	 * @param page
	 */
	private void getGoodsList(final int type, int page) {
		// Each request sends the page number and a fixed api_version string.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("page_no", page);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url+"collection/goodslist", "POST", mHashMap,
				this,new AsyncListener() {
					
					@Override
					public void onException(Object exceptionInfo) {
						// Only a load-more request rolls the page counter back; a refresh always
						// asks for page 1, so there is nothing to undo.
						if(type==1){
							productPage--;
						}
						sendToHandler(0,"网络异常");
					}
					
					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject=new JSONObject(values);
							if(jsonObject.getString("errcode").equals("0")){
								// A refresh (type 0) clears the list before appending, so page 1
								// replaces the old contents, while load-more (type 1) appends
								// after what is already shown.
								if(type==0){
									products.clear();
								}
								// The goods array is read as a string and then parsed again into a
								// JSONArray.
								JSONArray jsonArray =new JSONArray(jsonObject.getJSONObject("data").getString("goodslist"));
								for(int i=0;i<jsonArray.length();i++){
									MyCollectProduct product=new MyCollectProduct();
									product.setGoods_id(jsonArray.getJSONObject(i).getString("goods_id"));
									product.setGoods_img(jsonArray.getJSONObject(i).getString("goods_img"));
									product.setGoods_name(jsonArray.getJSONObject(i).getString("goods_name"));
									product.setGoods_price(jsonArray.getJSONObject(i).getString("goods_price"));
									// New items always start unselected, matching the reset
									// select-all box.
									product.setSelected(false);
									products.add(product);
								}
								productPageCount=jsonObject.getJSONObject("data").getInt("page_no");
								// This total drives the load-more check in onFooterRefresh.
								goodsCount=jsonObject.getJSONObject("data").getInt("count");
								sendToHandler(1, "成功");
							}else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));
							}else{
								sendToHandler(0,jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0,"解析异常");
						}
					}
				});
	}
	/**
	 * 获取店铺列表
	 * 
	 * @param type 0刷新，1加载更多
	 * @param page
	 */
	private void getShopList(final int type, int page) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("page_no", page);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url+"collection/storelist", "POST", mHashMap,
				this,new AsyncListener() {
					
					@Override
					public void onException(Object exceptionInfo) {
						if(type==1){
							shopPage--;
						}
						sendToHandler(0,"网络异常");
					}
					
					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject=new JSONObject(values);
							if(jsonObject.getString("errcode").equals("0")){
								// As in getGoodsList, a refresh replaces the shop list and
								// load-more appends to it.
								if(type==0){
									shops.clear();
								}
								JSONArray jsonArray =new JSONArray(jsonObject.getJSONObject("data").getString("storelist"));
								for(int i=0;i<jsonArray.length();i++){
									MyCollectShop shop=new MyCollectShop();
									shop.setStore_id(jsonArray.getJSONObject(i).getString("store_id"));
									shop.setStore_img(jsonArray.getJSONObject(i).getString("store_img"));
									shop.setStore_name(jsonArray.getJSONObject(i).getString("store_name"));
									shop.setStore_score(jsonArray.getJSONObject(i).getJSONObject("store_score").getInt("credit_value"));
									shop.setStore_collection_num(jsonArray.getJSONObject(i).getJSONObject("store_score").getInt("credit_value"));
									// Score and star values come from the nested store_score
									// object of each store entry.
									shop.setStar(jsonArray.getJSONObject(i).getJSONObject("store_score").getInt("star"));
									shop.setSelected(false);
									shops.add(shop);
								}
								shopPageCount=jsonObject.getJSONObject("data").getInt("page_no");
								shopCount=jsonObject.getJSONObject("data").getInt("count");
								// Code 2 makes the handler refresh the shop adapter and stop the
								// shop view's indicators.
								sendToHandler(2, "成功");
							}else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));
							}else{
								sendToHandler(0,jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0,"解析异常");
						}
					}
				});
	}
	
	/**
	 * 发送消息
	 * 
	 * @param what
	 * @param msg
	 */
	public void sendToHandler(int what, String msg) {
		// Results reach the views only through this handler. It is created in a field initializer
		// and so is bound to the looper of the thread that builds the activity.
		Message msgMsg = handler.obtainMessage();
		msgMsg.obj = msg;
		msgMsg.what = what;
		handler.sendMessage(msgMsg);
	}

	/**
	 * Outcome codes: 0 error toast, 1 products loaded, 2 shops loaded, 3 and 4 after removing
	 * products or shops, 106 sends the user to login.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// An error can come from either list and from either a refresh or a load-more, so all
			// four indicators are stopped.
			case 0:
				ToastUtil.showToast(MyCollectActivity.this, msg.obj.toString());
				hideLoading();
				layout_product.onHeaderRefreshComplete();
				layout_shop.onHeaderRefreshComplete();
				layout_product.onFooterRefreshComplete();
				layout_shop.onFooterRefreshComplete();
				break;
			case 1:
				productAdapter.update(products);
				productAdapter.notifyDataSetChanged();
				productLoaded=true;
				// The empty prompt is shown whenever the loaded list is empty and hidden
				// otherwise; its text was set when the tab was chosen.
				if(products.size()>0){
					tv_prompt.setVisibility(View.GONE);
				}else{
					tv_prompt.setVisibility(View.VISIBLE);
				}
				hideLoading();
				layout_product.onHeaderRefreshComplete();
				layout_product.onFooterRefreshComplete();
				break;
			case 2:
				shopAdapter.update(shops);
				shopAdapter.notifyDataSetChanged();
				shopLoaded=true;
				if(shops.size()>0){
					tv_prompt.setVisibility(View.GONE);
				}else{
					tv_prompt.setVisibility(View.VISIBLE);
				}
				hideLoading();
				layout_shop.onHeaderRefreshComplete();
				layout_shop.onFooterRefreshComplete();
				break;
			// The selected items have just been removed, so select-all is reset and the remaining
			// list is redrawn.
			case 3:
				ToastUtil.showToast(MyCollectActivity.this, msg.obj.toString());
				productAdapter.update(products);
				productAdapter.notifyDataSetChanged();
				if(products.size()>0){
					tv_prompt.setVisibility(View.GONE);
				}else{
					tv_prompt.setVisibility(View.VISIBLE);
				}
				checkClick=0;
				cb_select.setBackgroundResource(R.drawable.select_nol2);
				cb_select.setChecked(false);
				hideLoading();
				break;
			case 4:
				ToastUtil.showToast(MyCollectActivity.this, msg.obj.toString());
				shopAdapter.update(shops);
				shopAdapter.notifyDataSetChanged();
				if(shops.size()>0){
					tv_prompt.setVisibility(View.GONE);
				}else{
					tv_prompt.setVisibility(View.VISIBLE);
				}
				checkClick=0;
				cb_select.setBackgroundResource(R.drawable.select_nol2);
				cb_select.setChecked(false);
				hideLoading();
				break;
			case 106:
				hideLoading();
				// Goes to LoginActivity through gotoActivityWithFinishOtherAll.
				gotoActivityWithFinishOtherAll(MyCollectActivity.this, LoginActivity.class, false);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		// Switches to the product list. The button styles and clickability are swapped so the
		// active tab cannot be pressed again.
		case R.id.btn_l:
			MobclickAgent.onEvent(this, "my_favorite_goods");
			tv_prompt.setText("您还没有收藏商品哦~");
			layout_product.setVisibility(View.VISIBLE);
			layout_shop.setVisibility(View.GONE);
			btn_l.setClickable(false);
			btn_r.setClickable(true);
			btn_r.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_finamce_right_white));
			btn_r.setTextColor(Color.parseColor("#ef061b"));			
			btn_l.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_finamce_left_red));
			btn_l.setTextColor(Color.parseColor("#ffffff"));
			tag=1;
			checkClick=0;
			cb_select.setBackgroundResource(R.drawable.select_nol2);
			cb_select.setChecked(false);
			// Loads only on the first visit to this tab, with type 0 and the current productPage.
			if(!productLoaded){
				showLoading();
				getGoodsList(0,productPage);
			}
			break;
		// Mirror of btn_l for the shop list, fetching only while shopLoaded is false.
		case R.id.btn_r:
			MobclickAgent.onEvent(this, "my_favorite_mall");
			tv_prompt.setText("您还没有收藏店铺哦~");
			layout_product.setVisibility(View.GONE);
			layout_shop.setVisibility(View.VISIBLE);
			btn_l.setClickable(true);
			btn_r.setClickable(false);
			btn_l.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_finamce_left_white));
			btn_l.setTextColor(Color.parseColor("#ef061b"));
			btn_r.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_finamce_right_red));
			btn_r.setTextColor(Color.parseColor("#ffffff"));
			tag=2;
			checkClick=0;
			cb_select.setBackgroundResource(R.drawable.select_nol2);
			cb_select.setChecked(false);
			if(!shopLoaded){
				showLoading();
				getShopList(0,shopPage);
			}
			break;
		case R.id.btn_cancel:
			MobclickAgent.onEvent(this, "my_favorite_delete");
			// Counts the selected items in the active list. With none selected a toast is shown
			// instead of a request, which keeps cancelCollect from running on an empty id list.
			int sellected=0;
			if(tag==1){
				for(int i=0;i<products.size();i++){
					if(products.get(i).isSelected()){
						sellected++;
					}
				}
				if(sellected>0){
					cancelCollect(tag);
				}else{
					ToastUtil.showToast(MyCollectActivity.this, "请选择需要取消收藏的商品");
				}
			}else if(tag==2){
				for(int i=0;i<shops.size();i++){
					if(shops.get(i).isSelected()){
						sellected++;
					}
				}
				if(sellected>0){
					cancelCollect(tag);
				}else{
					ToastUtil.showToast(MyCollectActivity.this, "请选择需要取消收藏的店铺");
				}
			}
			break;
		case R.id.cb_select:
			// Toggles on checkClick rather than on the checkbox's own state. Switching on marks
			// every item in the active list, switching off clears every item, and the adapter is
			// notified inside the loop once per item.
			if(checkClick==0){
				checkClick=1;
				cb_select.setBackgroundResource(R.drawable.select_pre2);
				if(tag==1){
					for(int i=0;i<products.size();i++){
						products.get(i).setSelected(true);
						productAdapter.notifyDataSetChanged();
					}
				}else{
					for(int i=0;i<shops.size();i++){
						shops.get(i).setSelected(true);
						shopAdapter.notifyDataSetChanged();
					}
				}
			}else{
				checkClick=0;
				cb_select.setBackgroundResource(R.drawable.select_nol2);
				if(tag==1){
					for(int i=0;i<products.size();i++){
						products.get(i).setSelected(false);
						productAdapter.notifyDataSetChanged();
					}
				}else{
					for(int i=0;i<shops.size();i++){
						shops.get(i).setSelected(false);
						shopAdapter.notifyDataSetChanged();
					}
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 取消收藏
	 */
	private void cancelCollect(final int tag){
		// At least one item in the active list must be selected; otherwise the id string is empty
		// and substring(0, -1) throws.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		if(tag==1){
			productIds="";
			for(int i=0;i<products.size();i++){
				if(products.get(i).isSelected()){
					// Each id is followed by a '|' and the final separator is cut off below, e.g.
					// ids 12 and 40 give "12|40|", which is sent as "12|40".
					productIds=productIds+products.get(i).getGoods_id()+"|";
				}
			}
			mHashMap.put("id", productIds.substring(0, productIds.length()-1));
			// The server is told whether the ids are goods or stores.
			mHashMap.put("type", "goods");
		}else{
			shopIds="";
			for(int i=0;i<shops.size();i++){
				if(shops.get(i).isSelected()){
					shopIds=shopIds+shops.get(i).getStore_id()+"|";
				}
			}
			mHashMap.put("id", shopIds.substring(0, shopIds.length()-1));
			mHashMap.put("type", "store");
		}
		
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url+"collection/cancel_collection", "POST", mHashMap,
				this,new AsyncListener() {
					
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0,"网络异常");
					}
					
					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject=new JSONObject(values);
							// On success the selected items are removed locally instead of
							// reloading the list, so paging state and the loaded pages stay as
							// they were.
							if(jsonObject.getString("errcode").equals("0")){
								if(tag==1){
									// 倒序删除，避免跳过相邻的已选项
									for(int i=products.size()-1;i>=0;i--){
										if(products.get(i).isSelected()){
											products.remove(i);
										}
									}
									sendToHandler(3, "取消收藏商品成功");
								}else{
									// Walks backward for the same reason as the product loop, so
									// removing one entry does not shift an unvisited one.
									for(int i=shops.size()-1;i>=0;i--){
										if(shops.get(i).isSelected()){
											shops.remove(i);
										}
									}
									sendToHandler(4, "取消收藏店铺成功");
								}
							}else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));
							}else{
								sendToHandler(0,jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0,"解析异常");
						}
					}
				});
	}


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Any view other than layout_product is treated as the shop view; a refresh always
		// restarts from page 1.
		if(view==layout_product){
			productPage=1;
			getGoodsList(0,productPage);
		}else{
			shopPage=1;
			getShopList(0, shopPage);
		}
		
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(view==layout_product){
			// Requests another page only while fewer items are loaded than the server's total,
			// e.g. 20 loaded of 35 asks for page 2, while 35 of 35 just closes the footer
			// indicator.
			if(products.size()<goodsCount){
				productPage++;
				getGoodsList(1,productPage);
			}else{
				layout_product.onFooterRefreshComplete();
			}
		}else{
			// Same check for shops against shopCount.
			if(shops.size()<shopCount){
				shopPage++;
				getShopList(1, shopPage);
			}else{
				layout_shop.onFooterRefreshComplete();
			}
		}
	}
}
