/*
 * Shows a web page in a ProgressWebView and lets that page's script close the screen or open other
 * app screens. onCreate sets up the view and builds the URL from the intent extras "type" and
 * "url" plus the stored token. Page script calls WebAppInterface on a non-UI thread, and close
 * requests are passed to handler through sendToHandler. ProductWebViewClient sets isSuccess to
 * false on load errors, and onPageFinished reads that flag to show either the page or the error
 * layout. For the "searchsstore" type, a region button opens a picker whose result reloads the
 * page with region_id.
 */
package com.bridevio.imall.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.ProvinceActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmOrderActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.view.ProgressWebView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences lint warnings about enabling JavaScript and exposing a Java object to page script.
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ProductCommentActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener {
	Button btn_refresh, btn_back;
	private ProgressWebView myWebView = null;
	TextView tv_title;
	LinearLayout layout_error;
	// Load state of the current page: either error callback sets it to false, onPageFinished reads
	// it, and only the refresh button sets it back to true.
	boolean isSuccess = true;
	boolean isLocaled = false;
	Button btn_right;
	// Area code from the region picker. It is empty until onActivityResult gets one, so the first
	// searchsstore URL ends with "&region_id=".
	private String regionId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_comment);
		// 将Activity添加到Application中
		MyApplication.getInstance().addActivity(this);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_refresh = (Button) this.findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		layout_error = (LinearLayout) this.findViewById(R.id.layout_error);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));

		myWebView = (ProgressWebView) this.findViewById(R.id.webkit);
		myWebView.setOnLongClickListener(this);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("GBK");
		myWebView.setWebViewClient(new ProductWebViewClient());
		myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 开启 DOM storage API 功能:
		myWebView.getSettings().setDomStorageEnabled(true);
		// 开启 Database storage API 功能:
		myWebView.getSettings().setDatabaseEnabled(true);
		// Database storage and app cache share this one path under the app's files directory.
		String cacheDirPath = getFilesDir().getAbsolutePath()
				+ "Bridevio/Web";
		myWebView.getSettings().setDatabasePath(cacheDirPath);
		myWebView.getSettings().setAppCachePath(cacheDirPath);
		// 开启 Application Caches 功能:
		myWebView.getSettings().setAppCacheEnabled(true);
		
		// Page script calls WebAppInterface's annotated methods through the name given here; this
		// class never calls them itself.
		myWebView.addJavascriptInterface(new WebAppInterface(this), "bridevio");

		// The product and searchsstore types add the token with "&", so their url extra must
		// already hold a query. The other types add it after "/~". If no type matches, nothing
		// loads, but the loading indicator still shows.
		if("product".equals(getIntent().getStringExtra("type"))){
			myWebView.loadUrl(Constant.html_url +getIntent().getStringExtra("url")+"&token="+ MyApplication
					.getInstance().getSharedPreferences().getString("token")+"&hidden=true");
		}else if("stypelist".equals(getIntent().getStringExtra("type"))){
			myWebView.loadUrl(Constant.html_url +getIntent().getStringExtra("url")+"/~token="+ MyApplication
					.getInstance().getSharedPreferences().getString("token")+"&hidden=true");
		}else if("storelist".equals(getIntent().getStringExtra("type"))){
			myWebView.loadUrl(Constant.html_url +getIntent().getStringExtra("url")+"/~token="+ MyApplication
					.getInstance().getSharedPreferences().getString("token")+"&latitude="+Constant.LAT+"&longitude="+Constant.LON+"&hidden=true");
		}else if("filterproduct".equals(getIntent().getStringExtra("type"))){
			myWebView.loadUrl(Constant.html_url +getIntent().getStringExtra("url")+"/~token="+ MyApplication
					.getInstance().getSharedPreferences().getString("token")+"&hidden=true");
		}else if("searchsstore".equals(getIntent().getStringExtra("type"))){
			btn_right = (Button) this.findViewById(R.id.btn_right_nol);
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setBackgroundResource(R.drawable.dz_pg);
			btn_right.setTextColor(getResources().getColor(R.color.red));
			// Shows the city held in Constant.CITY, or a fixed default city name when that is
			// empty.
			if (!"".equals(Constant.CITY)) {
				btn_right.setText(Constant.CITY);
			} else {
				btn_right.setText("广州");
			}
			btn_right.setTextSize(13);
			// setCompoundDrawables draws only within bounds set on the drawable, so the bounds are
			// set from its minimum size first.
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_map_small);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			btn_right.setCompoundDrawables(drawable, null, null, null);
			btn_right.setOnClickListener(this);
			
			myWebView.loadUrl(Constant.html_url +getIntent().getStringExtra("url")+"&token="+ MyApplication
					.getInstance().getSharedPreferences().getString("token")+"&latitude="+Constant.LAT+"&longitude="+Constant.LON+"&hidden=true"
							+"&region_id="+regionId);
		}else if("appraise".equals(getIntent().getStringExtra("type"))){
			myWebView.loadUrl(Constant.html_url +getIntent().getStringExtra("url")+"/~token="+ MyApplication
					.getInstance().getSharedPreferences().getString("token")+"&order_id="+getIntent().getStringExtra("order_id")+"&hidden=true");
		}else if("protocol".equals(getIntent().getStringExtra("type"))){
			myWebView.loadUrl(Constant.html_url +getIntent().getStringExtra("url")+"/~hidden=true");
		}
		// hideLoading in ProductWebViewClient clears this when the page finishes or fails.
		showLoading();
	}

	// Passes work code w to handler so the work runs on handler's thread, not the JavaScript
	// bridge thread. data goes into obj, but handleMessage never reads it.
	public void sendToHandler(int w, String data) {
		Message msg = handler.obtainMessage();
		msg.obj = data;
		msg.what = w;
		handler.sendMessage(msg);
	}

	// Code 1 closes the screen. Code 2 first sets result code 3 for the caller's onActivityResult,
	// then closes. Other codes do nothing.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				onBackPressed();
				break;
			case 2:
				setResult(3);
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only handles the picker started in onClick with request code 1 that returns result code
		// 2. btn_right is set only in the searchsstore branch, which is the only place the picker
		// button exists.
		if (requestCode == 1 && resultCode == 2) {
			btn_right.setText(data.getStringExtra("region_name"));
			regionId = data.getStringExtra("area_code");

			// Builds the same URL as the searchsstore branch in onCreate, now with the chosen
			// regionId.
			myWebView.loadUrl(Constant.html_url +getIntent().getStringExtra("url")+"&token="+ MyApplication
					.getInstance().getSharedPreferences().getString("token")+"&latitude="+Constant.LAT+"&longitude="+Constant.LON+"&hidden=true"
							+"&region_id="+regionId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 定义JavaScript方法
	@SuppressLint("SetJavaScriptEnabled")
	public class WebAppInterface {
		Context mContext;

		/**
		 * 实例化Context
		 */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * When a "param" key is present, the "url" key is ignored. Malformed JSON is printed and
		 * otherwise dropped.
		 */
		@JavascriptInterface
		public void globalEventNavigate(String data) {
			System.out.println("---------" + data);
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.has("param")) {
					if ("back".equals(jsonObject.getString("param"))) {
						System.out.println("---------" + data);
						sendToHandler(1, "");
					}
				} else if (jsonObject.has("url")) {
					// A "register" url sends a close request and then still goes through the "~"
					// split below.
					if(jsonObject.getString("url").equals("register")){
						sendToHandler(1, "");
					}
					// Only the text before the first "~" picks the target screen.
					String[] datas = jsonObject.getString("url").split("~");
					if (datas[0].equals("#confirmorder/")) {
						Bundle bundle = new Bundle();
						bundle.putString("url", jsonObject.getString("url"));
						bundle.putString("title", "选择安装店");
						bundle.putString("type", "confirmorder");
						// The store id is the value of the second "&" pair. For example,
						// "#confirmorder/~a=1&to_store=7" splits into "to_store=7", which gives
						// "7".
						bundle.putString("to_store",jsonObject.getString("url").split("&")[1].split("=")[1] );
						gotoActivityWithData(ProductCommentActivity.this,
								ConfirmOrderActivity.class, bundle, true);
					} else if (datas[0].equals("#shoppingcart/")) {
						sendToHandler(2, "");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@JavascriptInterface
		public void globalNavigate(String data) {
			// Drops the first character before splitting. For example, "#product/~id=3" gives
			// "product/" as datas[0], while the full string, first character included, is
			// forwarded as url. An empty string makes substring throw.
			String[] datas = data.substring(1, data.length()).split("~");

			if (datas[0].equals("filterproduct/")) {
				Bundle bundle = new Bundle();
				try {
					// Encodes with the platform charset and decodes as UTF-8. This gives back the
					// same text when the platform charset is UTF-8.
					bundle.putString("url", new String(data.getBytes(),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				bundle.putString("type", "filterproduct");
				gotoActivityWithData(ProductCommentActivity.this,
						ProductActivity.class, bundle, false);
			} else if (datas[0].equals("product/")) {
				Bundle bundle = new Bundle();
				bundle.putString("url", data);
				bundle.putString("type", "product");
				gotoActivityWithData(ProductCommentActivity.this,
						ProductDetailActivity.class, bundle, false);
			}else if (datas[0].equals("installshop/")) {
				Bundle bundle = new Bundle();
				bundle.putString("url", data);
				bundle.putString("type", "installshop");
				gotoActivityWithData(ProductCommentActivity.this,
						ProductActivity.class, bundle, false);
			}
		}
	}

	private class ProductWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Clears the spinner and marks the load failed, so onPageFinished shows the error
			// layout.
			hideLoading();
			isSuccess = false;
			System.out.println("--------加载失败onReceivedSslError");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String type = "android";
			// Tells the page script it runs on Android. This runs after each finished load so the
			// page's detectDevice function is already defined.
			myWebView.loadUrl("javascript:detectDevice('" + type + "')");
			hideLoading();
			if (isSuccess) {
				myWebView.setVisibility(View.VISIBLE);
				layout_error.setVisibility(View.GONE);
				isSuccess = true;
			} else {
				myWebView.setVisibility(View.GONE);
				layout_error.setVisibility(View.VISIBLE);
				isSuccess = false;
			}
			System.out.println("--------加载完成onPageFinished");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			hideLoading();
			isSuccess = false;
			System.out.println("--------加载失败onReceivedError");
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Consumes long presses on the web view, so the WebView's own long-press handling does not
		// run.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			// Resets the flag before reloading so a successful retry shows the page again.
			isSuccess = true;
			myWebView.reload();
			showLoading();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_right_nol:

			Bundle bundle = new Bundle();
			bundle.putString("type", "map");
			// Request code 1 is the value onActivityResult checks for.
			gotoActivityWithDataForResult(this, ProvinceActivity.class, bundle,
					1, false);
			break;
		default:
			break;
		}
	}
}
