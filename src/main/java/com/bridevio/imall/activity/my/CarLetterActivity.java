/*
 * Second step of choosing a plate prefix: lists the letters that belong to the province short name
 * picked in CarShortActivity. The short_id, short_name and short_province extras set up the header
 * and the request. The response is parsed into mls on the network callback and handed through a
 * Handler, which refreshes the list and hides the loading indicator. Tapping a row returns result
 * code 2 with both ids and names and then closes the screen.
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
import com.bridevio.imall.adapter.CarShortGridAdapter;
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

/**
 * 车辆首字母
 */
public class CarLetterActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Button btn_back;
	TextView tv_title, tv_right, tv_car_name;
	ListView list_cart_letter;
	CarShortGridAdapter adapter;
	SwingBottomInAnimationAdapter bottomInAnimationAdapter;
	/**
	 * Starts empty and is filled by the network callback. The adapter and onItemClick both read
	 * from it.
	 */
	List<CartML> mls = new ArrayList<CartML>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_letter);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择简称");
		tv_car_name = (TextView) findViewById(R.id.tv_car_name);
		// The header shows short_name followed by the province in parentheses. A missing extra
		// appears as the text "null".
		tv_car_name
				.setText(new StringBuilder(String.valueOf(getIntent().getStringExtra(
						"short_name")))
						.append("(")
						.append(getIntent().getStringExtra("short_province"))
						.append(")").toString());
		list_cart_letter = (ListView) findViewById(R.id.lv_cart_letter);
		adapter = new CarShortGridAdapter();
		adapter.setLayoutInflater(getLayoutInflater());
		// The adapter is given the still-empty list first, so rows appear only after a successful
		// response.
		adapter.update(mls);
		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(list_cart_letter);
		list_cart_letter.setAdapter(bottomInAnimationAdapter);
		list_cart_letter.setOnItemClickListener(this);
		// The loading indicator is hidden in both the success branch and the failure branch of the
		// handler.
		showLoading();
		getCarLetter();
	}

	/**
	 * 获取第二个车牌
	 */
	private void getCarLetter() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// short_id comes from the bundle that CarShortActivity passed in, and it selects which
		// letters the server returns.
		mHashMap.put("short_id", getIntent().getStringExtra("short_id"));
		String api_version = "1.380";
		mHashMap.put("api_version", api_version);
		HttpRequest.getInstance().request(
				new StringBuilder(String.valueOf(Constant.server_url)).append("index/cars_letter").toString(),
				"POST", mHashMap, this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// errcode is compared as the string "0". Any other value shows the
							// server's errmsg as a toast.
							if (jsonObject.getString("errcode").equals("0")) {
								// cars_letter is read as a string and then reparsed, so it parses
								// whether the server sends an array or a JSON text holding one.
								JSONArray jsonArray = new JSONArray(
										jsonObject.getJSONObject("data")
												.getString("cars_letter"));
								// Each element must have letter_id, letter_name and letter_city. A
								// missing key throws, and the response is reported as a parse
								// error, but entries added before it stay in mls.
								for (int i = 0; i < jsonArray.length(); i++) {
									CartML ml = new CartML();
									ml.setCars_infos_id(jsonArray
											.getJSONObject(i).getString(
													"letter_id"));
									ml.setCars_infos_name(jsonArray
											.getJSONObject(i).getString(
													"letter_name"));
									ml.setShort_province(jsonArray.getJSONObject(
											i).getString("letter_city"));
									mls.add(ml);
								}
								sendToHandler(1, "成功");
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
	 * The listener may run off the main thread, so results go through handler, which was created
	 * on the activity's thread and runs handleMessage there.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 means failure and shows the message, and what 1 means success and redraws the
			// list from mls.
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(CarLetterActivity.this, msg.obj.toString());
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
		}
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Result code 2 is what CarShortActivity checks before it forwards these four extras to
		// its own caller.
		Intent intent = new Intent();
		intent.putExtra("cars_short_id", getIntent().getStringExtra("short_id"));
		intent.putExtra("cars_short_name",
				getIntent().getStringExtra("short_name"));
		// The row position is used directly as the index into mls.
		intent.putExtra("cars_letter_id", mls.get(position).getCars_infos_id());
		intent.putExtra("cars_letter_name", mls.get(position).getCars_infos_name());
		setResult(2, intent);
		onBackPressed();
	}

}
