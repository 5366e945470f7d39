/*
 * Shows a mall web page in a progress WebView and turns calls from the page's script into native
 * screens, using the intent's "type" and "url" extras plus the stored token to pick the page.
 * Script calls arrive on the bridge object named "bridevio": globalNavigate routes on a hash-style
 * string split at "~", and globalEventNavigate routes on JSON commands. Work that must touch the
 * UI or shared fields is posted through sendToHandler, whose message codes 0 to 4 the handler maps
 * to a toast, back navigation, the store map, chat and a store-detail request. The web client
 * clears isSuccess on load errors so onPageFinished can swap the page for the error layout. A
 * screen opened with request code 1 that returns result 2 makes the page reload with the current
 * token.
 */
package com.bridevio.imall.activity.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.chatting.ChattingActivity;
import com.bridevio.imall.activity.chatting.ConversationListActivity;
import com.bridevio.imall.activity.find.InstallShopMapActivity;
import com.bridevio.imall.activity.my.MyCartAddActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmOrderActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.IMContacts;
import com.bridevio.imall.chatting.db.ContactSqlManager;
import com.bridevio.imall.chatting.utils.ContactsCache;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.SharePopuWindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.IMSDKCoreHelper;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.ProgressWebView;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
public class ProductActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener {
    RelativeLayout rl_title;
    Button btn_refresh;
    private ProgressWebView myWebView = null;

    // Store location fields, written by the getInstallStoreInfo response callback before it posts
    // message 2, and read by handler case 2 to fill the map screen's bundle.
    private String lat;
    private String lon;
    private String store_name;
    private String store_img;
    private String address;
    private String time;
    // Shared by handler cases 2 and 3; each case replaces it with a new Bundle before filling it.
    protected Bundle bundle;
    private SharePopuWindow sharePopuWindow;
    LinearLayout layout_error;
    // Filled from the "#goKefu/" event before message 3 is posted, and read by handler case 3 to
    // open the chat.
    private String shop_id = "";

    private String shop_name;
    private String shop_logo;
    private String goods_name;
    private String goods_price;
    private String goods_image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        MyApplication.getInstance().addActivity(this);

        myWebView = (ProgressWebView) findViewById(R.id.webkit);
        myWebView.setOnLongClickListener(this);

        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(this);

        layout_error = (LinearLayout) findViewById(R.id.layout_error);

        // The page relies on script, DOM storage and the named bridge, so these settings must be
        // in place before any loadUrl call.
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setDefaultTextEncodingName("GBK");
        myWebView.setWebViewClient(new ProductWebViewClient());

        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setDatabaseEnabled(true);
        // One directory serves as both the web database path and the app cache path.
        String cacheDirPath = getFilesDir().getAbsolutePath() + "Example/Web";
        myWebView.getSettings().setDatabasePath(cacheDirPath);
        myWebView.getSettings().setAppCachePath(cacheDirPath);
        myWebView.getSettings().setAppCacheEnabled(true);

        // Page script reaches the bridge as window.bridevio; only methods annotated
        // @JavascriptInterface are callable from it.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "bridevio");

        sharePopuWindow = new SharePopuWindow(this);

        // The URL is html_url, then the "url" extra, then the token; for example a "url" of
        // "#product/~goods_id=5" with token "abc" loads html_url +
        // "#product/~goods_id=5&token=abc". A "storelist" page instead gets "/~token=" and the
        // Constant.LAT and Constant.LON coordinates. An unknown type loads nothing, yet the
        // loading indicator is still shown.
        if ("product".equals(getIntent().getStringExtra("type"))) {
            myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token"));
        } else if ("storelist".equals(getIntent().getStringExtra("type"))) {
            myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "/~token=" + MyApplication.getInstance().getSharedPreferences().getString("token") + "&latitude=" + Constant.LAT + "&longitude=" + Constant.LON);
        } else if ("installshop".equals(getIntent().getStringExtra("type"))) {
            myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token"));
        } else if ("filterproduct".equals(getIntent().getStringExtra("type"))) {
            myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token"));
        } else if ("searchresult".equals(getIntent().getStringExtra("type"))) {
            myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token"));
        } else if ("stypelist".equals(getIntent().getStringExtra("type"))) {
            myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token"));
        }
        // The indicator is hidden again by hideLoading in onReceivedError, onReceivedSslError or
        // onPageFinished.
        showLoading();
    }

    /**
     * 与H5交互Javascript
     */
    @SuppressLint("SetJavaScriptEnabled")
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void globalNavigate(String redirectUrl) {
            System.out.println("---------" + redirectUrl);

            // A phone route drops the first character and takes the part after ':'; for example
            // "#tel:123" becomes "tel:123", splits into ["tel", "123"] and dials 123.
            if (redirectUrl.contains("tel:")) {
                String datas[] = redirectUrl.substring(1, redirectUrl.length()).split(":");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + datas[1]));
                startActivity(intent);
            } else {
                // Other routes drop the leading character and split at '~', so
                // "#product/detail~goods_id=7" gives datas[0] "product/detail". Each route
                // compares datas[0] exactly, so "product/" and "product/detail" never overlap, and
                // the full original string, '#' included, is forwarded as "url".
                String datas[] = redirectUrl.substring(1, redirectUrl.length()).split("~");

                if (datas[0].equals("product/remarklist")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", redirectUrl);
                    bundle.putString("title", "商品评价");
                    bundle.putString("type", "product");
                    gotoActivityWithData(ProductActivity.this, ProductCommentActivity.class, bundle, false);
                } else if (datas[0].equals("product/detail")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", redirectUrl);
                    bundle.putString("title", "图文详情");
                    bundle.putString("type", "product");
                    gotoActivityWithData(ProductActivity.this, ProductCommentActivity.class, bundle, false);
                } else if (datas[0].equals("shoppingcart")) {
                    // Request code 1 lets a result of 2 from the cart reload this page in
                    // onActivityResult.
                    gotoActivityForResult(ProductActivity.this, MyShoppingCartActivity.class, 1, false);
                } else if (datas[0].equals("product/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", redirectUrl);
                    bundle.putString("type", "product");
                    gotoActivityWithData(ProductActivity.this, ProductDetailActivity.class, bundle, false);
                } else if (datas[0].equals("installmap/")) {
                    // Takes the text between the first and second '=' of the stripped route; for
                    // example "#installmap/~store_id=9" gives "9". It is posted as message 4,
                    // which starts the store-detail request.
                    sendToHandler(4, redirectUrl.substring(1, redirectUrl.length()).split("=")[1]);
                } else if (datas[0].equals("filterproduct/")) {
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("url", new String(redirectUrl.getBytes(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    bundle.putString("type", "filterproduct");
                    // Opens a new instance of this activity, whose onCreate appends the token to
                    // the forwarded route.
                    gotoActivityWithData(ProductActivity.this, ProductActivity.class, bundle, false);
                } else if (datas[0].equals("installshop/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", redirectUrl);
                    bundle.putString("type", "installshop");
                    gotoActivityWithData(ProductActivity.this, ProductActivity.class, bundle, false);
                }

                // Checked after the route chain and against the whole string including '#'. It
                // opens the car form with every field empty, and with request code 1 a result of 2
                // reloads this page.
                if ("#mycars/carsinfo".equals(redirectUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cars_id", "");

                    bundle.putString("title", "增加车辆");

                    bundle.putString("cars_short", "");
                    bundle.putString("cars_num", "");
                    bundle.putString("cars_brand_id", "");
                    bundle.putString("cars_type_id", "");
                    bundle.putString("cars_infos_id", "");
                    bundle.putString("short_name", "");
                    bundle.putString("letter_name", "");
                    bundle.putString("cars_infos_name", "");
                    bundle.putString("cars_brand", "");
                    bundle.putString("cars_type", "");
                    bundle.putString("cars_emissions", "");
                    bundle.putString("cars_born", "");
                    bundle.putString("cars_framenum", "");
                    bundle.putString("cars_enginenum", "");
                    gotoActivityWithDataForResult(ProductActivity.this, MyCartAddActivity.class, bundle, 1, false);
                }
            }
        }

        @JavascriptInterface
        public void globalEventNavigate(String jsonData) {
            System.out.println("---------jsonData" + jsonData);
            try {
                JSONObject jsonObject = new JSONObject(jsonData);

                if (jsonObject.has("param")) {
                    if ("back".equals(jsonObject.getString("param"))) {
                        sendToHandler(1, "");
                    }
                } else if (jsonObject.has("url")) {

                    // With no token the user is sent to login first. Otherwise the text before the
                    // first '&' becomes "url" and the value after '=' in the second '&' segment
                    // becomes "to_store"; for example "#confirmorder/~goods_id=3&to_store=8" gives
                    // "#confirmorder/~goods_id=3" and "8".
                    if (jsonObject.getString("url").split("~")[0].equals("#confirmorder/")) {
                        if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
                            gotoActivityForResult(ProductActivity.this, LoginActivity.class, 1, false);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", jsonObject.getString("url").split("&")[0]);
                            bundle.putString("to_store", jsonObject.getString("url").split("&")[1].split("=")[1]);
                            gotoActivityWithDataForResult(ProductActivity.this, ConfirmOrderActivity.class, bundle, 1, false);
                        }

                    } else if (jsonObject.getString("url").split("~")[0].equals("#searchresult/")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", jsonObject.getString("url"));
                        bundle.putString("type", "searchresult");
                        gotoActivityWithData(ProductActivity.this, ProductActivity.class, bundle, false);
                    } else if (jsonObject.getString("url").split("~")[0].equals("#storelist/")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", jsonObject.getString("url"));
                        bundle.putString("type", "searchresult");
                        gotoActivityWithData(ProductActivity.this, ProductActivity.class, bundle, false);
                    } else if (jsonObject.getString("url").equals("login")) {
                        gotoActivityForResult(ProductActivity.this, LoginActivity.class, 1, false);
                    } else if (jsonObject.getString("url").equals("#nativeTips/")) {
                        // Treated as logged in when the stored token is neither empty nor null. If
                        // the IM link is connected or kicked off, the conversation list opens;
                        // otherwise the contacts cache is loaded, the IM user id is set from the
                        // stored "user_id" and the SDK is started, and no screen opens on this
                        // call.
                        if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("token")) && MyApplication.getInstance().getSharedPreferences().getString("token") != null) {

                            if (IMSDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS || IMSDKCoreHelper.isKickOff()) {
                                gotoActivity(ProductActivity.this, ConversationListActivity.class, false);
                            } else {
                                ContactsCache.getInstance().load();
                                IMSDKCoreHelper.mUserId = MyApplication.getInstance().getSharedPreferences().getString("user_id");
                                IMSDKCoreHelper.init(ProductActivity.this);
                            }

                        } else {
                            gotoActivityForResult(ProductActivity.this, LoginActivity.class, 1, false);
                        }


                    } else if (jsonObject.getString("url").equals("#goKefu/")) {
                        if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("token")) && MyApplication.getInstance().getSharedPreferences().getString("token") != null) {
                            // The IM SDK is started first when it is neither connected nor kicked
                            // off. Every shop and goods key is then read; if one is missing,
                            // getString throws, the catch below ends the call and no chat opens.
                            if (IMSDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS && !IMSDKCoreHelper.isKickOff()) {
                                ContactsCache.getInstance().load();
                                IMSDKCoreHelper.mUserId = MyApplication.getInstance().getSharedPreferences().getString("user_id");
                                IMSDKCoreHelper.init(ProductActivity.this);
                            }

                            shop_name = jsonObject.getString("shop_name");
                            shop_id = jsonObject.getString("shop_id");
                            shop_logo = jsonObject.getString("store_logo");
                            goods_name = jsonObject.getString("goods_name");
                            goods_price = jsonObject.getString("goods_price");
                            goods_image = jsonObject.getString("goods_image");

                            sendToHandler(3, "");

                        } else {
                            gotoActivityForResult(ProductActivity.this, LoginActivity.class, 1, false);
                        }
                    } else if (jsonObject.getString("url").equals("#share/")) {
                        // The share text includes the goods name, and the link is html_url +
                        // "#product/~goods_id=" + the goods id.
                        sharePopuWindow.setData("示例商城", "我发现了一个不错的商品:" + jsonObject.getString("goods_name"), Constant.html_url + "#product/~goods_id=" + jsonObject.getString("goods_id"));
                        // The bridge runs on its own thread; the popup shows on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sharePopuWindow.showAtLocation(ProductActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                            }
                        });
                    }
                }

                // Runs after the chain for every message. When the JSON has no "url" key,
                // getString throws here and the catch ends the call, after any "back" message has
                // already been posted.
                if (jsonObject.getString("url").split("~")[0].equals("#searchsstore/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", jsonObject.getString("url"));
                    bundle.putString("title", "选择安装店");
                    bundle.putString("type", "searchsstore");
                    gotoActivityWithData(ProductActivity.this, ProductCommentActivity.class, bundle, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // The handler is created while the activity is built on the main thread, so messages posted
    // here from the bridge thread or the HTTP callback are handled on the main thread.
    public void sendToHandler(int what, String str) {
        Message rmessage = handler.obtainMessage();
        rmessage.obj = str;
        rmessage.what = what;
        handler.sendMessage(rmessage);
    }

    // Cleared by the error callbacks, read by onPageFinished to choose between the page and the
    // error layout, and set again by the refresh button.
    boolean isSuccess = true;
    boolean isLocaled = false;

    // Message codes: 0 shows msg.obj as a toast, 1 goes back, 2 opens the store map, 3 opens the
    // shop chat and 4 starts the store-detail request for the id in msg.obj.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Used for network, parse and server errors; obj holds the text to show.
                case 0:
                    hideLoading();
                    ToastUtil.showToast(ProductActivity.this, msg.obj.toString());
                    break;
                case 1:
                    onBackPressed();
                    break;
                // Reached only after getInstallStoreInfo has filled the location fields.
                case 2:
                    hideLoading();
                    bundle = new Bundle();
                    bundle.putString("lat", lat);
                    bundle.putString("lon", lon);
                    bundle.putString("store_name", store_name);
                    bundle.putString("store_img", store_img);
                    bundle.putString("address", address);
                    bundle.putString("time", time);
                    gotoActivityWithData(ProductActivity.this, InstallShopMapActivity.class, bundle, false);
                    break;
                case 3:

                    bundle = new Bundle();
                    // An unknown shop is saved as a contact first, with its id, its logo as the
                    // remark and its name as the nickname.
                    if (!ContactSqlManager.hasContact(shop_id)) {
                        IMContacts contact = new IMContacts();
                        contact.setContactid(shop_id); //联系人
                        contact.setRemark(shop_logo);//备注
                        contact.setNickname(shop_name);//昵称 

                        ContactSqlManager.insertContact(contact);
                    }

                    bundle.putString("recipients", shop_id);
                    bundle.putString("type", "product");// 商品链接
                    // The product link is the raw "url" extra plus the token, without the html_url
                    // prefix.
                    bundle.putString("product_url", getIntent().getStringExtra("url") + "&token="
                            + MyApplication.getInstance().getSharedPreferences().getString("token"));
                    bundle.putString("content", goods_name);
                    bundle.putString("price", "￥" + goods_price);
                    bundle.putString("img", goods_image);
                    bundle.putString("contact_user", shop_name);
                    gotoActivityWithData(ProductActivity.this, ChattingActivity.class, bundle, false);
                    break;
                case 4:
                    getInstallStoreInfo(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 获取安装店详情
     */
    public void getInstallStoreInfo(String store_id) {
        showLoading();

        final HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("store_id", store_id);

        HttpRequest.getInstance().request(Constant.server_url + "shop/get_installshop_detail", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                System.out.println("----------------" + values);
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    // errcode is compared as a string, so a response must carry it as "0" to count
                    // as success.
                    if (jsonObject.getString("errcode").equals("0")) {
                        lat = jsonObject.getJSONObject("data").getString("latitude");
                        lon = jsonObject.getJSONObject("data").getString("longitude");
                        store_name = jsonObject.getJSONObject("data").getJSONObject("header").getString("shop_name");
                        store_img = jsonObject.getJSONObject("data").getJSONObject("header").getString("shop_img");
                        address = jsonObject.getJSONObject("data").getString("shop_location");
                        time = jsonObject.getJSONObject("data").getString("work_time");
                        // The fields are written before this message is posted, so handler case 2
                        // reads the new values.
                        sendToHandler(2, "成功");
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

        if (requestCode == 1 && resultCode == 2) {
            System.out.println("----------返回了产品");

            if ("product".equals(getIntent().getStringExtra("type"))) {
                myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token"));
            } else if ("storelist".equals(getIntent().getStringExtra("type"))) {
                myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "/~&token=" + MyApplication.getInstance().getSharedPreferences().getString("token"));
            } else if ("installshop".equals(getIntent().getStringExtra("type"))) {
                myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token"));
            } else if ("filterproduct".equals(getIntent().getStringExtra("type"))) {
                myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token"));
            } else if ("searchresult".equals(getIntent().getStringExtra("type"))) {
                myWebView.loadUrl(Constant.html_url + getIntent().getStringExtra("url") + "&token=" + MyApplication.getInstance().getSharedPreferences().getString("token"));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // Resetting the flag before reload means a retry that succeeds shows the page
                // again in onPageFinished.
                isSuccess = true;
                myWebView.reload();
                showLoading();
                break;
        }
    }

    private class ProductWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
            isSuccess = false;
            System.out.println("--------加载失败onReceivedError");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load; the page is then marked as failed.
            super.onReceivedSslError(view, handler, error);
            hideLoading();
            isSuccess = false;
            System.out.println("--------加载失败onReceivedSslError");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            String type = "android";
            // After each load, the page's detectDevice function is called with "android" so its
            // script knows the platform.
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
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isAppPage(url)) {
                view.loadUrl(url);
                return true;
            }
            if (url != null) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        /**
         * Compares the scheme and host case-insensitively and the port exactly. Uri.getPort
         * returns -1 when no port is written, so a URL that writes port 8443 does not match a base
         * that writes no port.
         */
        private boolean isAppPage(String url) {
            if (url == null || Constant.html_url == null) {
                return false;
            }
            Uri target = Uri.parse(url);
            Uri base = Uri.parse(Constant.html_url);
            return base.getHost() != null && base.getScheme() != null
                    && base.getScheme().equalsIgnoreCase(target.getScheme())
                    && base.getHost().equalsIgnoreCase(target.getHost())
                    && base.getPort() == target.getPort();
        }
    }
}
