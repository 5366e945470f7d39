/*
 * Shows one after-sale refund as a web page inside a WebView and adds native buttons to cancel the
 * refund, edit it, or ask for platform service. The page URL is built from the launching Intent's
 * orderId and refund_id extras plus the stored token, and the status_code extra decides once, in
 * onCreate, which native controls appear. Network callbacks hand their results to the Handler
 * through sendToHandler, and the message code picks the reaction: a toast, a reload after
 * cancelling, opening RefundActivity, or going to login. Child screens started with request code 1
 * that return result 2 make this screen hide its bottom bar and reload the page.
 */
package com.bridevio.imall.activity.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class MyRefundDetailActivity extends BaseActivity implements View.OnClickListener, TipDialog.TipCallback, View.OnLongClickListener {
    Button btn_back, btn_update, btn_cancel;
    TextView tv_title, tv_service;
    LinearLayout layout_bottom;
    TipDialog tipDialog;
    private ProgressWebView myWebView = null;
    // These are filled by getRefundDetail from the server's data object; handler case 4 passes
    // refund_id, refund_desc and refund_price on to RefundActivity.
    private String refund_id;
    private String refund_price;
    private String refund_desc;
    private String product_price;
    private String delivery_fee;

    private String store_name;
    private String deal_time;
    private String after_sale_type;
    private String order_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_refund_detail);
        MyApplication.getInstance().addActivity(this);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("申请售后");
        tv_service = findViewById(R.id.tv_service);
        tv_service.setOnClickListener(this);
        btn_update = findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
        btn_cancel = findViewById(R.id.btn_cancel);
        layout_bottom = findViewById(R.id.layout_bottom);
        btn_cancel.setOnClickListener(this);
        // The dialog reports back through setStatus, which starts the cancel request.
        tipDialog = new TipDialog(this, Effectstype.Shake, true);
        tipDialog.setCallback(this);
        myWebView = findViewById(R.id.webkit);
        myWebView.setOnLongClickListener(this);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("GBK");
        myWebView.setWebViewClient(new ProductWebViewClient());
        // Status codes 0, 30, 40 and 50 hide the bottom bar. Any other value, a missing extra
        // (null) included, shows it, and only "20" also shows the service link. For example, "20"
        // shows the bar and the link, while "10" shows the bar without the link.
        if ("0".equals(getIntent().getStringExtra("status_code"))) {
            layout_bottom.setVisibility(View.GONE);
        } else if ("50".equals(getIntent().getStringExtra("status_code"))) {
            layout_bottom.setVisibility(View.GONE);
        } else if ("30".equals(getIntent().getStringExtra("status_code"))) {
            layout_bottom.setVisibility(View.GONE);
        } else if ("40".equals(getIntent().getStringExtra("status_code"))) {
            layout_bottom.setVisibility(View.GONE);
        } else {
            layout_bottom.setVisibility(View.VISIBLE);
            if ("20".equals(getIntent().getStringExtra("status_code"))) {
                tv_service.setVisibility(View.VISIBLE);
            } else {
                tv_service.setVisibility(View.GONE);
            }
        }
        myWebView.getSettings().setDomStorageEnabled(true);
        // Script on the loaded page reaches WebAppInterface's annotated methods through the object
        // name "bridevio".
        myWebView.addJavascriptInterface(new WebAppInterface(this), "bridevio");
        // The route fragment carries order_id, refund_id, token and hide_nav as query parameters.
        myWebView.loadUrl(Constant.html_url + "#after-sale-detail/~order_id=" + getIntent().getStringExtra("orderId") + "&refund_id=" + getIntent().getStringExtra("refund_id") + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token") + "&hide_nav=true");
        // The loading indicator shown here is cleared by ProductWebViewClient when the page
        // finishes or fails.
        showLoading();
    }

    // Every load outcome (error, SSL error or finish) hides the loading indicator, so the spinner
    // never outlives a load.
    private class ProductWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Calling super keeps WebViewClient's default handling, which cancels the load, and
            // then the spinner is cleared.
            super.onReceivedSslError(view, handler, error);
            hideLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String type = "android";
            // After every finished load, reloads included, the page's detectDevice function is
            // called with "android".
            myWebView.loadUrl("javascript:detectDevice('" + type + "')");
            hideLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps every link inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void globalEventNavigate(String jsonData) {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", getIntent().getStringExtra("orderId"));
            bundle.putString("refund_id", getIntent().getStringExtra("refund_id"));
            bundle.putString("status_code", getIntent().getStringExtra("status_code"));
            bundle.putString("platform_status_code", getIntent().getStringExtra("platform_status_code"));
            bundle.putString("rec_id", getIntent().getStringExtra("rec_id"));
            gotoActivityWithDataForResult(MyRefundDetailActivity.this, MyOrderRefundActivity.class, bundle, 1, false);
        }

        @JavascriptInterface
        public void globalNavigate(String redirectUrl) {
            String[] datas = redirectUrl.substring(1, redirectUrl.length()).split("~");
            if (datas[0].equals("filterproduct/")) {
                Bundle bundle = new Bundle();
                try {
                    bundle.putString("url", new String(redirectUrl.getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                bundle.putString("type", "filterproduct");
            } else if (datas[0].equals("product/")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", redirectUrl);
                bundle.putString("type", "product");
            }
        }
    }

    // The Handler is built without a Looper, so it runs on the thread that creates the activity.
    // Code 0 shows an error, 1 goes back, 2 marks a finished cancel, 3 shows a service notice, 4
    // opens the refund editor, and 106 sends the user to login.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(MyRefundDetailActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1:
                    onBackPressed();
                    break;
                case 2:
                    ToastUtil.showToast(MyRefundDetailActivity.this, msg.obj.toString());
                    layout_bottom.setVisibility(View.GONE);
                    // Result 2 tells the screen that opened this one that the refund changed.
                    setResult(2);
                    hideLoading();
                    // The indicator is reset and shown again to cover the reload.
                    showLoading();
                    myWebView.reload();
                    break;
                case 3:
                    ToastUtil.showToast(MyRefundDetailActivity.this, msg.obj.toString());
                    tv_service.setVisibility(View.GONE);
                    hideLoading();
                    break;
                case 4:
                    hideLoading();
                    // Request code 1 means that a result of 2 from RefundActivity hides the bar
                    // and reloads the page in onActivityResult.
                    Intent intent = new Intent(MyRefundDetailActivity.this, RefundActivity.class);
                    intent.putExtra("refund_id", refund_id);
                    intent.putExtra("returnDesc", refund_desc);
                    intent.putExtra("refundPrice", refund_price);
                    intent.putExtra("order_id", getIntent().getStringExtra("orderId"));
                    intent.putExtra("rec_id", getIntent().getStringExtra("rec_id"));
                    startActivityForResult(intent, 1);
                    break;
                case 106:
                    gotoActivityWithFinishOtherAll(MyRefundDetailActivity.this, LoginActivity.class, false);
                    break;
            }
        }
    };

    // Network callbacks use this to move their outcome onto the handler's thread, where views may
    // be touched.
    public void sendToHandler(int what, String str) {
        Message message = handler.obtainMessage();
        message.obj = str;
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_cancel:
                tipDialog.setStatus(1, "确定取消退款吗？", 1, 0);
                tipDialog.show();
                break;
            case R.id.btn_update:
                // Editing first fetches the current refund details, and RefundActivity opens only
                // when that fetch succeeds (handler case 4).
                getRefundDetail();
                break;
            case R.id.tv_service:
                Bundle bundle = new Bundle();
                bundle.putString("refund_id", getIntent().getStringExtra("refund_id"));
                gotoActivityWithDataForResult(this, RequireServiceActivity.class, bundle, 1, false);
                break;
        }
    }

    @Override
    public void setStatus(int status, int type, int num3) {
        cancelRefound();
    }

    // POSTs refund_id to order/cancel_refund. errcode "0" leads to case 2, "106" leads to login,
    // and any other code shows the server's errmsg. A network failure or a body that does not
    // parse goes to case 0, which also hides the loading indicator.
    private void cancelRefound() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("refund_id", getIntent().getStringExtra("refund_id"));
        HttpRequest.getInstance().request(Constant.server_url + "order/cancel_refund", "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {
                        sendToHandler(2, "取消成功");
                    } else if (jsonObject.getString("errcode").equals("106")) {
                        sendToHandler(106, jsonObject.getString("errmsg"));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 together with result 2 changes anything here; every other result
        // passes straight to super.
        if (requestCode == 1) {
            if (resultCode == 2) {
                layout_bottom.setVisibility(View.GONE);
                myWebView.reload();
                showLoading();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Consume long clicks so the WebView shows no context menu
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    // POSTs refund_id to order/get_refund_info and stores the returned fields for case 4 to hand
    // to the refund editor.
    private void getRefundDetail() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("refund_id", getIntent().getStringExtra("refund_id"));

        HttpRequest.getInstance().request(Constant.server_url + "order/get_refund_info", "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {

                        // If any key is missing, getString throws and the response counts as a
                        // parse error, but the fields already assigned before that key keep their
                        // new values.
                        refund_id = jsonObject.getJSONObject("data").getString("refund_id");
                        after_sale_type = jsonObject.getJSONObject("data").getString("after_sale_type");
                        refund_price = jsonObject.getJSONObject("data").getString("refund_price");
                        refund_desc = jsonObject.getJSONObject("data").getString("refund_desc");
                        order_id = jsonObject.getJSONObject("data").getString("order_id");
                        product_price = jsonObject.getJSONObject("data").getString("total_price");
                        delivery_fee = jsonObject.getJSONObject("data").getString("delivery_fee");
                        deal_time = jsonObject.getJSONObject("data").getString("deal_time");
                        store_name = jsonObject.getJSONObject("data").getString("store_name");

                        sendToHandler(4, "成功");
                    } else if (jsonObject.getString("errcode").equals("106")) {
                        sendToHandler(106, jsonObject.getString("errmsg"));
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
