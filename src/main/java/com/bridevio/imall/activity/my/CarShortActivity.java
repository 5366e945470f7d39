/*
 * First step of choosing a plate prefix: loads province short names grouped under first letters
 * and shows them as one flat list. The network callback rebuilds shortChilds and passes the
 * outcome to a Handler, which updates the adapter. Tapping a row opens CarLetterActivity for a
 * result with the chosen short's id, name and province. When that screen returns result code 2,
 * its data is passed on unchanged with the same code and this screen finishes, so the caller
 * receives both choices in one result.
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
import com.bridevio.imall.adapter.CarShortAdapter;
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
 * 选择地区简称
 */
public class CarShortActivity extends BaseActivity implements View.OnClickListener,
		CarShortAdapter.CarShortCallback {

	Button btn_back;
	TextView tv_title;

	ListView lv_car_short;
	CarShortAdapter adapter;
	SwingBottomInAnimationAdapter bottomInAnimationAdapter;
	/**
	 * Stays null until a successful response assigns a new list. The row click handler indexes
	 * into it.
	 */
	List<CartML> shortChilds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_short);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择简称");
		lv_car_short = (ListView) findViewById(R.id.lv_car_short);
		adapter = new CarShortAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		// shortChilds is still null at this point, so the list fills only once the response
		// arrives.
		adapter.update(shortChilds);
		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(lv_car_short);
		lv_car_short.setAdapter(bottomInAnimationAdapter);
		showLoading();
		getCarShort();
		// The bundle keys here are the extras that CarLetterActivity reads, and request code 1 is
		// matched in onActivityResult.
		lv_car_short.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CartML ml = shortChilds.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("short_name", ml.getCars_infos_name());
				bundle.putString("short_province", ml.getShort_province());
				bundle.putString("short_id", ml.getCars_infos_id());
				gotoActivityWithDataForResult(CarShortActivity.this,
						CarLetterActivity.class, bundle, 1, false);
			}
		});
	}

	/**
	 * 获取简称
	 */
	private void getCarShort() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		String api_version = "1.380";
		mHashMap.put("api_version", api_version);
		HttpRequest.getInstance().request(
				new StringBuilder(String.valueOf(Constant.server_url)).append("index/cars_short").toString(),
				"POST", mHashMap, this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// errcode is compared as the string "0". Any other value shows errmsg
							// as a toast.
							if (jsonObject.getString("errcode").equals("0")) {
								// A fresh list on each success replaces the old one, so a repeated
								// load does not duplicate rows.
								shortChilds = new ArrayList<CartML>();
								JSONArray jsonArray = new JSONArray(
										jsonObject.getJSONObject("data")
												.getString("first_letter"));
								for (int i = 0; i < jsonArray.length(); i++) {
									// The group's id is copied onto every child as carshort,
									// keeping each row tied to its letter group.
									String carshort = new String();
									carshort = jsonArray.
											getJSONObject(i).
											getString("id");
									JSONArray jArr = new JSONArray(
											jsonArray.getJSONObject(i)
													.getString("cars_short"));
									// Groups are flattened in order. For example, groups with 3
									// and 2 shorts give 5 entries, the first 3 tagged with the
									// first group's id.
									for (int j = 0; j < jArr.length(); j++) {
										CartML ml = new CartML();
										ml.setCars_infos_id(jArr.
												getJSONObject(j).
												getString("short_id"));
										ml.setCars_infos_name(
												jArr.getJSONObject(j).
												getString("short_name"));
										ml.setShort_province(
												jArr.getJSONObject(j).
												getString("short_province"));
										ml.setCarshort(carshort);
										shortChilds.add(ml);
									}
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
	 * Runs on the thread that created the activity, where it either shows the failure toast (what
	 * 0) or redraws the list (what 1), hiding the loader in both cases.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(CarShortActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 1:
				adapter.update(shortChilds);
				adapter.notifyDataSetChanged();
				hideLoading();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Wraps the code and text in a Message so that list updates and toasts happen on the handler's
	 * thread rather than the network callback's thread.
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
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void select(CartML ml) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 2 from request 1 is forwarded. Backing out of the letter screen returns
		// RESULT_CANCELED and leaves this screen open.
		if (requestCode == 1 && resultCode == 2) {
			setResult(2, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
