/*
 * Shows the user's shopping cart as store groups of product rows, keeps a running total for the
 * rows the user ticks, and supports checkout, quantity editing, deletion of rows or installation
 * stores, and choosing an installation store. getShoppingCartData posts to the cart endpoint,
 * parses the reply into shoppingCartGroups, and splits rows that already have an installation
 * store into one-row groups at the end of the list. Network callbacks report by posting a code to
 * handler. Message 1 rebuilds every row view and fills the parallel per-group and per-row view
 * lists, whose indices must match shoppingCartGroups. Edits go through changeShoppingCart,
 * deletions through delShoppingCart and checkout through checkRec, and each success ends in a
 * reload, a confirmation dialog or the order confirmation screen.
 */
package com.bridevio.imall.activity.home;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopDetailActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmOrderActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ShoppingCartChild;
import com.bridevio.imall.bean.ShoppingCartGroup;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.bridevio.imall.view.PullToRefreshView.OnFooterRefreshListener;
import com.bridevio.imall.view.PullToRefreshView.OnHeaderRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class MyShoppingCartActivity extends BaseActivity implements OnClickListener, OnHeaderRefreshListener,
		OnFooterRefreshListener,TipDialog.TipCallback {
	Button btn_back;// 返回键
	TextView tv_title;// 标题头
	TextView tv_right;// 编辑
	ImageView img_error;// 错误图片
	TextView tv_tip;// 提示文字
	LinearLayout layout_shoppingcat;//购物车容器
	LinearLayout layout_cb;//全选容器
	
	/**
	 * One dialog shared by single-row delete, store delete, delete-selected and the same-service
	 * checkout notice. Each caller passes a code that setStatus below branches on, so a new use
	 * must pick a code that setStatus handles.
	 */
	TipDialog tipDialog;
	//全选
	CheckBox cb_select;
	//结算按钮
	Button btn_confirm;
	//删除按钮
	Button btn_del;
	//合计
	TextView tv_total_price;
	//合计容器
	LinearLayout layout_total;
	//错误层
	LinearLayout layout_error;
	//刷新错误按钮
	Button btn_refresh;
	//下拉刷新容器
	PullToRefreshView layout_refresh;
	//底部容器
	RelativeLayout layout_bottom;
	
	/**
	 * Groups as drawn, in display order. Index i here must match index i of every per-group view
	 * list, and row j of group i must match index j of the inner lists, because the click handlers
	 * use the same t and k for both. Rebuilt on each load.
	 */
	List<ShoppingCartGroup> shoppingCartGroups = new ArrayList<ShoppingCartGroup>();
	/**
	 * 购物车分组门店
	 */
	List<ShoppingCartGroup> cartGroups = new ArrayList<ShoppingCartGroup>();
	/**
	 * 购物车分组容器
	 */
	List<LinearLayout> layout_shoppingcat_groups = new ArrayList<LinearLayout>();
	/**
	 * 组标题
	 */
	List<TextView> tv_shop_names = new ArrayList<TextView>();
	/**
	 * 分组容器里的商品容器
	 */
	List<LinearLayout> layout_products = new ArrayList<LinearLayout>();
	/**
	 * 分组全选
	 */
	List<CheckBox> cb_select_groups = new ArrayList<CheckBox>();
	/**
	 * 分组编辑
	 */
	List<TextView> tv_edits = new ArrayList<TextView>();
	/**
	 * 分组确认
	 */
	List<TextView> tv_confirms = new ArrayList<TextView>();
	/**
	 * 分组单品容器
	 */
	List<List<LinearLayout>> layout_shoppingcat_child_group = new ArrayList<List<LinearLayout>>();
	/**
	 * 分组单品名称
	 */
	List<List<TextView>> tv_product_content_group = new ArrayList<List<TextView>>();
	/**
	 * 分组单品规格
	 */
	List<List<TextView>> tv_product_spec_group = new ArrayList<List<TextView>>();
	/**
	 * 分组单品图片
	 */
	List<List<ImageView>> img_product_group = new ArrayList<List<ImageView>>();
	/**
	 * 分组单品数量
	 */
	List<List<TextView>> tv_product_num_group = new ArrayList<List<TextView>>();
	/**
	 * 分组单品价格
	 */
	List<List<TextView>> tv_product_price_group = new ArrayList<List<TextView>>();
	/**
	 * 分组选择安装服务容器
	 */
	List<List<RelativeLayout>> rl_select_install_group = new ArrayList<List<RelativeLayout>>();
	/**
	 * 分组选择安装店容器
	 */
	List<List<RelativeLayout>> rl_install_shop_group = new ArrayList<List<RelativeLayout>>();
	/**
	 * 分组选择安装店图片
	 */
	List<List<ImageView>> img_shop_group = new ArrayList<List<ImageView>>();
	/**
	 * 分组选择安装店
	 */
	List<List<TextView>> tv_install_shop_group = new ArrayList<List<TextView>>();
	/**
	 * 分组选择安装费
	 */
	List<List<TextView>> tv_install_price_group = new ArrayList<List<TextView>>();
	/**
	 * 分组明细选择
	 */
	List<List<CheckBox>> cb_select_child_group = new ArrayList<List<CheckBox>>();
	/**
	 * 分组明细容器
	 */
	List<List<RelativeLayout>> rl_product_group = new ArrayList<List<RelativeLayout>>();
	/**
	 * 分组明细数量容器
	 */
	List<List<LinearLayout>> layout_num_group = new ArrayList<List<LinearLayout>>();
	/**
	 * 分组明细数量减1
	 */
	List<List<Button>> btn_dec_group = new ArrayList<List<Button>>();
	/**
	 * 分组明细数量
	 */
	List<List<EditText>> et_num_group = new ArrayList<List<EditText>>();
	/**
	 * 分组明细数量加1
	 */
	List<List<Button>> btn_add_group = new ArrayList<List<Button>>();
	/**
	 * 分组明细删除产品
	 */
	List<List<TextView>> tv_product_del_group = new ArrayList<List<TextView>>();
	/**
	 * 分组明细删除安装店
	 */
	List<List<TextView>> tv_shop_del_group = new ArrayList<List<TextView>>();
	/**
	 * 更换安装店
	 */
	List<List<TextView>> tv_shop_update_group = new ArrayList<List<TextView>>();
	
	/**
	 *松动提示
	 */
	List<List<TextView>> tv_loose_group = new ArrayList<List<TextView>>();
	/**
	 * 门市价
	 */
	List<List<TextView>> tv_discount_price_group = new ArrayList<List<TextView>>();
	/**
	 * 安装数量
	 */
	List<List<TextView>> tv_install_num_group = new ArrayList<List<TextView>>();
	/**
	 * 总计
	 */
	float totals_amount = 0;
	//选择产品项数
	int selected = 0;
	int position;
	int pos;
	//选中项金额
	float item_price;
	//数量
	int item_num;
	//是否是编辑状态
	boolean isEdit = false;
	//是否首次获取购物车数据
	boolean isFirst = true;
	//是否已经选择要安装的该商品
	boolean isToStore = true;
	//是否还有要选择安装店的
	boolean isHasNoSelectService = false;
	//是否为商品删除
	boolean isDelProduct = true;
	
	/**
	 * Number of groups in which no row can be bought. Message 1 increments it for each such group
	 * and hides the select-all bar when it equals the group count. It is reset before each load
	 * and again at the start of message 1.
	 */
	int unCanBuyNumGroup = 0;
	
	//用于结算的rec_id
	String rec_id = "";
	
	/**
	 * Quantities typed into groups that are still in edit mode when a change request is built.
	 * They are saved so the rebuild in message 1 can reopen those groups and put the typed numbers
	 * back. Rows are matched by store id, good id and rec_id. Callers clear the list before a
	 * group confirm and before toggling edit-all.
	 */
	List<EditItem> editLists = new ArrayList<EditItem>();
	/**
	 * Holder for one pending row quantity. The three ids identify the row again after a reload has
	 * rebuilt the views and possibly changed the indices.
	 */
	public class EditItem
	{
		private String shop_id;
		private String good_id;
	    private int num;
	    private String rec_id;
	    public EditItem(String shop_id,String good_id,int num,String rec_id)
	    {
	    	this.shop_id = shop_id;
	    	this.good_id = good_id;
	    	this.num = num;
	    	this.rec_id = rec_id;
	    }
		public String getShop_id() {
			return shop_id;
		}
		public void setShop_id(String shop_id) {
			this.shop_id = shop_id;
		}
		public String getGood_id() {
			return good_id;
		}
		public void setGood_id(String good_id) {
			this.good_id = good_id;
		}
		public int getNum() {
			return num;
		}
		public void setNum(int num) {
			this.num = num;
		}
		public String getRec_id() {
			return rec_id;
		}
		public void setRec_id(String rec_id) {
			this.rec_id = rec_id;
		}
	    
	}

	/**
	 * Registers this screen with the application object, then builds the views and starts the
	 * first cart load through initUI.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_shoppingcart);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}
	
	/**
	 * Looks up the fixed views, wires the click and pull-to-refresh listeners, and starts the
	 * first cart request with the loading indicator shown.
	 */
	private void initUI()
	{
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("购物车");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("编辑全部");
		img_error = (ImageView) findViewById(R.id.img_error);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		
		btn_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		
		layout_cb = (LinearLayout) findViewById(R.id.layout_cb);
		layout_shoppingcat = (LinearLayout)findViewById(R.id.layout_shoppingcat);
		cb_select = (CheckBox) findViewById(R.id.cb_select);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		layout_total = (LinearLayout) findViewById(R.id.layout_total);
		layout_error = (LinearLayout)findViewById(R.id.layout_error);
		btn_del = (Button)findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);
		btn_refresh = (Button)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		// Created once, with this activity as its callback, so every answer from the dialog
		// arrives in setStatus.
		tipDialog = new TipDialog(MyShoppingCartActivity.this,
				Effectstype.Shake,true);
		tipDialog.setCallback(this);
		layout_refresh = (PullToRefreshView)findViewById(R.id.layout_refresh);
		layout_bottom = (RelativeLayout)findViewById(R.id.layout_bottom);
		// Both pull directions get a listener, but only the header pull reloads the cart. The
		// footer pull just ends its indicator.
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		
		// This is a click listener rather than a checked-change listener, so code that sets
		// cb_select directly, such as the per-row and per-group checks, does not fan out again.
		// Copying the state to the group and row boxes fires each row box's checked-change
		// listener, but only for boxes whose state actually changes. That listener adds or
		// subtracts the row's price.
		cb_select.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				for(int i=0;i<cb_select_groups.size();i++)
				{
					cb_select_groups.get(i).setChecked(cb_select.isChecked());
					for(CheckBox c:cb_select_child_group.get(i))
					{
						c.setChecked(cb_select.isChecked());
					}
				}
			}
		});
		
		// Stays true until a cart reply arrives, so the onResume that follows onCreate skips its
		// own reload and only this request runs.
		isFirst = true;
		showLoading();
		getShoppingCartData();
	}
	
	/**
	 * True only for a non-blank string of ASCII digits. "12" passes, while "", "  ", "-1" and
	 * "1.5" fail. The pattern alone would accept an empty string, so the blank check before it is
	 * what rejects "".
	 */
	public boolean isNumeric(String str){
	   if(str == null || "".equals(str.trim())){
           return false;
       } else {
           return str.matches("^[0-9]*$");
       }
	}
	
	/**
	 * 获取购物车数据
	 */
	private void getShoppingCartData()
	{
		// Selection count, unbuyable-group tally and running total are zeroed before the request.
		// Message 1 rebuilds every checkbox unchecked, so no earlier selection survives a reload.
		selected = 0;
		unCanBuyNumGroup = 0;
		btn_confirm.setText("去结算");
		totals_amount = 0;
		tv_total_price.setText("￥0.00");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("rec_ids", "");
		// Every request in this class sends this same api_version value.
		mHashMap.put("api_version", "1.550");
		// The reply handling below reports through handler codes: 1 after a successful parse, 107
		// for errcode 106, and 4 for any other errcode, a network failure or unparsable JSON.
		HttpRequest.getInstance().request(Constant.server_url + "shoppingcart/goods", "POST", mHashMap,
				this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(4,"网络异常");
					}

					@Override
					public void onComplete(String values) {
						// Both lists are cleared at the start of each reply, so a pull-to-refresh
						// or resume reload replaces the previous groups instead of adding to them.
						// isFirst turns false even when the reply carries an error code, which
						// lets later onResume calls reload.
						isFirst = false;
						shoppingCartGroups.clear();
						cartGroups.clear();
						try {
							JSONObject jsonObject = new JSONObject(values);
							// errcode is compared as a string. getString converts a numeric 0 in
							// the reply to "0", so both forms match.
							if (jsonObject.getString("errcode").equals("0"))
							{
								// rec_list is read as a string and parsed again. This works when
								// the field is a real JSON array and also when it is an array
								// encoded inside a string.
								JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString(
										"rec_list"));
								for (int i = 0; i < jsonArray.length(); i++) {
									// One group for each store entry in the reply. Every parsed
									// group starts out of edit mode, so only the editLists restore
									// in message 1 can put a group back into editing.
									ShoppingCartGroup shoppingCartGroup = new ShoppingCartGroup();
									shoppingCartGroup.setShop_id(jsonArray.getJSONObject(i).getString("shop_id"));
									shoppingCartGroup.setShop_name(jsonArray.getJSONObject(i).getString("shop_name"));
									shoppingCartGroup.setEdit(false);
									
									JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString(
											"goods"));
									List<ShoppingCartChild> shoppingCartChilds = new ArrayList<ShoppingCartChild>();
									for (int j = 0; j < jsonArray2.length(); j++) {
										ShoppingCartChild shoppingCartChild = new ShoppingCartChild();
										// Each of these getters throws JSONException when its key
										// is missing or has the wrong type. One bad row therefore
										// sends the whole reply to the parse-error branch, and
										// since the lists were already cleared, nothing from it is
										// drawn.
										shoppingCartChild.setCanBuy(jsonArray2.getJSONObject(j).getBoolean("available"));
										shoppingCartChild.setOrigin_price(jsonArray2.getJSONObject(j).getString("origin_price"));
										shoppingCartChild.setDiscount_price(jsonArray2.getJSONObject(j).getString("discount_price"));
										shoppingCartChild.setGood_name(jsonArray2.getJSONObject(j).getString("good_name"));
										shoppingCartChild.setGood_amount(jsonArray2.getJSONObject(j).getString("good_amount"));
										shoppingCartChild.setGood_id(jsonArray2.getJSONObject(j).getString("good_id"));
										shoppingCartChild.setGood_img(jsonArray2.getJSONObject(j).getString("good_img"));
										shoppingCartChild.setGood_price(jsonArray2.getJSONObject(j).getString("good_price"));
										shoppingCartChild.setNeed_service(jsonArray2.getJSONObject(j).getString("need_service"));
										shoppingCartChild.setRec_id(jsonArray2.getJSONObject(j).getString("rec_id"));
										shoppingCartChild.setSstore_license_id(jsonArray2.getJSONObject(j).getString("sstore_license_id"));
										shoppingCartChild.setSpec_id(jsonArray2.getJSONObject(j).getString("spec_id"));
										// The service price defaults to "0.00" so the price
										// arithmetic in the row listeners can parse it for rows
										// that have no service.
										shoppingCartChild.setService_price("0.00");
										// Joins the spec values with "/" and drops the trailing
										// slash, so ["red","XL"] becomes "red/XL". An empty array
										// leaves spec empty, and the row then shows no spec label.
										String spec = "";
										JSONArray jsonArray3 = new JSONArray(jsonArray2.getJSONObject(j).getString("spec"));
										for(int k = 0;k<jsonArray3.length();k++)
										{
											spec = spec + jsonArray3.get(k).toString()+"/";
										}
										if(!TextUtils.isEmpty(spec))
										{
											spec = spec.substring(0,spec.length()-1);
										}
										
										//存在需要服务处理 但无安装服务数据
										if("1".equals(jsonArray2.getJSONObject(j).getString("need_service"))&&"".equals(jsonArray2.getJSONObject(j).getString("service")))
										{
											// need_service "1" with an empty service string means
											// the row needs an installation service but has none
											// chosen. Such a row shows the choose-service entry,
											// and at checkout it counts as a service row without a
											// store.
											shoppingCartChild.setHasService(true);
											shoppingCartChild.setHasShop(false);
										}
										//需要服务 且有安装服务数据也有店铺数据
										else if("1".equals(jsonArray2.getJSONObject(j).getString("need_service"))&&!"".equals(jsonArray2.getJSONObject(j).getString("service")))
										{
											// When a service object is present, all of its fields
											// are copied and the row counts as having a store.
											// This is what the splitting loop below and the
											// checkout checks test. A later can_edit of 0 hides
											// the store change and store delete actions.
											shoppingCartChild.setHasService(true);
											// count_time_service sets the price rule in the row
											// listeners. When true, the service price is added
											// once per row. When false, it is added once per unit.
											shoppingCartChild.setTimeService(jsonArray2.getJSONObject(j).getJSONObject("service").getBoolean("count_time_service"));
											shoppingCartChild.setService_id(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_id"));
											shoppingCartChild.setService_img(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_img"));
											shoppingCartChild.setService_name(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_name"));
											shoppingCartChild.setService_price(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_price"));
											shoppingCartChild.setService_seller_name(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_name"));
											shoppingCartChild.setService_seller_id(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_id"));
											shoppingCartChild.setS_rec_id(jsonArray2.getJSONObject(j).getJSONObject("service").getString("rec_id"));
											shoppingCartChild.setService_seller_phone(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_phone"));
											// region_id is the one field in this block read from
											// the product object rather than from the service
											// object.
											shoppingCartChild.setRegion_id(jsonArray2.getJSONObject(j).getString("region_id"));
											shoppingCartChild.setService_seller_receiver_name(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_seller_receiver_name"));
											shoppingCartChild.setSstore_address(jsonArray2.getJSONObject(j).getJSONObject("service").getString("sstore_address"));
											shoppingCartChild.setService_num(jsonArray2.getJSONObject(j).getJSONObject("service").getString("service_num"));
											shoppingCartChild.setCan_edit(jsonArray2.getJSONObject(j).getJSONObject("service").getInt("can_edit"));
											shoppingCartChild.setHasShop(true);
										}
										else
										{
											// For any other need_service value, the row has
											// neither service nor store. When it is selected at
											// checkout, it clears isToStore.
											shoppingCartChild.setHasService(false);
											shoppingCartChild.setHasShop(false);
										}
										
										shoppingCartChild.setSpec(spec);
										shoppingCartChilds.add(shoppingCartChild);
									}
									shoppingCartGroup.setProducts(shoppingCartChilds);
									shoppingCartGroups.add(shoppingCartGroup);
								}
								//将门店中商品选择服务有安装店的 另外成组
								for(int i=0;i<shoppingCartGroups.size();i++)
								{
									// Splits rows that already have an installation store out of
									// stores that still hold more than one row. Each such row
									// becomes its own one-row group with the same store id and
									// name. j is stepped back after each removal so the row that
									// shifts into slot j is still examined. Example: store A with
									// [p1 with store, p2, p3 with store] ends as A:[p2] plus new
									// groups A:[p1] and A:[p3]. The last row left in a store stays
									// there even if it has a store.
									for(int j=0;j<shoppingCartGroups.get(i).getProducts().size();j++)
									{
										if(shoppingCartGroups.get(i).getProducts().size()>1&&shoppingCartGroups.get(i).getProducts().get(j).isHasShop())
										{
											ShoppingCartGroup cartGroup = new ShoppingCartGroup();
											cartGroup.setShop_id(shoppingCartGroups.get(i).getShop_id());
											cartGroup.setShop_name(shoppingCartGroups.get(i).getShop_name());
											List<ShoppingCartChild> childs = new ArrayList<ShoppingCartChild>();
											childs.add(shoppingCartGroups.get(i).getProducts().get(j));
											cartGroup.setProducts(childs);
											cartGroups.add(cartGroup);
											shoppingCartGroups.get(i).getProducts().remove(j);
											j--;
										}
									}
								}
								// Drops store groups that have no rows, for example a store entry
								// whose goods array was empty.
								for(int i=0;i<shoppingCartGroups.size();i++)
								{
									if(shoppingCartGroups.get(i).getProducts().size() == 0)
									{
										shoppingCartGroups.remove(i);
									}
								}
								// Split-off groups go after all the store groups, so display order
								// is the server's store order followed by the one-row groups in
								// the order they were split.
								if(cartGroups.size() > 0)
								{
									for(int i = 0;i<cartGroups.size();i++)
									{
										shoppingCartGroups.add(cartGroups.get(i));
									}
								}
								// Posted only after both lists are final, because message 1 reads
								// shoppingCartGroups directly to build the views.
								sendToHandler(1, "");
							} 
							else if(jsonObject.getString("errcode").equals("106"))
							{
								// errcode 106 from the cart load goes to message 107, which shows
								// the error layout and then opens login. The other requests send
								// 106 straight to message 106.
								sendToHandler(107, jsonObject.getString("errmsg"));
							}  
							else
							{
								sendToHandler(4, jsonObject.getString("errmsg"));
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(4, "解析异常");
						}
					}
				});
	}
	
	/**
	 * The code goes in what and the text in obj. handler is built during construction with no
	 * looper argument, so it is bound to the thread that created the activity, and all view work
	 * in handleMessage runs there.
	 */
	public void sendToHandler(int what,String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	
	/**
	 * Codes: 0 toasts and ends the refresh, 1 rebuilds the cart views, 4 shows the error layout, 6
	 * reloads after an edit or delete, 7 opens order confirmation, 8 asks about same-service
	 * checkout, and 106 and 107 send the user to login.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure path of the edit, delete and checkout requests. It shows the server or
			// network text and stops both refresh indicators, but leaves the current list on
			// screen unchanged.
			case 0:
				ToastUtil.showToast(MyShoppingCartActivity.this, msg.obj.toString());
				hideLoading();
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				break;
			// Rebuilds the whole list from shoppingCartGroups. Every per-group and per-row view
			// list is cleared first so that its indices restart at 0 and line up with the group
			// and row indices again.
			case 1:
				hideLoading();
				try{
					 // setChecked does not run cb_select's click listener, so this unchecks only
					 // the select-all box itself and touches no rows.
					 cb_select.setChecked(false);
					 layout_refresh.onHeaderRefreshComplete();
					 layout_refresh.onFooterRefreshComplete();
					 layout_error.setVisibility(View.GONE);
					 tv_right.setText("编辑全部");
					 unCanBuyNumGroup = 0;
					 tv_right.setVisibility(View.VISIBLE);
					 btn_del.setVisibility(View.GONE);
					 layout_bottom.setVisibility(View.VISIBLE);
					 layout_refresh.setVisibility(View.VISIBLE);
					 btn_confirm.setVisibility(View.VISIBLE);
					 layout_total.setVisibility(View.VISIBLE);
					 layout_shoppingcat.removeAllViews();
					 layout_shoppingcat_groups.clear();
					 tv_shop_names.clear();
					 layout_products.clear();
					 cb_select_groups.clear();
					 tv_edits.clear();
					 tv_confirms.clear();
					 layout_shoppingcat_child_group.clear();
					 tv_product_content_group.clear();
					 tv_product_spec_group.clear();
					 img_product_group.clear();
					 tv_product_num_group.clear();
					 tv_product_price_group.clear();
					 rl_select_install_group.clear();
					 rl_install_shop_group.clear();
					 img_shop_group.clear();
					 tv_install_shop_group.clear();
					 tv_install_price_group.clear();
					 cb_select_child_group.clear();
					 rl_product_group.clear();
					 layout_num_group.clear();
					 btn_dec_group.clear();
					 btn_add_group.clear();
					 et_num_group.clear();
					 tv_install_num_group.clear();
					 tv_product_del_group.clear();
					 tv_shop_del_group.clear();
					 tv_shop_update_group.clear();
					 tv_loose_group.clear();
					 tv_discount_price_group.clear();
					// An empty group list falls through to the empty-cart view below, which hides
					// the list and the bottom bar.
					if(shoppingCartGroups.size() > 0)
					{
						tv_right.setVisibility(View.VISIBLE);
						for(int i = 0;i<shoppingCartGroups.size();i++)
						{
							// t is the group index captured by every listener in this group. The
							// listeners look up shoppingCartGroups.get(t) when clicked, so they
							// depend on the list staying in the same order until the next rebuild.
							final int t = i;
							LinearLayout layout_shoppingcat_group = (LinearLayout)getLayoutInflater().inflate(R.layout.item_shoppingcart_group, null,false);
							TextView tv_shop_name = (TextView)layout_shoppingcat_group.findViewById(R.id.tv_shop_name);
							tv_shop_name.setText(shoppingCartGroups.get(i).getShop_name());
							final TextView tv_edit = (TextView)layout_shoppingcat_group.findViewById(R.id.tv_edit);
							final TextView tv_confirm = (TextView)layout_shoppingcat_group.findViewById(R.id.tv_confirm);
							// Puts one group into edit mode without a rebuild. It saves the typed
							// quantities of edited groups through getShoppingcartData(false),
							// hides edit-all, and changes visibility on this group's existing
							// rows. Buyable rows get the quantity stepper and the store change
							// action. Rows that cannot be bought keep their price, spec and notice
							// and get neither. A can_edit of 0 hides store change and store delete
							// in both cases.
							tv_edit.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_edit");
									// The flag is set before getShoppingcartData(false), so this
									// group's current quantities are saved into editLists along
									// with those of any other group already in edit mode.
									shoppingCartGroups.get(t).setEdit(true);
									getShoppingcartData(false);
									tv_right.setVisibility(View.GONE);
									tv_edit.setVisibility(View.GONE);
									tv_confirm.setVisibility(View.VISIBLE);
									for(int j = 0;j<shoppingCartGroups.get(t).getProducts().size();j++)
									{
										tv_product_num_group.get(t).get(j).setVisibility(View.GONE);
										tv_install_num_group.get(t).get(j).setVisibility(View.GONE);
										tv_product_del_group.get(t).get(j).setVisibility(View.VISIBLE);
										tv_shop_del_group.get(t).get(j).setVisibility(View.VISIBLE);
										tv_install_price_group.get(t).get(j).setVisibility(View.GONE);
										cb_select_child_group.get(t).get(j).setVisibility(View.VISIBLE);
										cb_select_groups.get(t).setVisibility(View.VISIBLE);
										tv_discount_price_group.get(t).get(j).setVisibility(View.GONE);
										if(shoppingCartGroups.get(t).getProducts().get(j).isCanBuy())
										{
											tv_shop_update_group.get(t).get(j).setVisibility(View.VISIBLE);
											layout_num_group.get(t).get(j).setVisibility(View.VISIBLE);
											tv_product_price_group.get(t).get(j).setVisibility(View.GONE);
											tv_product_spec_group.get(t).get(j).setVisibility(View.GONE);
											tv_discount_price_group.get(t).get(j).setVisibility(View.GONE);
											tv_loose_group.get(t).get(j).setVisibility(View.GONE);
										}
										else
										{
											tv_shop_update_group.get(t).get(j).setVisibility(View.GONE);
											layout_num_group.get(t).get(j).setVisibility(View.GONE);
											tv_product_price_group.get(t).get(j).setVisibility(View.VISIBLE);
											tv_product_spec_group.get(t).get(j).setVisibility(View.VISIBLE);
											tv_discount_price_group.get(t).get(j).setVisibility(View.VISIBLE);
											tv_loose_group.get(t).get(j).setVisibility(View.VISIBLE);
										}
										if(shoppingCartGroups.get(t).getProducts().get(j).getCan_edit()==0)
										{
											tv_shop_update_group.get(t).get(j).setVisibility(View.GONE);
											tv_shop_del_group.get(t).get(j).setVisibility(View.GONE);
										}
									}
								}
							});
							// Takes this group out of edit mode and sends the cart change. The
							// request covers the buyable rows of every group not in edit mode,
							// which now includes this one. Quantities of groups still being edited
							// are saved into the freshly cleared editLists so the reload can
							// restore them.
							tv_confirm.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									
									shoppingCartGroups.get(t).setEdit(false);
									editLists.clear();
									changeShoppingCart();
								}
							});
							final CheckBox cb_select_group = (CheckBox)layout_shoppingcat_group.findViewById(R.id.cb_select_group);
							LinearLayout layout_product = (LinearLayout)layout_shoppingcat_group.findViewById(R.id.layout_product);
							RelativeLayout rl_shop = (RelativeLayout)layout_shoppingcat_group.findViewById(R.id.rl_shop);
							// Tapping the store header opens the store page for this group's store
							// id, including for split-off one-row groups, which share the store
							// id.
							rl_shop.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_mall");
									Bundle bundle = new Bundle();
									bundle.putString("shopId", shoppingCartGroups.get(t).getShop_id());
									gotoActivityWithData(MyShoppingCartActivity.this, ShopDetailActivity.class, bundle,
											false);
								}
							});
							// Per-row view lists for this group. Each gets one entry per row in
							// row order and is then added to the matching group-level list, which
							// gives the [group][row] indexing that the edit code uses.
							List<LinearLayout> layout_shoppingcat_child_child = new ArrayList<LinearLayout>();
							List<TextView> tv_product_content_child = new ArrayList<TextView>();
							List<TextView> tv_product_spec_child = new ArrayList<TextView>();
							List<ImageView> img_product_child = new ArrayList<ImageView>();
							List<TextView> tv_product_num_child = new ArrayList<TextView>();
							List<TextView> tv_product_price_child = new ArrayList<TextView>();
							List<RelativeLayout> rl_select_install_child =new ArrayList<RelativeLayout>();
							List<RelativeLayout> rl_install_shop_child = new ArrayList<RelativeLayout>();
							List<ImageView> img_shop_child = new ArrayList<ImageView>();
							List<TextView> tv_install_shop_child = new ArrayList<TextView>();
							List<TextView> tv_install_price_child = new ArrayList<TextView>();
							List<RelativeLayout> rl_product_child = new ArrayList<RelativeLayout>();
							List<LinearLayout> layout_num_child = new ArrayList<LinearLayout>();
							List<Button> btn_dec_child = new ArrayList<Button>();
							List<Button> btn_add_child = new ArrayList<Button>();
							List<EditText> et_num_child = new ArrayList<EditText>();
							List<TextView> tv_product_del_child = new ArrayList<TextView>();
							List<TextView> tv_shop_del_child = new ArrayList<TextView>();
							List<TextView> tv_shop_update_child = new ArrayList<TextView>();
							List<TextView> tv_loose_child = new ArrayList<TextView>();
							List<TextView> tv_discount_price_child = new ArrayList<TextView>();
							List<TextView> tv_install_num_child = new ArrayList<TextView>();
							List<CheckBox> cb_select_child_child = new ArrayList<CheckBox>();
							// Counts the rows in this group that cannot be bought. When it equals
							// the row count, the group checkbox is hidden and the group counts
							// toward unCanBuyNumGroup.
							int unCanBuyNum = 0;
							if(shoppingCartGroups.get(i).getProducts().size()>0)
							{
								for(int j=0;j<shoppingCartGroups.get(i).getProducts().size();j++)
								{
									final int k = j;
									// Each row is inflated with no parent and added to the group's
									// product container at the end of this loop body, once its
									// listeners are set.
									LinearLayout layout_shoppingcat_child = (LinearLayout)getLayoutInflater().inflate(R.layout.item_shoppingcart_child, null,false);
									TextView tv_product_content = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_product_content);
									tv_product_content.setText(shoppingCartGroups.get(i).getProducts().get(j).getGood_name());
									TextView tv_product_spec = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_product_spec);
									String spec = shoppingCartGroups.get(i).getProducts().get(j).getSpec();
									if(!TextUtils.isEmpty(spec))
									{
										tv_product_spec.setText("规格:"+spec);
									}
									ImageView img_product = (ImageView)layout_shoppingcat_child.findViewById(R.id.img_product);
									BridevioImageLoader.getLoaer(MyShoppingCartActivity.this).displayImage(shoppingCartGroups.get(i).getProducts().get(j).getGood_img(), img_product);
									TextView tv_product_num = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_product_num);
									// Amounts are shown as "×" followed by the stored text, for
									// example ×2.
									tv_product_num.setText("×"+shoppingCartGroups.get(i).getProducts().get(j).getGood_amount());
									TextView tv_product_price = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_product_price);
									TextView tv_loose = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_loose);
									TextView tv_discount_price = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_origin_goods_price);
									TextView tv_install_num = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_install_num);
									tv_install_num.setText("×"+shoppingCartGroups.get(i).getProducts().get(j).getService_num());
									tv_product_price.setText("￥"+shoppingCartGroups.get(i).getProducts().get(j).getGood_price());
									//存在门市价
									if(!TextUtils.isEmpty(shoppingCartGroups.get(i).getProducts().get(j).getDiscount_price()))
									{
										// Visibility depends on discount_price being non-empty,
										// while the text shown is origin_price. The strike-through
										// flag is ORed into the existing paint flags so the other
										// flags stay set.
										tv_discount_price.getPaint().setFlags(tv_discount_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  
										tv_discount_price.setVisibility(View.VISIBLE);
										tv_discount_price.setText("￥"+shoppingCartGroups.get(i).getProducts().get(j).getOrigin_price());
									}
									else
									{
										tv_discount_price.setVisibility(View.GONE);
									}
									LinearLayout layout_num = (LinearLayout)layout_shoppingcat_child.findViewById(R.id.layout_num);
									Button btn_dec = (Button)layout_shoppingcat_child.findViewById(R.id.btn_dec);
									final EditText et_num = (EditText)layout_shoppingcat_child.findViewById(R.id.et_num);
									// The box starts with the stored amount. The watcher is added
									// after this setText, so the initial value is not checked.
									et_num.setText(shoppingCartGroups.get(i).getProducts().get(j).getGood_amount());
									// Digit-only text that starts with 0 is cleared, so "05" or
									// "0" become empty. An empty box is read as 1 by the buttons
									// and for quantity in the change request. Text that is not
									// digits, including an empty box, only triggers a toast and
									// stays as typed, so clearing a leading zero also shows the
									// toast.
									et_num.addTextChangedListener(new TextWatcher() {
										
										@Override
										public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
											
											if(isNumeric(cs.toString()))
											{
												if("0".equals(cs.toString().substring(0, 1)))
												{
													et_num.setText("");
												}
											}
											else
											{
												ToastUtil.showToast(MyShoppingCartActivity.this, "请输入正确的商品数量");
											}
										}
										
										@Override
										public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
										}
										
										@Override
										public void afterTextChanged(Editable arg0) {
										}
									});
									// Never goes below 1. An empty box counts as 1 and 1 stays 1,
									// so 3 becomes 2 but 1 is left unchanged.
									btn_dec.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {

											int num = TextUtils.isEmpty(et_num.getText()) ? 1 : Integer.valueOf(et_num.getText().toString());
											if(num > 1)
											{
												num--;
												et_num.setText(""+num);
											}
										}
									});
									Button btn_add = (Button)layout_shoppingcat_child.findViewById(R.id.btn_add);
									// An empty box counts as 1, so one tap from empty shows 2. No
									// upper limit is applied here.
									btn_add.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {

											int num = TextUtils.isEmpty(et_num.getText()) ? 1 : Integer.valueOf(et_num.getText().toString());
											num++;
											et_num.setText(""+num);
										}
									});
									TextView tv_product_del = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_product_del);
									// Marks the row selected and sets isDelProduct, so setStatus
									// deletes the product's rec_id. It then opens the shared
									// dialog with this group index, row index and code 0.
									tv_product_del.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_edit_delete");
											shoppingCartGroups.get(t).getProducts().get(k).setSelected(true);
								            isDelProduct = true;
								            tipDialog.setStatus(t, "确定删除该商品吗?", k,0);
								            tipDialog.show();
										}
									});
									TextView tv_shop_del = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_shop_del);
									// Opens the same dialog with isDelProduct false, so setStatus
									// deletes the service record's s_rec_id and keeps the product
									// row.
									tv_shop_del.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_edit_delete_store");
											isDelProduct = false;
								            tipDialog.setStatus(t, "确定删除该安装店吗?", k,0);
								            tipDialog.show();
										}
									});
									// Only buyable rows get a click handler here. It opens the
									// installation store list with the row's license, spec,
									// rec_id, quantity and store id, plus the group and row
									// indices as strings under position and pos.
									TextView tv_shop_update = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_shop_update);
									//可购买 安装店可更换
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										tv_shop_update.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_choose_store");
												Bundle bundle = new Bundle();
												bundle.putString("license_id", shoppingCartGroups.get(t).getProducts().get(k).getSstore_license_id());
												bundle.putString("spec_id", shoppingCartGroups.get(t).getProducts().get(k).getSpec_id());
												bundle.putString("rec_id", shoppingCartGroups.get(t).getProducts().get(k).getRec_id());
												bundle.putString("quantity", shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
												bundle.putString("store_id", shoppingCartGroups.get(t).getShop_id());
												bundle.putString("type", "shoppingcart");
												bundle.putString("position", ""+t);
												bundle.putString("pos", ""+k);
												gotoActivityWithData(MyShoppingCartActivity.this,InstallShopListActivity.class, bundle, false);
											
											}
										});
									}
									
									RelativeLayout rl_select_install = (RelativeLayout)layout_shoppingcat_child.findViewById(R.id.rl_select_install);
									//可购买 安装服务可编辑
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										// Opens the same store-list screen with the same bundle,
										// reached from the choose-service entry shown for rows
										// that have a service but no store.
										rl_select_install.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												Bundle bundle = new Bundle();
												bundle.putString("license_id", shoppingCartGroups.get(t).getProducts().get(k).getSstore_license_id());
												bundle.putString("spec_id", shoppingCartGroups.get(t).getProducts().get(k).getSpec_id());
												bundle.putString("quantity", shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
												bundle.putString("rec_id", shoppingCartGroups.get(t).getProducts().get(k).getRec_id());
												bundle.putString("store_id", shoppingCartGroups.get(t).getShop_id());
												bundle.putString("type", "shoppingcart");
												bundle.putString("position", ""+t);
												bundle.putString("pos", ""+k);
												gotoActivityWithData(MyShoppingCartActivity.this,InstallShopListActivity.class, bundle, false);
											}
										});
									}
									
									//存在安装服务且没有安装店
									if(shoppingCartGroups.get(i).getProducts().get(j).isHasService()&&!shoppingCartGroups.get(i).getProducts().get(j).isHasShop())
									{
										rl_select_install.setVisibility(View.VISIBLE);
									}
									else
									{
										rl_select_install.setVisibility(View.GONE);
									}
									RelativeLayout rl_install_shop = (RelativeLayout)layout_shoppingcat_child.findViewById(R.id.rl_install_shop);
									//可购买 安装店可以编辑
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										// Opens the detail page of the chosen installation store
										// by its service seller id. Only buyable rows get this
										// handler.
										rl_install_shop.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												Bundle bundle = new Bundle();
												bundle.putString("shopId", shoppingCartGroups.get(t).getProducts().get(k).getService_seller_id());
												gotoActivityWithData(MyShoppingCartActivity.this,InstallShopDetailActivity.class, bundle, false);
											}
										});
									}
									ImageView img_shop = (ImageView)layout_shoppingcat_child.findViewById(R.id.img_shop);
									//存在安装店
									if(shoppingCartGroups.get(i).getProducts().get(j).isHasShop())
									{
										rl_install_shop.setVisibility(View.VISIBLE);
									}
									else
									{
										rl_install_shop.setVisibility(View.GONE);
									}
									// Restores a group that was being edited before this rebuild.
									// A saved item matching store id, good id and rec_id switches
									// the row to the stepper, writes back the typed number and
									// flags the group as editing again. That flag makes the block
									// after the row loop switch every row of the group to the edit
									// view.
									for(int s = 0;s<editLists.size();s++)
									{
										EditItem mEdit = editLists.get(s);
										if(mEdit.getShop_id().equals(shoppingCartGroups.get(t).getShop_id())&&mEdit.getGood_id().equals(shoppingCartGroups.get(i).getProducts().get(j).getGood_id())&&mEdit.getRec_id().equals(shoppingCartGroups.get(i).getProducts().get(j).getRec_id()))
										{
											layout_num.setVisibility(View.VISIBLE);
											tv_product_del.setVisibility(View.VISIBLE);
											tv_product_num.setVisibility(View.GONE);
											tv_install_num.setVisibility(View.GONE);
											tv_product_price.setVisibility(View.GONE);
											tv_discount_price.setVisibility(View.GONE);
											tv_edit.setVisibility(View.GONE);
											tv_confirm.setVisibility(View.VISIBLE);
											et_num.setText(""+mEdit.getNum());
											shoppingCartGroups.get(t).setEdit(true);
											tv_right.setVisibility(View.GONE);
										}
									}
									// A can_edit of 0 hides store change and store delete for this
									// row, whatever mode it is drawn in.
									if(shoppingCartGroups.get(t).getProducts().get(k).getCan_edit()==0)
									{
										tv_shop_update.setVisibility(View.GONE);
										tv_shop_del.setVisibility(View.GONE);
									}
									TextView tv_install_shop = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_install_shop);
									// Builds "由" + seller name + "提供" + service name. The name,
									// from index 1 to name length + 1, gets the sandybrown color
									// and the text after it gets text_hui. Example: a
									// four-character name spans indices 1 to 5. A null seller name
									// leaves the layout's default text in place.
									String strShopName = shoppingCartGroups.get(i).getProducts().get(j).getService_seller_name();
									String strServer = "由"+strShopName+"提供"+shoppingCartGroups.get(i).getProducts().get(j).getService_name();
									if(strShopName!=null)
									{
										SpannableStringBuilder builder = new SpannableStringBuilder(strServer);
										ForegroundColorSpan fcYellow = new ForegroundColorSpan(getResources().getColor(R.color.sandybrown));
										ForegroundColorSpan fcBlack = new ForegroundColorSpan(getResources().getColor(R.color.text_hui));
										builder.setSpan(fcBlack, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										builder.setSpan(fcYellow, 1, strShopName.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										builder.setSpan(fcBlack, strShopName.length()+1, strServer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										tv_install_shop.setText(builder);
									}
									
									TextView tv_install_price = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_install_price);
									tv_install_price.setText("￥"+shoppingCartGroups.get(i).getProducts().get(j).getService_price());
									RelativeLayout rl_product = (RelativeLayout)layout_shoppingcat_child.findViewById(R.id.rl_product);
									//可购买 商品详情进入
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										// Buyable rows open the product page with url set to "id="
										// plus the good id and type "product".
										rl_product.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_goods");
												Bundle bundle = new Bundle();
												bundle.putString("url", "id="+shoppingCartGroups.get(t).getProducts().get(k).getGood_id());
												bundle.putString("type", "product");
												gotoActivityWithData(MyShoppingCartActivity.this,ProductDetailActivity.class, bundle, false);
											}
										});
									}
									// Rows that cannot be bought hide their checkbox and show the
									// notice. The hidden box can still be checked by a group or
									// select-all click, but the checked-change listener below
									// skips such rows, so they add nothing to the total.
									final CheckBox cb_select_child = (CheckBox)layout_shoppingcat_child.findViewById(R.id.cb_select_child);
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										tv_loose.setVisibility(View.GONE);
									}
									else
									{
										unCanBuyNum++;
										tv_loose.setVisibility(View.VISIBLE);
										cb_select_child.setVisibility(View.GONE);
									}
									// Runs on a user tap, after the checked-change listener below
									// has already updated the total. It checks the group box only
									// when every row box in the group is checked, then recomputes
									// select-all. The last pass of the loop leaves select-all
									// checked only when every group box is checked. setChecked
									// fires no click listeners, so nothing cascades.
									cb_select_child.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
										
											int d = 0;
											for(CheckBox tt:cb_select_child_child)
											{
												if(tt.isChecked())
												{
													d++;
												}
											}
											
											if(d>=cb_select_child_child.size())
											{
												cb_select_group.setChecked(true);
											}
											else
											{
												cb_select_group.setChecked(false);
											}
											int dp = 0;
											for(CheckBox cc:cb_select_groups)
											{
												if(cc.isChecked())
												{
													dp++;
												}
												if(dp>=cb_select_groups.size())
												{
													cb_select.setChecked(true);
												}
												else
												{
													cb_select.setChecked(false);
												}
											}
										}
									});
									// Keeps the total and count in step with this box. With a
									// timed service, the service price is added once. Otherwise it
									// is added per unit. Example: price 100, amount 2 and service
									// 20 give 220 timed or 240 otherwise. item_price is 0 before
									// each change because the total methods reset it, so on
									// uncheck it becomes the negative row amount that
									// decTotalsPrice adds.
									cb_select_child.setOnCheckedChangeListener(new OnCheckedChangeListener() {
										
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											if(isChecked)
											{
												if(shoppingCartGroups.get(t).getProducts().get(k).isCanBuy())
												{
													item_num+=Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
													if(shoppingCartGroups.get(t).getProducts().get(k).isTimeService())
													{
														item_price+=Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price())*Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())+Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price());
													}
													else
													{
														item_price+=Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())*Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price())+Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())*Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price());
													}
													addTotalsPrice(item_price);
													selected++;
												}
												
											}
											else
											{
												
												if(shoppingCartGroups.get(t).getProducts().get(k).isCanBuy())
												{
													item_num-=Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
													if(shoppingCartGroups.get(t).getProducts().get(k).isTimeService())
													{
														item_price-=(Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price())*Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())+Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price()));
													}
													else
													{
														item_price-=(Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())*Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price())+Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())*Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price()));
													}
													decTotalsPrice(item_price);
													selected--;
													// Floored at 0 because message 7 zeroes selected
													// before it unchecks the boxes, and each of those
													// unchecks decrements it again.
													if(selected < 0)
													{
														selected = 0;
													}
												}
											}
											
											// The checkout button shows the count, for example
											// 去结算(3) with three rows checked.
											if(selected > 0)
											{
												btn_confirm.setText("去结算("+selected+")");
											}
											else
											{
												btn_confirm.setText("去结算");
											}
										}
									});
									
									// Appended in the same order for every row, so index j in each
									// inner list refers to row j. tv_edits and tv_confirms get one
									// entry per row, not one per group.
									layout_shoppingcat_child_child.add(layout_shoppingcat_child);
									tv_product_content_child.add(tv_product_content);
									tv_product_spec_child.add(tv_product_spec);
									img_product_child.add(img_product);
									tv_product_num_child.add(tv_product_num);
									tv_product_price_child.add(tv_product_price);
									rl_select_install_child.add(rl_select_install);
									img_shop_child.add(img_shop);
									rl_install_shop_child.add(rl_install_shop);
									tv_install_shop_child.add(tv_install_shop);
									tv_install_price_child.add(tv_install_price);
									cb_select_child_child.add(cb_select_child);
									rl_product_child.add(rl_product);
									tv_loose_child.add(tv_loose);
									tv_discount_price_child.add(tv_discount_price);
									tv_install_num_child.add(tv_install_num);
									tv_edits.add(tv_edit);
									tv_confirms.add(tv_confirm);
									layout_num_child.add(layout_num);
									btn_dec_child.add(btn_dec);
									et_num_child.add(et_num);
									btn_add_child.add(btn_add);
									tv_product_del_child.add(tv_product_del);
									tv_shop_del_child.add(tv_shop_del);
									tv_shop_update_child.add(tv_shop_update);
									layout_product.addView(layout_shoppingcat_child);
									
								}
							}
							
							 // A group with no buyable row loses its checkbox. A group with an
							 // empty row list also matches, since 0 equals 0.
							 if(unCanBuyNum == shoppingCartGroups.get(i).getProducts().size())
							 {
								 cb_select_group.setVisibility(View.GONE);
								 unCanBuyNumGroup++;
							 }
							 else
							 {
								 cb_select_group.setVisibility(View.VISIBLE);
							 }
							// Copies the group box state to each row box, which runs their
							// checked-change listeners and moves the total. It then recomputes
							// select-all from all the group boxes.
							cb_select_group.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									for(CheckBox cc:cb_select_child_group.get(t))
									{
										cc.setChecked(cb_select_group.isChecked());
									}
									int d = 0;
									for(CheckBox cc:cb_select_groups)
									{
										if(cc.isChecked())
										{
											d++;
										}
										if(d>=cb_select_groups.size())
										{
											cb_select.setChecked(true);
										}
										else
										{
											cb_select.setChecked(false);
										}
									}
								}
							});
							// Group-level entries are added at the same index i as the group in
							// shoppingCartGroups, which is what lets the handlers use t for both.
							layout_shoppingcat_groups.add(layout_shoppingcat_group);
							tv_shop_names.add(tv_shop_name);
							cb_select_groups.add(cb_select_group);
							layout_products.add(layout_product);
							layout_shoppingcat_child_group.add(layout_shoppingcat_child_child);
							tv_product_content_group.add(tv_product_content_child);
							tv_product_spec_group.add(tv_product_spec_child);
							img_product_group.add(img_product_child);
							tv_product_num_group.add(tv_product_num_child);
							tv_product_price_group.add(tv_product_price_child);
							rl_select_install_group.add(rl_select_install_child);
							rl_install_shop_group.add(rl_install_shop_child);
							img_shop_group.add(img_shop_child);
							tv_install_shop_group.add(tv_install_shop_child);
							tv_install_price_group.add(tv_install_price_child);
							cb_select_child_group.add(cb_select_child_child);
							rl_product_group.add(rl_product_child);
							layout_num_group.add(layout_num_child);
							btn_dec_group.add(btn_dec_child);
							et_num_group.add(et_num_child);
							btn_add_group.add(btn_add_child);
							tv_loose_group.add(tv_loose_child);
							tv_discount_price_group.add(tv_discount_price_child);
							tv_product_del_group.add(tv_product_del_child);
							tv_shop_del_group.add(tv_shop_del_child);
							tv_shop_update_group.add(tv_shop_update_child);
							tv_install_num_group.add(tv_install_num_child);
							// Applies the edit view to groups still flagged as editing, which
							// after a fresh parse are only those restored from editLists above.
							// Unlike the per-group edit click, this block shows store change and
							// the stepper on every row, unless can_edit is 0.
							if(shoppingCartGroups.get(i).isEdit())
							{
								tv_edit.setVisibility(View.GONE);
								tv_confirm.setVisibility(View.VISIBLE);
								for(int j = 0;j<shoppingCartGroups.get(i).getProducts().size();j++)
								{
									tv_product_spec_group.get(i).get(j).setVisibility(View.GONE);
									tv_product_price_group.get(i).get(j).setVisibility(View.GONE);
									tv_product_num_group.get(i).get(j).setVisibility(View.GONE);
									layout_num_group.get(i).get(j).setVisibility(View.VISIBLE);
									tv_product_del_group.get(i).get(j).setVisibility(View.VISIBLE);
									tv_shop_del_group.get(i).get(j).setVisibility(View.VISIBLE);
									tv_shop_update_group.get(i).get(j).setVisibility(View.VISIBLE);
									tv_install_price_group.get(i).get(j).setVisibility(View.GONE);
									// t equals i inside this loop, so this reads the same group as
									// the surrounding code.
									if(shoppingCartGroups.get(t).getProducts().get(j).getCan_edit()==0)
									{
										tv_shop_del_group.get(i).get(j).setVisibility(View.GONE);
										tv_shop_update_group.get(i).get(j).setVisibility(View.GONE);
									}
								}
							}
							// Runs inside the group loop, so the last group's pass decides. The
							// select-all bar hides only when no group has a buyable row.
							if(unCanBuyNumGroup == shoppingCartGroups.size())
							{
								layout_cb.setVisibility(View.GONE);
							}
							else
							{
								layout_cb.setVisibility(View.VISIBLE);
							}
							// Each group view is added to the screen only after all its rows and
							// listeners are in place.
							layout_shoppingcat.addView(layout_shoppingcat_group);
						}
					}
					else
					{
						// With no groups, the error layout is reused as the empty-cart view. Tag
						// "1" makes btn_refresh go back instead of reloading.
						tv_right.setVisibility(View.GONE);
						layout_error.setVisibility(View.VISIBLE);
						layout_bottom.setVisibility(View.GONE);
						layout_refresh.setVisibility(View.GONE);
						img_error.setImageResource(R.drawable.icon_shoppingcart_none);
						tv_tip.setText("您的购物车空无一物\n去给您的爱车添加几件商品吧");
						btn_refresh.setText("去逛逛");
						btn_refresh.setTag("1");
					}
				}
				catch(Exception e)
				{
					
				}
				
				break;
			
			// Network or parse failure of the cart load. Tag "2" makes btn_refresh reload the
			// cart.
			case 4:
				layout_error.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.GONE);
				layout_refresh.setVisibility(View.GONE);
				hideLoading();
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				img_error.setImageResource(R.drawable.error);
				tv_tip.setText("当前无网络连接，请检查网络连接");
				btn_refresh.setText("刷新看看");
				btn_refresh.setTag("2");
				break;
			// After a successful change or delete, this unchecks select-all without touching the
			// rows, then reloads. Message 1 of that reload rebuilds everything.
			case 6:
				cb_select.setChecked(false);
				getShoppingCartData();
				break;
			// Opens order confirmation with the collected rec_ids minus the trailing "|", so
			// "11|12|" is sent as "11|12", and with to_store taken from isToStore. The bundle is
			// filled before rec_id and isToStore are reset, and then the selection and total are
			// cleared so returning here starts fresh.
			case 7:
				hideLoading();
				Bundle bundle = new Bundle();
				bundle.putString("rec_id",rec_id.substring(0,rec_id.length() - 1));
				if(isToStore)
				{
					bundle.putString("to_store", "1");
				}
				else
				{
					bundle.putString("to_store", "0");
				}
				cb_select.setChecked(false);
				btn_confirm.setText("去结算");
				btn_del.setText("删除");
				totals_amount = 0;
				selected = 0;
				tv_total_price.setText("￥0.00");
				// Group boxes take cb_select's state, which is false by now, and each row box is
				// unchecked. The row listeners therefore run after selected and the total were
				// zeroed.
				for(int i = 0;i<cb_select_groups.size();i++)
				{
					cb_select_groups.get(i).setChecked(cb_select.isChecked());
					for(CheckBox c:cb_select_child_group.get(i))
					{
						c.setChecked(false);
					}
				}
				rec_id = "";
				cb_select.setChecked(false);
				isToStore = true;
				gotoActivityWithData(MyShoppingCartActivity.this, ConfirmOrderActivity.class, bundle, false);
				break;
			// Asks the same-service question on the shared dialog with code 1. setStatus treats
			// code 1 as continue and posts message 7.
			case 8:
				hideLoading();
				tipDialog.setStatus(0, "您所选购的商品属同一安装服务，您可选择门店代收，是否继续提交订单?", 0,1);
	            tipDialog.show();
				break;
			case 106://token失效
				gotoActivityWithFinishOtherAll(MyShoppingCartActivity.this, LoginActivity.class, false);
				break;
			// Reached only from the cart load. It shows the error layout with a reload tag, then
			// opens login.
			case 107://token失效
				layout_error.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.GONE);
				layout_refresh.setVisibility(View.GONE);
				hideLoading();
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				img_error.setImageResource(R.drawable.error);
				tv_tip.setText("当前无网络连接，请检查网络连接");
				btn_refresh.setText("刷新看看");
				btn_refresh.setTag("2");
				gotoActivityWithFinishOtherAll(MyShoppingCartActivity.this, LoginActivity.class, false);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 根据是否为编辑状态获取修改数据
	 * @param type 是否为编辑状态
	 * @return
	 */
	private String getShoppingcartData(boolean type)
	{
		// Does two jobs in one pass. With type true it returns a JSON array string of change
		// entries for the buyable rows of groups not in edit mode, and saves the quantities of
		// groups still in edit mode into editLists. With type false it only saves those quantities
		// and returns "[]". Quantities are read from the row boxes, so the view lists must still
		// match shoppingCartGroups.
		JSONArray jsonArray = new JSONArray();
		try {
			for(int i = 0;i<shoppingCartGroups.size();i++)
			{
				if(type)
				{
					if(!shoppingCartGroups.get(i).isEdit())
					{
						for(int j = 0;j<shoppingCartGroups.get(i).getProducts().size();j++)
						{
							if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
							{
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("rec_id", shoppingCartGroups.get(i).getProducts().get(j).getRec_id());
								jsonObject.put("s_rec_id", shoppingCartGroups.get(i).getProducts().get(j).getS_rec_id());
								// An empty box is sent as quantity "1", the same way the buttons
								// read it. service_quantity below takes the box text as it is.
								if("".equals(et_num_group.get(i).get(j).getText().toString()))
								{
									jsonObject.put("quantity", "1");
								}
								else
								{
									jsonObject.put("quantity", et_num_group.get(i).get(j).getText().toString());
								}
								// service_type is the literal "0". to_sstore is "1" only for rows
								// that already have an installation store.
								jsonObject.put("service_type", "0");
								jsonObject.put("sstore_id", shoppingCartGroups.get(i).getProducts().get(j).getService_seller_id());
								jsonObject.put("service_quantity", et_num_group.get(i).get(j).getText().toString());
								if(shoppingCartGroups.get(i).getProducts().get(j).isHasShop())
								{
									jsonObject.put("to_sstore", "1");
								}
								else
								{
									jsonObject.put("to_sstore", "0");
								}
								jsonArray.put(jsonObject);
							}
						}
					}
					else
					{
						for(int j = 0;j<shoppingCartGroups.get(i).getProducts().size();j++)
						{
							// The box text is parsed as an int for the pending item; an empty box counts as 1.
							editLists.add(new EditItem(shoppingCartGroups.get(i).getShop_id(),shoppingCartGroups.get(i).getProducts().get(j).getGood_id(),TextUtils.isEmpty(et_num_group.get(i).get(j).getText()) ? 1 : Integer.parseInt(et_num_group.get(i).get(j).getText().toString()),shoppingCartGroups.get(i).getProducts().get(j).getRec_id()));
						}
					}
				}
				else
				{
					// With type false, only groups in edit mode are saved and nothing goes into
					// the returned array.
					if(shoppingCartGroups.get(i).isEdit())
					{
						for(int j = 0;j<shoppingCartGroups.get(i).getProducts().size();j++)
						{
							editLists.add(new EditItem(shoppingCartGroups.get(i).getShop_id(),shoppingCartGroups.get(i).getProducts().get(j).getGood_id(),TextUtils.isEmpty(et_num_group.get(i).get(j).getText()) ? 1 : Integer.parseInt(et_num_group.get(i).get(j).getText().toString()),shoppingCartGroups.get(i).getProducts().get(j).getRec_id()));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns "[]" when no entry was added.
		return jsonArray.toString();
	}
	
	/**
	 * 更新购物车
	 */
	public void changeShoppingCart()
	{
		// Sends the array built by getShoppingcartData(true), which also adds to editLists, so
		// callers clear editLists first. On success the typed quantities are copied into the row
		// beans and message 6 reloads. errcode 106 opens login, and other failures toast through
		// message 0.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("json", getShoppingcartData(true));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "shoppingcart/change", "POST", mHashMap,
				this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0"))
							{
								// Copies quantities from every row box, including groups still in
								// edit mode, with an empty box stored as "1". The reload that
								// follows replaces these beans with parsed ones.
								for(int i = 0; i<shoppingCartGroups.size();i++)
								{
									for(int j = 0;j<shoppingCartGroups.get(i).getProducts().size();j++)
									{
										if("".equals(et_num_group.get(i).get(j).getText().toString()))
										{
											shoppingCartGroups.get(i).getProducts().get(j).setGood_amount("1");
										}
										else
										{
											shoppingCartGroups.get(i).getProducts().get(j).setGood_amount(et_num_group.get(i).get(j).getText().toString());
										}
									}
								}
								
								sendToHandler(6, "");
							}
							else if(jsonObject.getString("errcode").equals("106"))
							{
								sendToHandler(106, jsonObject.getString("errmsg"));
							}
							else
							{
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
	 * 合计金额
	 * @param price
	 */
	public void addTotalsPrice(float price)
	{
		// Adds price to totals_amount and shows it with two decimals, or ￥0.00 when the total is
		// zero or negative. The decimal separator comes from the default locale's symbols.
		// Resetting item_price to 0 lets each row change start from zero. Example: 220 plus 240
		// shows ￥460.00.
		DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
		dt.applyPattern("0.00");
		totals_amount+=price;
		if(totals_amount<=0)
		{
			tv_total_price.setText("￥0.00");
		}
		else
		{
			tv_total_price.setText("￥"+dt.format(totals_amount).toString());
		}
		item_price = 0;
	}
	
	/**
	 * 减少金额
	 * @param price
	 */
	public void decTotalsPrice(float price)
	{
		// Also adds price, so callers pass a negative amount. The uncheck branch builds item_price
		// as 0 minus the row amount. Example: a total of 460 with a 240 row unchecked gives 220. A
		// total pushed below zero after a reset shows ￥0.00 but keeps its negative value until the
		// next reset.
		DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
		dt.applyPattern("0.00");
		totals_amount+=price;
		if(totals_amount<=0)
		{
			tv_total_price.setText("￥0.00");
		}
		else
		{
			tv_total_price.setText("￥"+dt.format(totals_amount).toString());
		}
		item_price = 0;
	}
	
	/**
	 * 删除购车车产品
	 * @param rec_ids
	 */
	public void delShoppingCart(String rec_ids)
	{
		// Deletes the records whose ids are given, joined by "|" when there are several. The
		// caller passes a product rec_id, a service s_rec_id or the collected selection. On
		// success rec_id is cleared and message 6 reloads the cart.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("rec_ids", rec_ids);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "shoppingcart/delgoods", "POST", mHashMap,
				this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0"))
							{
								rec_id = "";
								sendToHandler(6, "删除成功");
							}
							else if(jsonObject.getString("errcode").equals("106"))
							{
								sendToHandler(106, jsonObject.getString("errmsg"));
							}
							else
							{
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		// Handles the fixed buttons: back, the edit-all toggle, checkout, the error-layout button
		// and delete-selected.
		switch (v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        case R.id.tv_right:
        		// Entering or leaving edit-all drops any selection: the total and count are zeroed
        		// and select-all is unchecked. Both branches rebuild the rows, so every row box
        		// comes back unchecked.
        		editLists.clear();
            	if(cb_select.isChecked())
            	{
            		cb_select.setChecked(false);
            	}
            	totals_amount = 0;
            	selected = 0;
            	tv_total_price.setText("￥0.00");
            	// Finishing edit-all clears every group's edit flag and sends all buyable rows'
            	// quantities through changeShoppingCart. The reload that follows restores the
            	// normal view.
            	if(isEdit)
            	{
            		isEdit = false;
            		for(int i = 0;i<shoppingCartGroups.size();i++)
            		{
            			shoppingCartGroups.get(i).setEdit(isEdit);
            		}
            		changeShoppingCart();
            	}
            	else
            	{
            		// Entering edit-all flags every group and rebuilds the list here in delete
            		// layout. Checkout and the total are hidden, the delete button and select-all
            		// bar are shown, and buyable rows are drawn with the quantity stepper.
            		MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_edit_all");
            		isEdit = true;
            		for(int i = 0;i<shoppingCartGroups.size();i++)
            		{
            			shoppingCartGroups.get(i).setEdit(isEdit);
            		}
            		tv_right.setText("完成");
					btn_confirm.setVisibility(View.GONE);
					layout_total.setVisibility(View.GONE);
					layout_cb.setVisibility(View.VISIBLE);
					btn_del.setVisibility(View.VISIBLE);
					layout_shoppingcat.removeAllViews();
					layout_shoppingcat_groups.clear();
					 tv_shop_names.clear();
					 layout_products.clear();
					 cb_select_groups.clear();
					 tv_edits.clear();
					 tv_confirms.clear();
					 layout_shoppingcat_child_group.clear();
					 tv_product_content_group.clear();
					 tv_product_spec_group.clear();
					 img_product_group.clear();
					 tv_product_num_group.clear();
					 tv_product_price_group.clear();
					 rl_select_install_group.clear();
					 rl_install_shop_group.clear();
					 img_shop_group.clear();
					 tv_install_shop_group.clear();
					 tv_install_price_group.clear();
					 cb_select_child_group.clear();
					 rl_product_group.clear();
					 layout_num_group.clear();
					 btn_dec_group.clear();
					 btn_add_group.clear();
					 et_num_group.clear();
					 tv_product_del_group.clear();
					 tv_shop_del_group.clear();
					 tv_shop_update_group.clear();
					 tv_loose_group.clear();
					 tv_install_num_group.clear();
					 tv_discount_price_group.clear();
					if(shoppingCartGroups.size() > 0)
					{
						tv_right.setVisibility(View.VISIBLE);
						for(int i = 0;i<shoppingCartGroups.size();i++)
						{
							final int t = i;
							LinearLayout layout_shoppingcat_group = (LinearLayout)getLayoutInflater().inflate(R.layout.item_shoppingcart_group, null,false);
							TextView tv_shop_name = (TextView)layout_shoppingcat_group.findViewById(R.id.tv_shop_name);
							tv_shop_name.setText(shoppingCartGroups.get(i).getShop_name());
							TextView tv_edit = (TextView)layout_shoppingcat_group.findViewById(R.id.tv_edit);
							TextView tv_confirm = (TextView)layout_shoppingcat_group.findViewById(R.id.tv_confirm);
							// The per-group edit link is hidden in this mode. Only the edit-all
							// button, now showing 完成, ends it.
							tv_edit.setVisibility(View.GONE);
							final CheckBox cb_select_group = (CheckBox)layout_shoppingcat_group.findViewById(R.id.cb_select_group);
							LinearLayout layout_product = (LinearLayout)layout_shoppingcat_group.findViewById(R.id.layout_product);
							RelativeLayout rl_shop = (RelativeLayout)layout_shoppingcat_group.findViewById(R.id.rl_shop);
							rl_shop.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_mall");
									Bundle bundle = new Bundle();
									bundle.putString("shopId", shoppingCartGroups.get(t).getShop_id());
									gotoActivityWithData(MyShoppingCartActivity.this, ShopDetailActivity.class, bundle,
											false);
								}
							});
							List<LinearLayout> layout_shoppingcat_child_child = new ArrayList<LinearLayout>();
							List<TextView> tv_product_content_child = new ArrayList<TextView>();
							List<TextView> tv_product_spec_child = new ArrayList<TextView>();
							List<ImageView> img_product_child = new ArrayList<ImageView>();
							List<TextView> tv_product_num_child = new ArrayList<TextView>();
							List<TextView> tv_product_price_child = new ArrayList<TextView>();
							List<RelativeLayout> rl_select_install_child =new ArrayList<RelativeLayout>();
							List<RelativeLayout> rl_install_shop_child = new ArrayList<RelativeLayout>();
							List<ImageView> img_shop_child = new ArrayList<ImageView>();
							List<TextView> tv_install_shop_child = new ArrayList<TextView>();
							List<TextView> tv_install_price_child = new ArrayList<TextView>();
							List<RelativeLayout> rl_product_child = new ArrayList<RelativeLayout>();
							List<LinearLayout> layout_num_child = new ArrayList<LinearLayout>();
							List<Button> btn_dec_child = new ArrayList<Button>();
							List<Button> btn_add_child = new ArrayList<Button>();
							List<EditText> et_num_child = new ArrayList<EditText>();
							List<TextView> tv_product_del_child = new ArrayList<TextView>();
							List<TextView> tv_shop_del_child = new ArrayList<TextView>();
							List<TextView> tv_shop_update_child = new ArrayList<TextView>();
							List<TextView> tv_loose_child = new ArrayList<TextView>();
							List<TextView> tv_install_num_child = new ArrayList<TextView>();
							List<TextView> tv_discount_price_child = new ArrayList<TextView>();
							List<CheckBox> cb_select_child_child = new ArrayList<CheckBox>();
							int unCanBuyNum = 0;
							if(shoppingCartGroups.get(i).getProducts().size()>0)
							{
								for(int j=0;j<shoppingCartGroups.get(i).getProducts().size();j++)
								{
									final int k = j;
									LinearLayout layout_shoppingcat_child = (LinearLayout)getLayoutInflater().inflate(R.layout.item_shoppingcart_child, null,false);
									TextView tv_product_content = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_product_content);
									tv_product_content.setText(shoppingCartGroups.get(i).getProducts().get(j).getGood_name());
									TextView tv_product_spec = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_product_spec);
									String spec = shoppingCartGroups.get(i).getProducts().get(j).getSpec();
									if(!TextUtils.isEmpty(spec))
									{
										tv_product_spec.setText("规格:"+spec);
									}
									ImageView img_product = (ImageView)layout_shoppingcat_child.findViewById(R.id.img_product);
									BridevioImageLoader.getLoaer(this).displayImage(shoppingCartGroups.get(i).getProducts().get(j).getGood_img(), img_product);
									TextView tv_product_num = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_product_num);
									tv_product_num.setText("×"+shoppingCartGroups.get(i).getProducts().get(j).getGood_amount());
									tv_product_num.setVisibility(View.GONE);
									TextView tv_product_price = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_product_price);
									TextView tv_loose = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_loose);
									TextView tv_install_num = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_install_num);
									tv_install_num.setText("×"+shoppingCartGroups.get(i).getProducts().get(j).getService_num());
									TextView tv_discount_price = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_origin_goods_price);
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										tv_loose.setVisibility(View.GONE);
									}
									else
									{
										tv_loose.setVisibility(View.VISIBLE);
									}
									tv_product_price.setText("￥"+shoppingCartGroups.get(i).getProducts().get(j).getGood_price());
									tv_discount_price.setVisibility(View.GONE);
									tv_product_price.setText("￥"+shoppingCartGroups.get(i).getProducts().get(j).getGood_price());
									LinearLayout layout_num = (LinearLayout)layout_shoppingcat_child.findViewById(R.id.layout_num);
									// The stepper is shown only for buyable rows. Its right
									// alignment and margins are set in code for this mode.
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										layout_num.setVisibility(View.VISIBLE);
									}
									else
									{
										layout_num.setVisibility(View.GONE);
									}
									// setMargins takes pixels, so 5 and 15 are not scaled by
									// screen density.
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout_num.getLayoutParams();
									params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									params.setMargins(0, 5, 15, 0);
									layout_num.setLayoutParams(params);
									Button btn_dec = (Button)layout_shoppingcat_child.findViewById(R.id.btn_dec);
									final EditText et_num = (EditText)layout_shoppingcat_child.findViewById(R.id.et_num);
									et_num.setText(shoppingCartGroups.get(i).getProducts().get(j).getGood_amount());
									et_num.addTextChangedListener(new TextWatcher() {
										
										@Override
										public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
											
											if(isNumeric(cs.toString()))
											{
												if("0".equals(cs.toString().substring(0, 1)))
												{
													et_num.setText("");
												}
											}
											else
											{
												ToastUtil.showToast(MyShoppingCartActivity.this, "请输入正确的商品数量");
											}
										}
										
										@Override
										public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
										}
										
										@Override
										public void afterTextChanged(Editable arg0) {
										}
									});
									btn_dec.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {

											int num = TextUtils.isEmpty(et_num.getText()) ? 1 : Integer.valueOf(et_num.getText().toString());
											if(num > 1)
											{
												num--;
												et_num.setText(""+num);
											}
										}
									});
									Button btn_add = (Button)layout_shoppingcat_child.findViewById(R.id.btn_add);
									btn_add.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {

											int num = TextUtils.isEmpty(et_num.getText()) ? 1 : Integer.valueOf(et_num.getText().toString());
											num++;
											et_num.setText(""+num);
										}
									});
									TextView tv_product_del = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_product_del);
									tv_product_del.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_edit_delete");
											shoppingCartGroups.get(t).getProducts().get(k).setSelected(true);
								            isDelProduct = true;
								            tipDialog.setStatus(t, "确定删除该商品吗?", k,0);
								            tipDialog.show();
										}
									});
									TextView tv_shop_del = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_shop_del);
									tv_shop_del.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_edit_delete_store");
											isDelProduct = false;
								            tipDialog.setStatus(t, "确定删除该安装店吗?", k,0);
								            tipDialog.show();
										}
									});
									TextView tv_shop_update = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_shop_update);
									//可购买 安装店可更换
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										tv_shop_update.setOnClickListener(new OnClickListener() {
										
											@Override
											public void onClick(View arg0) {
												MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_choose_store");
												Bundle bundle = new Bundle();
												bundle.putString("license_id", shoppingCartGroups.get(t).getProducts().get(k).getSstore_license_id());
												bundle.putString("spec_id", shoppingCartGroups.get(t).getProducts().get(k).getSpec_id());
												bundle.putString("rec_id", shoppingCartGroups.get(t).getProducts().get(k).getRec_id());
												bundle.putString("quantity", shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
												bundle.putString("store_id", shoppingCartGroups.get(t).getShop_id());
												bundle.putString("type", "shoppingcart");
												bundle.putString("position", ""+t);
												bundle.putString("pos", ""+k);
												gotoActivityWithData(MyShoppingCartActivity.this,InstallShopListActivity.class, bundle, false);
											
											}
										});
									}
									else
									{
										// Store change is hidden here for rows that cannot be
										// bought, since they get no click handler.
										tv_shop_update.setVisibility(View.GONE);
									}
									
									RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)tv_shop_update.getLayoutParams();
									param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									param.setMargins(0, 5, 15, 0);
									tv_shop_update.setLayoutParams(param);
									RelativeLayout rl_select_install = (RelativeLayout)layout_shoppingcat_child.findViewById(R.id.rl_select_install);
									//可购买 安装服务可编辑
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										rl_select_install.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												Bundle bundle = new Bundle();
												bundle.putString("license_id", shoppingCartGroups.get(t).getProducts().get(k).getSstore_license_id());
												bundle.putString("spec_id", shoppingCartGroups.get(t).getProducts().get(k).getSpec_id());
												bundle.putString("quantity", shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
												bundle.putString("rec_id", shoppingCartGroups.get(t).getProducts().get(k).getRec_id());
												bundle.putString("store_id", shoppingCartGroups.get(t).getShop_id());
												bundle.putString("type", "shoppingcart");
												bundle.putString("position", ""+t);
												bundle.putString("pos", ""+k);
												gotoActivityWithData(MyShoppingCartActivity.this,InstallShopListActivity.class, bundle, false);
											}
										});
									}
									
									//存在安装服务且没有安装店
									if(shoppingCartGroups.get(i).getProducts().get(j).isHasService()&&!shoppingCartGroups.get(i).getProducts().get(j).isHasShop())
									{
										rl_select_install.setVisibility(View.VISIBLE);
									}
									else
									{
										rl_select_install.setVisibility(View.GONE);
									}
									RelativeLayout rl_install_shop = (RelativeLayout)layout_shoppingcat_child.findViewById(R.id.rl_install_shop);
									//可购买 安装店可以编辑
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										rl_install_shop.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												Bundle bundle = new Bundle();
												bundle.putString("shopId", shoppingCartGroups.get(t).getProducts().get(k).getService_seller_id());
												gotoActivityWithData(MyShoppingCartActivity.this,InstallShopDetailActivity.class, bundle, false);
											}
										});
									}
									ImageView img_shop = (ImageView)layout_shoppingcat_child.findViewById(R.id.img_shop);
									//存在安装店
									if(shoppingCartGroups.get(i).getProducts().get(j).isHasShop())
									{
										rl_install_shop.setVisibility(View.VISIBLE);
									}
									else
									{
										rl_install_shop.setVisibility(View.GONE);
									}
									TextView tv_install_shop = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_install_shop);
									// Plain text in this mode, without the colored seller name
									// used in the normal view.
									tv_install_shop.setText("由"+shoppingCartGroups.get(i).getProducts().get(j).getService_seller_name()+"提供"
											+ shoppingCartGroups.get(i).getProducts().get(j).getService_name());
									TextView tv_install_price = (TextView)layout_shoppingcat_child.findViewById(R.id.tv_install_price);
									tv_install_price.setText("￥"+shoppingCartGroups.get(i).getProducts().get(j).getService_price());
									RelativeLayout rl_product = (RelativeLayout)layout_shoppingcat_child.findViewById(R.id.rl_product);
									//可购买 商品详情进入
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										rl_product.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping_cart_goods");
												Bundle bundle = new Bundle();
												bundle.putString("url", "id="+shoppingCartGroups.get(t).getProducts().get(k).getGood_id());
												bundle.putString("type", "product");
												gotoActivityWithData(MyShoppingCartActivity.this,ProductDetailActivity.class, bundle, false);
											}
										});
									}
									final CheckBox cb_select_child = (CheckBox)layout_shoppingcat_child.findViewById(R.id.cb_select_child);
									if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
									{
										tv_loose.setVisibility(View.GONE);
									}
									else
									{
										unCanBuyNum++;
										tv_loose.setVisibility(View.VISIBLE);
										cb_select_child.setVisibility(View.GONE);
									}
								
									
									// Same group and select-all bookkeeping as in the normal view.
									cb_select_child.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
										
											int d = 0;
											for(CheckBox tt:cb_select_child_child)
											{
												if(tt.isChecked())
												{
													d++;
												}
											}
											
											if(d>=cb_select_child_child.size())
											{
												cb_select_group.setChecked(true);
											}
											else
											{
												cb_select_group.setChecked(false);
											}
											int dp = 0;
											for(CheckBox cc:cb_select_groups)
											{
												if(cc.isChecked())
												{
													dp++;
												}
												if(dp>=cb_select_groups.size())
												{
													cb_select.setChecked(true);
												}
												else
												{
													cb_select.setChecked(false);
												}
											}
										}
									});
									// In edit-all mode this listener counts every row, so rows
									// that cannot be bought can still be selected for deletion
									// through the group or select-all box. The count is shown on
									// the delete button instead of on checkout.
									cb_select_child.setOnCheckedChangeListener(new OnCheckedChangeListener() {
										
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											if(isChecked)
											{
												item_num+=Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
												if(shoppingCartGroups.get(t).getProducts().get(k).isTimeService())
												{
													item_price+=Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price())*Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())+Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price());
												}
												else
												{
													item_price+=Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())*Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price())+Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())*Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price());
												}
												addTotalsPrice(item_price);
												selected++;
											}
											else
											{
												item_num-=Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount());
												if(shoppingCartGroups.get(t).getProducts().get(k).isTimeService())
												{
													item_price-=(Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price())*Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())+Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price()));
												}
												else
												{
													item_price-=(Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())*Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getService_price())+Integer.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_amount())*Float.valueOf(shoppingCartGroups.get(t).getProducts().get(k).getGood_price()));
												}
												decTotalsPrice(item_price);
												selected--;
												if(selected < 0)
												{
													selected = 0;
												}
											}
											
											if(selected > 0)
											{
												// The delete button shows the count, for example
												// 删除(2) with two rows checked.
												btn_del.setText("删除("+selected+")");
											}
											else
											{
												btn_del.setText("删除");
											}
										}
									});
									
									layout_shoppingcat_child_child.add(layout_shoppingcat_child);
									tv_product_content_child.add(tv_product_content);
									tv_product_spec_child.add(tv_product_spec);
									img_product_child.add(img_product);
									tv_product_num_child.add(tv_product_num);
									tv_product_price_child.add(tv_product_price);
									rl_select_install_child.add(rl_select_install);
									img_shop_child.add(img_shop);
									rl_install_shop_child.add(rl_install_shop);
									tv_install_shop_child.add(tv_install_shop);
									tv_install_price_child.add(tv_install_price);
									cb_select_child_child.add(cb_select_child);
									rl_product_child.add(rl_product);
									tv_install_num_child.add(tv_install_num);
									tv_edits.add(tv_edit);
									tv_confirms.add(tv_confirm);
									layout_num_child.add(layout_num);
									btn_dec_child.add(btn_dec);
									tv_loose_child.add(tv_loose);
									tv_discount_price_child.add(tv_discount_price);
									et_num_child.add(et_num);
									btn_add_child.add(btn_add);
									tv_product_del_child.add(tv_product_del);
									tv_shop_del_child.add(tv_shop_del);
									tv_shop_update_child.add(tv_shop_update);
									layout_product.addView(layout_shoppingcat_child);
								}
							}
							// Copies the group state to its row boxes, which moves the total, then
							// recomputes select-all as in the normal view.
							cb_select_group.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									for(CheckBox cc:cb_select_child_group.get(t))
									{
										cc.setChecked(cb_select_group.isChecked());
									}
									int d = 0;
									for(CheckBox cc:cb_select_groups)
									{
										if(cc.isChecked())
										{
											d++;
										}
										if(d>=cb_select_groups.size())
										{
											cb_select.setChecked(true);
										}
										else
										{
											cb_select.setChecked(false);
										}
									}
								}
							});
							layout_shoppingcat_groups.add(layout_shoppingcat_group);
							tv_shop_names.add(tv_shop_name);
							cb_select_groups.add(cb_select_group);
							layout_products.add(layout_product);
							layout_shoppingcat_child_group.add(layout_shoppingcat_child_child);
							tv_product_content_group.add(tv_product_content_child);
							tv_product_spec_group.add(tv_product_spec_child);
							img_product_group.add(img_product_child);
							tv_product_num_group.add(tv_product_num_child);
							tv_product_price_group.add(tv_product_price_child);
							rl_select_install_group.add(rl_select_install_child);
							rl_install_shop_group.add(rl_install_shop_child);
							img_shop_group.add(img_shop_child);
							tv_install_shop_group.add(tv_install_shop_child);
							tv_install_price_group.add(tv_install_price_child);
							cb_select_child_group.add(cb_select_child_child);
							rl_product_group.add(rl_product_child);
							layout_num_group.add(layout_num_child);
							btn_dec_group.add(btn_dec_child);
							et_num_group.add(et_num_child);
							btn_add_group.add(btn_add_child);
							tv_loose_group.add(tv_loose_child);
							tv_discount_price_group.add(tv_discount_price_child);
							tv_product_del_group.add(tv_product_del_child);
							tv_shop_del_group.add(tv_shop_del_child);
							tv_shop_update_group.add(tv_shop_update_child);
							tv_install_num_group.add(tv_install_num_child);
							layout_shoppingcat.addView(layout_shoppingcat_group);
						}
					}
					else
					{
						// Same empty-cart view as in message 1, with tag "1" so the button goes
						// back.
						tv_right.setVisibility(View.GONE);
						layout_error.setVisibility(View.VISIBLE);
						layout_bottom.setVisibility(View.GONE);
						layout_refresh.setVisibility(View.GONE);
						img_error.setImageDrawable(getResources().getDrawable(R.drawable.icon_shoppingcart_none));
						tv_tip.setText("您的购物车还空着呢\n去给您的爱车添加几件商品吧~");
						btn_refresh.setText("去逛逛");
						btn_refresh.setTag("1");
					}
            	}
            
            break;
		// Checkout marks each checked buyable row as selected and unmarks all others. It then
		// builds rec_id as the ids joined by "|" with a trailing "|" that later steps strip.
		// Example: checked rows 11 and 12 give "11|12|".
		case R.id.btn_confirm:
			//如果有安装店未安装
			rec_id = "";
			isToStore = true;
			int nums = 0;
			int serviceProduct = 0;
			for(int i=0;i<cb_select_child_group.size();i++)
			{
				for(int j=0;j<cb_select_child_group.get(i).size();j++)
				{
					if(cb_select_child_group.get(i).get(j).isChecked())
					{
						// A checked box on a row that cannot be bought is left unselected, so such
						// rows never reach checkout.
						if(shoppingCartGroups.get(i).getProducts().get(j).isCanBuy())
						{
							shoppingCartGroups.get(i).getProducts().get(j).setSelected(true);
							nums++;
						}
						else
						{
							shoppingCartGroups.get(i).getProducts().get(j).setSelected(false);
						}
					}
					else
					{
						shoppingCartGroups.get(i).getProducts().get(j).setSelected(false);
					}
				}
			}
			if(nums > 0)
			{
				for(int i=0;i<shoppingCartGroups.size();i++)
				{
					for(int j=0;j<shoppingCartGroups.get(i).getProducts().size();j++)
					{
						if(shoppingCartGroups.get(i).getProducts().get(j).isSelected())
						{
							rec_id+= shoppingCartGroups.get(i).getProducts().get(j).getRec_id()+"|";
							
							// isToStore is set true when checkout starts and again in message 7. Any
							// selected product without a service sets it false. If it is still
							// true, a selected product with a service but no shop also sets it
							// false below. So to_store is "1" only when every selected product has
							// a service and a chosen shop.
							if(!shoppingCartGroups.get(i).getProducts().get(j).isHasService())
							{
								isToStore = false;
							}
							else if(shoppingCartGroups.get(i).getProducts().get(j).isHasService()&&!shoppingCartGroups.get(i).getProducts().get(j).isHasShop())
							{     
								// Counts selected rows that have a service but no store. The flag
								// makes checkout warn before it continues.
								serviceProduct++;
								isHasNoSelectService = true;
							}
						}
					}
				}
				if(isToStore)
				{
					if(serviceProduct > 0)
					{
						isToStore = false;
					}
					else
					{
						isToStore = true;
					}
				}
				// The warning dialog is built for this checkout only. Its callback sends the
				// rec_ids to checkRec, and dismissing it resets isHasNoSelectService so the next
				// checkout starts unflagged. Without the flag, checkRec is called directly.
				if(isHasNoSelectService)
				{
					TipDialog mTipDialog = new TipDialog(MyShoppingCartActivity.this,
							Effectstype.Shake,true);
					mTipDialog.setCallback(new TipDialog.TipCallback(){

						@Override
						public void setStatus(int num1, int num2, int num3) {
							// Strips the trailing "|" before the ids are sent.
							checkRec(rec_id.substring(0,rec_id.length() - 1));
						}
						
					});
					mTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							isHasNoSelectService = false;
						}
					});
					mTipDialog.setRightText("继续");
					mTipDialog.setStatus(0, "您当前的商品选择安装服务尚未选择安装门店，如继续提交订单将无法享受门店的安装服务", 0, 1);
		            mTipDialog.show();
				}
				else
				{
					checkRec(rec_id.substring(0,rec_id.length() - 1));
				}
			}
			else
			{
				ToastUtil.showToast(MyShoppingCartActivity.this, "请选择要结算的商品!");
			}
			break;
		// Tag "1", set for the empty cart, records an analytics event and goes back. Any other tag
		// reloads the cart.
		case R.id.btn_refresh:
			if("1".equals(btn_refresh.getTag().toString()))
			{
				MobclickAgent.onEvent(MyShoppingCartActivity.this, "shopping");
				onBackPressed();
			}
			else
			{
				showLoading();
				getShoppingCartData();
			}
			break;
		// Collects every checked row box, buyable or not, into rec_id. It then asks for
		// confirmation with code 2, which setStatus answers by deleting them all in one request.
		case R.id.btn_del:
			rec_id = "";
			 int num = 0;
			 for(int i=0;i<cb_select_child_group.size();i++)
			 {
					for(int j=0;j<cb_select_child_group.get(i).size();j++)
					{
						if(cb_select_child_group.get(i).get(j).isChecked())
						{
							shoppingCartGroups.get(i).getProducts().get(j).setSelected(true);
							num++;
						}
						else
						{
							shoppingCartGroups.get(i).getProducts().get(j).setSelected(false);
						}
					}
			}
			 // With nothing checked, only a toast is shown and no dialog opens.
			 if(num > 0)
			{
				for(int i=0;i<shoppingCartGroups.size();i++)
				{
					for(int j=0;j<shoppingCartGroups.get(i).getProducts().size();j++)
					{
						if(shoppingCartGroups.get(i).getProducts().get(j).isSelected())
						{
							rec_id+= shoppingCartGroups.get(i).getProducts().get(j).getRec_id()+"|";
						}
					}
				}
				tipDialog.setStatus(0, "确定删除所选商品?", 0,2);
				tipDialog.show();
			}
			else
			{
				ToastUtil.showToast(MyShoppingCartActivity.this, "请选择要删除的商品!");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the server whether the selected records share an installation service. If
	 * data.is_need_notice is true, message 8 asks the user first. Otherwise message 7 opens order
	 * confirmation at once. errcode 106 opens login, and other failures, including bad JSON, toast
	 * through message 0.
	 */
	private void checkRec(String rec_ids)
	{
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<>();
		mHashMap.put("rec_ids", rec_ids);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "shopping/is_same_service", "POST", mHashMap,
				this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0"))
							{
								if(jsonObject.getJSONObject("data").getBoolean("is_need_notice"))
								{
									sendToHandler(8,"");
								}
								else
								{
									sendToHandler(7,"");
								}
							}
							else if(jsonObject.getString("errcode").equals("106"))
							{
								sendToHandler(106, jsonObject.getString("errmsg"));
							}
							else
							{
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "网络异常");
						}
					}
				});
	}

	/**
	 * Only ends the footer indicator. The cart loads in a single request, so there is nothing more
	 * to fetch.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		layout_refresh.onFooterRefreshComplete();
		
	}

	/**
	 * Pull-down reloads the cart. Message 1, 4 or 107 then ends the header indicator.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getShoppingCartData();
		
	}

	/**
	 * Answers the shared dialog. num3 0 deletes one record at group num1, row num2, choosing the
	 * product rec_id or the service s_rec_id by isDelProduct, so the click that opened the dialog
	 * must set that flag. 1 continues checkout through message 7. 2 deletes all collected rec_ids
	 * after dropping the trailing "|".
	 */
	@Override
	public void setStatus(int num1, int num2, int num3) {
		if(num3==0)
		{
			if(isDelProduct)
			{
				delShoppingCart(shoppingCartGroups.get(num1).getProducts().get(num2).getRec_id());
			}
			else
			{
				delShoppingCart(shoppingCartGroups.get(num1).getProducts().get(num2).getS_rec_id());
			}
		}
		//code为1 时表示结算 不存在无安装店的商品
		else if(num3 == 1)
		{
			sendToHandler(7,"");
		}
		else if(num3 == 2)
		{
			delShoppingCart(rec_id.substring(0,rec_id.length() - 1));
		}
		
	}

	/**
	 * Reloads whenever the screen comes back, for example from the store list or order
	 * confirmation, so the cart matches the server again. It is skipped while the first load is
	 * still pending.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isFirst)
		{
			showLoading();
			getShoppingCartData();
		}
		
	}


}
