/*
 * Lets the user pick a tire width, aspect ratio and rim diameter from three pickers filled from
 * the server, then builds a size title from them. getTireData posts the request and turns its
 * outcome into a message through sendToHandler. The handler then toasts an error, fills the
 * pickers via setData, or on code 106 opens LoginActivity. The wide, than and direct fields hold
 * the current picks; setData and each picker's listener write them, and the confirm button reads
 * them.
 */
package com.bridevio.imall.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ScreeningTire;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyPickerView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreeningTireActivity extends BaseActivity implements View.OnClickListener {
	Button btn_back;
	TextView tv_title, tv_right;
	private ScreeningTire mScreeningTire;
	private MyPickerView pv_wide, pv_than, pv_direct;
	/**
	 * Empty until setData seeds them with the first entry of each list.
	 */
	private String wide = "", than = "", direct = "";
	ImageView imV_specifications;
	List<String> data = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screening_tire);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("筛选轮胎");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		tv_right.setText("确定");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		imV_specifications = (ImageView) findViewById(R.id.imV_specifications);
		// Image height is a third of the inherited screen width times 1.1; a 1080-pixel width
		// gives 360 * 1.1 = 396.
		LinearLayout.LayoutParams lytp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth / 3 * 1.1));
		imV_specifications.setLayoutParams(lytp);

		pv_wide = (MyPickerView) findViewById(R.id.pv_wide);
		pv_than = (MyPickerView) findViewById(R.id.pv_than);
		pv_direct = (MyPickerView) findViewById(R.id.pv_direct);
		pv_wide.setOnSelectListener(new MyPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				wide = text;
			}
		});
		pv_than.setOnSelectListener(new MyPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				than = text;
			}
		});
		pv_direct.setOnSelectListener(new MyPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				direct = text;
			}
		});
		getTireData();
	}

	/**
	 * Runs from the handler after a successful parse, so mScreeningTire is set; each array must
	 * hold at least one entry because [0] is read. Selecting index 0 and copying that entry keeps
	 * the fields in step with the pickers when the user confirms without scrolling.
	 */
	public void setData() {
		List<String> Tread_width = new ArrayList<String>();
		Collections.addAll(Tread_width, mScreeningTire.getTread_width());
		pv_wide.setData(Tread_width);
		pv_wide.setSelected(0);
		wide = mScreeningTire.getTread_width()[0];
		System.out.println(wide);

		List<String> Aspect_ratio = new ArrayList<String>();
		Collections.addAll(Aspect_ratio, mScreeningTire.getAspect_ratio());
		pv_than.setData(Aspect_ratio);
		pv_than.setSelected(0);
		than = mScreeningTire.getAspect_ratio()[0];

		List<String> Diameter = new ArrayList<String>();
		Collections.addAll(Diameter, mScreeningTire.getDiameter());
		pv_direct.setData(Diameter);
		pv_direct.setSelected(0);
		direct = mScreeningTire.getDiameter()[0];

	}

	private void getTireData() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<>();
		// The api_version value goes with the POST to maintain/get_other_tire.
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "maintain/get_other_tire", "POST", mHashMap, this, new AsyncListener() {

			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "网络异常");
			}

			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					// errcode "0" means data holds the ScreeningTire JSON, "106" sends the user to
					// log in, and any other code shows errmsg.
					if (jsonObject.getString("errcode").equals("0")) {
						try {
							String result = jsonObject.getString("data");
							mScreeningTire = new Gson().fromJson(result, ScreeningTire.class);
							sendToHandler(1, "请求成功");
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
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
	 * Results go through the handler so setData and the toasts run on the thread whose Looper the
	 * handler was built on, the one that constructed the activity.
	 */
	public void sendToHandler(int i, String str) {
		Message msg = handler.obtainMessage();
		msg.obj = str;
		msg.what = i;
		handler.sendMessage(msg);
	}

	/**
	 * what 0 toasts obj and hides the loading view, 1 hides it and fills the pickers, and 106
	 * opens LoginActivity without hiding it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					ToastUtil.showToast(ScreeningTireActivity.this, msg.obj.toString());
					hideLoading();
					break;
				case 1:
					hideLoading();
					setData();
					break;
				case 106:
					gotoActivityWithFinishOtherAll(ScreeningTireActivity.this, LoginActivity.class, false);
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
			case R.id.tv_right:
				Bundle bundle;
				// The title joins the picks as width/ratioRdiameter, so 205, 55 and 16 give
				// "205/55R16".
				String title = wide + "/" + than + "R" + direct;
				// The launching intent must carry a state extra; "1" opens TheOilTireActivity with
				// the title and the passed product_type_id and cate_id, and any other value
				// returns the title with result code 0 and closes.
				if (getIntent().getStringExtra("state").equals("1")) {
					bundle = new Bundle();
					bundle.putString("product_type_id", getIntent().getStringExtra("product_type_id"));
					bundle.putString("type", "home");
					bundle.putString("cate", "header");
					bundle.putString("title", title);
					bundle.putString("cate_id", getIntent().getStringExtra("cate_id"));
					gotoActivityWithData(this, TheOilTireActivity.class, bundle, false);
					MobclickAgent.onEvent(this, "brand");
				} else {
					Intent intent = new Intent();
					intent.putExtra("title", title);
					setResult(0, intent);
					finish();
				}
				break;
			default:
				break;
		}
	}
}
