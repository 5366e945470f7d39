/*
 * Shows the signed-in user's saved cars and lets them add, edit, delete or mark one as default,
 * with each action sent to the server as a POST. Server replies arrive in AsyncListener callbacks,
 * which parse the JSON, change the shared carts list and post a numbered message through
 * sendToHandler. The handler then refreshes the adapter, hides the loading view and toggles the
 * add button and empty prompt. The list is reloaded in onResume, so it is also fetched again after
 * returning from the add/edit screen. When opened from the home page or for a maintenance, oil or
 * tire flow, tapping a row sends the chosen car's brand, line and model back to the caller as a
 * result and closes the screen.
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
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.MyCarAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.MyCar;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.SharedPreferencesUtil;
import com.bridevio.imall.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarActivity extends BaseActivity implements View.OnClickListener, MyCarAdapter.MyCartCallBack, TipDialog.TipCallback {
	Button btn_back;
	TextView tv_title, tv_right;
	ListView lv_cart;
	MyCarAdapter adapter;
	/**
	 * Single list shared by the network callbacks, the handler, the adapter and the row click
	 * listeners; positions from the adapter callbacks index straight into it.
	 */
	List<MyCar> carts = new ArrayList<MyCar>();
	TipDialog tipDialog;
	SwingBottomInAnimationAdapter bottomInAnimationAdapter;
	private TextView tv_prompt;
	private Bundle bundle;

	/**
	 * Message codes: 0 shows obj as a toast, 1 means the list was reloaded, 2 means the car at
	 * index obj became default, 3 means a car was deleted, 106 sends the user to login. The
	 * Handler is bound to the thread that builds the activity, so view updates run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called before the switch so every message code, errors included, clears the loading
			// indicator.
			hideLoading();
			switch (msg.what) {
				case 0:
					ToastUtil.showToast(MyCarActivity.this, msg.obj.toString());
					break;
				case 1:
					adapter.update(carts);
					adapter.notifyDataSetChanged();
					hideLoading();
					// The add button stays visible only while fewer than five cars exist; for
					// example, 4 cars shows it and 5 hides it.
					if (carts.size() < 5) {
						tv_right.setVisibility(View.VISIBLE);
					} else {
						tv_right.setVisibility(View.GONE);
					}
					if (carts.size() > 0) {
						tv_prompt.setVisibility(View.GONE);
					} else {
						tv_prompt.setVisibility(View.VISIBLE);
					}
					// The stored car count is written again after every list change so it matches
					// the list size.
					MyApplication.getInstance().getSharedPreferences()
							.setInt("myCarNum", carts.size());
					break;
				case 2:
					// Clears the flag on every car first so that exactly one car is marked
					// default; for example, obj "2" marks the third car.
					for (int i = 0; i < carts.size(); i++) {
						carts.get(i).setIsdefault("0");
					}
					carts.get(Integer.valueOf(msg.obj.toString())).setIsdefault("1");
					adapter.update(carts);
					adapter.notifyDataSetChanged();
					hideLoading();
					MyApplication.getInstance().getSharedPreferences()
							.setInt("myCarNum", carts.size());
					break;
				case 3:
					adapter.update(carts);
					adapter.notifyDataSetChanged();
					hideLoading();
					// After a delete the add button comes back once the count drops below five,
					// e.g. 5 to 4, and the empty prompt appears when the last car is removed.
					if (carts.size() < 5) {
						if (carts.size() == 0) {
							tv_prompt.setVisibility(View.VISIBLE);
						}
						tv_right.setVisibility(View.VISIBLE);
					} else {
						tv_right.setVisibility(View.GONE);
					}
					MyApplication.getInstance().getSharedPreferences()
							.setInt("myCarNum", carts.size());
					break;
				case 106:
					// errcode 106 from any request ends up here and replaces the other activities
					// with the login screen.
					gotoActivityWithFinishOtherAll(MyCarActivity.this, LoginActivity.class, false);
					break;
				default:
					break;
			}
		}
	};
	SharedPreferencesUtil mUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car);
		MyApplication.getInstance().addActivity(this);
		// Preference helper keyed by the package name; setStatus uses it to clear "carCard" when
		// the default car is deleted.
		mUtil = new SharedPreferencesUtil(MyCarActivity.this, getApplicationInfo().packageName);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is requested only when a token is stored. Running this on every resume also
		// refreshes the list after the add/edit screen returns.
		if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
			showLoading();
			getCarList();
		}
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的车辆");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setText("添加");
		lv_cart = (ListView) findViewById(R.id.lv_cart);
		adapter = new MyCarAdapter(this, this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(carts);
		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(lv_cart);
		lv_cart.setAdapter(bottomInAnimationAdapter);
		tipDialog = new TipDialog(this, Effectstype.Shake, true);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
//		获取intent数据
		getIntentData();
	}

	/**
	 * Chooses the row tap behaviour from the launch extras. From "home" a tap returns the car with
	 * result code 2. For the three service types it returns result code 3. In any other case no
	 * item listener is set, so rows act only through the adapter's buttons.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// This local bundle hides the field of the same name and only reads the launch extras.
		Bundle bundle = intent.getExtras();
		//从首页判断是不是跳转过来的
		if ("home".equals(bundle.getString("intentName"))) {
			lv_cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.putExtra("brand_img", carts.get(position).getCars_brand_img());
					intent.putExtra("brand_name", carts.get(position).getCars_brand());
					intent.putExtra("line_name", carts.get(position).getCars_type());
					intent.putExtra("line_id", carts.get(position).getCars_type_id());
					intent.putExtra("model_name", carts.get(position).getCars_infos_name());
					intent.putExtra("model_id", carts.get(position).getCars_infos_id());
					MyCarActivity.this.setResult(2, intent);
					MyCarActivity.this.finish();
				}
			});
		} else if ("maintenance_update".equals(bundle.getString("type"))
				|| "oil".equals(bundle.getString("type"))
				|| "tire".equals(bundle.getString("type"))) {
			lv_cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.putExtra("brand_img", carts.get(position).getCars_brand_img());
					intent.putExtra("brand_name", carts.get(position).getCars_brand());
					intent.putExtra("line_name", carts.get(position).getCars_type());
					intent.putExtra("line_id", carts.get(position).getCars_type_id());
					intent.putExtra("model_name", carts.get(position).getCars_infos_name());
					intent.putExtra("model_id", carts.get(position).getCars_infos_id());
					MyCarActivity.this.setResult(3, intent);
					MyCarActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Loads the car list. On errcode "0" it rebuilds carts from data.carslist, copying nested
	 * brand, line and model fields into each MyCar, then posts code 1. Any missing key throws
	 * JSONException, which shows a parse-error toast instead.
	 */
	private void getCarList() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "mycar/carslist", "POST", mHashMap, this, new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "网络异常");
			}

			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0")) {
						// The list is emptied before parsing so a reload replaces the old entries
						// rather than adding to them.
						carts.clear();
						JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("carslist"));
						for (int i = 0; i < jsonArray.length(); i++) {
							MyCar cart = new MyCar();
							cart.setCars_id(jsonArray.getJSONObject(i).getString("cars_id"));
							cart.setCars_short(jsonArray.getJSONObject(i).getString("cars_short"));
							cart.setCars_num(jsonArray.getJSONObject(i).getString("cars_num"));
							cart.setCars_brand(jsonArray.getJSONObject(i).getJSONObject("cars_brand").getString("brand_name"));
							cart.setCars_type(jsonArray.getJSONObject(i).getJSONObject("cars_line").getString("line_name"));
							cart.setCars_brand_id(jsonArray.getJSONObject(i).getJSONObject("cars_brand").getString("brand_id"));
							cart.setCars_infos_id(jsonArray.getJSONObject(i).getJSONObject("cars_model").getString("model_id"));
							cart.setCars_infos_name(jsonArray.getJSONObject(i).getJSONObject("cars_model").getString("model_name"));
							cart.setCars_letter(jsonArray.getJSONObject(i).getString("cars_letter"));
							cart.setCars_type_id(jsonArray.getJSONObject(i).getJSONObject("cars_line").getString("line_id"));
							cart.setCars_framenum(jsonArray.getJSONObject(i).getString("cars_framenum"));
							cart.setCars_enginenum(jsonArray.getJSONObject(i).getString("cars_enginenum"));
							cart.setIsdefault(jsonArray.getJSONObject(i).getString("isdefault"));
							cart.setCars_brand_img(jsonArray.getJSONObject(i).getJSONObject("cars_brand").getString("brand_logo"));
							cart.setDriven_distance(jsonArray.getJSONObject(i).getString("driven_distance"));
							cart.setLicense_plate_time(jsonArray.getJSONObject(i).getString("license_plate_time"));
							cart.setIs_notice(jsonArray.getJSONObject(i).getString("is_notice"));
							carts.add(cart);
							// For the server's default car, its brand, line and model are saved to
							// app preferences for other screens to read.
							if (jsonArray.getJSONObject(i).getString("isdefault").equals("1")) {
								// The stored brand image is overwritten only when the server sends
								// a non-empty logo, so an earlier image is kept otherwise.
								if (!"".equals(jsonArray.getJSONObject(i).getJSONObject("cars_brand").getString("brand_logo"))) {
									MyApplication.getInstance().getSharedPreferences().setString("brand_img", jsonArray.getJSONObject(i).getJSONObject("cars_brand").getString("brand_logo"));
								}
								MyApplication.getInstance().getSharedPreferences().setString("brand_id", jsonArray.getJSONObject(i).getJSONObject("cars_brand").getString("brand_id"));
								MyApplication.getInstance().getSharedPreferences().setString("brand_name", jsonArray.getJSONObject(i).getJSONObject("cars_brand").getString("brand_name"));
								MyApplication.getInstance().getSharedPreferences().setString("line_id", jsonArray.getJSONObject(i).getJSONObject("cars_line").getString("line_id"));
								MyApplication.getInstance().getSharedPreferences().setString("line_name", jsonArray.getJSONObject(i).getJSONObject("cars_line").getString("line_name"));
								MyApplication.getInstance().getSharedPreferences().setString("model_id", jsonArray.getJSONObject(i).getJSONObject("cars_model").getString("model_id"));
								MyApplication.getInstance().getSharedPreferences().setString("model_name", jsonArray.getJSONObject(i).getJSONObject("cars_model").getString("model_name"));
							}
						}
						sendToHandler(1, "成功");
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
	 * Wraps a code and text into a pooled Message so every callback reports back through the
	 * handler in the same way.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				MobclickAgent.onEvent(this, "return");
				onBackPressed();
				break;
			case R.id.tv_right:
				MobclickAgent.onEvent(this, "choose_car");
				MobclickAgent.onEvent(this, "my_car_add");
				// Add mode passes every car field as an empty string with type "add", so the
				// add/edit screen gets the same keys as in edit mode; request code 1 matches
				// updateCar.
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
				gotoActivityWithDataForResult(MyCarActivity.this, MyCarAddActivity.class, bundle, 1, false);
				break;
			default:
				break;
		}
	}


	/**
	 * Adapter callback to make one car the default. Position is final so the listener can send it
	 * back as text, and case 2 parses it to update the flags locally instead of reloading the
	 * list.
	 */
	@Override
	public void setDefault(final int position) {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cars_id", carts.get(position).getCars_id());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "mycar/setdefault", "POST", mHashMap, this, new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "网络异常");
			}

			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0")) {
						sendToHandler(2, position + "");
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

	@Override
	public void delCar(int position) {
		tipDialog.setStatus(0, "您确定要删除此车型信息？", position, 0);
		tipDialog.setCallback(this);
		tipDialog.show();
	}

	@Override
	public void updateCar(int position) {
		bundle = new Bundle();
		bundle.putString("cars_id", carts.get(position).getCars_id());
		bundle.putString("title", "编辑车辆");
		bundle.putString("cars_short", carts.get(position).getCars_short());
		bundle.putString("cars_num", carts.get(position).getCars_num());
		bundle.putString("cars_letter", carts.get(position).getCars_letter());
		bundle.putString("cars_brand_id", carts.get(position).getCars_brand_id());
		bundle.putString("cars_type_id", carts.get(position).getCars_type_id());
		bundle.putString("cars_infos_id", carts.get(position).getCars_infos_id());
		bundle.putString("short_name", carts.get(position).getCars_short());
		bundle.putString("letter_name", carts.get(position).getCars_letter());
		bundle.putString("cars_infos_name", carts.get(position).getCars_infos_name());
		bundle.putString("cars_brand", carts.get(position).getCars_brand());
		bundle.putString("cars_type", carts.get(position).getCars_type());
		bundle.putString("cars_emissions", carts.get(position).getCars_emissions());
		bundle.putString("cars_born", carts.get(position).getCars_born());
		bundle.putString("cars_framenum", carts.get(position).getCars_framenum());
		bundle.putString("cars_enginenum", carts.get(position).getCars_enginenum());
		bundle.putString("distance", carts.get(position).getDriven_distance());
		bundle.putString("date", carts.get(position).getLicense_plate_time());
		bundle.putString("brand_img", carts.get(position).getCars_brand_img());
		bundle.putString("type", "update");
		//是否默认车辆
		bundle.putString("isdefault", carts.get(position).getIsdefault());
		gotoActivityWithDataForResult(MyCarActivity.this, MyCarAddActivity.class, bundle, 1, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setStatus(int status, final int position, int num3) {
		showLoading();
		MobclickAgent.onEvent(this, "my_car_delete");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("cars_id", carts.get(position).getCars_id());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "mycar/deletecar", "POST", mHashMap, this, new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "网络异常");
			}

			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0")) {
						// The default flag is read before the car is removed, since after
						// remove(position) that index points to another car or past the end.
						if ("1".equals(carts.get(position).getIsdefault())) {
							mUtil.setString("carCard", "");
						}
						carts.remove(position);
						// The car is removed locally instead of reloading, and case 3 then updates
						// the views and the stored count.
						sendToHandler(3, "成功");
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any queued results so no message updates the views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
}
