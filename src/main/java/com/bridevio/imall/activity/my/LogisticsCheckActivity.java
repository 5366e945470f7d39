/*
 * Shows delivery tracking for an order. initUI fills the delivery type, express number and company
 * from intent extras, attaches a LogiticsAdapter to the list and calls checkLogistics.
 * checkLogistics posts express_sn and order_id to the delivery-detail endpoint. Its async listener
 * parses the JSON, appends each trace entry to the shared logisticses list and reports the outcome
 * to the handler by message code. The handler refreshes the list on 1, shows a toast on 0 and
 * sends the user to login on 106.
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.LogiticsAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.Logistics;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsCheckActivity extends BaseActivity implements
		View.OnClickListener {

	Button btn_back;
	TextView tv_title;
	TextView tv_type;
	TextView tv_express_sn;
	TextView tv_express_company;
	TextView tv_company;
	TextView tv_result;
	MyListView lv_logistics;
	LogiticsAdapter adapter;
	/**
	 * The list is filled by the request listener and read by the handler when it refreshes the
	 * adapter. It is never cleared, so each checkLogistics call appends to earlier entries.
	 */
	List<Logistics> logisticses = new ArrayList<Logistics>();

	private String type = "";

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 shows obj as a toast, 1 refreshes the list, 106 clears the other
			// activities and opens the login screen.
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(LogisticsCheckActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 1:
				hideLoading();
				adapter.update(logisticses);
				adapter.notifyDataSetChanged();
				// An empty result keeps the empty list and only sets the "no information found"
				// text.
				if(logisticses.size()==0){
					tv_result.setText("没有查到相关信息");
				}
				break;
			case 106:
				gotoActivityWithFinishOtherAll(LogisticsCheckActivity.this,
					LoginActivity.class, false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_logistics_check);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_type = (TextView)findViewById(R.id.tv_type);
		// Only an exact empty string falls back to "快递". A missing extra is null, which fails the
		// equals check, so null is passed to setText.
		if(!"".equals(getIntent().getStringExtra("delivery_type"))){
			tv_type.setText(getIntent().getStringExtra("delivery_type"));
		}else{
			tv_type.setText("快递");
		}
		tv_express_sn = (TextView)findViewById(R.id.tv_express_sn);
		tv_express_sn.setText(getIntent().getStringExtra("express_code"));
		tv_express_company = (TextView)findViewById(R.id.tv_express_company);
		tv_express_company.setText(getIntent().getStringExtra("express_sn"));
		tv_company = (TextView)findViewById(R.id.tv_company);
		tv_company.setText(getIntent().getStringExtra("express_company"));
		tv_result = (TextView)findViewById(R.id.tv_result);
		tv_title.setText("物流跟踪");
		lv_logistics = (MyListView) findViewById(R.id.lv_logistics);
		adapter = new LogiticsAdapter();
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(logisticses);
		lv_logistics.setAdapter(adapter);
		showLoading();
		
		checkLogistics();
	}


	public void checkLogistics() {
		showLoading();
		HashMap<String,Object> mHashMap=new HashMap<String,Object>();
		mHashMap.put("express_sn",getIntent().getStringExtra("express_sn"));
		mHashMap.put("order_id", getIntent().getStringExtra("order_id"));
		mHashMap.put("api_version", "1.550");
		mHashMap.put("order", "");
		Log.e("LogisticsCheckActivity", mHashMap.toString());
		HttpRequest.getInstance().request(
				Constant.server_url + "order/get_delivery_detail", "POST",
				mHashMap, LogisticsCheckActivity.this, new AsyncListener() {
					
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}
					
					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// org.json's getString turns a numeric errcode into text, so both 0
							// and "0" match here.
							if (jsonObject.getString("errcode").equals("0")) {
								// A success errcode still needs data.status equal to "200". Any
								// other status shows data.message as a toast.
								if ("200".equals(jsonObject.getJSONObject("data").getString("status"))) {
									// data.data is read as text and parsed again, so it works
									// whether the server sends a JSON array or a string holding
									// one.
									JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("data"));
									for (int i = 0; i < jsonArray.length(); i++) {
										Logistics l = new Logistics();
										// Each entry needs "context" and "time". A missing key
										// throws JSONException, which shows the parse-error toast,
										// while entries added before it stay in the list.
										l.setContent(jsonArray.getJSONObject(i).getString("context"));
										l.setTime(jsonArray.getJSONObject(i).getString("time"));
										logisticses.add(l);
									}
									sendToHandler(1, "");
								} else {
									sendToHandler(0, jsonObject.getJSONObject("data").getString("message"));
								}
							} else {
								// Code 106 is passed to the handler, which opens the login screen.
								// Every other error code shows errmsg as a toast.
								if(jsonObject.getString("errcode").equals("106")){
									sendToHandler(106, jsonObject.getString("errmsg"));
								}else{
									sendToHandler(0, jsonObject.getString("errmsg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});
		
	}

	/**
	 * Wraps the code and text in a Message for the main-thread handler, so the async callbacks
	 * above never touch views directly.
	 */
	public void sendToHandler(int whatId, String obj) {
		Message message = handler.obtainMessage();
		message.obj = obj;
		message.what = whatId;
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

}
