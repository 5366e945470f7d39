/*
 * Password login: after local checks, login posts the credentials and stores the returned user
 * data in Constant's static fields and shared preferences. It then chains getUserinfo and
 * getMyDefaultCar, while getCocaVersion runs alongside with no follow-up. Every network callback
 * reports through sendToHandler, whose Handler shows a toast and hides the loading dialog; only
 * the car-list step sends LOGIN_COMPLETE, which sets result code 2 and closes the screen. Code
 * login, register and forgot password open GetCodeActivity for a result, and a result code 2 from
 * there also ends this screen with code 2.
 */
package com.bridevio.imall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面：用户名(或手机号)+密码登录，另有短信登录、注册、忘记密码和微信登录的入口。
 * 登录成功后以结果码2返回调用的界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	Button btn_back;
	TextView tv_title;
	EditText et_user_name, et_password;
	Button btn_login;
	TextView tv_code_login, tv_register, tv_forget_password;
	Button btn_wechat_login;

	/**
	 * Message what for the final success; 0 is used for every failure message.
	 */
	private static final int LOGIN_COMPLETE = 2;

	/** 打开登录界面的Intent */
	public static Intent actionView(Context context) {
		return new Intent(context, LoginActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("登录");
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		// Prefilled with the user name saved by the last successful login.
		et_user_name.setText(MyApplication.getInstance().getSharedPreferences().getString("username"));
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_code_login = (TextView) findViewById(R.id.tv_code_login);
		tv_code_login.setOnClickListener(this);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
		btn_wechat_login = (Button) findViewById(R.id.btn_wechat_login);
		btn_wechat_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_login:
			// Only the user name is trimmed; a password made of spaces passes this check and is
			// sent as typed.
			if ("".equals(et_user_name.getText().toString().trim())) {
				ToastUtil.showToast(LoginActivity.this, "请输入用户名或手机号");
			} else if ("".equals(et_password.getText().toString())) {
				ToastUtil.showToast(LoginActivity.this, "请输入密码");
			} else {
				login();
			}
			break;
		// 短信登录、注册、忘记密码都从获取验证码界面开始，type决定后面的流程
		case R.id.tv_code_login:
			bundle.putString("type", "captcha_login");
			// Request codes 1, 2 and 3 tell the three flows apart, but onActivityResult reacts
			// only to the result code.
			gotoActivityWithDataForResult(LoginActivity.this, GetCodeActivity.class, bundle, 1, false);
			break;
		case R.id.tv_register:
			bundle.putString("type", "register");
			gotoActivityWithDataForResult(LoginActivity.this, GetCodeActivity.class, bundle, 2, false);
			break;
		case R.id.tv_forget_password:
			bundle.putString("type", "find_pass");
			gotoActivityWithDataForResult(LoginActivity.this, GetCodeActivity.class, bundle, 3, false);
			break;
		case R.id.btn_wechat_login:
			// 微信登录要由微信客户端授权，授权结果回到WXEntryActivity；本机没有微信客户端
			ToastUtil.showToast(LoginActivity.this, "请先安装微信客户端");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 短信登录、注册成功都以结果码2返回，登录完成
		if (resultCode == 2) {
			setResult(2);
			finish();
		}
	}

	// 登录
	private void login() {
		// The dialog stays up through the whole chain and is hidden only when a message reaches
		// the handler.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("user_name", et_user_name.getText().toString().trim());
		mHashMap.put("password", et_password.getText().toString());
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "usercenter/login", "POST", mHashMap, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// errcode is compared as a string; any other value shows the server's
							// errmsg.
							if (jsonObject.getString("errcode").equals("0")) {
								JSONObject userInfo = jsonObject.getJSONObject("data").getJSONObject("user_info");
								// getString throws for a missing key, which leads to the
								// parse-error toast. Only upload_auth is optional and becomes an
								// empty string when absent.
								Constant.TOKEN = userInfo.getString("token");
								Constant.UPLOAD_TOKEN = userInfo.optString("upload_auth");
								Constant.USER_ID = userInfo.getString("user_id");
								Constant.USER_NAME = userInfo.getString("user_name");
								Constant.USER_HEAD = userInfo.getString("user_head");
								MyApplication.getInstance().getSharedPreferences().setString("token", Constant.TOKEN);
								MyApplication.getInstance().getSharedPreferences().setString("nickname", Constant.USER_NAME);
								MyApplication.getInstance().getSharedPreferences().setString("user_id", Constant.USER_ID);
								MyApplication.getInstance().getSharedPreferences().setString("user_head", Constant.USER_HEAD);
								MyApplication.getInstance().getSharedPreferences().setString("client_id", userInfo.getString("client_id"));
								// The saved consignee phone and name are reset to empty on each
								// login.
								MyApplication.getInstance().getSharedPreferences().setString("consignee_phone", "");
								MyApplication.getInstance().getSharedPreferences().setString("consignee", "");
								// MainActivity启动时用它们自动登录
								MyApplication.getInstance().getSharedPreferences().setString("username", et_user_name.getText().toString().trim());
								MyApplication.getInstance().getSharedPreferences().setString("password", et_password.getText().toString());
								// These two requests start together. Only getUserinfo leads on to
								// the completion message, so the result of getCocaVersion never
								// holds up login.
								getUserinfo();
								getCocaVersion();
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

	// 个人中心的数量和手机号
	private void getUserinfo() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "usercenter/index", "POST", mHashMap, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "获取个人中心失败");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONObject userOrder = jsonObject.getJSONObject("data").getJSONObject("user_order");
								JSONObject userInfo = jsonObject.getJSONObject("data").getJSONObject("user_info");
								// optString gives an empty string for missing counts, while the
								// user_info fields below use getString and abort this step on a
								// missing key.
								MyApplication.getInstance().getSharedPreferences().setString("not_installed", userOrder.optString("not_installed"));
								MyApplication.getInstance().getSharedPreferences().setString("non_payment", userOrder.optString("non_payment"));
								MyApplication.getInstance().getSharedPreferences().setString("non_delivery", userOrder.optString("non_delivery"));
								MyApplication.getInstance().getSharedPreferences().setString("non_receiving", userOrder.optString("non_receiving"));
								MyApplication.getInstance().getSharedPreferences().setString("non_evaluation", userOrder.optString("non_evaluation"));
								MyApplication.getInstance().getSharedPreferences().setString("refund", userOrder.optString("refund"));
								MyApplication.getInstance().getSharedPreferences().setBoolean("has_new_msg", userInfo.optBoolean("has_new_msg"));
								Constant.USER_PHONE = userInfo.getString("user_tel");
								MyApplication.getInstance().getSharedPreferences().setString("user_phone", Constant.USER_PHONE);
								MyApplication.getInstance().getSharedPreferences().setString("shop_collection", userInfo.getString("shop_collection"));
								MyApplication.getInstance().getSharedPreferences().setString("goods_collection", userInfo.getString("goods_collection"));
								MyApplication.getInstance().getSharedPreferences().setString("coupons_amount", userInfo.getString("coupons_amount"));
							}
							// Called after the if, so a nonzero errcode skips storing the counts
							// but still goes on to the car list; only a parse error stops the
							// chain here.
							getMyDefaultCar();
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "获取个人中心失败");
						}
					}
				});
	}

	// 我的默认车辆
	private void getMyDefaultCar() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "mycar/carslist", "POST", mHashMap, this,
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
								// carslist is read as a string and parsed again. Android's
								// org.json getString coerces an array to its text, so the field
								// parses whether it arrives as an array or as a string.
								JSONArray carslist = new JSONArray(jsonObject.getJSONObject("data").getString("carslist"));
								for (int i = 0; i < carslist.length(); i++) {
									JSONObject car = carslist.getJSONObject(i);
									// Each car marked "1" overwrites the brand, line and model
									// keys, so with several defaults the last one in the list
									// wins. With none, hasCar and these keys keep their earlier
									// values.
									if ("1".equals(car.getString("isdefault"))) {
										MyApplication.getInstance().getSharedPreferences().setBoolean("hasCar", true);
										MyApplication.getInstance().getSharedPreferences().setString("brand_img", car.getJSONObject("cars_brand").getString("brand_logo"));
										MyApplication.getInstance().getSharedPreferences().setString("brand_id", car.getJSONObject("cars_brand").getString("brand_id"));
										MyApplication.getInstance().getSharedPreferences().setString("brand_name", car.getJSONObject("cars_brand").getString("brand_name"));
										MyApplication.getInstance().getSharedPreferences().setString("line_id", car.getJSONObject("cars_line").getString("line_id"));
										MyApplication.getInstance().getSharedPreferences().setString("line_name", car.getJSONObject("cars_line").getString("line_name"));
										MyApplication.getInstance().getSharedPreferences().setString("model_id", car.getJSONObject("cars_model").getString("model_id"));
										MyApplication.getInstance().getSharedPreferences().setString("model_name", car.getJSONObject("cars_model").getString("model_name"));
									}
								}
								// Sent even when the list is empty; this is the only place
								// LOGIN_COMPLETE is sent.
								sendToHandler(LOGIN_COMPLETE, "登录成功");
							} else {
								sendToHandler(0, "获取我的默认车辆失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "获取我的默认车辆失败");
						}
					}
				});
	}

	// 登记推送的设备号，回复不用处理
	private void getCocaVersion() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("push_platform", "fengche");
		// device_id is read from preferences as stored elsewhere; both callbacks are empty, so the
		// reply never reaches the user.
		mHashMap.put("registration_id", MyApplication.getInstance().getSharedPreferences().getString("device_id"));
		mHashMap.put("os_type", "android");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "index/check_update", "POST", mHashMap, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
					}

					@Override
					public void onComplete(String values) {
					}
				});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and the dialog whichever thread the network callbacks use.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// obj is always the String passed to sendToHandler.
				ToastUtil.showToast(LoginActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case LOGIN_COMPLETE:
				ToastUtil.showToast(LoginActivity.this, msg.obj.toString());
				hideLoading();
				// 因登录过期而关闭了主界面时，登录后回到主界面
				if (MainActivity.baseActivity == null) {
					gotoActivity(LoginActivity.this, MainActivity.class, false);
				}
				// The same result code 2 that onActivityResult passes on from the code-login and
				// register flows.
				setResult(2);
				finish();
				break;
			}
		}
	};

	public void sendToHandler(int what, String msg) {
		// obtainMessage takes a pooled Message already bound to this handler.
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
}
