/*
 * Runs the screen where the user binds a new mobile number: request an SMS code for the typed
 * number, then submit the number and code together. Both server calls report back only through
 * sendToHandler, which posts a message code to handler. Code 0 shows a toast, 1 confirms the
 * binding and leaves, 2 stops the countdown and re-enables the code button, 5 focuses the code
 * field, and 106 sends the user to login. The countdown timer is shared state: getAuthCoded
 * creates it, and handler case 2 and onDestroy cancel it.
 */
package com.bridevio.imall.activity.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码界面
 * 
 * @ClassName: BoundNewNumberActivity
 */

@SuppressLint("NewApi")
public class BoundNewNumberActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_back;
	private Button btn_get_authcodeed;
	private Button btn_bound;
	private TextView tv_title;
	private EditText et_change_phone;
	private EditText ed_authcode;
	/**
	 * A new timer is made for each code request. Handler case 2 calls cancel without a null check,
	 * which works because getAuthCoded assigns this field before it sends the request whose reply
	 * can produce case 2.
	 */
	private TimeCount time;

	/**
	 * Runs on the thread that created the activity, so toasts and button changes requested from
	 * HTTP callbacks reach the views from here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(BoundNewNumberActivity.this,
						msg.obj.toString());
				break;

			case 1:
				ToastUtil.showToast(BoundNewNumberActivity.this, "绑定成功!");
				// Only a successful bind sends code 1, so the screen closes only after the server
				// accepts the number and captcha.
				BoundNewNumberActivity.this.onBackPressed();
				break;
			case 2:
				time.cancel();
				btn_get_authcodeed.setText("获取验证码");
				btn_get_authcodeed.setClickable(true);
				ToastUtil.showToast(BoundNewNumberActivity.this,
						msg.obj.toString());
				break;

			case 5:
				ed_authcode.requestFocus();
				break;
			// Either request sends errcode 106 here; the other activities are finished and
			// LoginActivity is opened.
			case 106:
				gotoActivityWithFinishOtherAll(BoundNewNumberActivity.this,
						LoginActivity.class, false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		// Android only accepts window features requested before content is set, so this call comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_bound_new_number);

		initView();

	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending message and runnable, including the delayed
		// getAuthCoded, so no code request starts after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("绑定新手机号");
		btn_back = (Button) findViewById(R.id.btn_back);

		et_change_phone = (EditText) findViewById(R.id.et_change_phone);
		et_change_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		ed_authcode = (EditText) findViewById(R.id.ed_authcode);
		btn_get_authcodeed = (Button) findViewById(R.id.btn_get_authcodeed);
		btn_bound = (Button) findViewById(R.id.btn_bound);

		btn_back.setOnClickListener(this);
		btn_get_authcodeed.setOnClickListener(this);
		btn_bound.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_authcodeed:
			// An empty number is ignored without a message; a number that fails
			// CheckUtil.isMobileNO gets a toast instead.
			if (!et_change_phone.getText().toString().isEmpty()) {
				if (CheckUtil.isMobileNO(et_change_phone.getText().toString())) {
					sendToHandler(0, "正在获取验证码");
					btn_get_authcodeed.setClickable(false);
					// The request starts 3000 ms after the notice. The countdown starts only in
					// getAuthCoded, and the button stays disabled until then.
					handler.postDelayed(new Runnable() {
						public void run() {
							getAuthCoded();
						}
					}, 3000);
				} else {
					sendToHandler(0, "请输入正确的手机号码");
				}
			}
			break;
		case R.id.btn_bound:
			// Only emptiness is checked here; the number's format is not checked again before
			// binding.
			if (!ed_authcode.getText().toString().isEmpty()
					&& !et_change_phone.getText().toString().isEmpty()) {
				Bound();
			} else {
				sendToHandler(0, "手机号码或者验证码不能为空");
			}
			break;
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void Bound() {
		HashMap<String, Object> mhHashMap = new HashMap<String, Object>();
		mhHashMap.put("mobile", et_change_phone.getText().toString());
		mhHashMap.put("captcha", ed_authcode.getText().toString());
		mhHashMap.put("type", "edit_phone");
		mhHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url+"usercenter/bind_mobile","POST",mhHashMap,this,new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "网络异常");				
			}
			
			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					// The errcode is compared as a string, so the server's "0" means the captcha
					// matched and the number is bound.
					if (jsonObject.getString("errcode").equals("0")) {
						sendToHandler(1,"验证成功");
					}else if (jsonObject.getString("errcode").equals("106")) {
						sendToHandler(106, jsonObject.getString("errmsg"));
					} else {
						sendToHandler(0, "验证码错误,请重试!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendToHandler(0, "解析异常");
				}
				
			}
		});

	}

	/**
	 * Wraps a code and text in a Message so network callbacks never touch views directly; the
	 * handler reads obj with toString, so code 0 and 2 callers must pass a non-null string.
	 */
	public void sendToHandler(int what, String s) {
		Message message = handler.obtainMessage();
		message.obj = s;
		message.what = what;

		handler.sendMessage(message);
	}

	private void getAuthCoded() {
		// Counts 60000 ms in 1000 ms ticks, and onTick shows the seconds left on the button.
		time = new TimeCount(60000, 1000);
		time.start();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("user_phone", et_change_phone.getText().toString());
		mHashMap.put("type", "edit_phone");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url+"register/get_verification_code","POST",mHashMap,this,new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				// Code 0 leaves the button alone, so after a network failure the user waits for
				// the countdown to finish before asking again.
				sendToHandler(0, "请稍候重试!");				
			}
			
			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0")) {
						// An empty data string means the SMS went out. An object with status 103,
						// 104 or 110 resets the button with a message. Any other status sends
						// nothing, and the countdown keeps running.
						if("".equals(jsonObject.getString("data"))){
							System.out.println("短信发送成功!");
							sendToHandler(5, "");
						}else{
							if("103".equals(jsonObject.getJSONObject("data").getString("status"))){
								sendToHandler(2, "用户不存在");
							}else if("104".equals(jsonObject.getJSONObject("data").getString("status"))){
								sendToHandler(2, "用户已存在");
							}else if("110".equals(jsonObject.getJSONObject("data").getString("status"))){
								sendToHandler(2, "发送验证码失败");
							}
						}
					}else if (jsonObject.getString("errcode").equals("106")) {
						sendToHandler(106, jsonObject.getString("errmsg"));
					} else {
						// Any errcode other than 0 or 106 resets the button through case 2 and
						// shows the server's errmsg.
						sendToHandler(2, jsonObject.getString("errmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendToHandler(0, "解析异常");
				}
				
			}
		});

	}

	/**
	 * Keeps the code button disabled while counting down and restores its label and clickability
	 * in onFinish.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_get_authcodeed.setText("获取验证码");
			btn_get_authcodeed.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_get_authcodeed.setClickable(false);
			// Integer division truncates, so 59400 ms left shows as "59秒".
			btn_get_authcodeed.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
