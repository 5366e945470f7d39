/*
 * On each start, POSTs to index/homepage and reads the first entry of data.ad_info. The image at
 * that entry's address is downloaded to the splash path, ready for the next launch. Every reply or
 * failure ends with stopSelf(startId).
 */
package com.bridevio.imall.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动图下载服务(SplashActivity以action "com.bridevio.imall.service.intentservice"启动)：
 * 取首页数据(index/homepage)第一张广告图，保存到Constant.SPLASH_IMG_FILE_PATH，下次启动时显示
 */
public class SplashImageService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "index/homepage", "POST", mHashMap, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						// Stops only if no later start has come in since this startId.
						stopSelf(startId);
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								// ad_info arrives as a string holding a JSON array, so it is
								// parsed a second time.
								JSONArray adInfo = new JSONArray(jsonObject.getJSONObject("data").getString("ad_info"));
								// An empty list downloads nothing, and any saved splash image
								// stays.
								if (adInfo.length() > 0) {
									download(adInfo.getJSONObject(0).getString("image"));
								}
							}
						} catch (Exception e) {
							// A failed download or bad JSON is only logged; the service still
							// stops below.
							e.printStackTrace();
						}
						stopSelf(startId);
					}
				});
		// The service is not restarted if killed before the reply.
		return START_NOT_STICKY;
	}

	/** 先写临时文件，下载完再替换，启动页不会读到半张图 */
	private void download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		File tmp = null;
		boolean done = false;
		try {
			in = conn.getInputStream();
			File file = new File(Constant.SPLASH_IMG_FILE_PATH);
			// Creates the folder so the temp file can be opened.
			file.getParentFile().mkdirs();
			tmp = new File(file.getPath() + ".tmp");
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			// Closes before the rename so every byte is on disk; the nulls keep finally from
			// closing again.
			out.close();
			out = null;
			in.close();
			in = null;
			// The finished file takes the final name only here, after the whole body is written.
			tmp.renameTo(file);
			done = true;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			conn.disconnect();
			// Any earlier exception leaves done false, so the partial temp file is deleted; the
			// exception still reaches onComplete's catch.
			if (!done && tmp != null) {
				tmp.delete();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
