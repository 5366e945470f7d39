/*
 * Checks once, when the service is created, whether a newer version exists. Binding does not
 * repeat the check. The check POSTs device and version fields to index/check_update and builds a
 * Version from data. When the server's level exceeds the installed versionCode, the Version goes
 * through a Handler as msg.obj, and the Handler broadcasts it.
 */
package com.bridevio.imall.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.Version;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本更新服务：创建时查询最新版本(index/check_update)，服务器版本号(level)比本应用的versionCode大时
 * 发送广播"com.bridevio.imall.version"，extra "version"为Version，由MainActivity弹出升级对话框
 */
public class UpdateVersionService extends Service {
	/**
	 * Lets a bound client reach this instance through getService.
	 */
	private MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public UpdateVersionService getService() {
			return UpdateVersionService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		checkVersion();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void checkVersion() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("push_platform", "fengche");
		// Sends the push registration id saved under "device_id".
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
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONObject data = jsonObject.getJSONObject("data");
								Version version = new Version();
								// level must be an integer string; anything else throws, the catch
								// below logs it, and nothing is sent.
								version.setVersion(Integer.parseInt(data.getString("level")));
								version.setVersionMessage(data.getString("description"));
								version.setDownLoadPath(data.getString("download"));
								version.setUpgrade(data.getString("force_upgrade"));
								version.setVersionCode(data.getString("latest_version"));
								int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
								// E.g. level 12 with versionCode 10 is broadcast; an equal or
								// lower level sends nothing.
								if (current < version.getVersion()) {
									Message message = handler.obtainMessage();
									message.obj = version;
									handler.sendMessage(message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 广播在主线程发出
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent("com.bridevio.imall.version");
			intent.putExtra("version", (Version) msg.obj);
			// Broadcasts to every receiver of this action; the Version is the "version" extra.
			sendBroadcast(intent);
		}
	};
}
