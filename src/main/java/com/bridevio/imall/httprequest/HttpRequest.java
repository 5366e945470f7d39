/*
 * Sends the app's HTTP calls through one shared instance. request builds parameters with map2Rp,
 * which adds the stored token, device and format fields and a SignClient signature. It then sends
 * a POST, GET or raw-body POST with AsyncHttpClient and passes the response text or error to an
 * AsyncListener. doUpload sends one image file plus form fields as a multipart request through
 * OkHttp and reports progress and results to an OnUpLoadResult. The context field is shared state:
 * request sets it and map2Rp reads it for signing.
 */
package com.bridevio.imall.httprequest;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.Constant;
import com.bridevio.share.lib.SignClient;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.entity.ByteArrayEntity;

public class HttpRequest {
	 /**
	  * The instance is created once, when getInstance first loads this holder class. The JVM runs
	  * that class initialisation a single time.
	  */
	 private  static class SingleTonHolder {  
	   
	 public static final HttpRequest instance = new HttpRequest();  
	      
	 } 
	public static HttpRequest getInstance() {  
	  return SingleTonHolder.instance;  
	 }   
	 
	 AsyncHttpClient asyncHttpClient;
	 Context context;
	 /**
	  * A null map returns an empty RequestParams with no token, device or signature fields.
	  * Otherwise each value is sent as its toString text.
	  */
	 private RequestParams map2Rp(HashMap<String, Object> params) {
			RequestParams params2 = new RequestParams();
			
			
			String token = MyApplication.getInstance().getSharedPreferences().getString("token");
			// The token is written into the caller's own map, so it is both sent and covered by
			// the signature.
			if (!TextUtils.isEmpty(token) && params != null) {
			params.put("token", token);
			}
			
			if (params != null) {
				for (Map.Entry<String, Object> kv : params.entrySet()) {

					params2.put(kv.getKey(), kv.getValue().toString());
				}
				String fcno = SignClient.getFCNO();
				String fcts = SignClient.getFCTS();
				params2.put("os_type", "android");
				params2.put("__fcno", fcno);
				params2.put("__fcts", fcts);

				params2.put("os_version", Build.VERSION.RELEASE);
				params2.put("network_type", "WIFI");
				params2.put("format", "json");
				// The signature covers the caller's map (with any token), fcno and fcts, but not
				// the os, network or format fields added above.
				String autograph = SignClient.getSign(params, fcno, fcts, context);
				params2.put("__fccy", autograph);
				
				// With no stored token, an empty "token" field is still sent.
				if (!params.containsKey("token")) {
					params2.put("token", "");
				}

			}
			return params2;
		}
	 
	 /**
	  * Each call overwrites the shared context and creates a new client with a 10000 ms timeout.
	  * requestMethod must be exactly "POST", "GET" or "ENTITY". Any other value sends nothing and
	  * never calls the listener.
	  */
	 public void request(final String url, final String requestMethod,final HashMap<String, Object> params,final Context context,final AsyncListener asyncListener){
			this.context=context;
			 asyncHttpClient = new AsyncHttpClient(); 
			 asyncHttpClient.setTimeout(10000); 
			new Thread(){
				@Override
				public void run() {
					super.run();
					if("POST".equals(requestMethod)){
						asyncHttpClient.post(url,map2Rp(params),
					      new AsyncHttpResponseHandler() { 
					          @Override 
					          public void onSuccess(String content) { 
					              if (Constant.isShowLog) {
					          	System.out.println("-----------"+content);
									
								}
					              asyncListener.onComplete(content);
					          }
					          @Override 
					          public void onFailure(Throwable error) { 
					              asyncListener.onException(error);
					          } 
					      });
					}else if("GET".equals(requestMethod)){
						
						asyncHttpClient.get(url,map2Rp(params),
								new AsyncHttpResponseHandler() { 
					                  @Override 
					                  public void onSuccess(String content) { 
					                      if (Constant.isShowLog) {
											System.out.println("-----------"+content);
											
										}
					                      asyncListener.onComplete(content);
					                  }
					                  @Override 
					                  public void onFailure(Throwable error) { 
					                	  asyncListener.onException(error);
					                  } 
					              });
			          
						
					}else if("ENTITY".equals(requestMethod)){
						// ENTITY mode skips map2Rp. Only the "json" entry is sent, as a text/plain
						// body, without a token or signature.
						final ByteArrayEntity entity=new ByteArrayEntity(params.get("json").toString().getBytes());
						asyncHttpClient.post(context, url,
								entity, "text/plain", new AsyncHttpResponseHandler() {
					                  @Override 
					                  public void onSuccess(String content) { 
					                      if (Constant.isShowLog) {
											System.out.println("-----------"+content);
											
										}
					                      asyncListener.onComplete(content);
					                  }
					                  @Override 
					                  public void onFailure(Throwable error) { 
					                	  asyncListener.onException(error);
					                  } 
					              });
					}
				};
				
			}.start();
		   

		}
	 
	 
	 
	 /**
	  * No token or signature is added here. param must not be null, because its entries are
	  * iterated directly.
	  */
	 public void doUpload(final Context context, final String URL_POST, final HashMap<String, Object> param, final String path,
				final OnUpLoadResult onS) {

			new Thread() {
				@Override
				public void run() {
					super.run();
					Looper.prepare();
					OkHttpClient client = new OkHttpClient();

					MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
					{
						File file = new File(path);
						// MediaType.parse() 里面是上传的文件类型。
						RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), file);
						String filename = file.getName();
						// 参数分别为， 请求key ，文件名称 ， RequestBody
						builder.addFormDataPart("imageFile", filename, body);
					}
					for (Map.Entry<String, Object> kv : param.entrySet()) {
						String key = kv.getKey();
						String value = kv.getValue().toString();
						builder.addFormDataPart(key, value);
					}
					RequestBody requestBody = builder.build();
					// The wrapper reports loading(current, total, done). Here it is forwarded with
					// the first two arguments swapped, to match OnUpLoadResult.onProgress(total,
					// current, done).
					OKRequestBody body = new OKRequestBody(requestBody) {

						@Override
						public void loading(long current, long total, boolean done) {
							onS.onProgress(total, current, done);
						}
					};

					Request request = new Request.Builder().url(URL_POST).post(body).build();

					// enqueue runs the callbacks on OkHttp's own threads, not the main thread, so
					// listeners must switch threads before touching views.
					client.newCall(request).enqueue(new okhttp3.Callback() {

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// OkHttp calls onResponse for any HTTP status, so error-status bodies
							// also reach onSuccess.
							onS.onSuccess(response.body().string());
						}

						@Override
						public void onFailure(Call call, IOException e) {
							onS.onFail(e.getLocalizedMessage());
						}
					});
				}

			}.start();

		}



		/**
		 * Progress values give the total and the current byte count in that order, and done is
		 * true once the body has been fully written.
		 */
		public interface OnUpLoadResult {
			void onProgress(long total, long current, boolean done);

			void onSuccess(String json);

			void onFail(String mes);
		}
}
