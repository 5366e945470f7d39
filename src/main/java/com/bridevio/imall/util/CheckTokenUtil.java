package com.bridevio.imall.util;

import android.content.Context;
import android.text.TextUtils;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the server at start whether the stored token is still valid. When the server refuses it,
 * the stored token is cleared, so the app shows the logged-out state. Network failures change
 * nothing.
 */
public class CheckTokenUtil {

	public CheckTokenUtil(Context context) {
		final String token = MyApplication.getInstance().getSharedPreferences().getString("token");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		mHashMap.put("token", token);
		HttpRequest.getInstance().request(Constant.server_url + "usercenter/check_token", "POST", mHashMap,
				context, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							// A token saved by a login that finished meanwhile is left alone.
							if (!jsonObject.getString("errcode").equals("0") && TextUtils.equals(token,
									MyApplication.getInstance().getSharedPreferences().getString("token"))) {
								MyApplication.getInstance().getSharedPreferences().setString("token", "");
								Constant.TOKEN = "";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
