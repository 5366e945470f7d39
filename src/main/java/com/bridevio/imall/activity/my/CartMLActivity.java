/*
 * Final step of the car selection: loads the displacement options for the series chosen in
 * CartSizeActivity and returns the whole selection. initUI shows the chosen brand and series
 * names, sets up the list and starts getCarInfo, which posts the series id to index/cars_info and
 * appends the parsed options to mls. On success the handler refreshes the adapter. An empty option
 * list or a network failure instead hides loading and shows the prompt view. Tapping an option
 * puts the brand, series and option ids and names into an Intent and closes the screen with result
 * code 2.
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

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.CartMLAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.CartML;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartMLActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	Button btn_back;
	TextView tv_title, tv_right, tv_car_name,tv_prompt;

	SwingBottomInAnimationAdapter bottomInAnimationAdapter;
	CartMLAdapter adapter;

	ListView list_cart_ml;

	/**
	 * Starts empty so the adapter can be given it before any reply arrives. Parsed options are
	 * appended to it rather than replacing it.
	 */
	List<CartML> mls=new ArrayList<CartML>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_ml);
		MyApplication.getInstance().addActivity(this);
		initUI();


	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择排量");
		tv_car_name = (TextView) findViewById(R.id.tv_car_name);
		// Both names come from the extras CartSizeActivity put into its bundle, joined with no
		// separator.
		tv_car_name.setText("已选择车型："+getIntent().getStringExtra("cars_brand_name")+getIntent().getStringExtra("cars_type_name"));

		list_cart_ml = (ListView) findViewById(R.id.gv_cart_ml);
		tv_prompt=(TextView)findViewById(R.id.tv_prompt);
		// The prompt starts hidden and is shown only when the request fails or returns no options.
		tv_prompt.setVisibility(View.GONE);
		adapter=new CartMLAdapter();
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(mls);

		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(list_cart_ml);
		list_cart_ml.setAdapter(bottomInAnimationAdapter);
		list_cart_ml.setOnItemClickListener(this);
		 showLoading();
		 getCarInfo();
	}

	private void getCarInfo() {
		HashMap<String, Object> mHashMap=new HashMap<String, Object>();
		// cars_type_id holds the model_id of the series tapped in CartSizeActivity.
		mHashMap.put("model_id", getIntent().getStringExtra("cars_type_id"));
		HttpRequest.getInstance().request(Constant.server_url + "index/cars_info", "POST", mHashMap, CartMLActivity.this, new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				// A network failure shows the prompt instead of a toast and sends no handler
				// message.
				hideLoading();
				tv_prompt.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onComplete(String values) {
				System.out.println("-------"+values);
				try {
					JSONObject jsonObject=new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0")) {
						JSONArray jsonArray=new JSONArray(jsonObject.getJSONObject("data").getString("cars_infos"));
						// An empty cars_infos array sends no handler message, so loading is hidden
						// here directly.
						if (jsonArray.length()>0) {
							tv_prompt.setVisibility(View.GONE);
							for (int i = 0; i < jsonArray.length(); i++) {
								CartML mCartML=new CartML();
								mCartML.setCars_infos_id(jsonArray.getJSONObject(i).getString("infos_id"));
								mCartML.setCars_infos_name(jsonArray.getJSONObject(i).getString("infos_name"));
								// Each entry in data.cars_infos becomes one CartML built from its
								// infos_id and infos_name.
								mls.add(mCartML);
							}
							sendToHandler(1, "成功");
						}else {
							hideLoading();
							tv_prompt.setVisibility(View.VISIBLE);
						}
					}else {
						sendToHandler(0, jsonObject.getString("errmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendToHandler(0, "解析异常");
				}
				
			}
		});
	}

	public void sendToHandler(int HandlerID, String msg) {
		Message msg1 = handler.obtainMessage();
		msg1.obj = msg;
		msg1.what = HandlerID;
		handler.sendMessage(msg1);
	}

	/**
	 * handleMessage runs on the thread that created this Handler. what 0 shows the toast text and
	 * hides loading, and what 1 refreshes the list from mls.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(CartMLActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 1:
				adapter.update(mls);
				adapter.notifyDataSetChanged();
				hideLoading();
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

		default:
			break;
		}
	}

	// Return the full brand / series / displacement choice to the previous screens
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The brand and series extras are copied unchanged from the incoming Intent, so the result
		// carries all six selection keys.
		Intent intent = new Intent();
		intent.putExtra("cars_brand_id", getIntent().getStringExtra("cars_brand_id"));
		intent.putExtra("cars_brand_name", getIntent().getStringExtra("cars_brand_name"));
		intent.putExtra("cars_type_id", getIntent().getStringExtra("cars_type_id"));
		intent.putExtra("cars_type_name", getIntent().getStringExtra("cars_type_name"));
		intent.putExtra("cars_infos_id", mls.get(position).getCars_infos_id());
		intent.putExtra("cars_infos_name", mls.get(position).getCars_infos_name());
		// Result code 2 is the value CartSizeActivity and CartBrandActivity check before relaying
		// this Intent to their own callers.
		setResult(2, intent);
		onBackPressed();
	}
}
