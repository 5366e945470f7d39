/*
 * Handles WeChat SDK callbacks and, for a successful login authorization, runs the app's WeChat
 * sign-in chain. onCreate and onNewIntent pass the intent to IWXAPI.handleIntent, which calls back
 * onReq or onResp. onResp sends the auth code to the server's check endpoint, and the activity
 * finishes after any response. An account bound to both WeChat and a mobile gets its session
 * stored in Constant statics and shared preferences, then user-centre info and the default car are
 * fetched in sequence while an update check runs separately. Otherwise the code is forwarded to
 * GetCodeActivity for phone binding. Request callbacks report back through handler via
 * sendToHandler, whose what code selects the toast or navigation.
 */
package com.bridevio.imall.activity.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.GetCodeActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调界面
 * 
 */
public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	/**
	 * These are handler what codes. 0 and 1 are also used as plain toast codes, so these values
	 * must stay distinct from them.
	 */
	private static final int BIND_MOBILE = 10;
	private static final int WX_LOGIN = 11;

	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
		 // handleIntent parses the intent and dispatches to onReq or onResp on this activity.
		 api.handleIntent(getIntent(), this);  
		super.onCreate(savedInstanceState);
	}
	
	
    // 微信发送请求到第三方应用时，会回调到该方法  
    @Override  
    public void onReq(BaseReq req) {  
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法  
    @Override  
    public void onResp(BaseResp resp) { 
    	// The auth code is read by parsing the current intent's extras as a SendAuth.Resp, not
    	// from resp; resp supplies only the error code.
    	SendAuth.Resp authResp = new SendAuth.Resp(getIntent().getExtras());
		switch (resp.errCode) {
		// Only ERR_OK is acted on; any other error code goes straight to finish().
		case BaseResp.ErrCode.ERR_OK:
			String code = authResp.code;
			// A null code is treated as a completed share rather than a login, so only a toast is
			// shown.
			if (code != null) {
				// 把微信的Code传回服务器，第三方服务端 用Code和微信换取ACCESS_TOKEN，然后请求微信服务器获取用户信息。  
				checkWechatLogin(code);
			} else {
				String result = "分享成功";
	   	        ToastUtil.showToast(WXEntryActivity.this,result);
			}
			break;
		default:
			break;
		}
		// Finishes after every response, whether it succeeded or not.
		finish();
    }
    
    @Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        // setIntent is needed because onResp reads getIntent(); without it, the old intent's
        // extras would be parsed.
        setIntent(intent);  
        api.handleIntent(intent, this);
        finish();
    } 
    
	/**
	 * The handler is created in the field initializer on the UI thread with the no-argument
	 * constructor. Messages posted from request callbacks are therefore handled on that thread,
	 * where the toasts and activity launches run.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes 0 and 1 behave the same: they toast the message text and hide the loading
			// indicator.
			case 0:
				ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
				hideLoading();
				break;
			case 1:
				ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
				hideLoading();
				break;
			// obj carries the WeChat auth code. An empty code does nothing beyond hiding the
			// loading indicator.
			case BIND_MOBILE:
				hideLoading();
				final String code = msg.obj.toString();
				if (!TextUtils.isEmpty(code)) {
					// 跳转绑定手机页面
					Bundle bundle = new Bundle();
					bundle.putString("type", "bind_wechat");
					bundle.putString("code", code);
					// Opens phone binding with request code 1, passing type "bind_wechat" and the
					// code.
					gotoActivityWithDataForResult(WXEntryActivity.this,
							GetCodeActivity.class, bundle, 1, false);
					ToastUtil.showToast(getApplicationContext(), "还没绑定手机号");
				}
				break;
			// This is the final step of a successful login: it shows a toast, then has the
			// application finish LoginActivity.
			case WX_LOGIN:
				ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
				MyApplication.getInstance().finishActivity(LoginActivity.class);
				hideLoading();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Wraps a what code and a text in a Message for handler. The text becomes obj and is read back
	 * with toString.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * 检查微信用户是否登录
	 * 
	 * @param openid
	 */
	private void checkWechatLogin(String openid) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// The auth code from onResp is sent under the key wechat_id.
		mHashMap.put("wechat_id", openid);
		mHashMap.put("is_app", 1);
		mHashMap.put("api_version", "1.550");
		
		HttpRequest.getInstance().request(
				Constant.server_url + "register1400/wechat_check_user_login",
				"POST", mHashMap, WXEntryActivity.this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if(jsonObject.getString("errcode").equals("0")){
								// 绑定微信的账号是否绑定手机号
								JSONObject jsonCkeck = jsonObject.getJSONObject("data");
								boolean is_bind =  jsonCkeck.getBoolean("is_bind");
								boolean is_bind_mobile = jsonCkeck.getBoolean("is_bind_mobile");
								jsonCkeck.getBoolean("is_login");
								// Login happens only when both is_bind and is_bind_mobile are
								// true. If either is false, the code goes to BIND_MOBILE.
								if(is_bind){
									
									if(is_bind_mobile){//已绑定手机号
											// 登陆成功
											Constant.TOKEN = 
													jsonObject.getJSONObject("data").getJSONObject("user").optString("token");
											Constant.USER_ID = 
													jsonObject.getJSONObject("data").getJSONObject("user").optString("user_id");
											Constant.USER_NAME = 
													jsonObject.getJSONObject("data").getJSONObject("user").optString("user_name");
											Constant.USER_HEAD = 
													jsonObject.getJSONObject("data").getJSONObject("user").optString("headimgurl");
											Constant.USER_PHONE = 
													jsonObject.getJSONObject("data").getJSONObject("user").optString("phone_mob");
											Constant.UPLOAD_TOKEN = 
													jsonObject.getJSONObject("data").getJSONObject("user").optString("upload_auth");
											
											String nickname = jsonObject.getJSONObject("data").getJSONObject("user").optString("nickname");
											MyApplication.getInstance().getSharedPreferences().setString("nickname", nickname);
											MyApplication.getInstance().getSharedPreferences().setString("token",Constant.TOKEN);
											MyApplication.getInstance().getSharedPreferences().setString("user_head",Constant.USER_HEAD);
											MyApplication.getInstance().getSharedPreferences().setString("user_id",Constant.USER_ID);
											// The stored consignee details are reset to empty
											// strings on each WeChat login.
											MyApplication.getInstance().getSharedPreferences().setString("consignee_phone",  "");
											MyApplication.getInstance().getSharedPreferences().setString("consignee",  "");
											
											MyApplication.getInstance().getSharedPreferences().setString("client_id", 
													jsonObject.getJSONObject("data").getJSONObject("user").getString("client_id"));
											
											// Both requests start here. The success toast comes
											// only from the getUserinfo then getMyDefaultCar
											// chain, and the update check's response is ignored.
											getUserinfo();
											getCocaVersion();
									}else {
										// 未绑定手机号  跳转手机号绑定页面
										sendToHandler(WXEntryActivity.BIND_MOBILE, 
												openid);
									}
								}else{
									//微信未绑定过APP用户  跳转手机号绑定页面
									sendToHandler(WXEntryActivity.BIND_MOBILE,
											openid);
								}
							}else {
								// Any errcode other than "0" shows the server's errmsg as a toast.
								sendToHandler(0,jsonObject.getString("errmsg"));
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0,"解析异常");
						}
						
					}

				
		});

	}
	
	private void getCocaVersion() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("push_platform",  "fengche");
		// registration_id is read from the device_id preference.
		mHashMap.put("registration_id",  MyApplication.getInstance().getSharedPreferences().getString("device_id"));
		mHashMap.put("os_type", "android");
		mHashMap.put("api_version", "1.550");
	
		HttpRequest.getInstance().request(
				Constant.server_url + "index/check_update",
				"POST", mHashMap, WXEntryActivity.this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
					}

					@Override
					public void onComplete(String values) {
					}
				});

	}
	/**
	 * 获取个人信息
	 */
	private void getUserinfo() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		
		HttpRequest.getInstance().request(Constant.server_url + "usercenter/index", "POST", mHashMap,
				WXEntryActivity.this, new AsyncListener() {
					
					@Override
					public void onException(Object exceptionInfo) {
						// A failed user-info request still toasts a login success, using code 1.
						// That code hides loading, but the default-car fetch is skipped and
						// LoginActivity is not finished.
						sendToHandler(1, "登录成功");
					}
					
					@Override
					public void onComplete(String values) {
						try {
							JSONObject json = new JSONObject(values);
							// A non-"0" errcode skips storing these values, yet getMyDefaultCar
							// below still runs.
							if (json.getString("errcode").equals("0")) {
								// Order counts use optString, so an absent count is stored as an
								// empty string. The user_info fields further down use getString
								// and throw when absent, which ends in the failure toast.
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"not_installed",
												json.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"not_installed"));
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"non_payment",
												json.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"non_payment"));
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"non_delivery",
												json.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"non_delivery"));
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"non_receiving",
												json.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"non_receiving"));
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"non_evaluation",
												json.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"non_evaluation"));
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setBoolean(
												"has_new_msg",
												json.getJSONObject("data")
														.getJSONObject(
																"user_info")
														.optBoolean(
																"has_new_msg"));
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"refund",
												json.getJSONObject("data")
														.getJSONObject(
																"user_order")
														.optString(
																"refund"));
								// Replaces the phone number stored during login with
								// user_info.user_tel.
								Constant.USER_PHONE = json
										.getJSONObject("data")
										.getJSONObject("user_info")
										.getString("user_tel");
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.setString(
												"user_phone",
												Constant.USER_PHONE);
								
								MyApplication
								.getInstance()
								.getSharedPreferences()
								.setString(
										"shop_collection",
										json.getJSONObject("data")
										.getJSONObject("user_info")
														.getString(
																"shop_collection"));
								
								MyApplication
								.getInstance()
								.getSharedPreferences()
								.setString(
										"goods_collection",
										json.getJSONObject("data")
												.getJSONObject("user_info")
														.getString(
																"goods_collection"));
								MyApplication
								.getInstance()
								.getSharedPreferences()
								.setString(
										"coupons_amount",
										json.getJSONObject("data")
												.getJSONObject("user_info")
														.getString(
																"coupons_amount"));
							}
							// Runs whether or not errcode was "0", so the car fetch decides the
							// final login message.
							getMyDefaultCar();
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "获取个人信息失败");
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
				Constant.server_url + "mycar/carslist", "POST", mHashMap,WXEntryActivity.this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject json = new JSONObject(values);
							if (json.getString("errcode").equals("0")) {
								// getString returns the carslist value as JSON text, which is then
								// parsed into an array.
								JSONArray jsonArray = new JSONArray(json.getJSONObject("data").getString("carslist"));
								// Every car marked as default writes the same keys, so with
								// several defaults the last one wins. With none, hasCar and the
								// car keys keep whatever values they had before.
								for (int i = 0; i < jsonArray.length(); i++) {
									// isdefault ; 1 默认 ； 0 非默认；
									if ("1".equals(jsonArray.getJSONObject(i).getString("isdefault"))) {
										MyApplication.getInstance().getSharedPreferences().setBoolean("hasCar",  true);
										MyApplication.getInstance().getSharedPreferences().setString("brand_img", jsonArray.getJSONObject(i).getJSONObject("cars_brand").getString("brand_logo"));
										MyApplication.getInstance().getSharedPreferences().setString("brand_id", jsonArray.getJSONObject(i).getJSONObject("cars_brand").getString("brand_id"));
										MyApplication.getInstance().getSharedPreferences().setString("brand_name", jsonArray.getJSONObject(i).getJSONObject("cars_brand").getString("brand_name"));
										MyApplication.getInstance().getSharedPreferences().setString("line_id", jsonArray.getJSONObject(i).getJSONObject("cars_line").getString("line_id"));
										MyApplication.getInstance().getSharedPreferences().setString("line_name", jsonArray.getJSONObject(i).getJSONObject("cars_line").getString("line_name"));
										MyApplication.getInstance().getSharedPreferences().setString("model_id", jsonArray.getJSONObject(i).getJSONObject("cars_model").getString("model_id"));
										MyApplication.getInstance().getSharedPreferences().setString("model_name", jsonArray.getJSONObject(i).getJSONObject("cars_model").getString("model_name"));
									}
								}
								// WX_LOGIN is sent only after the car list loads with errcode "0".
								// Any failure in this chain ends with a plain toast instead, and
								// LoginActivity stays open.
								sendToHandler(WX_LOGIN, "微信登录成功");
							}else {
								sendToHandler(0, json.opt("errmsg").toString());
							}
					 
						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0,"\"我的车辆\"获取失败");
						}
					}
				});

	}
    
}
