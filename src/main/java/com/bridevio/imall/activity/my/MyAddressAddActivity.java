/*
 * Form for adding a new delivery address or editing an existing one. An empty address_id extra
 * opens a blank form; otherwise the extras from MyAddressActivity.gotoUpdate fill every field and
 * the title switches to the edit text. The region is picked in ProvinceActivity and comes back
 * through onActivityResult. The default switch flips isDefault, and the save button checks the
 * inputs in a fixed order before saveAddress posts them. handler relays the server's reply and, on
 * success, returns the saved address with result code 2.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.CheckUtil;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressAddActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	Button btn_back;
	TextView tv_title;
	TextView tv_right;
	RelativeLayout layout_area;
	TextView tv_area;
	Button btn_default;
	EditText et_consignee;
	EditText et_mobile;
	EditText et_address;
	/**
	 * Region code from ProvinceActivity or from the edit extras. Saving is refused while it is
	 * empty, even if tv_area shows text.
	 */
	private String regionId = "";
	/**
	 * Sent to the server as "1" or "0". A new address starts as the default.
	 */
	private String isDefault = "1";
	/**
	 * Empty for a new address. After a successful save it holds the id the server returned, so the
	 * result intent carries it.
	 */
	private String address_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address_add);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("增加地址");

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("保存");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);

		layout_area = (RelativeLayout) findViewById(R.id.layout_area);
		layout_area.setOnClickListener(this);
		tv_area = (TextView) findViewById(R.id.tv_area);

		btn_default = (Button) findViewById(R.id.btn_default);
		btn_default.setOnClickListener(this);

		et_consignee = (EditText) findViewById(R.id.et_consignee);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_address = (EditText) findViewById(R.id.et_address);
		if (!"".equals(getIntent().getStringExtra("address_id"))) {
			isDefault = getIntent().getStringExtra("is_default");
			address_id = getIntent().getStringExtra("address_id");
			regionId = getIntent().getStringExtra("district_id");
			et_consignee.setText(getIntent().getStringExtra("consignee"));
			et_address.setText(getIntent().getStringExtra("address"));
			et_mobile.setText(getIntent().getStringExtra("mobile"));
			tv_area.setText(getIntent().getStringExtra("district"));
			tv_title.setText("编辑收货地址");
			// Turns any value other than "1" into "0": a missing extra (null) or "2" both become
			// "0".
			if ("1".equals(isDefault)) {
				isDefault = "1";
				btn_default.setBackgroundResource(R.drawable.swich_off);
			} else {
				isDefault = "0";
				btn_default.setBackgroundResource(R.drawable.swich_on);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tv_right:
			// Checks run in order and only the first failure is reported. Example: name filled and
			// mobile "123" fails CheckUtil.isMobileNO, so the address and region are not checked
			// yet.
			if (et_consignee.getText().toString().equals("")) {
				ToastUtil.showToast(this, "请输入收货人姓名");
			} else if (et_mobile.getText().toString().equals("")) {
				ToastUtil.showToast(this, "请输入手机");
			} else if (!CheckUtil.isMobileNO(et_mobile.getText().toString())) {
				ToastUtil.showToast(this, "请输入正确的手机");
			} else if (et_address.getText().toString().equals("")) {
				ToastUtil.showToast(this, "请输入地址");
			} else if (regionId.equals("")) {
				ToastUtil.showToast(this, "请选择地区");
			} else {
				saveAddress();
			}

			break;
		case R.id.layout_area:
			bundle = new Bundle();
			bundle.putString("type", "address");
			// Request code 1 is the one onActivityResult matches for the region reply.
			gotoActivityWithDataForResult(this, ProvinceActivity.class,
					bundle, 1,false);
			break;
		case R.id.btn_default:
			// Flips between "1" and "0" and swaps the switch drawable; the analytics event fires
			// only when switching to default.
			if ("1".equals(isDefault)) {
				isDefault = "0";
				btn_default.setBackgroundResource(R.drawable.swich_on);
			} else {
				MobclickAgent.onEvent(this,"deliver_address_default");
				isDefault = "1";
				btn_default.setBackgroundResource(R.drawable.swich_off);
			}
			break;
		}
	}

	private void saveAddress() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("address_id", address_id);
		mHashMap.put("consignee", et_consignee.getText().toString());
		mHashMap.put("mobile", et_mobile.getText().toString());
		// The displayed region name is sent as district together with its code regionId.
		mHashMap.put("district", tv_area.getText().toString());
		mHashMap.put("district_id", regionId);
		mHashMap.put("address", et_address.getText().toString());
		mHashMap.put("is_default", isDefault);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "usercenter/save_address", "POST", mHashMap,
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
								// The server's id replaces the local one, so a new address returns
								// with its assigned id.
								address_id = jsonObject.getJSONObject("data")
										.getString("address_id");
								sendToHandler(1, "保存成功");
							} else if (jsonObject.getString("errcode").equals(
									"106")) {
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

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(MyAddressAddActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 1:
				ToastUtil.showToast(MyAddressAddActivity.this, msg.obj.toString());
				hideLoading();
				Intent intent = new Intent();
				// Same extra keys as the select result in MyAddressActivity, so a caller reads
				// both the same way; address joins the region name and street text with nothing
				// between them.
				intent.putExtra("name", et_consignee.getText().toString());
				intent.putExtra("address", tv_area.getText().toString()
						+ et_address.getText().toString());
				intent.putExtra("addressId", address_id);
				intent.putExtra("moblie", et_mobile.getText().toString());
				intent.putExtra("region_id", regionId);
				setResult(2, intent);
				onBackPressed();
				break;
			case 106:
				gotoActivityWithFinishOtherAll(MyAddressAddActivity.this, LoginActivity.class, false);
				break;

			}
		}
	};

	/**
	 * Posts what and msg to handler so the toast and the result run on the thread that built this
	 * activity, not inside the network callback.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts only result 2 from the region picker: area_name is shown and area_code becomes
		// regionId.
		if (requestCode == 1 && resultCode == 2) {
			tv_area.setText(data.getStringExtra("area_name"));
			regionId = data.getStringExtra("area_code");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
