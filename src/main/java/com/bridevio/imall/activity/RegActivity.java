/*
 * Registers a new account, or completes a WeChat binding, from a username and a password typed
 * twice. The phone number and captcha come from the launching Intent. When the send button is
 * pressed, onClick checks the fields in a fixed order and shows a toast for the first failure. It
 * then calls reg() or requestWechatBindLogin() according to the Intent's "type" extra. Their
 * network callbacks store the session in Constant and in shared preferences, start getUserinfo(),
 * and post a result code through sendToHandler(), so the toast and navigation run on the handler.
 */
package com.bridevio.imall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back and send buttons, so onClick dispatches on the
 * clicked view's id.
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {
	Button btn_back;
	TextView tv_title;
	EditText et_user_name, et_password, et_password_again;
	Button btn_send ;
	/**
	 * Message code for a successful WeChat bind. It is kept apart from 0 (error toast) and 1
	 * (registration success), which the handler switches on.
	 */
	private static final int WECHAT_LOGIN = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		// Registers this activity with the application object, whose finishActivity is later used
		// on the WECHAT_LOGIN path to close LoginActivity.
		MyApplication.getInstance().addActivity(this);
		initUI();

	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("注册");
		// 账号输入
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		// The username field gets a watcher that trims illegal characters as they are typed, while
		// both password fields get a filter instead.
		et_user_name.addTextChangedListener(textWatcher);
		// 密码输入
		et_password = (EditText) findViewById(R.id.et_password);
		// Replacing the filter array means spaceFilter is the only filter on this field.
		et_password.setFilters(new InputFilter[]{spaceFilter});
		// 确认密码
		et_password_again = (EditText) findViewById(R.id.et_password_again);
		et_password_again.setFilters(new InputFilter[]{spaceFilter});
		// 注册按钮
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_send:
                // Checks run top to bottom and stop at the first hit. For example, "12345" passes
                // the 4–14 length checks but is caught by the digits-only test. "ab-cd" passes
                // that test and fails the allowed-character pattern on the next line.
                if (et_user_name.getText().toString().equals("")) {
                    ToastUtil.showToast(RegActivity.this, "用户名4-14个字符，限输入中文、数字、英文和\"_\",纯数字无效");
                } else if (et_user_name.getText().toString().length() > 14) {
                    ToastUtil.showToast(RegActivity.this, "用户名4-14个字符，限输入中文、数字、英文和\"_\",纯数字无效");
                } else if (et_user_name.getText().toString().length() < 4) {
                    ToastUtil.showToast(RegActivity.this, "用户名4-14个字符，限输入中文、数字、英文和\"_\",纯数字无效");
                } else if (et_user_name.getText().toString().matches("[0-9]+")) {
                    ToastUtil.showToast(RegActivity.this, "用户名4-14个字符，限输入中文、数字、英文和\"_\",纯数字无效");
                } else if (!et_user_name.getText().toString().matches("[A-Za-z0-9_\u4e00-\u9fa5]+")) {
                    ToastUtil.showToast(RegActivity.this, "用户名4-14个字符，限输入中文、数字、英文和\"_\",纯数字无效");
                } else if (et_password.getText().toString().equals("")) {
                    ToastUtil.showToast(RegActivity.this, "密码不能少于6位");
                } else if (et_password.getText().toString().length() < 6) {
                    ToastUtil.showToast(RegActivity.this, "密码不能少于6位");
                } else if (et_password_again.getText().toString().equals("")) {
                    ToastUtil.showToast(RegActivity.this, "密码不能少于6位");
                } else if (et_password_again.getText().toString().length() < 6) {
                    ToastUtil.showToast(RegActivity.this, "密码不能少于6位");
                } else if (et_password.getText().toString().length() > 20) {
                    ToastUtil.showToast(RegActivity.this, "密码不能大于20位");
                } else if (et_password_again.getText().toString().length() > 20) {
                    ToastUtil.showToast(RegActivity.this, "密码不能大于20位");
                } else if (!et_password.getText().toString().equals(et_password_again.getText().toString())) {
                    ToastUtil.showToast(RegActivity.this, "两次输入的密码不一致");
                } else {
                    // The launching Intent decides the path. With type "bind_wechat" it must also
                    // carry "code", "phone" and "captcha" extras. Any other type is passed through
                    // unchanged to the register endpoint by reg().
                    if ("bind_wechat".equals(getIntent().getStringExtra("type"))) {
                        showLoading();
                        String code = getIntent().getStringExtra("code");
                        String mobile = getIntent().getStringExtra("phone");
                        String captcha = getIntent().getStringExtra("captcha");
                        requestWechatBindLogin(code, mobile,captcha , et_user_name.getText().toString(), et_password.getText().toString());
                    }else {
                        reg();
                    }
                }
                break;
        }
    }

    /**
     * Posts the phone, captcha and type from the Intent together with the typed username and
     * password. Every outcome ends in a sendToHandler call, so the loading indicator shown here is
     * hidden by the handler.
     */
    private void reg() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("phone", getIntent().getStringExtra("phone"));
        mHashMap.put("password", et_password.getText().toString());
        mHashMap.put("user_name", et_user_name.getText().toString());
        mHashMap.put("captcha", getIntent().getStringExtra("captcha"));
        mHashMap.put("type", getIntent().getStringExtra("type"));
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "register/on_register", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object o) {
                // Network failure maps to message code 0, which shows the text and hides the
                // loading indicator.
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Success is errcode "0". A missing errcode or missing "data" object throws
                    // JSONException and falls through to the parse-error message below.
                    if (jsonObject.getString("errcode").equals("0")) {
                        // optString yields an empty string for an absent key, so missing profile
                        // fields are stored as "" rather than failing.
                        Constant.TOKEN = jsonObject.getJSONObject("data").optString("token");
                        Constant.USER_ID = jsonObject.getJSONObject("data").optString("user_id");
                        Constant.USER_NAME = jsonObject.getJSONObject("data").optString("user_name");
                        Constant.USER_HEAD = jsonObject.getJSONObject("data").optString("portrait");
                        Constant.UPLOAD_TOKEN = jsonObject.getJSONObject("data").optString("upload_auth");
                        Constant.USER_PHONE = jsonObject.getJSONObject("data").optString("phone_mob");
                        MyApplication.getInstance().getSharedPreferences().setString("nickname", Constant.USER_NAME);
                        MyApplication.getInstance().getSharedPreferences().setString("token", Constant.TOKEN);
                        MyApplication.getInstance().getSharedPreferences().setString("user_head", Constant.USER_HEAD);
                        MyApplication.getInstance().getSharedPreferences().setString("user_id", Constant.USER_ID);
                        // Consignee values are cleared so no delivery details from a previous
                        // account remain.
                        MyApplication.getInstance().getSharedPreferences().setString("consignee_phone", "");
                        MyApplication.getInstance().getSharedPreferences().setString("consignee", "");
                        // Profile refresh is started before the success message is posted, and it
                        // completes independently. Its result is not awaited.
                        getUserinfo();
                        sendToHandler(1, "注册成功");
                        showLoading();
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
     * Fetches the user centre summary and copies seven order counters from data.user_order into
     * shared preferences. Failures are ignored: the exception callback is empty and a JSON error
     * is only printed.
     */
    private void getUserinfo() {
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "usercenter/index", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object o) {

            }

            @Override
            public void onComplete(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A response whose data lacks "user_order" throws on the first getJSONObject,
                    // so no counters are written at all.
                    if (jsonObject.getString("errcode").equals("0")) {
                        MyApplication.getInstance().getSharedPreferences().setString("not_installed",
                                jsonObject.getJSONObject("data").getJSONObject("user_order").optString("not_installed"));
                        MyApplication.getInstance().getSharedPreferences().setString("collection",
                                jsonObject.getJSONObject("data").getJSONObject("user_order").optString("collection"));
                        MyApplication.getInstance().getSharedPreferences().setString("non_payment",
                                jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_payment"));
                        MyApplication.getInstance().getSharedPreferences().setString("non_delivery",
                                jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_delivery"));
                        MyApplication.getInstance().getSharedPreferences().setString("non_receiving",
                                jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_receiving"));
                        MyApplication.getInstance().getSharedPreferences().setString("non_evaluation",
                                jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_evaluation"));
                        MyApplication.getInstance().getSharedPreferences().setString("refund",
                                jsonObject.getJSONObject("data").getJSONObject("user_order").optString("refund"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Receives the codes posted by sendToHandler. Toasts, hideLoading and navigation run on this
     * handler rather than directly inside the network listener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(RegActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1:
                    ToastUtil.showToast(RegActivity.this, msg.obj.toString());
                    hideLoading();
                    // On registration success, the entered credentials are saved in preferences.
                    // setResult(2) tells the caller that registration finished before this screen
                    // closes.
                    MyApplication.getInstance().getSharedPreferences().setString("username", et_user_name.getText().toString());
                    MyApplication.getInstance().getSharedPreferences().setString("password", et_password.getText().toString());
                    setResult(2);
                    onBackPressed();
                    break;
                case WECHAT_LOGIN:
                    hideLoading();
                    ToastUtil.showToast(RegActivity.this, "手机绑定成功");
                    // Closes the login screen as well, because the WeChat bind also logs the user
                    // in.
                    MyApplication.getInstance().finishActivity(LoginActivity.class);
                    Handler handler = new Handler();
                    // The second toast is delayed by 1000 ms so it appears after the first one. It
                    // is posted on a new Handler after this activity has already started closing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(RegActivity.this, "微信登录成功");
                        }
                    }, 1000);
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Posts a message with code what and text s. Any callback can report a result in the same way,
     * and handleMessage reads obj back with toString.
     */
    public void sendToHandler(int what, String s) {
        Message message = handler.obtainMessage();
        message.obj = s;
        message.what = what;
        handler.sendMessage(message);
    }

    InputFilter spaceFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Only an insertion that is exactly one space is dropped, by returning "" instead of
			// null. A multi-character paste containing spaces is not equal to " " and is accepted.
			if (source.toString().equals(" ")) {
				ToastUtil.showToast(RegActivity.this, "密码不能为空格!");
				return "";
			}
			return null;
		}
	};

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text is skipped so that substring on the next line is never called on an empty
			// string.
			if (s.toString().length() > 0) {
				String temp = s.toString();
				String tem = temp.substring(temp.length() - 1);
				// The whole text is tested, but only the last character is removed. Editing s
				// inside afterTextChanged calls this method again, so removal repeats until the
				// text matches or is empty. For example, pasting "ab c" removes "c", then " ",
				// leaving "ab".
				if (!temp.matches("[A-Za-z0-9_\u4e00-\u9fa5]+")) {
					ToastUtil.showToast(RegActivity.this, "请使用英文字母,数字,汉字和'_'(下划线)!");
					s.delete(temp.length() - 1, temp.length());
				}

			}
		}
	};
	/**
	 * Sends the WeChat code as wechat_id together with the Intent's mobile and captcha and the
	 * typed credentials. is_app is set to 1 and type to "bind_wechat".
	 */
	private void requestWechatBindLogin(String code, String mobile,String captcha, String username, String password) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("wechat_id", code);
		map.put("mobile", mobile);
		map.put("captcha", captcha);
		map.put("user_name", username);
		map.put("password", password);
		map.put("type", "bind_wechat");
		map.put("is_app", 1);
		map.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "register1400/wechat_user_bind_login", "POST", map, this, new AsyncListener() {
			@Override
			public void onException(Object o) {
				sendToHandler(0, "网络异常");
			}

			@Override
			public void onComplete(String value) {
				try {
					JSONObject jsonObj = new JSONObject(value);
					if (jsonObj.getString("errcode").equals("0")) {
						JSONObject jsonObject = jsonObj.getJSONObject("data");
						// Unlike reg(), the profile here is read from data.user_info, and the
						// avatar key is "headimgurl" instead of "portrait".
						Constant.TOKEN = jsonObj.getJSONObject("data").getJSONObject("user_info").optString("token");
						Constant.USER_ID = jsonObj.getJSONObject("data").getJSONObject("user_info").optString("user_id");
						Constant.USER_NAME = jsonObj.getJSONObject("data").getJSONObject("user_info").optString("user_name");
						Constant.USER_HEAD = jsonObj.getJSONObject("data").getJSONObject("user_info").optString("headimgurl");
						Constant.USER_PHONE = jsonObj.getJSONObject("data").getJSONObject("user_info").optString("phone_mob");
						Constant.UPLOAD_TOKEN = jsonObj.getJSONObject("data").getJSONObject("user_info").optString("upload_auth");
						// The display nickname is stored apart from the account name, which is
						// saved under "username".
						String nickname = jsonObj.getJSONObject("data").getJSONObject("user_info").optString("nickname");
						MyApplication.getInstance().getSharedPreferences().setString("nickname", nickname);
						MyApplication.getInstance().getSharedPreferences().setString("username", Constant.USER_NAME);
						MyApplication.getInstance().getSharedPreferences().setString("token", Constant.TOKEN);
						MyApplication.getInstance().getSharedPreferences().setString("user_head", Constant.USER_HEAD);
						MyApplication.getInstance().getSharedPreferences().setString("user_id", Constant.USER_ID);
						MyApplication.getInstance().getSharedPreferences().setString("consignee_phone", "");
						MyApplication.getInstance().getSharedPreferences().setString("consignee", "");
						// client_id is saved only on this path, and reg() does not set it.
						MyApplication.getInstance().getSharedPreferences().setString("client_id",
								jsonObj.getJSONObject("data").getJSONObject("user_info").optString("client_id"));
						getUserinfo();
						sendToHandler(WECHAT_LOGIN,"微信登录成功");
					} else if(jsonObj.optString("errmsg") != null && !"".equals(jsonObj.optString("errmsg"))) {
						sendToHandler(0, jsonObj.getString("errmsg"));
					}else{
						sendToHandler(0, "验证码错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendToHandler(0, "解析异常");
				}

			}
		});
	}

}
