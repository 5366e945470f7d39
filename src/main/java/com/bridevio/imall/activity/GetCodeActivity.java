/*
 * Drives a phone-number screen that requests an SMS code, blocks new requests during a countdown,
 * and then acts by the type extra it was started with: it verifies the code for registration or
 * password reset, logs in by code, or binds a wechat code to the phone. Each network callback
 * reports back through sendToHandler, and the one Handler does the screen work keyed by message
 * what. A successful login runs a fixed chain: gotoLogin stores the session from the response,
 * getUserinfo caches order counts and profile fields, getMyDefaultCar caches the default car, and
 * only then LOGIN_COMPLETE closes the screen with result 2. The countdown shares k and isUserExist
 * between the tick handler, the click handler and the request callbacks.
 */
package com.bridevio.imall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.home.WebActivity;
import com.bridevio.imall.activity.my.UpdatePasswordActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.dialog.SetPasswordDialog;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.CheckUtil;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码界面
 */
public class GetCodeActivity extends BaseActivity implements View.OnClickListener {
	Button btn_back;
	TextView tv_right;
	TextView tv_title;
	Button btn_next;
	EditText et_phone, et_code;
	TextView tv_get_code;
	String type;
	TipDialog tipDialog;
	RelativeLayout layout_area;
	TextView tv_agreement;
	LinearLayout lla_agreement;
	/**
	 * Countdown ticks elapsed; 0 means no countdown is running, which is also the only state in
	 * which a get-code tap sends a request.
	 */
	protected int k = 0;

	/**
	 * Set when the code request reports an existing user; it stops the countdown, and a late tick
	 * then blanks the get-code text instead of counting.
	 */
	private boolean isUserExist = false;
	/**
	 * Password typed in the set-password dialog; it stays empty when the dialog is cancelled, and
	 * it is applied only once LOGIN_COMPLETE arrives.
	 */
	private String mPassword = "";

	/**
	 * Named codes sit above the plain ones the handler also uses: 0 error toast or dialog, 1 info
	 * toast, 2 code verified, 3 countdown tick.
	 */
	private static final int WX_BIND_MOBILE_AND_LOGIN = 11;
	private static final int WX_REGIST = 12;
	private static final int CODE_LOGIN = 13;
	private static final int CODE_LOGIN_SET_PASSWORD = 14;
	private static final int LOGIN_COMPLETE = 15;

	/**
	 * Callbacks post here through sendToHandler, so the view and dialog work of each case runs on
	 * the thread that created the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = null;
			switch (msg.what) {
			case 0:
				hideLoading();
				// "120" is a sentinel the request callbacks pass for that errcode; it swaps the
				// toast for a dialog saying the number is already registered, and the dialog's
				// button closes this screen.
				if (msg.obj.toString().equals("120")) {
					tipDialog = new TipDialog(GetCodeActivity.this,
							Effectstype.Shake, true);
					tipDialog.setRightText("直接登录");
					tipDialog.setCallback(new TipDialog.TipCallback() {
						@Override
						public void setStatus(int paraInt1, int paraInt2,
								int paraInt3) {
							// 直接登录
							finish();
						}
					});
					tipDialog.setStatus(0, "此手机号码已在示例平台注册过，请直接登录。", 0, 0);
					tipDialog.show();
				} else {
					ToastUtil.showToast(GetCodeActivity.this, msg.obj
							.toString());
				}
				break;
			case 1:
				ToastUtil.showToast(GetCodeActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 2:
				hideLoading();
				bundle = new Bundle();
				// The verified code and phone go on to the next screen, read from the fields at
				// the moment the message is handled.
				bundle.putString("captcha", et_code.getText().toString());
				bundle.putString("phone", et_phone.getText().toString());
				// Only register and find_pass navigate; any other type that reaches checkCode just
				// clears the loading state here.
				if ("register".equals(getIntent().getStringExtra("type"))) {
					if (bundle != null) {
						bundle.putString("type", "register");
						// Request code 2 lets onActivityResult pass a result of 2 back to this
						// screen's caller.
						gotoActivityWithDataForResult(GetCodeActivity.this,
								RegActivity.class, bundle, 2, false);
					} else {
						ToastUtil.showToast(mContext, "数据出错");
					}
				} else if ("find_pass".equals(getIntent().getStringExtra("type"))) {
					bundle.putString("type", "forgot_password");
					// Request code 3 falls to the default branch of onActivityResult, which just
					// finishes this screen.
					gotoActivityWithDataForResult(GetCodeActivity.this,
							UpdatePasswordActivity.class, bundle, 3, false);
				}
				break;
			case 3:
				// Trace: the first tick shows 60 and sets k to 1, the sixtieth shows 1 and sets k
				// to 60, and the sixty-first resets k, restores the resend text and removes the
				// task, about a minute after the request.
				if (k < 60 && !isUserExist) {
					tv_get_code.setText("重新发送" + (60 - k) + " (S)");
					k++;
				} else {
					if (isUserExist) {
						tv_get_code.setText("");
					} else {
						k = 0;
						tv_get_code.setText("重新发送");
						stopCountdown();
					}
				}
				break;
			case WX_BIND_MOBILE_AND_LOGIN:
				Toast.makeText(getApplicationContext(), "手机号绑定成功",
						Toast.LENGTH_LONG).show();
				hideLoading();
				String value = msg.obj.toString();
				// gotoLogin starts the login chain; the login screen and this one are closed right
				// away, without waiting for LOGIN_COMPLETE.
				gotoLogin(value);
				MyApplication.getInstance().finishActivity(LoginActivity.class);
				finish();
				break;
			case WX_REGIST:
				ToastUtil.showToast(GetCodeActivity.this, msg.obj.toString());
				bundle = new Bundle();
				bundle.putString("captcha", et_code.getText().toString());
				bundle.putString("phone", et_phone.getText().toString());
				// WX_REGIST only arises from the bind_wechat request; with a code the registration
				// screen is told to bind, and without one the bundle carries just phone and code.
				String code = getIntent().getStringExtra("code");
				if (!TextUtils.isEmpty(code)) {
					bundle.putString("code", code);
					bundle.putString("type", "bind_wechat");
				}
				if (bundle != null) {
					// Request code 1 also falls to the default branch of onActivityResult, so this
					// screen closes when registration returns.
					gotoActivityWithDataForResult(GetCodeActivity.this,
							RegActivity.class, bundle, 1, false);
				} else {
					ToastUtil.showToast(mContext, "数据出错");
				}
				break;
			case CODE_LOGIN:
				hideLoading();
				String result = msg.obj.toString();
				gotoLogin(result);
				break;
			case CODE_LOGIN_SET_PASSWORD:
				hideLoading();
				final String result2 = msg.obj.toString();
				// Both buttons go on to log in; confirming only records the password, which
				// LOGIN_COMPLETE sends after the chain finishes.
				SetPasswordDialog.DialogControl(
						GetCodeActivity.this, "请输入密码", "您还未设置登录密码，请设置", "确认密码",
						"暂不设置", false, new SetPasswordDialog.MyDialogInterface() {

							@Override
							public void comfire(String content) {
								mPassword = content;
								gotoLogin(result2);
							}

							@Override
							public void cancel() {
								gotoLogin(result2);
							}
						});
				break;
			case LOGIN_COMPLETE:
				ToastUtil.showToast(GetCodeActivity.this, msg.obj.toString());
				hideLoading();
				// An empty mPassword means the dialog was cancelled or never shown, so no password
				// change is sent.
				if (!TextUtils.isEmpty(mPassword)) {
					setPassword(mPassword);
				}
				// Result 2 is the same success code this screen forwards from RegActivity in
				// onActivityResult.
				setResult(2);
				finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_code);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("注册");
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.setOnClickListener(this);
		lla_agreement = (LinearLayout) findViewById(R.id.lla_agreement);
		// The launching intent must carry a type extra; without it type is null and the equals
		// calls below throw.
		type = getIntent().getStringExtra("type");
		// register and bind_wechat fall to the last branch and show the agreement link;
		// captcha_login keeps the layout's own visibility for it.
		if (type.equals("find_pass")) {
			tv_title.setText("忘记密码");
			lla_agreement.setVisibility(View.GONE);
		} else if (type.equals("captcha_login")) {
			tv_title.setText("短信登录");
		} else {
			lla_agreement.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.onBackPressed();
			break;
		case R.id.tv_get_code:
			// Checks run in order: empty phone first, then format by CheckUtil.isMobileNO.
			if ("".equals(et_phone.getText().toString())) {
				ToastUtil.showToast(GetCodeActivity.this, "请先输入手机号");
			} else if (!CheckUtil.isMobileNO(et_phone.getText().toString())) {
				ToastUtil.showToast(GetCodeActivity.this,
						"请输入正确的手机号码");
			} else {
				// While a countdown runs, k is above 0, so taps are ignored until the 60 ticks
				// finish or stopCountdown resets k.
				if (k == 0) {
					getCode();
				}
			}
			break;
		case R.id.btn_next:
			// Validation order is code, then empty phone, then format; the first failure shows its
			// toast and nothing is sent.
			if (et_code.getText().toString().equals("")) {
				ToastUtil.showToast(GetCodeActivity.this,
						"请输入验证码");
			} else if ("".equals(et_phone.getText().toString())) {
				ToastUtil.showToast(GetCodeActivity.this,
						"请输入手机号码");
			}
			else if (!CheckUtil.isMobileNO(et_phone.getText().toString())) {
				ToastUtil.showToast(GetCodeActivity.this,
						"请输入正确的手机号码");
			} else {
				// bind_wechat reads the wechat code from the intent and sends an empty user name
				// and password; loading is shown here because requestWechatBindLogin does not show
				// it itself.
				if ("bind_wechat".equals(getIntent().getStringExtra("type"))) {
					showLoading();
					System.out.println("微信绑定手机");
					requestWechatBindLogin(getIntent().getStringExtra("code"),
							et_phone.getText().toString(), et_code.getText()
									.toString(), "", "");
				} else {
					// captcha_login logs in directly; every other type verifies the code first and
					// moves on through handler message 2.
					if (type.equals("captcha_login")) {
						requestCodeLogin();
					} else {
						checkCode();
					}
				}

			}

			break;
		case R.id.tv_agreement:
			Bundle bundle = new Bundle();
			// Opens the service agreement in WebActivity; the url is passed as a fragment path.
			bundle.putString("url", "#protocol/~hidden=true");
			bundle.putString("title", "示例网网络平台服务协议");
			bundle.putString("type", "protocol");
			gotoActivityWithData(GetCodeActivity.this, WebActivity.class,
					bundle, false);
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("user_phone", et_phone.getText().toString());
		mHashMap.put("api_version", "1.550");
		// The screen's type extra is sent as is.
		mHashMap.put("type", getIntent().getStringExtra("type"));
		HttpRequest.getInstance().request(
				Constant.server_url + "register/get_verification_code", "POST", mHashMap,
				this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// errcode 0 with an empty data string means the SMS was sent, and the
							// tick task is posted at once to start the countdown; a non-empty data
							// object carries a status instead.
							if (jsonObject.getString("errcode").equals("0")) {
								if ("".equals(jsonObject.getString("data"))) {
									sendToHandler(1, "短信验证码已发送");
									isUserExist = false;
									handler.postDelayed(timerTask, 0);
									
								} else {
									String status = jsonObject.getJSONObject(
											"data").getString("status");
									// Status 103 reports an unknown number and 104 an existing
									// one; 104 also stops any countdown and restores the get-code
									// text.
									if ("103".equals(status)) {
										// 103：手机号不存在
										sendToHandler(0, "用户不存在");
										isUserExist = false;
									} else if ("104".equals(status)) {
										sendToHandler(0, "用户已存在");
										isUserExist = true;
										stopCountdown();
										tv_get_code.setText("获取验证码");
									}
								}
							} else {
								// errcode 120 is passed as the bare sentinel string so handler
								// case 0 shows the registered-number dialog instead of a toast.
								if (jsonObject.getString("errcode").equals("120")) {
									sendToHandler(0, "120");
								} else {
									sendToHandler(0, jsonObject
											.getString("errmsg"));
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							// This branch also catches a missing errcode, data or status key,
							// since getString and getJSONObject throw on those.
							sendToHandler(0, "解析异常");
						}
					}
				});
	}

	/**
	 * 快捷登录请求
	 */
	private void requestCodeLogin() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("mobile", et_phone.getText().toString());
		mHashMap.put("captcha", et_code.getText().toString());
		mHashMap.put("api_version", "1.550");
		// Sends the screen type, which on this path is captcha_login.
		mHashMap.put("type", type);
		HttpRequest.getInstance().request(Constant.server_url + "register/captcha_login",
				"POST", mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								// An empty data string is handled like getCode's success and
								// starts the countdown; otherwise data.user_info is required, and
								// a missing object throws into the parse-error branch.
								if ("".equals(jsonObject.getString("data"))) {
									sendToHandler(1, "短信验证码已发送");
									isUserExist = false;
									handler.postDelayed(timerTask, 0);
								} else {
									JSONObject data = jsonObject
											.getJSONObject("data");
									JSONObject userinfo = data
											.getJSONObject("user_info");
									String have_password = userinfo
											.optString("have_password");
									// have_password "1" logs in directly; any other value,
									// including a missing key read as empty by optString, first
									// offers the set-password dialog.
									if (have_password.equals("1")) {
										// 是否已设置密码
										sendToHandler(CODE_LOGIN, values);
									} else {
										sendToHandler(CODE_LOGIN_SET_PASSWORD,
												values);
									}
								}
							} else {
								// 99 and the final fallback show the server's errmsg; 109 and 125
								// get fixed wrong-code and expired-code texts.
								if (jsonObject.getString("errcode")
										.equals("99")) {
									sendToHandler(0, jsonObject
											.getString("errmsg"));
								} else if (jsonObject.getString("errcode")
										.equals("109")) {
									sendToHandler(0, "验证码错误");
								} else if (jsonObject.getString("errcode")
										.equals("120")) {
									sendToHandler(0, "120");
								} else if (jsonObject.getString("errcode")
										.equals("125")) {
									sendToHandler(0, "验证码已经过期");
								} else {
									sendToHandler(0, jsonObject
											.getString("errmsg"));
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
	 * Moves a callback result onto the handler: what picks the case and the string rides in obj,
	 * which the cases that read it turn back with toString.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Zeroing k lets the get-code tap send again; removing the task means no further repost is
	 * queued.
	 */
	protected void stopCountdown() {
		super.onDetachedFromWindow();
		k = 0;
		handler.removeCallbacks(timerTask);
	}

	/**
	 * Used only as a Runnable posted to the handler and never scheduled on a Timer, so it runs on
	 * the handler's thread.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Reposts itself before sending the tick, so a tick arrives every 1000 ms until
			// stopCountdown removes this runnable from the handler.
			handler.postDelayed(this, 1000);
			sendToHandler(3, "");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning child closes this screen; only request 2 with result 2 also forwards
		// result 2 to the caller.
		switch (requestCode) {
		case 2:
			if(resultCode==2){
				setResult(2);
			}
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * 校验验证码后跳转
	 */
	protected void checkCode() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("phone", et_phone.getText().toString());
		mHashMap.put("captcha", et_code.getText().toString());
		// Sends the intent's type, the same value getCode sent when this code was requested.
		mHashMap.put("type", getIntent().getStringExtra("type"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "register/check_code", "POST", mHashMap,
				this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// Success posts message 2, which opens the next screen for register or
							// find_pass.
							if (jsonObject.getString("errcode").equals("0")) {
								sendToHandler(2, "验证成功");
							} else {
								// 125 gets the expired text; otherwise a non-empty errmsg is
								// shown, an empty one falls back to a wrong-code text, and a
								// missing one throws into the parse-error branch.
								if (jsonObject.getString("errcode").equals(
										"125")) {
									sendToHandler(0, "验证码已经过期");
								} else if (jsonObject.getString("errmsg") != null
										&& !"".equals(jsonObject
												.getString("errmsg"))) {
									sendToHandler(0, jsonObject
											.getString("errmsg"));
								} else {
									sendToHandler(0, "验证码错误");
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
	 * 微信绑定手机号
	 */
	private void requestWechatBindLogin(String code, String mobile,
			String captcha, String username, String password) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		System.out.println("requestWechatBindLogin--->code:" + code);
		mHashMap.put("wechat_id", code);
		mHashMap.put("mobile", mobile);
		mHashMap.put("captcha", captcha);
		mHashMap.put("user_name", username);
		mHashMap.put("password", password);
		mHashMap.put("type", "bind_wechat");
		// is_app goes as an Integer, the other fields as strings; user name and password are the
		// empty strings passed from onClick.
		mHashMap.put("is_app", 1);
		mHashMap.put("api_version", "1.550");

		HttpRequest.getInstance().request(
				Constant.server_url + "register1400/wechat_user_bind_login", "POST",
				mHashMap, this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// errcode 0 passes the full response so WX_BIND_MOBILE_AND_LOGIN can
							// read the session from it; 117 reports no linked account and sends
							// the user to registration with the phone and code.
							if (jsonObject.getString("errcode").equals("0")) {
								sendToHandler(WX_BIND_MOBILE_AND_LOGIN, values); // 绑定手机号并登录
							} else if (jsonObject.getString("errcode").equals(
									"117")) {
								sendToHandler(WX_REGIST, "还没有关联的账号"); // 注册页面绑定
							} else {
								sendToHandler(0, jsonObject.getString("errmsg")
										.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});
	}

	/**
	 * Expects the whole login response; each session field comes from data.user_info through
	 * optString, so a missing key gives an empty string, while a missing data or user_info object
	 * ends in the catch with nothing stored.
	 */
	private void gotoLogin(String value) {
		showLoading();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(value);
			jsonObject.getJSONObject("data");
			Constant.TOKEN = jsonObject.getJSONObject("data")
					.getJSONObject("user_info").optString("token");
			Constant.USER_ID = jsonObject.getJSONObject("data")
					.getJSONObject("user_info").optString("user_id");
			Constant.USER_NAME = jsonObject.getJSONObject("data")
					.getJSONObject("user_info").optString("user_name");
			Constant.USER_HEAD = jsonObject.getJSONObject("data")
					.getJSONObject("user_info").optString("headimgurl");
			Constant.USER_PHONE = jsonObject.getJSONObject("data")
					.getJSONObject("user_info").optString("phone_mob");
			// The session values go into Constant first. The preference writes below copy them
			// from there, except the nickname, which is written as fetched.
			Constant.UPLOAD_TOKEN = jsonObject.getJSONObject("data")
					.getJSONObject("user_info").optString("upload_auth");
			String nickname = jsonObject.getJSONObject("data")
					.getJSONObject("user_info").optString("nickname");
			MyApplication.getInstance().getSharedPreferences()
					.setString("nickname", nickname);
			MyApplication.getInstance().getSharedPreferences()
					.setString("token", Constant.TOKEN);
			MyApplication.getInstance().getSharedPreferences()
					.setString("user_head", Constant.USER_HEAD);
			MyApplication.getInstance().getSharedPreferences()
					.setString("user_id", Constant.USER_ID);
			// Consignee phone and name are reset to empty on every login.
			MyApplication.getInstance().getSharedPreferences()
					.setString("consignee_phone", "");
			MyApplication.getInstance().getSharedPreferences()
					.setString("consignee", "");
			MyApplication.getInstance().getSharedPreferences()
					.setString("client_id", jsonObject.getJSONObject("data").getJSONObject("user_info").optString("client_id"));
			// getUserinfo carries the chain on toward LOGIN_COMPLETE; getCocaVersion runs beside
			// it and its answer does not affect the login.
			getUserinfo();
			getCocaVersion();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reports the registration id saved under device_id together with the OS type; both callbacks
	 * are empty, so the reply and any failure are dropped.
	 */
	private void getCocaVersion() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("push_platform", "fengche");
		mHashMap.put("registration_id",
				MyApplication.getInstance().getSharedPreferences()
						.getString("device_id"));
		mHashMap.put("os_type", "android");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "index/check_update",
				"POST",
				mHashMap,
				this,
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
	 * Caches order counters and profile fields from usercenter/index, then passes the chain on to
	 * getMyDefaultCar.
	 */
	private void getUserinfo() {

		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");

		HttpRequest.getInstance().request(
				Constant.server_url + "usercenter/index", "POST", mHashMap,
				this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "获取个人中心失败");
					}

					@Override
					public void onComplete(String values) {

						try {
							JSONObject jsonObject = new JSONObject(values);

							// Order counts use optString, so a missing count is stored as empty;
							// the profile fields further down use getString, and a missing one
							// throws into the catch.
							if (jsonObject.getString("errcode").equals("0")) {
								// 未安装数量
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"not_installed",
												jsonObject
														.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"not_installed"));
								// 待支付数量
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"non_payment",
												jsonObject
														.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"non_payment"));
								// 待发货数量
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"non_delivery",
												jsonObject
														.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"non_delivery"));
								// 待收货数量
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"non_receiving",
												jsonObject
														.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"non_receiving"));
								// 待评价数量
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"non_evaluation",
												jsonObject
														.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"non_evaluation"));
								// 是否有新消息
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setBoolean(
												"has_new_msg",
												jsonObject
														.getJSONObject("data")
														.getJSONObject(
																"user_info")
														.optBoolean(
																"has_new_msg"));
								// 退款、退货
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"refund",
												jsonObject
														.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString("refund"));
								// Replaces the phone that gotoLogin took from the login response
								// with user_tel from this reply.
								Constant.USER_PHONE = jsonObject
										.getJSONObject("data")
										.getJSONObject("user_info")
										.getString("user_tel");// 电话
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString("user_phone",
												Constant.USER_PHONE);
								// 商家收藏数量
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"shop_collection",
												jsonObject
														.getJSONObject("data")
														.getJSONObject(
																"user_info")
														.getString(
																"shop_collection"));
								// 商品收藏数量
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"goods_collection",
												jsonObject
														.getJSONObject("data")
														.getJSONObject(
																"user_info")
														.getString(
																"goods_collection"));

								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"coupons_amount",
												jsonObject
														.getJSONObject("data")
														.getJSONObject(
																"user_info")
														.getString(
																"coupons_amount"));

							}
							// Runs for any parseable reply, even one with a non-zero errcode, so
							// the chain can reach LOGIN_COMPLETE without these counts; only a
							// parse failure or a network error stops it here.
							getMyDefaultCar();
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "获取个人中心失败");
						}
					}
				});
	}

	/**
	 * 获取我的默认车辆
	 */
	protected void getMyDefaultCar() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "mycar/carslist", "POST", mHashMap,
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
								// carslist is read through getString and parsed again, which
								// accepts both an array value and an array encoded as a string.
								JSONArray carslist = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"carslist"));
								// Each car flagged isdefault "1" writes the same keys, so if
								// several are flagged the last one wins; with none flagged no car
								// keys are written.
								for (int i = 0; i < carslist.length(); i++) {
									if ("1".equals(carslist.getJSONObject(i)
											.getString("isdefault"))) {
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setBoolean("hasCar", true);
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"brand_img",
														carslist.getJSONObject(
																i)
																.getJSONObject(
																		"cars_brand")
																.getString(
																		"brand_logo"));
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"brand_id",
														carslist.getJSONObject(
																i)
																.getJSONObject(
																		"cars_brand")
																.getString(
																		"brand_id"));
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"brand_name",
														carslist.getJSONObject(
																i)
																.getJSONObject(
																		"cars_brand")
																.getString(
																		"brand_name"));

										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"line_id",
														carslist.getJSONObject(
																i)
																.getJSONObject(
																		"cars_line")
																.getString(
																		"line_id"));
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"line_name",
														carslist.getJSONObject(
																i)
																.getJSONObject(
																		"cars_line")
																.getString(
																		"line_name"));

										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"model_id",
														carslist.getJSONObject(
																i)
																.getJSONObject(
																		"cars_model")
																.getString(
																		"model_id"));
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"model_name",
														carslist.getJSONObject(
																i)
																.getJSONObject(
																		"cars_model")
																.getString(
																		"model_name"));
									}
								}
								// Sent only after the car list is handled; this message ends the
								// login chain.
								sendToHandler(LOGIN_COMPLETE, "登录成功");
							} else {
								// A non-zero errcode here stops the chain before LOGIN_COMPLETE.
								sendToHandler(0, "获取我的默认车辆");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "获取我的默认车辆失败");
						}
					}
				});

	}

	/**
	 * Called from LOGIN_COMPLETE after the chain has stored the session; success posts message 1,
	 * which shows a toast and clears loading.
	 */
	private void setPassword(String password) {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("new_password", password);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "usercenter/changepwd", "POST", mHashMap,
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
								sendToHandler(1, "成功");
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
}
