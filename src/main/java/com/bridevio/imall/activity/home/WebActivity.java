/*
 * Shows a web page in an embedded WebView and connects page script to native screens. The address
 * comes from the launching intent's "type", "url" and "id" extras, often with the stored token
 * appended. Page JavaScript calls the object registered as "bridevio", whose methods read a JSON
 * or path string and open product, shop, category search or login screens. The WebViewClient
 * clears isSuccess on load errors, and onPageFinished reads it to show either the page or the
 * error layout. When a login started from the page returns signed in, the address is rebuilt with
 * the new token and reloaded.
 */
package com.bridevio.imall.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.popwindow.SharePopuWindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
public class WebActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener,
        View.OnKeyListener,SwipeRefreshLayout.OnRefreshListener{

    private ProgressWebView myWebView = null;
    // Load outcome flag: set true before each reload and cleared by the error callbacks. It must
    // be reset before reloading, or an earlier failure would keep the error layout up after a good
    // reload.
    boolean isSuccess = true;
    boolean isLocaled = false;
    // Filled only for the "subject" type and handed to the share window.
    private String strShareContent;

    @SuppressLint("SetJavaScriptEnabled")
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void globalEventNavigate(String jsonData) {
            System.out.println("---------" + jsonData);

            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(jsonData);
                if ("goods".equals(jsonObject.getString("type"))) {
                    // Writes the activity's shared bundle field, here from the script thread. An
                    // id of 35 becomes "p=35".
                    bundle = new Bundle();
                    bundle.putString("url", "p=" + jsonObject.getString("id"));
                    gotoActivityWithData(WebActivity.this, ProductDetailActivity.class, bundle, false);
                }

                if ("store".equals(jsonObject.getString("type"))) {
                    bundle = new Bundle();
                    bundle.putString("shopId", jsonObject.getString("id"));
                    gotoActivityWithData(WebActivity.this, ShopDetailActivity.class, bundle, false);
                }

                if ("gcategory".equals(jsonObject.getString("type"))) {
                    bundle = new Bundle();
                    bundle.putString("type_id", jsonObject.getString("id"));
                    // The same id goes under two keys for the search screen.
                    bundle.putString("product_type_id", jsonObject.getString("id"));
                    bundle.putString("type", "home");
                    bundle.putString("title", jsonObject.getString("title"));
                    gotoActivityWithData(WebActivity.this, SearchProductResultActivity.class, bundle, false);
                }
                if ("navigate".equals(jsonObject.getString("type"))) {
                    // Uses request code H5_TO_LOGIN_ACTIVITY so onActivityResult can reload the
                    // page with the new token.
                    gotoActivityForResult(WebActivity.this, LoginActivity.class, H5_TO_LOGIN_ACTIVITY, false);
                }
                if ("scroll".equals(jsonObject.getString("type"))) {
                    int i = (int)jsonObject.getDouble("scrollTop");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("---------JSONException了");
            }


        }




        @JavascriptInterface
        public void globalNavigate(String redirectUrl) {
            System.out.println("---------redirectUrl" + redirectUrl);
            int begin_index =0;
            int end_index = redirectUrl.length();
            String[] datas = redirectUrl.substring(begin_index + 1, end_index).split("~");
            if (datas[0].equals("" + "product/")) {
                Bundle b = new Bundle();
                b.putString("url", redirectUrl);
                b.putString("type", "product");
                gotoActivityWithData(WebActivity.this, ProductDetailActivity.class, b, false);
            }
        }

    }
    // Serves both as the request code when starting login and as the case matched in
    // onActivityResult.
    private static final int H5_TO_LOGIN_ACTIVITY = 1;


    Button btn_back, btn_right ,btn_refresh;
    TextView tv_title;
    private String strLoadUrl;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        MyApplication.getInstance().addActivity(this);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(this);

        // btn_right and sharePopuWindow are assigned only here, so the share button case in
        // onClick can only fire for subject pages.
        if ("subject".equals(getIntent().getStringExtra("type"))){
            strShareContent = getIntent().getStringExtra("share_content");
            sharePopuWindow = new SharePopuWindow(this);
            btn_right = (Button) findViewById(R.id.btn_right);
            btn_right.setBackgroundResource(R.drawable.icon_share);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setOnClickListener(this);
        }
        layout_refresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(this);
        // The refresh spinner cycles through these four colours.
        layout_refresh.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        pull_to_refresh_header = (RelativeLayout) findViewById(R.id.pull_to_refresh_header);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title"));

        myWebView = (ProgressWebView) findViewById(R.id.webkit);
        myWebView.setOnLongClickListener(this);
        myWebView.setOnKeyListener(this);
        WebSettings webSettings = myWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("GBK");
        //先不加载网络图片，页面加载完成后再加载
        webSettings.setBlockNetworkImage(true);

        //不显示缩放控件
        webSettings.setBuiltInZoomControls(false);
        //使页面自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置webview加载区域中所有内容
        webSettings.setLoadWithOverviewMode(true);
        // Lets the WebView keep entered form data for later visits.
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        myWebView.setWebChromeClient(wvcc);

        myWebView.setWebViewClient(new ProductWebViewClient());

        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setDomStorageEnabled(true);

        myWebView.getSettings().setDatabaseEnabled(true);
        // The same directory string serves as both the Web SQL database path and the application
        // cache path.
        String dir = this.getFilesDir().getAbsolutePath() + "Bridevio/Web";
        myWebView.getSettings().setDatabasePath(dir);
        //设置Application Caches 缓存目录
        myWebView.getSettings().setAppCachePath(dir);
        myWebView.getSettings().setAppCacheEnabled(true);
        // setMixedContentMode exists from API 21. Compatibility mode lets some plain-HTTP
        // subresources load on HTTPS pages.
        if(Build.VERSION.SDK_INT > 20)
            myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The page reaches these methods as window.bridevio.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "bridevio");

        if ("product".equals(getIntent().getStringExtra("type"))) {
            // Parameters are joined with "&", so they extend the query the url extra already
            // carries. With url "x" and token "t" this gives html_url + "x&token=t&hidden=true".
            strLoadUrl = Constant.html_url + getIntent().getStringExtra("url")
                    + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token") + "&hidden=true";
        } else if ("subject".equals(getIntent().getStringExtra("type"))) {
            String url = getIntent().getStringExtra("url");
            // A non-empty url gets "?hidden=true&token=..." appended. Otherwise the id names a
            // page, so id "7" gives subject_url + "7.html?hidden=true&token=t".
            if (getIntent().getStringExtra("url") != null && !(getIntent().getStringExtra("url").equalsIgnoreCase(""))) {
                strLoadUrl = getIntent().getStringExtra("url") + "?hidden=true" + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token");
            } else {
                strLoadUrl = Constant.subject_url + getIntent().getStringExtra("id") + ".html?hidden=true"
                        + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token");
            }
        } else if ("protocol".equals(getIntent().getStringExtra("type"))){
            // Protocol pages load without a token.
            strLoadUrl = Constant.html_url + getIntent().getStringExtra("url") ;
        } else if ("subject_id".equals(getIntent().getStringExtra("type"))){

            // The url extra is used as the page id here, and no token is sent. A token is added
            // only after a login, in onActivityResult.
            strLoadUrl = Constant.subject_url + getIntent().getStringExtra("url") + ".html?hidden=true";

        } else {
            // Any other type loads the url extra exactly as given.
            strLoadUrl = getIntent().getStringExtra("url");
        }
        //载入页面
        myWebView.loadUrl(strLoadUrl);
        // The loading indicator is hidden again by onPageFinished or the error callbacks.
        showLoading();

    }
    // Posts a message to the main-thread handler so a caller on another thread can close the
    // screen. What 1 goes back, and what 2 sets result 3 first.
    public void sendToHandler(int whichCtrl, String data) {
        Message msg = handler.obtainMessage();
        msg.obj = data;
        msg.what = whichCtrl;
        handler.sendMessage(msg);
    }
    @SuppressLint("JavascriptInterface")


    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    onBackPressed();
                    break;
                case 2:
                    // The result is set before finishing so the caller receives it.
                    setResult(3);
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                // Back walks the WebView's history first and leaves the screen only when there is
                // none.
                if (myWebView.canGoBack()) {
                    myWebView.goBack();

                } else {
                    onBackPressed();
                }
                break;
            case R.id.btn_refresh:
                // Clears any earlier failure so the coming onPageFinished judges only this reload.
                isSuccess = true;
                myWebView.reload();
                showLoading();
                break;
            case R.id.btn_right:
                // Shares the title, the share text, the URL actually loaded (token included) and
                // the image address from the intent.
                sharePopuWindow.setData(getIntent().getStringExtra("title"), strShareContent, strLoadUrl, getIntent().getStringExtra("image_url"));
                sharePopuWindow.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
                    break;
            default:
                    break;
        }


    }

    @Override
    public boolean onLongClick(View v) {
        //截获长按事件，使其不可被长按
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //截获按键事件
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
                //如果按下的是回退键且历史列表里确实还有页面
                myWebView.goBack();
            }else if (keyCode == KeyEvent.KEYCODE_BACK){
                finish();
            }else{
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        pull_to_refresh_header.setVisibility(View.VISIBLE);
        isSuccess = true;
        myWebView.reload();
    }

    SharePopuWindow sharePopuWindow;
    SwipeRefreshLayout layout_refresh;
    RelativeLayout pull_to_refresh_header;
    LinearLayout layout_error;
    // The error callbacks run before onPageFinished, which still fires for a failed load. That
    // order is what lets the flag they clear choose the error layout.
    private class ProductWebViewClient extends WebViewClient {


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
            isSuccess = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // WebViewClient's default implementation cancels the load, so a certificate error
            // always counts as a failed page.
            super.onReceivedSslError(view, handler, error);
            hideLoading();
            isSuccess = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Network images blocked in onCreate are allowed now that the page itself is in.
            myWebView.getSettings().setBlockNetworkImage(false);
            // Tells the page's detectDevice function that it runs on Android, after every finished
            // load including reloads.
            myWebView.loadUrl("javascript:detectDevice('" + "android" + "')");
            hideLoading();
            //网页加载成功
            if(isSuccess){
                myWebView.setVisibility(View.VISIBLE);
                layout_error.setVisibility(View.GONE);
                isSuccess = true;
            }else{
                myWebView.setVisibility(View.GONE);
                layout_error.setVisibility(View.VISIBLE);
                isSuccess = false;
                //网页加载失败
            }
            // The spinner and header are cleared for both outcomes.
            layout_refresh.setRefreshing(false);
            pull_to_refresh_header.setVisibility(View.GONE);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            view.loadUrl(url);
            return false;
        }

    }
    // Replaces the header text with the page title only for type "other", prefixed with
    // "ReceivedTitle:". Other types keep the intent title set in onCreate.
    WebChromeClient wvcc = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if ("other".equals(getIntent().getStringExtra("type")))
            tv_title.setText("ReceivedTitle:" + title);
        }
    };

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Pull-to-refresh is allowed only near the top of the page. With scrollY 40 it is enabled;
        // with 250 it is disabled, so a downward drag scrolls the page instead.
        if (myWebView.getScrollY() < 100){
            layout_refresh.setEnabled(true);
        } else {
            layout_refresh.setEnabled(false);
        }
        return false;
    }








    // Reassigned for every navigation made from page script.
    Bundle bundle;
    @Override
    protected void onActivityResult(int requestCode, int arg1, Intent arg2) {
        super.onActivityResult(requestCode, arg1, arg2);
        switch (requestCode){
            case H5_TO_LOGIN_ACTIVITY:
                // LoginActivity answers 2 once signed in; a cancelled login keeps the page.
                if (arg1 != 2)
                    break;
                String type = getIntent().getStringExtra("type");
                String url = getIntent().getStringExtra("url");
                String token = MyApplication.getInstance().getSharedPreferences().getString("token");
                if ("product".equals(type)) {
                    strLoadUrl = Constant.html_url + url + "&token=" + token + "&hidden=true";
                } else if ("subject_id".equals(type)) {
                    strLoadUrl = Constant.subject_url + url + ".html?hidden=true" + "&token=" + token;
                } else if ("subject".equals(type) && (url == null || url.equalsIgnoreCase(""))) {
                    strLoadUrl = Constant.subject_url + getIntent().getStringExtra("id") + ".html?hidden=true" + "&token=" + token;
                } else {
                    strLoadUrl = url + "?hidden=true" + "&token=" + token;
                }
                myWebView.loadUrl(strLoadUrl);

                break;
        }
    }
}
