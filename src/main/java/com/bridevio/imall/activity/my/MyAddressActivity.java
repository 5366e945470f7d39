/*
 * Shows the signed-in user's delivery addresses and lets the user add, edit or delete one, or mark
 * one as the default. The server's address list is copied into addresses, the one list that the
 * adapter, the network callbacks and the UI handler all share. Each callback only parses JSON and
 * changes addresses, then posts a numbered message to handler, which redraws the list, switches
 * the empty view and hides the loading indicator. Delete and set-default requests go through
 * tipDialog, whose confirmation calls back into setStatus with the row position. When the screen
 * is opened with type "select", tapping a row returns that address to the caller.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.shoppingcart.CollectionAddressActivity;
import com.bridevio.imall.adapter.MyAddressAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.MyAddress;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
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
 * 收货地址
 * 
 */
public class MyAddressActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		android.view.View.OnClickListener, MyAddressAdapter.MyAddressCallBack,
		AdapterView.OnItemClickListener, TipDialog.TipCallback {
	Button btn_back;
	TextView tv_title;
	TextView tv_right;
	PullToRefreshView layout_refresh;
	ListView lv_address;
	/**
	 * Cleared and refilled in place by getAddressList, so the same instance is passed to
	 * adapter.update each time and row positions index straight into it.
	 */
	List<MyAddress> addresses = new ArrayList<MyAddress>();
	MyAddressAdapter adapter;
	SwingBottomInAnimationAdapter bottomInAnimationAdapter;
	RelativeLayout rl_choose_collection;
	RelativeLayout rl_no_address;
	TipDialog tipDialog;
	/**
	 * Request code used for CollectionAddressActivity. RESULT_CODE is the result that screen must
	 * send back for this one to pass its data up to its own caller and finish.
	 */
	private static final int RESQUEST_CODE = 11;
	private static final int RESULT_CODE = 123;
	/**
	 * Consignee and mobile of the first row in list order, offered to CollectionAddressActivity as
	 * defaults. Both stay empty until a non-empty list has loaded.
	 */
	private String defaultName = "";
	private String defaultMobile = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when a token is stored. Because onResume also runs when returning from the
		// add or edit form, this is how saved changes show up in the list.
		if (!"".equals(MyApplication.getInstance().getSharedPreferences()
				.getString("token"))) {
			showLoading();
			getAddressList();
		}
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("收货地址");

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("添加");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		
		rl_choose_collection = (RelativeLayout) findViewById(R.id.rl_choose_collection);
		// Select mode: shows the collection entry, and later makes row taps return a result
		// instead of doing nothing.
		if ("select".equals(getIntent().getStringExtra("type"))) {
			rl_choose_collection.setVisibility(View.VISIBLE);
		}
		rl_no_address = (RelativeLayout) findViewById(R.id.rl_no_address);
		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		lv_address = (ListView) findViewById(R.id.lv_address);
		
		adapter = new MyAddressAdapter(this,this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(addresses);
		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(lv_address);
		lv_address.setAdapter(bottomInAnimationAdapter);
		lv_address.setOnItemClickListener(this);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		rl_choose_collection.setOnClickListener(this);
		
		// One dialog serves both confirmations. The status passed to setStatus on it (0 delete, 1
		// default) comes back through the TipCallback to choose the request.
		tipDialog = new TipDialog(this, Effectstype.Shake, true);
		showLoading();
		getAddressList();
	}

	/**
	 * Fetches the list with api_version 1.550. Success fills addresses and posts message 1;
	 * errcode 106 starts LoginActivity directly from the callback; any other errcode, a network
	 * failure or a parse error posts message 0 with a toast text.
	 */
	private void getAddressList() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "usercenter/get_addr_list", "POST", mHashMap, this,
				new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						// Cleared before errcode is checked, so any completed response drops the
						// rows shown earlier, even when it reports an error.
						addresses.clear();
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONArray jsonArray = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"address_list"));
								// Each field is read with getString, so a row missing any key
								// throws JSONException and ends in the parse-error toast; rows
								// added before it stay in the list but are not redrawn.
								for (int i = 0; i < jsonArray.length(); i++) {
									MyAddress address = new MyAddress();
									address.setAddress(jsonArray
											.getJSONObject(i).getString(
													"address"));
									address.setConsignee(jsonArray
											.getJSONObject(i).getString(
													"consignee"));
									address.setMobile(jsonArray
											.getJSONObject(i)
											.getString("mobile"));
									address.setTel(jsonArray
											.getJSONObject(i)
											.getString("tel"));
									address.setDistrict(jsonArray
											.getJSONObject(i).getString(
													"district"));
									address.setDistrict_id(jsonArray
											.getJSONObject(i).getString(
													"district_id"));
									address.setIs_default(jsonArray
											.getJSONObject(i).getString(
													"is_default"));
									address.setAddress_id(jsonArray
											.getJSONObject(i).getString(
													"address_id"));
									address.setZipcode(jsonArray
											.getJSONObject(i).getString(
													"zipcode"));
									addresses.add(address);
								}
								sendToHandler(1, "成功");
							} else if ("106".equals(jsonObject
									.getString("errcode"))) {
								startActivity(LoginActivity
										.actionView(MyAddressActivity.this));
								
							} else {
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
	 * The only route from network callbacks to the UI. Views are touched only in handler, on the
	 * thread that built this activity, whichever thread calls back.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Chooses between the empty-state layout and the list. For a list of three, defaultName and
	 * defaultMobile come from index 0; for zero rows they keep their old values.
	 */
	private void resetAddressList() {
		if (addresses.size() == 0) {
			rl_no_address.setVisibility(View.VISIBLE);
			layout_refresh.setVisibility(View.GONE);
		} else {
			defaultName = addresses.get(0).getConsignee();
			defaultMobile = addresses.get(0).getMobile();
			rl_no_address.setVisibility(View.GONE);
			layout_refresh.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Result 100 tells the caller the user has no addresses. It replaces any result set
		// earlier, but a row tap cannot trigger it, because a tap needs a non-empty list.
		if (addresses.size() == 0) {
			setResult(100);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.btn_back:
			MobclickAgent.onEvent(this, "return");
			if (addresses.size() == 0) {
				setResult(100);
			}
			onBackPressed();
			break;
		case R.id.tv_right:
			MobclickAgent.onEvent(this,"deliver_address_add");
			bundle = new Bundle();
			// An empty address_id makes MyAddressAddActivity open as a blank new-address form.
			bundle.putString("address_id", "");
			bundle.putString("type", "user");
			gotoActivityWithDataForResult(this, MyAddressAddActivity.class,bundle,
					1,false);
			break;
		case R.id.rl_choose_collection:
			Bundle collectionBundle = new Bundle();
			collectionBundle.putString("name", defaultName);
			collectionBundle.putString("mobile", defaultMobile);
			gotoActivityWithDataForResult(this, CollectionAddressActivity.class, collectionBundle, RESQUEST_CODE, false);
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		layout_refresh.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		layout_refresh.onHeaderRefreshComplete();
	}

	@Override
	public void setDefault(int position) {
		// Nothing is sent yet; the request goes out only when the dialog confirms and calls
		// setStatus(1, position, ...).
		tipDialog.setStatus(1, "确定设置为默认地址？", position, 0);
		tipDialog.setCallback(this);
		tipDialog.show();
	}

	@Override
	public void gotoUpdate(int position) {
		// Copies every field of the row so the edit form can prefill itself; the non-empty
		// address_id switches that form into edit mode.
		Bundle bundle = new Bundle();
		bundle.putString("address_id", addresses.get(position).getAddress_id());
		bundle.putString("address", addresses.get(position).getAddress());
		bundle.putString("consignee", addresses.get(position).getConsignee());
		bundle.putString("district", addresses.get(position).getDistrict());
		bundle.putString("is_default", addresses.get(position).getIs_default());
		bundle.putString("mobile", addresses.get(position).getMobile());
		bundle.putString("tel", addresses.get(position).getTel());
		bundle.putString("district_id", addresses.get(position).getDistrict_id());
		bundle.putString("zipcode", addresses.get(position).getZipcode());
		gotoActivityWithDataForResult(this, MyAddressAddActivity.class, bundle, 1,
				false);
	}

	@Override
	public void delAddress(int position) {
		tipDialog.setStatus(0, "确定删除该地址？", position, 0);
		tipDialog.setCallback(this);
		tipDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a CollectionAddressActivity result with code 123 is relayed: its data becomes this
		// screen's result and the screen closes.
		if (requestCode == RESQUEST_CODE && resultCode == RESULT_CODE) {
			setResult(RESULT_CODE, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// For example, district "X" and address "Road 5" return "XRoad 5" as address. The keys
		// match those that MyAddressAddActivity returns after a save.
		if ("select".equals(getIntent().getStringExtra("type"))) {
			Intent intent = new Intent();
			intent.putExtra("name", addresses.get(position).getConsignee());
			intent.putExtra("address", addresses.get(position).getDistrict()
					+ addresses.get(position).getAddress());
			intent.putExtra("addressId", addresses.get(position).getAddress_id());
			intent.putExtra("moblie", addresses.get(position).getMobile());
			intent.putExtra("region_id", addresses.get(position).getDistrict_id());
			setResult(2, intent);
			onBackPressed();
		}
	}

	@Override
	public void setStatus(int status, final int position,int value) {
		if (status == 0) {
			showLoading();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("token", MyApplication.getInstance()
					.getSharedPreferences().getString("token"));
			mHashMap.put("address_id", addresses.get(position).getAddress_id());
			mHashMap.put("api_version", "1.550");
			HttpRequest.getInstance().request(Constant.server_url + "usercenter/delete_address", "POST", mHashMap,
					this, new AsyncListener() {
						@Override
						public void onException(Object exceptionInfo) {
							sendToHandler(0, "网络异常");
						}

						@Override
						public void onComplete(String values) {
							try {
								JSONObject jsonObject = new JSONObject(values);

								if (jsonObject.getString("errcode").equals("0")) {
									// Removes by the captured position without refetching.
									// Deleting index 1 of three rows leaves two; deleting the last
									// row makes resetAddressList show the empty layout.
									addresses.remove(position);
									sendToHandler(2, "成功");
								} else if (jsonObject.getString("errcode")
										.equals("106")) {
									sendToHandler(106,
											jsonObject.getString("errmsg"));
								} else {
									sendToHandler(0,
											jsonObject.getString("errmsg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								sendToHandler(0, "解析异常");
							}
						}
					});
		} else if (status == 1) {
			showLoading();
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("token", MyApplication.getInstance()
					.getSharedPreferences().getString("token"));
			mHashMap.put("address_id", addresses.get(position).getAddress_id());
			mHashMap.put("api_version", "1.550");
			HttpRequest.getInstance().request(Constant.server_url + "usercenter/default_address", "POST", mHashMap,
					this, new AsyncListener() {
						@Override
						public void onException(Object exceptionInfo) {
							sendToHandler(0, "网络异常");
						}

						@Override
						public void onComplete(String values) {
							try {
								JSONObject jsonObject = new JSONObject(values);

								if (jsonObject.getString("errcode").equals("0")) {
									// Every row is cleared before the chosen one is set to "1", so
									// exactly one row is flagged locally without reloading the
									// list.
									for (int i = 0; i < addresses.size(); i++) {
										addresses.get(i).setIs_default("0");
									}
									addresses.get(position).setIs_default("1");
									sendToHandler(3, "成功");
								} else if (jsonObject.getString("errcode")
										.equals("106")) {
									sendToHandler(106,
											jsonObject.getString("errmsg"));
								} else {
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
	}

	/**
	 * Message codes: 0 shows a toast, 1 shows the loaded list, 2 follows a delete, 3 follows a
	 * set-default, and 106 sends the user to log in again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 0:
				ToastUtil.showToast(MyAddressActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 1:
				adapter.update(addresses);
				adapter.notifyDataSetChanged();
				resetAddressList();
				hideLoading();
				break;
			case 2:
				resetAddressList();
				adapter.update(addresses);
				adapter.notifyDataSetChanged();
				hideLoading();
				break;
			case 3:
				resetAddressList();
				adapter.update(addresses);
				adapter.notifyDataSetChanged();
				hideLoading();
				break;
			case 106:
				// Reached only from delete or set-default. It also closes the other open
				// activities, unlike the 106 case in getAddressList.
				gotoActivityWithFinishOtherAll(MyAddressActivity.this, LoginActivity.class, false);
				break;

			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so a response arriving after destroy does not update views that
		// are gone.
		handler.removeCallbacksAndMessages(null);
		layout_refresh.setOnFooterRefreshListener(null);
		layout_refresh.setOnHeaderRefreshListener(null);
	}
}
