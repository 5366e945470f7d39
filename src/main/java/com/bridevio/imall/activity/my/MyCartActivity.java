/*
 * Shows the signed-in user's vehicles in a list and lets them add, edit, delete or mark one as
 * default. Each server call posts the saved token to a mycar endpoint through HttpRequest; its
 * listener parses the JSON reply, changes the shared carts list where needed, and posts a code to
 * the handler, which refreshes the adapter, hides the loading view and switches the empty prompt.
 * Add and edit both open MyCartAddActivity with request code 1, and a result code of 2 reloads the
 * whole list. Deletion is confirmed through TipDialog, whose callback setStatus sends the request.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.MyCartAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.MyCart;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的爱车
 * 
 */
public class MyCartActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		View.OnClickListener, MyCartAdapter.MyCartCallBack, TipDialog.TipCallback {

	Button btn_back;
	TextView tv_title;
	TextView tv_right;

	PullToRefreshView layout_refresh;

	ListView lv_cart;
	MyCartAdapter adapter;

	SwingBottomInAnimationAdapter bottomInAnimationAdapter;

	/**
	 * The one list read by the adapter, the handler and every callback; the row positions the
	 * adapter passes back are indexes into it.
	 */
	List<MyCart> carts = new ArrayList<MyCart>();
	/**
	 * Reused for every delete confirmation; delCar sets this activity as its callback each time
	 * before showing it.
	 */
	TipDialog tipDialog;

	private Bundle bundle;

	/**
	 * Shown in place of the refresh layout when the loaded list is empty.
	 */
	private TextView tv_prompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cart);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	/**
	 * Finds the views, wires the listeners and starts the first load, so every view the handler
	 * touches exists before any reply arrives.
	 */
	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的车辆");

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("添加");

		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		lv_cart = (ListView) findViewById(R.id.lv_cart);
		adapter = new MyCartAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		// The list is still empty here; rows appear only after the handler gets code 1.
		adapter.update(carts);
		// The ListView is given the animation wrapper rather than the adapter itself, while the
		// handler still calls notifyDataSetChanged on the inner adapter.
		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(lv_cart);
		lv_cart.setAdapter(bottomInAnimationAdapter);

		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		tipDialog=new TipDialog(this, null, true);
        tv_prompt=(TextView)findViewById(R.id.tv_prompt);
		// Each handler branch calls hideLoading, so every request path that shows the loading view
		// must end in sendToHandler.
		showLoading();
		getCarList();
	}

	/**
	 * Posts the token to mycar/carslist. When errcode is "0" it empties carts and refills it from
	 * data.carslist, then sends code 1; any other errcode sends code 0 with the server's errmsg,
	 * and a JSON error sends code 0 with a fixed message.
	 */
	private void getCarList() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put(
				"token",
				MyApplication.getInstance().getSharedPreferences()
						.getString("token"));
		HttpRequest.getInstance().request(Constant.server_url + "mycar/carslist","POST", mHashMap, this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						System.out.println("------------" + values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								// Cleared before the loop, so a repeated load replaces the list
								// instead of appending to it.
								carts.clear();
								JSONArray jsonArray = new JSONArray(
										jsonObject.getJSONObject("data")
												.getString("carslist"));
								for (int i = 0; i < jsonArray.length(); i++) {
									MyCart cart = new MyCart();
									// cars_born takes the same cars_info.infos_name value that is
									// stored again as cars_infos_name below.
									cart.setCars_born(jsonArray
											.getJSONObject(i)
											.getJSONObject("cars_info")
											.getString("infos_name"));
									cart.setCars_id(jsonArray.getJSONObject(i)
											.getString("cars_id"));
									cart.setCars_short(jsonArray.getJSONObject(
											i).getString("cars_short"));
									cart.setCars_num(jsonArray.getJSONObject(i)
											.getString("cars_num"));
									cart.setCars_brand(jsonArray
											.getJSONObject(i)
											.getJSONObject("cars_brand")
											.getString("brand_name"));
									cart.setCars_type(jsonArray.getJSONObject(i)
											.getJSONObject("cars_type")
											.getString("model_name"));
									cart.setCars_brand_id(jsonArray
											.getJSONObject(i)
											.getJSONObject("cars_brand")
											.getString("brand_id"));
									cart.setCars_infos_id(jsonArray
											.getJSONObject(i)
											.getJSONObject("cars_info")
											.getString("infos_id"));
									cart.setCars_infos_name(jsonArray
											.getJSONObject(i)
											.getJSONObject("cars_info")
											.getString("infos_name"));
									cart.setCars_letter(jsonArray
											.getJSONObject(i).getString(
													"cars_letter"));
									cart.setCars_type_id(jsonArray
											.getJSONObject(i)
											.getJSONObject("cars_type")
											.getString("model_id"));
									cart.setCars_framenum(jsonArray
											.getJSONObject(i).getString(
													"cars_framenum"));
									cart.setCars_enginenum(jsonArray
											.getJSONObject(i).getString(
													"cars_enginenum"));
									// "1" marks the default car, the same value the handler writes
									// in code 2.
									cart.setIsdefault(jsonArray
											.getJSONObject(i).getString(
													"isdefault"));
									carts.add(cart);
								}
								sendToHandler(1, "成功");
							} else{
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
	 * Codes: 0 shows msg.obj as a toast and ends both refresh animations, 1 shows a freshly loaded
	 * list, 2 marks the car at the index in msg.obj as default, 3 redraws after a delete.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(MyCartActivity.this, msg.obj.toString());
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    break;
                case 1:
                    adapter.update(carts);
                    adapter.notifyDataSetChanged();
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    // Either the list or the prompt is visible, never both.
                    if (carts.size() > 0){
                        tv_prompt.setVisibility(View.GONE);
                        layout_refresh.setVisibility(View.VISIBLE);
                    }else {
                        tv_prompt.setVisibility(View.VISIBLE);
                        layout_refresh.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // All flags are reset first so that only one car stays default; for msg.obj
                    // "2", carts index 2 gets "1" and every other car gets "0".
                    for (int i = 0; i < carts.size(); i++) {
                        carts.get(i).setIsdefault("0");
                    }
                    carts.get(Integer.valueOf(msg.obj.toString()))
                            .setIsdefault("1");
                    adapter.update(carts);
                    adapter.notifyDataSetChanged();
                    hideLoading();
                    break;
                case 3:
                    adapter.update(carts);
                    adapter.notifyDataSetChanged();
                    hideLoading();
                    // Only the empty case needs switching here; a delete starts from a row of the
                    // list, so the list was already visible.
                    if (carts.size() == 0) {
                        tv_prompt.setVisibility(View.VISIBLE);
                        layout_refresh.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

	/**
	 * Wraps a code and a text into a handler message; the request listeners use it to hand their
	 * results to the handler.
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
			this.onBackPressed();
			break;
		case R.id.tv_right:
			// Fills the same keys that updateCar fills, all with empty strings and a different
			// title, so the add screen receives the same key set as the edit screen.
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
			gotoActivityWithDataForResult(MyCartActivity.this,
					MyCartAddActivity.class, bundle, 1, false);
			break;
		}
	}

	/**
	 * Ends the refresh at once; pulling the header or footer does not fetch data again.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		layout_refresh.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		layout_refresh.onFooterRefreshComplete();
	}

	@Override
	public void setDefault(final int position) {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put(
				"token",
				MyApplication.getInstance().getSharedPreferences()
						.getString("token"));
		// The id is read before the request, so the position must be valid in carts at the moment
		// of the click.
		mHashMap.put("cars_id", carts.get(position).getCars_id());
		HttpRequest.getInstance().request(Constant.server_url
				+ "mycar/setdefault", "POST", mHashMap, this,
				new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						System.out.println("---------" + values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								sendToHandler(2, position + "");
							} else
								sendToHandler(0,
										jsonObject.getString("errmsg"));
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});
	}

	@Override
	public void delCar(int position) {
		// The row position goes to the dialog; setStatus, the TipCallback method, then uses its
		// position argument to choose the car to delete.
		tipDialog.setStatus(0, "确定删除该车辆？", position, 0);
		tipDialog.setCallback(this);
		tipDialog.show();
	}

	@Override
	public void updateCar(int position) {
		// Copies the selected car's fields under the keys that the add button uses; short_name
		// repeats cars_short and letter_name carries cars_letter.
		bundle = new Bundle();
		bundle.putString("cars_id", carts.get(position).getCars_id());
		bundle.putString("title", "编辑车辆");
		bundle.putString("cars_short", carts.get(position).getCars_short());
		bundle.putString("cars_num", carts.get(position).getCars_num());
		bundle.putString("cars_brand_id", carts.get(position)
				.getCars_brand_id());
		bundle.putString("cars_type_id", carts.get(position).getCars_type_id());
		bundle.putString("cars_infos_id", carts.get(position)
				.getCars_infos_id());
		bundle.putString("short_name", carts.get(position).getCars_short());
		bundle.putString("letter_name", carts.get(position).getCars_letter());
		bundle.putString("cars_infos_name", carts.get(position)
				.getCars_infos_name());
		bundle.putString("cars_brand", carts.get(position).getCars_brand());
		bundle.putString("cars_type", carts.get(position).getCars_type());
		bundle.putString("cars_emissions", carts.get(position)
				.getCars_emissions());
		bundle.putString("cars_born", carts.get(position).getCars_born());
		// 车架号
		bundle.putString("cars_framenum", carts.get(position)
				.getCars_framenum());
		// 引擎号
		bundle.putString("cars_enginenum", carts.get(position)
				.getCars_enginenum());
		gotoActivityWithDataForResult(MyCartActivity.this,
				MyCartAddActivity.class, bundle, 1, false);
	}

	/**
	 * Both the add and the edit screen are opened with request code 1; only a result code of 2
	 * triggers a reload, and any other result leaves the list as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 2) {
			showLoading();
			getCarList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setStatus(int status, final int position, int num) {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put(
				"token",
				MyApplication.getInstance().getSharedPreferences()
						.getString("token"));
		mHashMap.put("cars_id", carts.get(position).getCars_id());
		HttpRequest.getInstance().request(Constant.server_url
				+ "mycar/deletecar", "POST", mHashMap, this,
				new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						System.out.println("---------" + values);
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								// The car is removed before the message is sent, so the handler's
								// code 3 branch sees the shorter list, and an empty check there
								// can show the prompt.
								carts.remove(position);
								sendToHandler(3, "成功");
							} else
								sendToHandler(0,
										jsonObject.getString("errmsg"));
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});
	}
}
