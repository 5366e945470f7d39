/*
 * Runs in the background, loading default data and tracking location from onCreate onward. Car
 * brands and hot search words are fetched from the server and replace their DBUtil tables. The
 * bundled cities.json is matched against stored province, city and region names to store their
 * ids. A handler ticks once a second and requests a location fix on the first tick and on every
 * 61st tick after that. An accepted fix writes the city and coordinates to preferences, refreshes
 * the stores city, asks coord2BD to convert the coordinates into lon and lat, and releases the
 * location proxy.
 */
package com.bridevio.imall.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.CarBrand;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.bean.ProvinceCityDistrict;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.NetUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDefaultDataService extends Service implements
		AMapLocationListener {

	/**
	 * Overwritten by the table parsed in getCity; UpdateCity parses into its own local copy and
	 * leaves this field alone.
	 */
	ProvinceCityDistrict provinces = new ProvinceCityDistrict();
	DBUtil dbUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		// dbUtil must be set before getData, because the brand and hot search callbacks write
		// through it.
		dbUtil = ((MyApplication) getApplication()).getDbUtil();
		getData();
	}

	/**
	 * At startup getCity and coord2BD work from amap_province, amap_city, amaplon and amaplat as
	 * stored by earlier fixes; the zero delay starts the tick loop at once.
	 */
	private void getData() {
		// 获取汽车品牌
		getCarBrands();
		// 获取热门搜索
		getHotSearch();
		// 获取城市信息列表
		getCity();
		// 坐标转换
		coord2BD();
		// 地理信息定位服务
		handler.postDelayed(timerTask, 0);
	}

	public String readLocalJson(Context context, String fileName) {
		// Returns an empty string if the asset cannot be opened or decoded.
		String resultString = "";
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			// The buffer is sized from available() and the bytes are decoded as GB2312.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			resultString = new String(buffer, "GB2312");

		} catch (Exception e) {
		}
		return resultString;
	}

	private void getCity() {
		try {
			String jsonData = readLocalJson(getApplicationContext(),
					"cities.json");
			Gson g = new Gson();
			provinces = g.fromJson(jsonData, ProvinceCityDistrict.class);
			ArrayList<ProvinceCityDistrict.Province> provs = provinces.provinces;
			for (int i = 0; i < provs.size(); i++) {
				// Matching uses contains, so the stored name only has to include the table name.
				// The first province that matches ends the search, and if none matches nothing is
				// written.
				if (MyApplication.getInstance().getSharedPreferences()
						.getString("amap_province").contains(provs.get(i).name)) {
					MyApplication.getInstance().getSharedPreferences()
							.setString("province", provs.get(i).name);
					MyApplication.getInstance().getSharedPreferences()
							.setString("province_id", provs.get(i).id);
					ArrayList<ProvinceCityDistrict.Province.City> cities = provs
							.get(i).cities;
					for (int j = 0; j < cities.size(); j++) {
						if (MyApplication.getInstance().getSharedPreferences()
								.getString("amap_city")
								.contains(cities.get(j).name)) {
							MyApplication.getInstance().getSharedPreferences()
									.setString("city", cities.get(j).name);
							MyApplication.getInstance().getSharedPreferences()
									.setString("city_code", cities.get(j).id);

							MyApplication.getInstance().getSharedPreferences()
									.setString("stores_cityId",
											cities.get(j).id);
							MyApplication.getInstance().getSharedPreferences()
									.setString("stores_city",
											cities.get(j).name);

							ArrayList<ProvinceCityDistrict.Province.City.District> dists = cities
									.get(j).districts;
							for (int p = 0; p < dists.size(); p++) {
								// The stored region value serves both as the lookup input and as
								// the key that receives the matched district name.
								if (MyApplication.getInstance()
										.getSharedPreferences()
										.getString("region")
										.contains(dists.get(p).name)) {
									MyApplication.getInstance()
											.getSharedPreferences()
											.setString("region",
													dists.get(p).name);
									MyApplication.getInstance()
											.getSharedPreferences()
											.setString("region_id",
													dists.get(p).id);
									return;
								}
							}
							return;
						}
					}
					return;

				}
			}
			return;
		} catch (Exception e) {
		}
	}

	private void UpdateCity(String amap_province, String amap_city) {

		try {
			ProvinceCityDistrict provinces = new ProvinceCityDistrict();
			String jsonData = readLocalJson(getApplicationContext(),
					"cities.json");
			Gson g = new Gson();
			provinces = g.fromJson(jsonData, ProvinceCityDistrict.class);
			ArrayList<ProvinceCityDistrict.Province> provs = provinces.provinces;
			for (int i = 0; i < provs.size(); i++) {
				// Same contains matching as getCity, but the names come from the fix, and only
				// stores_city and stores_cityId are written.
				if (amap_province.contains(provs.get(i).name)) {
					ArrayList<ProvinceCityDistrict.Province.City> cities = provs
							.get(i).cities;
					for (int j = 0; j < cities.size(); j++) {
						if (amap_city.contains(cities.get(j).name)) {
							String strCity = cities.get(j).name;
							String stores_cityId = cities.get(j).id;
							MyApplication.getInstance().getSharedPreferences()
									.setString("stores_city", strCity);
							MyApplication.getInstance().getSharedPreferences()
									.setString("stores_cityId", stores_cityId);

							return;
						}
					}
					return;

				}
			}
			return;
		} catch (Exception e) {
		}

	}

	// 坐标转百度坐标
	public void coord2BD() {
		// Runs only when NetUtil reports a network state other than 0. coords is the stored
		// amaplon and amaplat joined by a comma, longitude first as geoconv takes them.
		if (NetUtil.getNetworkState(this) != 0) {
			String str = MyApplication.getInstance().getSharedPreferences()
					.getString("amaplon")
					+ ","
					+ MyApplication.getInstance().getSharedPreferences()
							.getString("amaplat");
			String url = Constant.HOST + "/geoconv/v1/?from=3&to=5&ak=YOUR_BAIDU_AK&coords="
					+ str;
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			HttpRequest.getInstance().request(url, "GET", mHashMap, this,
					new AsyncListener() {

						@Override
						public void onException(Object arg0) {
							// Tries again a minute later, about as often as a fix comes; one retry
							// at most waits.
							handler.removeMessages(2);
							// removeMessages comes first, so repeated failures replace the waiting
							// retry instead of queuing several.
							handler.sendEmptyMessageDelayed(2, 60000);
							return;
						}

						@Override
						public void onComplete(String values) {
							JSONObject json;
							try {
								json = new JSONObject(values);
								// Preferences are written only when status is 0; any other reply
								// leaves lon and lat as they were.
								if (json.getInt("status") == 0) {
									JSONArray jarr = json
											.getJSONArray("result");
									for (int i = 0; i < jarr.length(); i++) {
										JSONObject js = new JSONObject(jarr
												.getString(i));
										// Every result entry writes the same two keys, so with
										// several entries the last one wins. x is the longitude
										// and y the latitude.
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"lon",
														""
																+ Double.parseDouble(js
																		.getString("x")));
										MyApplication
												.getInstance()
												.getSharedPreferences()
												.setString(
														"lat",
														""
																+ Double.parseDouble(js
																		.getString("y")));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	// 获取热门搜索
	private void getHotSearch() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "search/hot_search_word", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object arg0) {
						return;
					}

					@Override
					public void onComplete(String values) {
						// The table is cleared before the reply is parsed, so it stays empty
						// unless errcode is 0 and the parse succeeds.
						dbUtil.delHotSearch();
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONArray jsonArray = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"hot_word"));
								List<PopOneList> searchs = new ArrayList<PopOneList>();
								for (int i = 0; i < jsonArray.length(); i++) {
									PopOneList search = new PopOneList();
									search.setId("");
									search.setName(jsonArray.get(i).toString());
									searchs.add(search);
								}
								dbUtil.insertHotSearch(searchs);
							} else if (jsonObject.getString("errcode").equals(
									"106")) {
								Intent intent = new Intent();
								intent.setClass(GetDefaultDataService.this,
										LoginActivity.class);
								// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
								// from a service context, which has no task of its own.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 获取汽车品牌列表
	private void getCarBrands() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		HttpRequest.getInstance().request(
				Constant.server_url + "index/carsbrand", "POST", mHashMap,
				this, new AsyncListener() {

					@Override
					public void onException(Object arg0) {
						return;
					}

					@Override
					public void onComplete(String values) {
						dbUtil.delCarBrand();
						dbUtil.delHotCarBrand();
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONArray jsonArray = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"first_letter"));
								for (int i = 0; i < jsonArray.length(); i++) {
									// The group id is stored as the sort letter of every brand
									// listed under that group.
									String str = jsonArray.getJSONObject(i)
											.getString("id");

									JSONArray jsonArray2 = new JSONArray(
											jsonArray.getJSONObject(i)
													.getString("brand_list"));
									for (int j = 0; j < jsonArray2.length(); j++) {
										CarBrand mCarBrand = new CarBrand();
										mCarBrand.setBrand(jsonArray2
												.getJSONObject(j).getString(
														"brand_name"));
										mCarBrand.setBrand_id(jsonArray2
												.getJSONObject(j).getString(
														"brand_id"));
										mCarBrand.setBrand_img(jsonArray2
												.getJSONObject(j).getString(
														"brand_img"));
										mCarBrand.setSortLetters(str);
										dbUtil.insertCarBrand(mCarBrand);
									}
								}
								// 获取热门品牌
								JSONArray jsonArray2 = new JSONArray(
										jsonObject.optJSONObject("data")
												.optString("hot_brand", ""));
								for (int i = 0; i < jsonArray2.length(); i++) {
									CarBrand mCarBrand = new CarBrand();
									mCarBrand
											.setBrand(jsonArray2
													.getJSONObject(i)
													.getString("brand_name"));
									mCarBrand
											.setBrand_id(jsonArray2
													.getJSONObject(i)
													.getString("brand_id"));
									mCarBrand.setBrand_img(jsonArray2
											.getJSONObject(i).getString(
													"brand_img"));
									dbUtil.insertHotCarBrand(mCarBrand);
								}
							} else if (jsonObject.getString("errcode").equals(
									"106")) {
								Intent intent = new Intent();
								intent.setClass(GetDefaultDataService.this,
										LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns no binder, so binding to this service never returns a DefaultDataBinder.
		return null;
	}

	@Override
	public void onDestroy() {
		// The tick loop and a waiting retry end with the service.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Holds the location proxy; it is null before the first fix request and again after a fix is
	 * accepted.
	 */
	private LocationManagerProxy mAMapLocationManager;

	void GeographicData() {
		// A proxy is created when none is held, and reused until an accepted fix destroys it.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(GetDefaultDataService.this);
		}
		// GPS is switched off and network fixes are requested with a 3000 ms interval and a 10 m
		// distance. A tick that comes while the proxy is still held repeats the request on that
		// same proxy.
		mAMapLocationManager.setGpsEnable(false);
		mAMapLocationManager.requestLocationData("lbs", 3000, 10,
				GetDefaultDataService.this);
	}

	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	// 定位
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A fix is accepted only when the error code is 0 and the city name is not empty;
		// otherwise updates keep coming on the held proxy.
		if (location != null && location.getAMapException().getErrorCode() == 0
				&& !location.getCity().equalsIgnoreCase("")) {
			// The static Constant fields and the preferences both take the new city and
			// coordinates.
			Constant.CITY = location.getCity();
			Constant.CITY_CODE = location.getCityCode();
			Constant.LAT = "" + location.getLatitude();
			Constant.LON = "" + location.getLongitude();
			MyApplication.getInstance().getSharedPreferences()
					.setString("amap_city", Constant.CITY);
			MyApplication.getInstance().getSharedPreferences()
					.setString("city", Constant.CITY);
			MyApplication.getInstance().getSharedPreferences()
					.setString("stores_city", Constant.CITY);
			MyApplication.getInstance().getSharedPreferences()
					.setString("amap_city_code", Constant.CITY_CODE);

			MyApplication.getInstance().getSharedPreferences()
					.setString("amaplat", Constant.LAT);

			MyApplication.getInstance().getSharedPreferences()
					.setString("amaplon", Constant.LON);
			// 更新省市区
			UpdateCity(location.getProvince(), location.getCity());
			// Runs with the amaplat and amaplon just written, so lon and lat follow the newest
			// fix.
			coord2BD();
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
			// Setting the field to null makes the next request cycle build a new proxy.
			mAMapLocationManager = null;
			return;
		}

	}

	/**
	 * Starting at 60 makes the first tick request a fix at once. After that the count goes 0 to 60
	 * over 60 ticks and the 61st tick requests again, so fixes are requested about every 61
	 * seconds.
	 */
	int tickCount = 60;
	TimerTask timerTask = new TimerTask() {

		// Used only as a Runnable on handler and never scheduled on a Timer. Each run reposts
		// itself one second later, so the ticks go on until onDestroy.
		public void run() {
			handler.postDelayed(GetDefaultDataService.this.timerTask, 1000);
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * the ticks, the retries and GeographicData all run on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msgs) {
			switch (msgs.what) {
			case 1:
				if (tickCount < 60) {
					tickCount = tickCount + 1;
					super.handleMessage(msgs);
				} else {
					tickCount = 0;
					GeographicData();
				}
				break;
			// A retry that onException in coord2BD scheduled 60 seconds earlier.
			case 2:
				coord2BD();
				break;
			}
		}
	};

	public class DefaultDataBinder extends Binder {

		public GetDefaultDataService getService() {
			return GetDefaultDataService.this;

		}

	}
}
