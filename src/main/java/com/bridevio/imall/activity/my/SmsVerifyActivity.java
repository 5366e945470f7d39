/*
 * Sends an SMS code to the number passed in the number extra and checks the code the user types,
 * before moving on to bind a new number. getCode and checkCode each show the loading indicator and
 * post a form through HttpRequest. Their callbacks only turn the response into a code and a text
 * passed to sendToHandler. The Handler hides the loading indicator for every message, then shows a
 * toast for 0, opens BoundNewNumberActivity for 1 and goes to LoginActivity for 106. Any new
 * outcome must use one of these codes or add a case.
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证原手机：给已绑定的号码("number")发验证码，验证通过后去绑定新手机号
 */
public class SmsVerifyActivity extends BaseActivity implements View.OnClickListener {
	Button btn_back, btn_get_code, btn_next;
	TextView tv_title, tv_number;
	EditText et_code;
	String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_verify);
		MyApplication.getInstance().addActivity(this);
		number = getIntent().getStringExtra("number");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("短信验证");
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_number.setText(number);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		btn_get_code.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_get_code:
			getCode();
			break;
		case R.id.btn_next:
			// Only a completely empty field is rejected; a field of spaces is sent as the code.
			if ("".equals(et_code.getText().toString())) {
				ToastUtil.showToast(this, "请输入验证码");
			} else {
				checkCode();
			}
			break;
		}
	}

	private void getCode() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// This endpoint takes the phone as user_phone, while check_code takes it as phone.
		mHashMap.put("user_phone", number);
		mHashMap.put("type", "edit_phone");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "register/get_verification_code", "POST", mHashMap, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// Success needs errcode 0 and an empty data string; errcode 0 with any
							// other data is shown as a failure, and 106 sends the user to login. A
							// missing key makes getString throw, which ends in the parse-error
							// toast.
							if (jsonObject.getString("errcode").equals("0") && "".equals(jsonObject.getString("data"))) {
								sendToHandler(0, "短信验证码已发送");
							} else if (jsonObject.getString("errcode").equals("106")) {
								sendToHandler(106, jsonObject.getString("errmsg"));
							} else if (jsonObject.getString("errcode").equals("0")) {
								sendToHandler(0, "发送验证码失败");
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

	private void checkCode() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("phone", number);
		mHashMap.put("captcha", et_code.getText().toString());
		mHashMap.put("type", "edit_phone");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "register/check_code", "POST", mHashMap, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								sendToHandler(1, "验证成功");
							} else if (jsonObject.getString("errcode").equals("125")) {
								sendToHandler(0, "验证码已经过期");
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch so the indicator shown by getCode or checkCode goes away
			// whatever the result, including codes with no case.
			hideLoading();
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(SmsVerifyActivity.this, msg.obj.toString());
				break;
			case 1:
				gotoActivity(SmsVerifyActivity.this, BoundNewNumberActivity.class, true);
				break;
			case 106:
				gotoActivityWithFinishOtherAll(SmsVerifyActivity.this, LoginActivity.class, false);
				break;
			}
		}
	};

	/**
	 * Packs the code into what and the text into obj. Case 0 of the handler calls toString on obj,
	 * so msg must not be null.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
}
