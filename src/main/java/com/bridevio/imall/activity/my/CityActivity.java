/*
 * Shows the child regions of the region id passed in the intent and lets the user pick one.
 * getCity fills the shared cities list from the server, and message code 1 makes the adapter
 * redraw it. A tap either returns the pick to the caller with result code 2 (type "choose_city")
 * or opens RegionActivity for the next level. When that screen answers with result 2,
 * onActivityResult passes its data back and finishes. This unwinds the whole chain of pickers.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.CityAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;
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
 * 选择城市
 * 
 */
public class CityActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	Button btn_back, btn_l, btn_r;
	TextView tv_title, tv_right;
	ListView lv_city;
	CityAdapter adapter;
	SwingBottomInAnimationAdapter bottomInAnimationAdapter;
	/**
	 * The same list instance is handed to the adapter, so a list position in onItemClick indexes
	 * straight into it.
	 */
	List<PopOneList> cities = new ArrayList<PopOneList>();
	LinearLayout layout_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择城市");
		
		layout_line = (LinearLayout) findViewById(R.id.layout_line);
		// The intent's "type" extra sets this view's visibility: it is shown only for "map".
		if("map".equals(getIntent().getStringExtra("type"))){
			layout_line.setVisibility(View.VISIBLE);
		}else{
			layout_line.setVisibility(View.GONE);
		}

		lv_city = (ListView) findViewById(R.id.lv_city);
		adapter = new CityAdapter();
		adapter.setLayoutInflater(getLayoutInflater());
		// The adapter starts with the empty list; rows appear once getCity's reply arrives and
		// code 1 refreshes it.
		adapter.update(cities);
		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(lv_city);
		lv_city.setAdapter(bottomInAnimationAdapter);
		lv_city.setOnItemClickListener(this);

		getCity();
	}

	/**
	 * 获取城市列表
	 * */
	private void getCity() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// The parent region comes from the intent's "id" extra, so the caller decides which level
		// is listed.
		mHashMap.put("parent_id", getIntent().getStringExtra("id"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url+"index/get_regions","POST",mHashMap,this,new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "网络异常");
				
			}
			
			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0")) {
						// city_list is read as a string and parsed again as an array. Each entry
						// needs both "id" and "name", otherwise a JSONException leads to the
						// "解析异常" toast.
						JSONArray jsonArray = new JSONArray(jsonObject
								.getJSONObject("data").getString("city_list"));
						for (int i = 0; i < jsonArray.length(); i++) {
							PopOneList popOneList = new PopOneList();
							popOneList.setId(jsonArray.getJSONObject(i)
									.getString("id"));
							popOneList.setName(jsonArray.getJSONObject(i)
									.getString("name"));
							cities.add(popOneList);
						}
						// Sent only after every entry has been appended, so the refresh in case 1
						// sees the complete list.
						sendToHandler(1, "成功");
					}else if (jsonObject.getString("errcode").equals("106")) {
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
	 * Handler
	 * */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				ToastUtil.showToast(CityActivity.this, msg.obj.toString());
				// Both the error and success cases hide the loading view that getCity shows.
				hideLoading();
				break;
			}

			case 1: {
				adapter.update(cities);
				adapter.notifyDataSetChanged();
				hideLoading();
				break;
			}
			case 106:
				gotoActivityWithFinishOtherAll(CityActivity.this,
						LoginActivity.class, false);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Handler 传值
	 * */
	public void sendToHandler(int what, String s) {
		Message message = handler.obtainMessage();
		message.obj = s;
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {
		// With type "choose_city" this is the last level: the id and bare name go back to the
		// caller with result code 2.
		if("choose_city".equals(getIntent().getStringExtra("type"))){//选择城市  
			Intent intent = new Intent();
			intent.putExtra("id", cities.get(postion).getId());
			intent.putExtra("area_name",
					cities.get(postion).getName());
			setResult(2, intent);
			onBackPressed();
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("id", cities.get(postion).getId());
			bundle.putString("type", getIntent().getStringExtra("type"));
			// The label joins the province name with the city name and no separator, e.g. "广东" and
			// "广州" give "广东广州".
			bundle.putString("area_name",
					getIntent().getStringExtra("provinceName")
							+ cities.get(postion).getName());
			gotoActivityWithDataForResult(this, RegionActivity.class, bundle,
					1, false);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the RegionActivity launch above. Forwarding result 2 with the
		// same data and finishing passes the final pick back to whoever opened this screen.
		if (requestCode == 1 && resultCode == 2) {
			setResult(2, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
