/*
 * Shows one shop's home page: initUI wires the views, then getShopDetail posts the store id to
 * shop/index. The response callback fills fields and the types, classifies and conponlists lists,
 * then posts a message code to handler, which renders them. Clicks open search, list, detail and
 * login screens with bundles carrying the shop id and classifies. Collecting and coupon claiming
 * send their own requests and report back through the same handler with codes 0, 2, 8 and 106.
 * Message 1 must come after parsing, because only then are the lists and header strings filled.
 */
package com.bridevio.imall.activity.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseNoGestureActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.adapter.ShopProductClassifyAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ConponList;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.bean.Product;
import com.bridevio.imall.bean.ProductType;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.popwindow.SharePopuWindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.ClearEditText;
import com.bridevio.imall.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseNoGestureActivity implements
        View.OnClickListener, ShopProductClassifyAdapter.ProductCallBack, TipDialog.TipCallback {
	/**
	 * Receives the product modules parsed into types and calls back through toProductDetail and
	 * toProductList when an item or a module is tapped.
	 */
	ShopProductClassifyAdapter adapter;
	ClearEditText et_search;
	LinearLayout layout_all, layout_hot_sale, layout_classify, layout_collect,layout_details,
			layout_none,layout_share;
	Bundle bundle;
	MyListView lv_product;
	ScrollView sl_product;
	TextView tv_right,tv_all,tv_hot_sale,tv_collect,tv_commit,tv_memo,tv_company,tv_tip;
	List<ProductType> types = new ArrayList<ProductType>();
	Button btn_back;
	RelativeLayout rl_shop_notifce;
	/**
	 * Whether the current user has collected this shop. Set from the detail response and from
	 * StoreDetailsActivity's result, flipped in message 2, and read by addCollect to pick the
	 * endpoint.
	 */
	boolean isCollect = false;
	/**
	 * Becomes true when goods_amount parses as a positive number. If no modules come back, it
	 * picks the "no category set" tip over the "no products" tip.
	 */
	boolean isNoType = false;
	private String logoUrl;
	/**
	 * Index of the coupon row last tapped. It is stored before the confirm dialog opens so that
	 * setStatus knows which coupon in conponlists to claim.
	 */
	private int k;
	private String all = "";
	private String sale = "";
	private String commit = "";
	private String memo = "";
	private String shop_name;
	private String company = "";
	/**
	 * Number of leading star views to paint; star picks which icon is used. Both come from
	 * credit_status in the detail response.
	 */
	int credit_value = 0;
	int star=0;
	/**
	 * Shop category list, passed as the "classify" extra on each list and search screen. It is
	 * only appended to while parsing, so it must be cleared before a reload, as message 8 does.
	 */
	ArrayList<PopOneList> classifies = new ArrayList<PopOneList>();
	ArrayList<ConponList> conponlists = new ArrayList<ConponList>();//优惠券
	private SharePopuWindow sharePopuWindow;
	LinearLayout layout_coupon;
	String channel_id;
	String channel_type;
	private ImageView imgV_A,imgV_B,imgV_C,imgV_D,imgV_E;
	/**
	 * Built while the five ImageView fields are still null, so the array starts with five null
	 * slots; initUI fills each slot from the matching entry in id.
	 */
	private ImageView[] imageView = new ImageView[] {imgV_A,imgV_B,imgV_C,imgV_D,imgV_E};
	/**
	 * Resource ids in the same order as imageView. Index i here is looked up into imageView[i].
	 */
	private int[] id = { R.id.imgV_stars_a, R.id.imgV_stars_b,  R.id.imgV_stars_c, 
			R.id.imgV_stars_d, R.id.imgV_stars_e};
	private TipDialog tipDialog;
	ImageView img_logo,img_head;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		// Registers the activity with the application-wide activity list kept by MyApplication.
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		layout_coupon=(LinearLayout)findViewById(R.id.layout_coupon);
		et_search = (ClearEditText) findViewById(R.id.et_search);
		et_search.setHint("搜索店铺内商品");
		et_search.setHintTextColor(getResources().getColor(R.color.white));
		et_search.setTextColor(getResources().getColor(R.color.white));
		et_search.setBackgroundResource(R.drawable.search_red_none);
		et_search.setVisibility(View.VISIBLE);
		// Prefills the search box with the "keyword" extra when the caller passed one.
		et_search.setText(getIntent().getStringExtra("keyword"));
		// The box starts unfocusable so the keyboard does not open on entry; the first tap runs
		// the et_search case in onClick, which makes it focusable.
		et_search.setFocusable(false);
		et_search.setFocusableInTouchMode(false);
		et_search.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setText("搜索");
		tv_right.setVisibility(View.VISIBLE);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_hot_sale = (TextView)findViewById(R.id.tv_hot_sale);
		tv_commit = (TextView)findViewById(R.id.tv_commit);
		tv_memo = (TextView)findViewById(R.id.tv_memo);
		layout_collect = (LinearLayout)findViewById(R.id.layout_collect);
		layout_collect.setOnClickListener(this);
		tv_company = (TextView)findViewById(R.id.tv_company);
		layout_share = (LinearLayout)findViewById(R.id.layout_share);
		layout_share.setOnClickListener(this);
		sl_product = (ScrollView) findViewById(R.id.sl_product);
		img_head= (ImageView)findViewById(R.id.img_head);
		btn_back = (Button) findViewById(R.id.btn_back);
		layout_all = (LinearLayout) findViewById(R.id.layout_all);
		layout_all.setOnClickListener(this);
		// setClickable(false) must follow setOnClickListener, because registering a listener makes
		// a view clickable again. Message 1 re-enables these three tabs after the data arrives.
		layout_all.setClickable(false);
		layout_hot_sale = (LinearLayout) findViewById(R.id.layout_hot_sale);
		layout_hot_sale.setOnClickListener(this);
		layout_hot_sale.setClickable(false);
		layout_classify = (LinearLayout) findViewById(R.id.layout_classify);
		layout_classify.setOnClickListener(this);
		layout_classify.setClickable(false);
		btn_back.setOnClickListener(this);
		// Giving the back button initial focus keeps focus off the search field when the screen
		// opens.
		btn_back.setFocusable(true);
		btn_back.setFocusableInTouchMode(true);
		btn_back.requestFocus();
		img_logo = (ImageView)findViewById(R.id.img_logo);
		lv_product = (MyListView) findViewById(R.id.lv_product);
		adapter = new ShopProductClassifyAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.setCallBack(this);
		tv_collect = (TextView)findViewById(R.id.tv_collect);
		layout_details = (LinearLayout)findViewById(R.id.layout_details);
		layout_details.setOnClickListener(this);
		lv_product.setAdapter(adapter);
		sharePopuWindow = new SharePopuWindow(this);
		// One dialog instance is reused for every coupon. Message 1's click handler rewrites its
		// text with the shop name and sets this activity as the callback before each show.
		tipDialog = new TipDialog(this, Effectstype.Shake, true);
		tipDialog.setStatus(0, "是否领取此商铺的优惠劵", 0, 0);
		layout_none = (LinearLayout)findViewById(R.id.layout_none);
		tv_tip = (TextView)findViewById(R.id.tv_tip);
		rl_shop_notifce = (RelativeLayout)findViewById(R.id.rl_shop_notifce);
		// Replaces the null slots of imageView with the star views from the layout, pairing each
		// slot with id[i].
		for(int i=0;i<imageView.length;i++){
			imageView[i]=(ImageView) findViewById(id[i]);
		}
		// Channel extras are kept only to forward to ProductDetailActivity in toProductDetail.
		channel_id=getIntent().getStringExtra("channel_id");
		channel_type=getIntent().getStringExtra("channel_type");
		// The loading indicator shown here is hidden by message 0 or 1 once the detail request
		// ends.
		showLoading();
		getShopDetail();
	}
	private void getShopDetail() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// The "shopId" extra identifies the shop for this request, for collecting, sharing and
		// every screen opened from here.
		mHashMap.put("store_id", getIntent().getStringExtra("shopId"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "shop/index",
				"POST", mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
						return;
					}

					@Override
					public void onComplete(String values) {
						// Clears the modules before parsing so a repeated load does not append
						// them twice. classifies and conponlists are not cleared here; message 8
						// clears them before reloading.
						types.clear();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(values);
							// errcode "0" means success. "106" sends the user to login through
							// message 106, and any other code shows errmsg via message 0. Any
							// missing key or malformed value raises JSONException and ends in the
							// "解析异常" toast.
							if (jsonObject.getString("errcode").equals("0")) {
								isCollect = jsonObject.getJSONObject("data").getBoolean("collection_status");
								shop_name = jsonObject.getJSONObject("data").
										getJSONObject("header").getString("shop_name");
								logoUrl = jsonObject.getJSONObject("data").
										getJSONObject("header").getString("shop_img");
								all = jsonObject.getJSONObject("data").getString("goods_amount");
								company = jsonObject.getJSONObject("data").
										getJSONObject("header").getString("shop_company_name");
								sale = jsonObject.getJSONObject("data").
										getString("hot_sale");
								commit = jsonObject.getJSONObject("data").getString("positive_ratio");
								credit_value = jsonObject.getJSONObject("data").getJSONObject("credit_status").getInt("credit_value");
								star = jsonObject.getJSONObject("data").getJSONObject("credit_status").getInt("star");
								memo = jsonObject.getJSONObject("data").getString("notice");
								// module_list is read as a string and parsed again, so the server
								// may send it either as a JSON array or as a string holding one.
								JSONArray jsonArray = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"module_list"));
								// For example, goods_amount "12" sets isNoType. With "0" or "" it
								// stays false, and an empty module list then shows the "no
								// products yet" tip.
								if(all != null && !"".equals(all) && Integer.valueOf(all)>0){
									if(!"".equals(jsonArray.toString())){
										isNoType = true;
									}
									
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									ProductType type = new ProductType();
									type.setProduct_type_name(jsonArray
											.getJSONObject(i).getString(
													"goods_type"));
									type.setProduct_type_id(jsonArray
											.getJSONObject(i).getString(
													"goods_type_id"));
									ArrayList<Product> products = new ArrayList<Product>();
									JSONArray jsonArray2 = new JSONArray(
											jsonArray.getJSONObject(i).getString(
													"goods_list"));
									// Each module keeps at most its first four products. With nine
									// goods, y becomes 4 and indexes 0 to 3 are read.
									int y=jsonArray2.length();
									if(y>4){
										y=4;
									}
									for (int j = 0; j < y; j++) {
										Product product = new Product();
										product.setGoods_id(jsonArray2
												.getJSONObject(j).getString(
														"goods_id"));
										product.setImg_url(jsonArray2
												.getJSONObject(j).getString(
														"goods_image"));
										product.setPrice(jsonArray2
												.getJSONObject(j).getString(
														"price"));
										product.setOrigin_price(jsonArray2
												.getJSONObject(j)
												.getString("origin_price"));
										product.setDiscount_price(jsonArray2
												.getJSONObject(j).getString(
														"discount_price"));
										product.setProduct_title(jsonArray2
												.getJSONObject(j).getString(
														"goods_description"));
										products.add(product);
									}
									type.setProducts(products);
									types.add(type);
								}
								//商铺内分类
								JSONArray jsonArray2 = new JSONArray(
										jsonObject.getJSONObject("data").getString("type"));
								for(int i=0;i<jsonArray2.length();i++){
									PopOneList classify =new PopOneList();
									classify.setId(jsonArray2.getJSONObject(i).getString("value"));
									classify.setName(jsonArray2.getJSONObject(i).getString("name"));
									classifies.add(classify);
								}
								//优惠券
								JSONArray jsonArray3 = new JSONArray(
										jsonObject.getJSONObject("data").getString("coupons"));
								for(int i=0;i<jsonArray3.length();i++){
									ConponList  conponlist= new ConponList ();
									conponlist.setId(jsonArray3.getJSONObject(i).getString("id"));
									conponlist.setDesc(jsonArray3.getJSONObject(i).getString("desc"));
									conponlist.setStatus(jsonArray3.getJSONObject(i).getString("status"));
									conponlists.add(conponlist);
								}
								// Sent only after every list and field is set, so the handler
								// never renders partial data.
								sendToHandler(1, "");
							}else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));
							}
							
							else {
								sendToHandler(0,
										jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}

				});

	}
	private void addCollect(){
		// Hidden again by message 0 or 2; a 106 reply moves to login instead.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
		mHashMap.put("id",getIntent().getStringExtra("shopId"));
		mHashMap.put("type", "store");
		String url;
		// The endpoint is chosen from the current state: a collected shop is cancelled, any other
		// shop is added. isCollect itself changes only when message 2 reports success.
		if(isCollect){
			url="collection/cancel_collection";
		}else{
			url="collection/add_collection";
		}
		mHashMap.put("api_version", "1.550");
		
		HttpRequest.getInstance().request(Constant.server_url + url,
				"POST", mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
						return;
					}

					@Override
					public void onComplete(String values) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								// Message 2 toggles isCollect and swaps the icon but shows no
								// toast, so this text is not displayed for either action.
								sendToHandler(2, "收藏成功");
							}else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));
							}
							
							else {
								sendToHandler(0,
										jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}

				});
	}
	/**
	 * Reuses a pooled Message and posts it to handler. The network callbacks use this instead of
	 * touching views directly, so all view changes run in handleMessage.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the activity;
	 * handleMessage runs there. Codes: 0 error toast, 1 render detail, 2 collect toggled, 8 coupon
	 * claimed, 106 login.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Sharing is disabled on any error because shop_name and logoUrl may not have been
				// loaded.
				layout_share.setEnabled(false);
				ToastUtil.showToast(ShopDetailActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 1:
				layout_share.setEnabled(true);
			hideLoading();
			// Coupon rows are rebuilt from scratch; without this, the reload after message 8 would
			// add a second set of rows.
			layout_coupon.removeAllViews();
			for(int i=0;i<conponlists.size();i++){
				final RelativeLayout layout_coupon_child = (RelativeLayout) getLayoutInflater().inflate(
						R.layout.item_conpon_grid, null, false);
				// The row's view id is its index in conponlists, and the click listener reads it
				// back into k. For example, the third coupon gets id 2, so confirming claims
				// conponlists.get(2).
				layout_coupon_child.setId(i);
				TextView mText = (TextView)layout_coupon_child.findViewById(R.id.mText);
				TextView mText_img = (TextView)layout_coupon_child.findViewById(R.id.mText_img);
				mText.setText("优惠券"+"\n"+conponlists.get(i).getDesc());
				if(conponlists.get(i).getStatus().equals("0")){
					mText.setBackgroundResource(R.drawable.conpon_new);
					mText.setTextColor(getResources().getColor(R.color.red));
					layout_coupon_child.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							k=layout_coupon_child.getId();
							// No token, or an empty one, sends the user to login instead of
							// opening the claim dialog.
							if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("token")) || MyApplication.getInstance().getSharedPreferences().getString("token") == null) {
								gotoActivity(ShopDetailActivity.this,LoginActivity.class,false);
							}else{
								tipDialog.setStatus(0, "是否领取"+shop_name+"的优惠劵", 0, 0);
								tipDialog.setCallback(ShopDetailActivity.this);
								tipDialog.show();
							}
						}
					});
				}else{
					// Coupons with a status other than "0" get no click listener, only the gray
					// style and the extra marker view.
					mText.setBackgroundResource(R.drawable.conpon_old);
					mText.setTextColor(getResources().getColor(R.color.gray));
					mText_img.setVisibility(View.VISIBLE);
				}
				layout_coupon.addView(layout_coupon_child);
				
			}
			if(isCollect){
				Drawable drawable = getResources().getDrawable(R.drawable.collect_pre);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_collect.setCompoundDrawables(null, drawable, null, null);
			}else{
				Drawable drawable = getResources().getDrawable(R.drawable.collect_nol);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_collect.setCompoundDrawables(null, drawable, null, null);
			}
			tv_company.setText(shop_name);
			BridevioImageLoader.getLoaer(ShopDetailActivity.this).displayImage(
					logoUrl, img_logo);
			tv_all.setText(all);
			// The all-products tab becomes clickable only for a positive count. An empty all
			// leaves it disabled, and "3" enables it.
			if(!"".equals(all)&&Integer.parseInt(all)>0){
				layout_all.setClickable(true);
			}
			if(!TextUtils.isEmpty(sale)){
				tv_hot_sale.setText(sale);
			}
			else{
				tv_hot_sale.setText("0");
			}
			// An empty hot_sale shows "0" above and leaves the hot-sale tab disabled. A positive
			// number enables it.
			if(!"".equals(sale)&&Integer.parseInt(sale)>0){
				layout_hot_sale.setClickable(true);
			}
			// A positive ratio of zero, such as "0" or "0.00", is displayed as 100.00%; any other
			// value is shown as sent, followed by a percent sign.
			if(Float.valueOf(commit)==0){
				tv_commit.setText("卖家好评率:100.00%");
			}else{
				tv_commit.setText("卖家好评率:"+commit+"%");
			}
			// The notice bar appears only when notice has text, shown after the
			// pre_shop_notice_empty prefix.
			if(!"".equals(memo)){
				rl_shop_notifce.setVisibility(View.VISIBLE);
				tv_memo.setText(getString(R.string.pre_shop_notice_empty)+memo);
			}
			
			layout_classify.setClickable(true);
			layout_classify.setVisibility(View.VISIBLE);
			// With at least one module the list is shown; otherwise the empty layout appears with
			// a tip chosen by isNoType.
			if(types.size()>0){
				adapter.update(types);
				adapter.notifyDataSetChanged();
				layout_none.setVisibility(View.GONE);
				lv_product.setVisibility(View.VISIBLE);
			}else{
				layout_none.setVisibility(View.VISIBLE);
				lv_product.setVisibility(View.GONE);
				if(!isNoType){
					tv_tip.setText("当前店铺尚未有商品上架");
				}else{
					tv_tip.setText("当前店铺尚未设定店铺商品分类");
				}
				
			}
			setStar(credit_value,star);
			break;
			case 2:
				hideLoading();
				// Reached only after the server accepted the add or cancel, so the flag and icon
				// follow the server state.
				if(isCollect){
					isCollect = false;
					Drawable drawable = getResources().getDrawable(R.drawable.collect_nol);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_collect.setCompoundDrawables(null, drawable, null, null);
				}else{
					isCollect = true;
					Drawable drawable = getResources().getDrawable(R.drawable.collect_pre);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_collect.setCompoundDrawables(null, drawable, null, null);
				}
				break;
			case 8:
				ToastUtil.showToast(ShopDetailActivity.this, msg.obj.toString());
				// Both lists are cleared before the reload, because getShopDetail only clears
				// types. The reload then redraws the coupons with their new status.
				conponlists.clear();
				classifies.clear();
				getShopDetail();
				hideLoading();
				break;
			case 106:
				// Code 106 comes from any of the three requests. It hides no loading indicator and
				// hands over to LoginActivity.
				gotoActivityWithFinishOtherAll(ShopDetailActivity.this, LoginActivity.class , false);
				break;
			}
		}
	};
	
	/**
	 * Star values 1 to 4 choose the icon and paint the first credit_value views with it. Views
	 * beyond credit_value keep their layout image. For example, star=2 and credit_value=3 paints
	 * views 0 to 2 with star_2. Any other star value paints all five with star_5. A credit_value
	 * above five paints the five views.
	 */
	private void setStar(int credit_value,int star) {
		int img=R.drawable.star_1;
		if(star==1||star==2||star==3||star==4)
		{
			if(star==1)
				img=R.drawable.star_1;
			else if(star==2)
				img=R.drawable.star_2;
			else if(star==3)
				img=R.drawable.star_3;
			else if(star==4)
				img=R.drawable.star_4;
			// Both bounds are checked, so a credit_value above five stops at the last view and a
			// value of zero or below paints none.
			for (int i = 0; i <  credit_value && i < imageView.length; i++) {
				imageView[i].setImageResource(img);
			  }
		}else{
			for (int i = 0; i < imageView.length; i++) {
				imageView[i].setImageResource(R.drawable.star_5);
			  }
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tv_right:
			// An empty box does nothing. Otherwise the search opens in "search_at_store" mode
			// within this shop.
			if(!et_search.getText().toString().equals("")){
				bundle = new Bundle();
				bundle.putString("shopId", getIntent().getStringExtra("shopId"));
				bundle.putString("product_type_id", "");
				bundle.putString("type", "search_at_store");
				bundle.putString("search_content", et_search.getText().toString());
				bundle.putString("form", "shop");
				bundle.putString("store_goods_type", "");
				bundle.putSerializable("classify", classifies);
				bundle.putSerializable("title", "商铺内搜索");
				gotoActivityWithData(ShopDetailActivity.this,SearchProductResultActivity.class, bundle,false);
			}
			break;
		// The list-screen cases share one bundle layout and differ only in "type" ("all", "sall"
		// or ""), in title and in the target screen.
		case R.id.layout_all:
			bundle = new Bundle();
			bundle.putString("shopId", getIntent().getStringExtra("shopId"));
			bundle.putString("product_type_id", "");
			bundle.putString("type", "all");
			bundle.putString("form", "shop");
			bundle.putString("store_goods_type", "");
			bundle.putSerializable("classify", classifies);
			bundle.putSerializable("title", "全部商品");
			gotoActivityWithData(ShopDetailActivity.this,SearchProductResultActivity.class, bundle,
					false);
			MobclickAgent.onEvent(this, "mall_tab");
			break;
		case R.id.layout_collect:
			// Collecting needs a login. Without a token the user is sent to LoginActivity and no
			// request is made.
			if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("token")) || MyApplication.getInstance().getSharedPreferences().getString("token") == null) {
				gotoActivity(ShopDetailActivity.this,LoginActivity.class,false);
			}else{
				addCollect();
			}
			MobclickAgent.onEvent(this, "mall_favorite");
			break;
		case R.id.et_search:
			// The first tap only makes the box focusable. Typing becomes possible from then on.
			et_search.setFocusable(true);
			et_search.setFocusableInTouchMode(true);
			break;
		case R.id.layout_share:
			// The link is Constant.html_url plus a shop fragment carrying the shop id, with the
			// shop name and logo loaded by getShopDetail.
			sharePopuWindow.setData(shop_name, "哎哟~发现一家店卖得还不错，快来瞧一瞧吧~", Constant.html_url+ "#shop/~shop_id="+ getIntent().getStringExtra("shopId"), logoUrl);
			sharePopuWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			MobclickAgent.onEvent(this, "mall_share");
			break;
		case R.id.layout_details:
			bundle = new Bundle();
			bundle.putString("shopId", getIntent().getStringExtra("shopId"));
			// Request code 2 is what onActivityResult checks to read back the collect state.
			gotoActivityWithDataForResult(ShopDetailActivity.this,
					StoreDetailsActivity.class, bundle ,2,false);
			break;
		case R.id.layout_hot_sale:
			bundle = new Bundle();
			bundle.putString("shopId", getIntent().getStringExtra("shopId"));
			bundle.putString("product_type_id", "");
			bundle.putString("type", "sall");
			bundle.putString("form", "shop");
			bundle.putString("store_goods_type", "");
			bundle.putSerializable("classify", classifies);
			bundle.putSerializable("title", "热销");
			gotoActivityWithData(ShopDetailActivity.this,SearchProductResultActivity.class, bundle,
					false);
			MobclickAgent.onEvent(this, "mall_tab");
			break;
		case R.id.layout_classify:
			bundle = new Bundle();
			bundle.putString("shopId", getIntent().getStringExtra("shopId"));
			bundle.putString("product_type_id", "");
			bundle.putString("type", "");
			bundle.putString("form", "shop");
			bundle.putString("store_goods_type", "");
			bundle.putSerializable("classify", classifies);
			gotoActivityWithData(ShopDetailActivity.this,ShopProductClassifyActivity.class, bundle,false);
			MobclickAgent.onEvent(this, "mall_classification");
			break;
		
		}
	}

	/**
	 * Claims one coupon with the user's token. Success posts message 8, which reloads the page so
	 * the coupon shows as taken.
	 */
	private void getShopconpon(String coupon_id) {	
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
		mHashMap.put("coupon_id", coupon_id);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "coupons/receive_coupon", "POST",
				mHashMap, this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
						return;
					}

					@Override
					public void onComplete(String values) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								sendToHandler(8, "领取成功");
							}else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));
							}
							
							else {
								sendToHandler(0,
										jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}

				});
	}
	@Override
	public void toProductDetail(int position, int productPosition) {
		Bundle bundle = new Bundle();
		// position indexes types and productPosition indexes that module's products, which hold at
		// most four items.
		bundle.putString("url", "product_id="	+ types.get(position).getProducts().get(productPosition).getGoods_id());
		// Channel extras are forwarded only when a non-empty channel_id came in with this screen.
		if(channel_id != null && !channel_id.equalsIgnoreCase("")){
			bundle.putString("channel_id", channel_id);
			bundle.putString("channel_type", channel_type);
		}
		
		gotoActivityWithData(this, ProductDetailActivity.class, bundle,	false);
	}

	@Override
	public void toProductList(int position) {
		bundle = new Bundle();
		bundle.putString("shopId", getIntent().getStringExtra("shopId"));
		// Opens the full list for one module, using its goods_type_id as the store category
		// filter.
		bundle.putString("store_goods_type", types.get(position).getProduct_type_id());
		bundle.putString("type", "all");
		bundle.putString("product_type_id", "");
		bundle.putString("form", "shop");
		bundle.putSerializable("classify", classifies);
		gotoActivityWithData(ShopDetailActivity.this, SearchProductResultActivity.class, bundle, false);

	}

	@Override
	public void setStatus(int num1, int num2, int num3) {
		if(conponlists.size()!=0){
			getShopconpon(conponlists.get(k).getId());
		}		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from StoreDetailsActivity, launched with request code 2, are handled. Its
		// "isCollect" extra replaces the local flag and the icon is redrawn to match.
		if(data!=null&&requestCode==2&&data!=null){
			isCollect=data.getExtras().getBoolean("isCollect");
			if(isCollect){
				Drawable drawable = getResources().getDrawable(R.drawable.collect_pre);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_collect.setCompoundDrawables(null, drawable, null, null);
			}else{
				Drawable drawable = getResources().getDrawable(R.drawable.collect_nol);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_collect.setCompoundDrawables(null, drawable, null, null);
			}
		}

	}
}
