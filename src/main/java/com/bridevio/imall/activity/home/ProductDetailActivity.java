/*
 * Shows one product's detail page. It loads base info, specifications, shop info, coupons and the
 * cart count from the server, fills the views, and lets the user pick a spec, add to cart, buy,
 * collect, share, chat with the shop or pick a car model. Each network callback stores parsed
 * values in activity fields and posts a numbered message through sendToHandler; the Handler then
 * applies that state to the views, with code 0 showing an error toast and 106 sending the user to
 * login. getData starts a chain: on success it calls goodsSpecs and goodsShop, and goodsSpecs
 * calls getClientId and posts code 1, which renders the page and primes BuyPopuwindow. The spec
 * popup calls back into select and addGoods, and a pull layout switches between the native view
 * and an embedded web page.
 */
package com.bridevio.imall.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseNoGestureActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.chatting.ChatActivity;
import com.bridevio.imall.activity.chatting.ChatMainActivity;
import com.bridevio.imall.activity.my.CarBrandActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmOrderActivity;
import com.bridevio.imall.adapter.AdvertisementAdapter;
import com.bridevio.imall.adapter.ProductDescAdapter;
import com.bridevio.imall.adapter.ProductDetailCommitAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.GoodsCoupons;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.bean.ProductDetailCommit;
import com.bridevio.imall.bean.ProductSku;
import com.bridevio.imall.bean.ProductSkuChild;
import com.bridevio.imall.bean.Sku;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.popwindow.BuyPopuwindow;
import com.bridevio.imall.popwindow.SharePopuWindow;
import com.bridevio.imall.popwindow.VolumePopwindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.Advertisements;
import com.bridevio.imall.view.MyGridView;
import com.bridevio.imall.view.MyListView;
import com.bridevio.imall.view.ProductDetailPullLayout;
import com.bridevio.imall.view.ProgressWebView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductDetailActivity extends BaseNoGestureActivity implements View.OnClickListener, BuyPopuwindow.CallBack ,
        AdvertisementAdapter.ADCallBack, View.OnLongClickListener,
        ProductDetailPullLayout.OnHeaderRefreshListener, ProductDetailPullLayout.OnFooterRefreshListener,
        ProductDetailPullLayout.OnScrollListener, VolumePopwindow.CouponsInterface {
    /**
     * Reviews parsed from goods_remark_list in getData and handed to commitAdapter in handler case
     * 1; getData clears it first, so a pull-to-refresh replaces the list instead of appending to
     * it.
     */
    List<ProductDetailCommit> commits;
    /**
     * Spec categories parsed from type_property in goodsSpecs; each holds its options as
     * ProductSkuChild entries with check and canSelect flags that setSelected edits and
     * BuyPopuwindow displays.
     */
    List<ProductSku> skus;
    /**
     * Concrete SKU rows from the sku array; value1 holds the option id for category 0 and value2
     * the one for category 1, which setSelected matches against tapped options, with sku_num as
     * the stock.
     */
    List<Sku> pSkus;
    /**
     * Reassigned to a fresh list for every category inside goodsSpecs, and that list is then owned
     * by the ProductSku it is given to, so it only points at the last category parsed.
     */
    List<ProductSkuChild> skuChilds;
    /**
     * Set in getData to the image_url of the first banner entry; reused as the product picture in
     * the buy popup, the chat bundle and the share card.
     */
    private String goods_image;
    private String product_name;
    /**
     * Base price from the server; shown in the chat bundle and share text, while the price label
     * uses discount_price or origin_goods_price instead.
     */
    private String product_price;
    private String discount_price;
    private String origin_goods_price;
    private String sale_num;
    private String collect_num;
    /**
     * First read from the intent url extra in initUI, then overwritten with the server's goods_id
     * once getData succeeds; every later request sends it.
     */
    private String goods_id;
    private String praise;
    private String store_id;
    /**
     * Stock count string from get_goods_specs, passed unchanged into BuyPopuwindow.setData.
     */
    private String stockNum;
    private String brand;
    /**
     * Scratch Bundle for navigation extras; each branch that launches a screen assigns a new
     * instance before filling it.
     */
    private Bundle bundle;
    /**
     * Product labels filled by handler case 1; tv_address shows shipping_city.
     */
    TextView tv_product_name, tv_product_price, tv_sale_num, tv_collect_num, tv_praise,
            tv_brand, tv_origin_goods_price, tv_address;
    /**
     * Nav-bar buttons; their background drawables are captured in initUI so scroll code can fade
     * them.
     */
    ImageView btn_back, btn_collect, btn_notice, iv_brand;
    ImageView btn_share;
    ImageView img_store_logo;
    TextView tv_add, tv_buy;
    TextView txt_cart_num;
    RelativeLayout nav_bar;
    View v_line;
    SharePopuWindow sharePopuWindow;
    BuyPopuwindow buyPopuwindow;
    /**
     * layout_web holds the web description and layout_main the native content; the pull callbacks
     * show one and hide the other.
     */
    LinearLayout ll_commit, layout_web, layout_main;
    RelativeLayout layout_size;
    /**
     * Screen metrics read once in initUI; widthPixels sizes the banner as a square and is handed
     * to the pull layout.
     */
    private DisplayMetrics metric;
    RelativeLayout layout_ad, rl_chat, rl_shoppingcart;
    RelativeLayout rl_car, rl_car_none, rl_brand, rl_coupons;
    LinearLayout ll_shop, layout_car;
    MyListView lv_commit;
    TextView tv_comment_none, tv_store_name, tv_store_praise, tv_car_brand, tv_model, tv_matched
    ,tv_coupons1,tv_coupons2,tv_coupons3;
    ProductDetailCommitAdapter commitAdapter;
    /**
     * Backgrounds of the back, share, collect and notice buttons, kept so OnScrollListener, the
     * pull callbacks and case 2 change the alpha of these same instances.
     */
    private Drawable bgBackDrawable, bgShareDrawable, bgColletDrawable, bgNoticeDrawable;
    Button btn_maintenance;
    /**
     * Intent extras; when channel_id is set addShopping sends them as source_id and
     * channel_source, and a null channel_id lets an install purchase skip the cart request.
     */
    String channel_id, channel_type;

    RelativeLayout layout_bottom;
    /**
     * Grid of icon/description pairs filled from descs by descAdapter.
     */
    MyGridView grid_desc;
    ProductDescAdapter descAdapter;
    // 将广告图片进行存放
    ArrayList<String> imgUrls = new ArrayList<String>();
    /**
     * These five fields are null when the array below is built, so the array starts with five null
     * slots; initUI fills the array slots by id, not these fields.
     */
    private ImageView imgV_A, imgV_B, imgV_C, imgV_D, imgV_E;
    //定义星级图片数组
    private ImageView[] imageView = {imgV_A, imgV_B, imgV_C, imgV_D, imgV_E};
    //定义星级ID数组
    private int[] id = {R.id.imgV_stars_a, R.id.imgV_stars_b,
            R.id.imgV_stars_c, R.id.imgV_stars_d, R.id.imgV_stars_e};

    /**
     * Custom pull container; header pull reloads or returns from the web view, footer pull reveals
     * the web view, and it reports scroll alpha.
     */
    ProductDetailPullLayout layout_pull;

    /**
     * Web view for the rich description; its client hides the loading indicator when a page
     * finishes or fails.
     */
    private ProgressWebView myWebView = null;
    /**
     * Passed unchanged into every BuyPopuwindow.setData call.
     */
    private String activity_goods_num_limited;
    /**
     * 商店
     **/
    private String store_logo;
    /**
     * Shop fields set by goodsShop and shown by handler case 10; store_name also names the chat
     * partner when customer_name is empty.
     */
    private String store_name;
    private String store_praise;
    /**
     * Empty until getClientId succeeds; the chat click does nothing while it is empty, even for a
     * logged-in user.
     */
    private String customer_client_id = "";
    private String customer_name = "";
    private String shipping_city = "";

    /**
     * Shop credit data from goodsShop; setStar uses star to pick the icon and credit_value as how
     * many of the five views get it.
     */
    int credit_value = 0;
    int star = 0;

    /**
     * Copied from the last addGoods call and read later by addShopping and handler case 3, which
     * run after asynchronous requests.
     */
    boolean isBuyNow;
    boolean isInstall;
    /**
     * Spec id chosen in the popup; sent as spec_id to addgoods or to the install-shop list.
     */
    private String skuId;
    /**
     * Cart record ids returned by addgoods; handler case 3 passes them to ConfirmOrderActivity.
     */
    private String rec_ids;
    /**
     * Collected state from collection_status; it is flipped in handler case 2 only after the
     * server accepts the change.
     */
    boolean isCollect = false;// 是否被收藏
    /**
     * True while the native part is visible; OnScrollListener ignores scroll events when false and
     * case 2 uses it to pick the button alpha.
     */
    boolean isTopView = true;

    /**
     * Licence id from get_goods_specs; goes to the install-shop list and back to the caller in
     * maintain mode.
     */
    private String sstore_license_id;
    /**
     * Read from the response key purchanse_num_limited and passed into BuyPopuwindow.setData.
     */
    private String purchase_num_limited;

    /**
     * Quantity from the last addGoods; case 3 adds it to the cached cart count.
     */
    int buyNum = 0;
    /**
     * Match status string from matchModel; "0" to "3" choose which car row initCar and case 5
     * show, and any other value changes nothing.
     */
    private String match_car_model_status;

    /**
     * Review images open ImagePagerActivity at the tapped index with that review's own image list.
     */
    ProductDetailCommitAdapter.OnImageItemClickListener imageItemClickListener = new ProductDetailCommitAdapter.OnImageItemClickListener() {

        @Override
        public void imgClick(int position, String[] imageUrl) {
            Bundle bundle = new Bundle();
            bundle.putInt("image_index", position);
            bundle.putStringArray("image_urls", imageUrl);
            gotoActivityWithData(ProductDetailActivity.this, ImagePagerActivity.class, bundle, false);
        }
    };
    /**
     * Highest alpha used for the button backgrounds; scroll alpha is subtracted from it and
     * clamped at zero.
     */
    private int alphaMax = 100;
    /**
     * Icon/description pairs from goods_desc, rebuilt on each getData success.
     */
    List<PopOneList> descs;


    // 优惠券
    VolumePopwindow mVolume; //优惠券弹窗
    GoodsCoupons mGoodsCoupons; // 获取优惠券，所有的数据都在这个实体中
    List<String> myVolume;// 优惠券展示文字
    /**
     * Coupon ids claimed in this activity, stored with key equal to value; coupons() uses a lookup
     * here to avoid claiming the same coupon twice.
     */
    HashMap<String, String> receive;// 存储领取优惠券id
    /*标志位：标志已经被设置好了checked状态的选项ID*/
    int parentValue = 0;
    /**
     * statusValue counts parsed categories with exactly one option, and parentValue/childValue
     * remember the last such category and option; goodsSpecs auto-applies setSelected only when
     * the count is exactly 1.
     */
    int childValue = 0;
    int statusValue = 0;

    /**
     * Registers the activity with the application's list, inflates the layout and creates the
     * shared lists before initUI, because initUI starts requests whose callbacks clear and fill
     * those lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_product_detail);
        commits = new ArrayList<ProductDetailCommit>();
        skus = new ArrayList<ProductSku>();
        pSkus = new ArrayList<Sku>();
        descs = new ArrayList<PopOneList>();
        myVolume = new ArrayList<String>();
        receive = new HashMap<String, String>();
        initUI();

    }

    /**
     * 初始化UI
     */
    @SuppressWarnings("deprecation")
    private void initUI() {
        // Reads the display size first because the banner layout params below depend on
        // widthPixels.
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        iv_brand = (ImageView) findViewById(R.id.iv_brand);
        tv_car_brand = (TextView) findViewById(R.id.tv_car_brand);
        tv_model = (TextView) findViewById(R.id.tv_model);
        btn_maintenance = (Button) findViewById(R.id.btn_maintenance);
        btn_maintenance.setOnClickListener(this);
        ll_commit = (LinearLayout) findViewById(R.id.ll_commit);
        nav_bar = (RelativeLayout) findViewById(R.id.nav_bar);
        v_line = (View) findViewById(R.id.v_line);
        layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);
        rl_brand = (RelativeLayout) findViewById(R.id.rl_brand);
        rl_coupons = (RelativeLayout) findViewById(R.id.rl_coupons);
        rl_coupons.setOnClickListener(this);
        layout_web = (LinearLayout) findViewById(R.id.layout_web);
        // Makes the banner a square as wide as the screen, e.g. 1080 px wide gives a 1080 by 1080
        // banner.
        layout_ad.setLayoutParams(new RelativeLayout.LayoutParams(metric.widthPixels,
                metric.widthPixels));

        layout_ad.setFocusable(true);
        layout_ad.setFocusableInTouchMode(true);
        layout_ad.requestFocus();

        // Sets up the description web view: JavaScript for the page and the detectDevice call, a
        // custom client, DOM and database storage, and a cache directory.
        myWebView = (ProgressWebView) findViewById(R.id.webkit);
        // onLongClick returns true, so long presses on the page are consumed here.
        myWebView.setOnLongClickListener(this);
        WebSettings webSettings = myWebView.getSettings();
        // Needed for the javascript: call made in onPageFinished and for scripts to reach the
        // exposed interface object.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("GBK");
        // 把所有的链接不从默认的应用打开，设置WebViewClent
        myWebView.setWebViewClient(new ProductWebViewClient());
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
        myWebView.getSettings().setDatabaseEnabled(true);   //开启 database storage API 功能
        // The same directory string is used for both the database path and the app cache path.
        String cacheDirPath = getFilesDir().getAbsolutePath() + "Bridevio/Web";   //设置数据库缓存路径
        myWebView.getSettings().setDatabasePath(cacheDirPath);
        myWebView.getSettings().setAppCachePath(cacheDirPath);
        myWebView.getSettings().setAppCacheEnabled(true);

        // Page scripts reach this object under the name "bridevio". Only methods marked
        // @JavascriptInterface are callable from them.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "bridevio");

        // Channel extras stay null when the caller did not supply them, which addGoods and
        // addShopping test.
        channel_id = getIntent().getStringExtra("channel_id");
        channel_type = getIntent().getStringExtra("channel_type");

        // The url extra carries the goods id after an equals sign; for "detail?goods_id=123" the
        // split yields "123" and the page loaded is html_url plus
        // "#product/detail~goods_id=123&hidden=true".
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // An url with no equals sign splits into one element, so nothing is loaded instead of
            // indexing past the array.
            if (url.split("=").length > 1)
                myWebView.loadUrl(Constant.html_url + "#product/detail~goods_id=" + url.split("=")[1] + "&hidden=true");
        }

        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_product_price = (TextView) findViewById(R.id.tv_product_price);
        tv_sale_num = (TextView) findViewById(R.id.tv_sale_num);
        tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
        tv_praise = (TextView) findViewById(R.id.tv_praise);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        grid_desc = (MyGridView) findViewById(R.id.grid_desc);
        tv_origin_goods_price = (TextView) findViewById(R.id.tv_origin_goods_price);
        layout_car = (LinearLayout) findViewById(R.id.layout_car);
        tv_matched = (TextView) findViewById(R.id.tv_matched);
        tv_coupons1= (TextView) findViewById(R.id.tv_coupons1);
        tv_coupons2= (TextView) findViewById(R.id.tv_coupons2);
        tv_coupons3= (TextView) findViewById(R.id.tv_coupons3);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_store_praise = (TextView) findViewById(R.id.tv_store_praise);
        layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        lv_commit = (MyListView) findViewById(R.id.lv_commit);
        img_store_logo = (ImageView) findViewById(R.id.img_store_logo);
        commitAdapter = new ProductDetailCommitAdapter(this);
        commitAdapter.setImageItemClickListener(imageItemClickListener);
        commitAdapter.setLayoutInflater(getLayoutInflater());
        lv_commit.setAdapter(commitAdapter);
        descAdapter = new ProductDescAdapter(this);
        descAdapter.setLayoutInflater(getLayoutInflater());
        grid_desc.setAdapter(descAdapter);
        rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
        rl_chat.setOnClickListener(this);
        // Chat, share and collect start disabled; handler case 1 and goodsSpecs enable them once
        // the data they read is loaded.
        rl_chat.setClickable(false);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        btn_share.setClickable(false);
        btn_collect = (ImageView) findViewById(R.id.btn_collect);
        btn_collect.setOnClickListener(this);
        btn_collect.setClickable(false);
        btn_notice = (ImageView) findViewById(R.id.btn_notice);
        btn_notice.setOnClickListener(this);

        sharePopuWindow = new SharePopuWindow(this);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_buy.setOnClickListener(this);
        buyPopuwindow = new BuyPopuwindow(this, this);
        // Fills the star array in the order of the id array, a to e, which is the order setStar
        // walks.
        for (int i = 0; i < imageView.length; i++) {
            imageView[i] = (ImageView) findViewById(id[i]);
        }

        // When the buy popup closes it is told to reset its count through setNum; the null check
        // guards the field.
        buyPopuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (buyPopuwindow != null) {
                    buyPopuwindow.setNum();
                }
            }
        });

        txt_cart_num = (TextView) findViewById(R.id.txt_cart_num);
        // Cart badge from the cached global count: empty or "0" hides it, "120" shows "99+", "7"
        // shows "7"; handler case 4 repeats this after each refresh.
        if (!"".equals(Constant.SHOPPINGCART_NUM)) {
            if (Integer.parseInt(Constant.SHOPPINGCART_NUM) > 0) {
                txt_cart_num.setVisibility(View.VISIBLE);
                if (Integer.parseInt(Constant.SHOPPINGCART_NUM) > 99) {
                    txt_cart_num.setText("99+");
                } else {
                    txt_cart_num.setText(Constant.SHOPPINGCART_NUM);
                }
            } else {
                txt_cart_num.setVisibility(View.GONE);
            }
        } else {
            txt_cart_num.setVisibility(View.GONE);
        }

        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        layout_size = (RelativeLayout) findViewById(R.id.layout_size);
        layout_size.setOnClickListener(this);
        rl_car = (RelativeLayout) findViewById(R.id.rl_car);
        rl_car.setOnClickListener(this);
        rl_car_none = (RelativeLayout) findViewById(R.id.rl_car_none);
        rl_car_none.setOnClickListener(this);
        tv_comment_none = (TextView) findViewById(R.id.tv_comment_none);

        ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
        ll_shop.setOnClickListener(this);
        rl_shoppingcart = (RelativeLayout) findViewById(R.id.rl_shoppingcart);
        rl_shoppingcart.setOnClickListener(this);

        tv_comment_none.setClickable(false);

        ll_shop.setClickable(false);

        layout_size.setClickable(false);
        // Both maintain modes show the maintenance button and hide share, collect, notice and
        // shop, since the page is used to pick an item for the caller.
        if ("maintain".equals(getIntent().getStringExtra("type")) ||
                "add_maintain".equals(getIntent().getStringExtra("type"))) {
            btn_maintenance.setVisibility(View.VISIBLE);
            btn_share.setVisibility(View.GONE);
            btn_collect.setVisibility(View.GONE);
            btn_notice.setVisibility(View.GONE);
            ll_shop.setVisibility(View.GONE);
        }

        // Header pull reloads or returns from the web view, footer pull shows the web view, and
        // scroll reports drive the nav bar fade.
        layout_pull = (ProductDetailPullLayout) findViewById(R.id.layout_pull);
        layout_pull.setOnHeaderRefreshListener(this);
        layout_pull.setOnFooterRefreshListener(this);
        layout_pull.setEnablePullBottom(true);
        layout_pull.setAdView(layout_ad, metric);
        layout_pull.setOnScrollListener(this);

        layout_main = (LinearLayout) findViewById(R.id.layout_main);

        // Starts all four button backgrounds at full alpha, matching isTopView being true at
        // launch.
        bgBackDrawable = btn_back.getBackground();

        bgBackDrawable.setAlpha(alphaMax);
        bgShareDrawable = btn_share.getBackground();
        bgShareDrawable.setAlpha(alphaMax);
        bgColletDrawable = btn_collect.getBackground();
        bgColletDrawable.setAlpha(alphaMax);
        bgNoticeDrawable = btn_notice.getBackground();

        bgNoticeDrawable.setAlpha(alphaMax);

        // Takes the goods id before getData runs, because getData sends goods_id in its first
        // request.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url")))
            goods_id = getIntent().getStringExtra("url").split("=")[1];

        // When the coupon popup closes, both the coupon data and the coupon labels are reloaded so
        // claims made inside it show on the page.
        mVolume = new VolumePopwindow();
        mVolume.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                getGoodsCoupons();
                getAccordingSecurities(true);
            }

        });
        // The loading indicator stays up until a handler case or a coupon callback hides it.
        showLoading();
        getData();
        setCartNums();
    }

    /**
     * Shows the car row for match_car_model_status: "0" hides the car section, "1" shows the
     * choose-a-car row, "2" shows the saved brand, line and model from shared preferences, and "3"
     * does the same plus the matched label.
     */
    private void initCar() {
        if ("0".equals(match_car_model_status)) {
            layout_car.setVisibility(View.GONE);
        } else if ("1".equals(match_car_model_status)) {
            rl_car_none.setVisibility(View.VISIBLE);
        } else if ("2".equals(match_car_model_status)) {
            BridevioImageLoader.getLoaer(this).displayImage(MyApplication.getInstance().getSharedPreferences().getString("brand_img"), iv_brand);
            tv_car_brand.setText(MyApplication.getInstance().getSharedPreferences().getString("brand_name") + "  " +
                    MyApplication.getInstance().getSharedPreferences().getString("line_name"));
            tv_model.setText(MyApplication.getInstance().getSharedPreferences().getString("model_name"));
            rl_car.setVisibility(View.VISIBLE);
        } else if ("3".equals(match_car_model_status)) {
            BridevioImageLoader.getLoaer(this).displayImage(MyApplication.getInstance().getSharedPreferences().getString("brand_img"), iv_brand);
            tv_car_brand.setText(MyApplication.getInstance().getSharedPreferences().getString("brand_name") + "  " +
                    MyApplication.getInstance().getSharedPreferences().getString("line_name"));
            tv_model.setText(MyApplication.getInstance().getSharedPreferences().getString("model_name"));
            rl_car.setVisibility(View.VISIBLE);
            tv_matched.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches base info; on errcode "0" it rebuilds imgUrls, descs and commits, sets the product
     * fields and chains goodsSpecs and goodsShop. 106 goes to login, other codes toast errmsg, and
     * a parse error toasts a parse message; the page is drawn only when goodsSpecs posts code 1.
     */
    private void getData() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("goods_id", goods_id);
        mHashMap.put("api_version", "1.550");

        HttpRequest.getInstance().request(Constant.server_url + "product/get_goods_base_info", "GET", mHashMap,
                ProductDetailActivity.this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                // Cleared first so a refresh replaces the banner list instead of
                                // growing it.
                                imgUrls.clear();
                                JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("banner"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String load = new String();
                                    // Reads entry 0 on every pass, so goods_image ends as the
                                    // first banner image; an empty banner array leaves the
                                    // previous value.
                                    goods_image = jsonArray.getJSONObject(0).getString("image_url");
                                    load = jsonArray.getJSONObject(i).getString("image_url");
                                    imgUrls.add(load);
                                }

                                descs.clear();
                                JSONArray descArray = new JSONArray(jsonObject.getJSONObject("data").getString("goods_desc"));
                                for (int i = 0; i < descArray.length(); i++) {
                                    PopOneList desc = new PopOneList();
                                    desc.setId(descArray.getJSONObject(i).getString("icon"));
                                    desc.setName(descArray.getJSONObject(i).getString("desc"));
                                    descs.add(desc);
                                }

                                product_name = jsonObject.getJSONObject("data").getString("goods_name");
                                origin_goods_price = jsonObject.getJSONObject("data").getString("origin_price");
                                discount_price = jsonObject.getJSONObject("data").getString("discount_price");
                                product_price = jsonObject.getJSONObject("data").getString("price");
                                sale_num = jsonObject.getJSONObject("data").getString("sales");
                                collect_num = jsonObject.getJSONObject("data").getString("collection_num");
                                goods_id = jsonObject.getJSONObject("data").getString("goods_id");
                                praise = jsonObject.getJSONObject("data").getString("high_opinion_ratio");
                                // getBoolean throws JSONException when the value is missing or not
                                // a boolean, which lands in the parse-error branch.
                                isCollect = jsonObject.getJSONObject("data").getBoolean("collection_status");
                                brand = jsonObject.getJSONObject("data").getString("brand_name");
                                store_id = jsonObject.getJSONObject("data").getString("shop_id");
                                shipping_city = jsonObject.getJSONObject("data").getString("shipping_city");

                                // Review list rebuilt from scratch; each review takes content,
                                // author, avatar, time and status from nested objects.
                                commits.clear();
                                JSONArray commitArray = new JSONArray(jsonObject.getJSONObject("data").getString("goods_remark_list"));
                                for (int i = 0; i < commitArray.length(); i++) {
                                    ProductDetailCommit mCommit = new ProductDetailCommit();
                                    mCommit.setContent(commitArray.getJSONObject(i).getJSONObject("remark_content").getString("comment_content"));
                                    mCommit.setHead(commitArray.getJSONObject(i).getJSONObject("customer_info").getString("user_image"));
                                    mCommit.setName(commitArray.getJSONObject(i).getJSONObject("customer_info").getString("user_name"));
                                    mCommit.setTime(commitArray.getJSONObject(i).getJSONObject("remark_content").getString("comment_time"));
                                    mCommit.setRemark_status(commitArray.getJSONObject(i).getJSONObject("remark_content").getString("remark_status"));
                                    // Copies review images by count: one fills img1, two fill img1
                                    // and img2, up to four; the last branch runs only above four
                                    // and keeps the first five, so seven images give img1 to img5.
                                    if (commitArray.getJSONObject(i).getJSONObject("remark_content").getJSONArray("product_img").length() > 0) {
                                        if (commitArray.getJSONObject(i).getJSONObject("remark_content").getJSONArray("product_img").length() == 1) {
                                            mCommit.setImg1(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(0).toString());
                                        } else if (commitArray.getJSONObject(i).getJSONObject("remark_content").getJSONArray("product_img").length() == 2) {
                                            mCommit.setImg1(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(0).toString());
                                            mCommit.setImg2(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(1).toString());
                                        } else if (commitArray.getJSONObject(i).getJSONObject("remark_content").getJSONArray("product_img").length() == 3) {
                                            mCommit.setImg1(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(0).toString());
                                            mCommit.setImg2(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(1).toString());
                                            mCommit.setImg3(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(2).toString());
                                        } else if (commitArray.getJSONObject(i).getJSONObject("remark_content").getJSONArray("product_img").length() == 4) {
                                            mCommit.setImg1(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(0).toString());
                                            mCommit.setImg2(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(1).toString());
                                            mCommit.setImg3(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(2).toString());
                                            mCommit.setImg4(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(3).toString());
                                        } else if (commitArray.getJSONObject(i).getJSONObject("remark_content").getJSONArray("product_img").length() >= 4) {
                                            mCommit.setImg1(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(0).toString());
                                            mCommit.setImg2(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(1).toString());
                                            mCommit.setImg3(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(2).toString());
                                            mCommit.setImg4(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(3).toString());
                                            mCommit.setImg5(commitArray.getJSONObject(i).getJSONObject("remark_content")
                                                    .getJSONArray("product_img").get(4).toString());
                                        }
                                    }

                                    commits.add(mCommit);
                                }
                                // Both requests start together and finish in any order, so handler
                                // cases 1 and 10 can arrive either way round.
                                goodsSpecs();
                                goodsShop();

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

    /**
     * Loads specs for the goods and a region: stock, install flag, licence, purchase limit,
     * categories and SKU rows, then auto-selects a lone option, asks for the shop's service
     * contact and posts code 1 to draw the page.
     */
    private void goodsSpecs() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();

        mHashMap.put("goods_id", goods_id);
        // Region comes from storesCityId if not empty, else stores_cityId, else city_code.
        if (!MyApplication.getInstance().getSharedPreferences().getString("storesCityId").equalsIgnoreCase("")) {
            mHashMap.put("region_id", MyApplication.getInstance().getSharedPreferences().getString("storesCityId"));
        } else if (!MyApplication.getInstance().getSharedPreferences().getString("stores_cityId").equalsIgnoreCase("")) {
            mHashMap.put("region_id", MyApplication.getInstance().getSharedPreferences().getString("stores_cityId"));
        } else {
            mHashMap.put("region_id", MyApplication.getInstance().getSharedPreferences().getString("city_code"));
        }
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "product/get_goods_specs", "GET", mHashMap,
                ProductDetailActivity.this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {

                                stockNum = jsonObject.getJSONObject("data").getString("stock_count");
                                // Kept in the install field, which handler case 1 and the add and
                                // buy clicks pass to the popup.
                                install = jsonObject.getJSONObject("data").getBoolean("install");
                                sstore_license_id = jsonObject.getJSONObject("data").getString("sstore_license_id");
                                purchase_num_limited = jsonObject.getJSONObject("data").getString("purchanse_num_limited");

                                // Categories are rebuilt on each call, so a reload after the
                                // install-shop list drops earlier check and canSelect state.
                                skus.clear();
                                JSONArray typeArray = new JSONArray(jsonObject.getJSONObject("data").getString("type_property"));
                                for (int i = 0; i < typeArray.length(); i++) {
                                    ProductSku mProductSku = new ProductSku();
                                    mProductSku.setId(typeArray.getJSONObject(i).getString("id"));
                                    mProductSku.setName(typeArray.getJSONObject(i).getString("name"));
                                    mProductSku.setType_name(typeArray.getJSONObject(i).getString("type_name"));

                                    // Each category gets its own list; the options start unchecked
                                    // and selectable.
                                    skuChilds = new ArrayList<ProductSkuChild>();

                                    // An empty data string leaves the category with no options
                                    // instead of failing to parse.
                                    if (!TextUtils.isEmpty(typeArray.getJSONObject(i).getString("data"))) {
                                        JSONArray childArray = new JSONArray(typeArray.getJSONObject(i).getString("data"));

                                        for (int j = 0; j < childArray.length(); j++) {
                                            ProductSkuChild mProductSkuChild = new ProductSkuChild();

                                            mProductSkuChild.setCheck(false);
                                            mProductSkuChild.setCanSelect(true);
                                            // The option id is read under a key equal to the
                                            // category's type_name, so with type_name "color" a
                                            // child {"color":"red"} gets id "red".
                                            mProductSkuChild.setId(childArray.getJSONObject(j).getString(typeArray.getJSONObject(i).getString("type_name")));
                                            mProductSkuChild.setType(childArray.getJSONObject(j).getString("type"));
                                            skuChilds.add(mProductSkuChild);

                                            //如果childArray.length()等于1，那么商品默认选中(注：同一类型下面只有一个child属性)
                                            if (childArray.length() == 1) {
                                                // A category with exactly one option counts toward
                                                // statusValue, records itself as parentValue with
                                                // childValue 0, and the option starts checked.
                                                statusValue++;

                                                childValue = j;
                                                parentValue = i;
                                                mProductSkuChild.setCheck(true);
                                            }

                                        }
                                    }
                                    mProductSku.setSkus(skuChilds);
                                    skus.add(mProductSku);

                                }


                                // SKU rows get key/value pairs only when there are one or two
                                // categories: value1 from category 0's type_name and value2 from
                                // category 1's. With types "color" and "size",
                                // {"color":"red","size":"L"} gives value1 "red", value2 "L"; three
                                // or more categories set no keys.
                                pSkus.clear();
                                JSONArray pSkuArray = new JSONArray(jsonObject.getJSONObject("data").getString("sku"));

                                for (int i = 0; i < pSkuArray.length(); i++) {
                                    Sku mSku = new Sku();
                                    mSku.setPrice(pSkuArray.getJSONObject(i).getString("price"));
                                    mSku.setSku_id(pSkuArray.getJSONObject(i).getString("sku_id"));
                                    mSku.setSku_num(pSkuArray.getJSONObject(i).getString("sku_num"));
                                    mSku.setInstall_price(pSkuArray.getJSONObject(i).getString("install_price"));
                                    mSku.setDiscount_price(pSkuArray.getJSONObject(i).getString("discount_price"));
                                    if (skus.size() > 0) {
                                        if (skus.size() == 1) {
                                            if (pSkuArray.getJSONObject(i).has(skus.get(0).getType_name())) {
                                                mSku.setKey1(skus.get(0).getType_name());
                                                mSku.setValue1(pSkuArray.getJSONObject(i).getString(skus.get(0).getType_name()));
                                            }
                                        }
                                        if (skus.size() == 2) {
                                            if (pSkuArray.getJSONObject(i).has(skus.get(0).getType_name())) {
                                                mSku.setKey1(skus.get(0).getType_name());
                                                mSku.setValue1(pSkuArray.getJSONObject(i).getString(skus.get(0).getType_name()));
                                            }
                                            if (pSkuArray.getJSONObject(i).has(skus.get(1).getType_name())) {
                                                mSku.setKey2(skus.get(1).getType_name());
                                                mSku.setValue2(pSkuArray.getJSONObject(i).getString(skus.get(1).getType_name()));
                                            }
                                        }
                                    }
                                    pSkus.add(mSku);
                                }

                                // 如果有且只有一个默认选项,进行设置状态
                                if (statusValue == 1 && skus.size() > 1) {
                                    // Runs the selection linkage for the lone preset option so the
                                    // other category's options reflect stock before the popup
                                    // opens; one category has nothing to link.
                                    setSelected(parentValue, childValue, true);
                                }

                                // store_id was set by getData before this request was started, so
                                // it can be sent here.
                                getClientId();
                                // An empty message means case 1 renders without a toast.
                                sendToHandler(1, "");
                                // Collect is enabled on the main thread, since runOnUiThread runs
                                // the action there.
                                runOnUiThread(() -> btn_collect.setClickable(true));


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

    /**
     * Loads shop credit, star level, praise rate, icon and name, then posts code 10 to show them;
     * network and parse failures post code 0.
     */
    private void goodsShop() {

        HashMap<String, Object> mHashMap = new HashMap<String, Object>();

        mHashMap.put("goods_id", goods_id);
        mHashMap.put("api_version", "1.550");

        HttpRequest.getInstance().request(Constant.server_url + "product/get_goods_shop_info", "GET",
                mHashMap, ProductDetailActivity.this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                // getInt throws JSONException on a missing or non-numeric value,
                                // sending the flow to the parse-error branch.
                                credit_value = jsonObject.getJSONObject("data").getJSONObject("credit").getInt("credit_value");
                                star = jsonObject.getJSONObject("data").getJSONObject("credit").getInt("star");
                                store_praise = jsonObject.getJSONObject("data").getString("praise_rate");
                                store_logo = jsonObject.getJSONObject("data").getString("shop_icon");
                                store_name = jsonObject.getJSONObject("data").getString("shop_name");
                                sendToHandler(10, "");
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

    /**
     * 获取优惠券
     */
    private void getGoodsCoupons() {
        // Posts the goods id and token; on success Gson maps data into mGoodsCoupons, which the
        // coupon popup and the claim flow read, and hides loading.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("goods_id", goods_id);
        mHashMap.put("token", MyApplication.getInstance()
                .getSharedPreferences().getString("token"));
        mHashMap.put("api_version", "1.550");

        // POST with the token, so the result can depend on the logged-in user.
        HttpRequest.getInstance().request(Constant.server_url + "coupons/get_goods_coupons", "POST",
                mHashMap, this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");

                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                Gson gson = new Gson();
                                // The whole coupon model is replaced on each success, so claims
                                // added to its lists locally are superseded by server data.
                                mGoodsCoupons = gson.fromJson(jsonObject.getString("data"), GoodsCoupons.class);
                                hideLoading();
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

    /**
     * 获取优惠券展示文字
     */
    private void getAccordingSecurities(boolean type) {
        // Requests the base-info endpoint with the token and reads only data.coupons, turning each
        // available_price_desc into a label; true also pushes mGoodsCoupons into the popup.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("goods_id", goods_id);
        mHashMap.put("token", MyApplication.getInstance()
                .getSharedPreferences().getString("token"));
        mHashMap.put("api_version", "1.550");

        // Uses the same endpoint as getData but only reads the coupons array from it.
        HttpRequest.getInstance().request(Constant.server_url + "product/get_goods_base_info", "GET", mHashMap,
                ProductDetailActivity.this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            // Emptied before parsing, so a failed parse leaves no labels, although
                            // case 7 is not posted then.
                            myVolume.clear();
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                String data = jsonObject.getString("data");
                                String coupons = new JSONObject(data)
                                        .getString("coupons");
                                JSONArray jsonArray = new JSONArray(coupons);
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    myVolume.add(jsonArray.getJSONObject(i).getString("available_price_desc"));
                                }
                                // Case 7 shows up to three labels, or hides the coupon row when
                                // none arrived.
                                sendToHandler(7, "");
                                // The popup learns whether the user is logged in: a non-empty,
                                // non-null token counts as logged in.
                                if (mVolume != null && type) {
                                    if (!"".equals(MyApplication.getInstance()
                                            .getSharedPreferences().getString("token"))
                                            && MyApplication.getInstance().getSharedPreferences().getString("token") != null) {
                                        mVolume.getData(mGoodsCoupons,
                                                true, receive);
                                    } else {
                                        mVolume.getData(mGoodsCoupons,
                                                false, receive);
                                    }
                                }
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

    /**
     * 获取店铺客服信息
     */
    private void getClientId() {
        // Looks up the shop's customer-service client id and name by store_id; network errors are
        // ignored and only errcode 106 reaches the handler.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("type", "");
        mHashMap.put("store_id", store_id);
        mHashMap.put("api_version", "1.550");

        HttpRequest.getInstance().request(Constant.server_url + "imservice/get_store_customer", "POST", mHashMap,
                ProductDetailActivity.this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // These two values enable the chat click and name the chat partner.
                            if (jsonObject.getString("errcode").equals("0")) {
                                customer_client_id = jsonObject.getJSONObject("data")
                                        .getString("customer_client_id");
                                customer_name = jsonObject.getJSONObject("data")
                                        .getString("customer_name");
                            } else if (jsonObject.getString("errcode").equals("106")) {
                                sendToHandler(106, jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    public void setCartNums() {
        // Fetches the cart total into the shared Constant.SHOPPINGCART_NUM, then posts code 4 to
        // redraw the badge; failures leave the old count.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "shoppingcart/get_amount", "POST", mHashMap,
                ProductDetailActivity.this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                    }

                    @Override
                    public void onComplete(String values) {

                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                // Stored in a static field, so other screens see the same count.
                                Constant.SHOPPINGCART_NUM = jsonObject
                                        .getJSONObject("data").getString("total_amount");
                                sendToHandler(4, "成功");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    public void collect() {
        // Picks cancel or add by the current isCollect; the flag itself changes only in case 2
        // after the server accepts, so a failed call leaves the icon as it was.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("id", goods_id);
        mHashMap.put("type", "goods");
        String url;
        if (isCollect) {
            url = "collection/cancel_collection";
        } else {
            url = "collection/add_collection";
        }

        HttpRequest.getInstance().request(Constant.server_url + url, "POST", mHashMap,
                ProductDetailActivity.this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                // Case 2 flips isCollect and swaps the icon.
                                sendToHandler(2, "");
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

    public void sendToHandler(int what, String msg) {
        // Every callback reports through here: what selects the handler case and obj carries the
        // toast text, empty when no toast is wanted.
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Central dispatcher: 0 error toast, 1 render product, 2 collect toggled, 3 cart or purchase
     * result, 4 cart badge, 5 car match, 6 coupon claimed, 7 coupon labels, 10 shop info, 106
     * login.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // An empty message skips the toast but still hides the loading indicator.
                    if (!"".equals(msg.obj.toString())) {
                        ToastUtil.showToast(ProductDetailActivity.this, msg.obj.toString());
                    }
                    hideLoading();
                    break;
                case 1:
                    // Unlocks the bottom bar and clickable rows, ends a header refresh and updates
                    // the car row.
                    layout_bottom.setVisibility(View.VISIBLE);
                    tv_comment_none.setClickable(true);
                    ll_shop.setClickable(true);
                    layout_size.setClickable(true);
                    layout_pull.onHeaderRefreshComplete();
                    initCar();
                    // The banner is rebuilt only when images arrived, so an empty list keeps the
                    // old banner.
                    if (imgUrls.size() > 0) {
                        layout_ad.removeAllViews();
                        layout_ad.addView(new Advertisements(
                                ProductDetailActivity.this, getLayoutInflater(),
                                3000, ProductDetailActivity.this, "goods")
                                .initView(imgUrls));
                    }

                    tv_product_name.setText(product_name);
                    // A discount price, when present, replaces the original price in the label;
                    // with discount "" and origin "99" the label reads "￥99".
                    if (TextUtils.isEmpty(discount_price)) {
                        tv_product_price.setText("￥" + origin_goods_price);
                    } else {
                        tv_product_price.setText("￥" + discount_price);
                    }

                    tv_sale_num.setText(sale_num);
                    tv_collect_num.setText(collect_num);
                    tv_praise.setText(praise + "%");
                    tv_brand.setText(brand);
                    // Adapter gets the fresh reviews before the empty or more-reviews label is
                    // decided.
                    commitAdapter.update(commits);
                    commitAdapter.notifyDataSetChanged();
                    // No reviews shows "暂无评价" (no reviews yet); one review hides the label; two or
                    // more show "查看更多评价" (see more) and make it open the review list.
                    if (commits.size() == 0) {
                        tv_comment_none.setText("暂无评价");
                    }else if( commits.size() == 1){
                        tv_comment_none.setVisibility(View.GONE);
                    } else {
                        tv_comment_none.setText("查看更多评价");
                        tv_comment_none.setOnClickListener(ProductDetailActivity.this);
                    }
                    // Icon shows the state from this load, e.g. the filled icon when
                    // collection_status was true.
                    if (isCollect) {
                        btn_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_t_pre));
                    } else {
                        btn_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_t));
                    }

                    // The popup is primed with the same price choice as the label, so opening it
                    // later shows current specs.
                    buyPopuwindow.setInstall(install);
                    if (TextUtils.isEmpty(discount_price)) {
                        buyPopuwindow.setData(
                                goods_image, product_name, skus, pSkus, origin_goods_price, stockNum, purchase_num_limited, activity_goods_num_limited, true, 100, 100, true);
                    } else {
                        buyPopuwindow.setData(
                                goods_image, product_name, skus, pSkus, discount_price, stockNum, purchase_num_limited, activity_goods_num_limited, true, 100, 100, true);
                    }

                    // Only plain "maintain" opens the popup at once after loading; "add_maintain"
                    // waits for a tap.
                    if ("maintain".equals(getIntent().getStringExtra("type"))) {
                        buyPopuwindow.setSize(false);
                        buyPopuwindow.setType(true);
                        buyPopuwindow.setInstall(false);
                        buyPopuwindow.showAtLocation(ProductDetailActivity.this
                                .getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

                    }

                    // With a discount the original price is shown struck through; the flag is OR'd
                    // in so other paint flags stay set.
                    if (!TextUtils.isEmpty(discount_price)) {
                        tv_origin_goods_price.setText("￥" + origin_goods_price);
                        tv_origin_goods_price.setVisibility(View.VISIBLE);
                        tv_origin_goods_price.getPaint().setFlags(tv_origin_goods_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        tv_origin_goods_price.setVisibility(View.GONE);
                    }

                    descAdapter.update(descs);
                    descAdapter.notifyDataSetChanged();

                    // Chat and share need name, price and image, which are loaded now.
                    rl_chat.setClickable(true);
                    btn_share.setClickable(true);
                    tv_address.setText(shipping_city);
                    // Loading ends here for the initial load chain.
                    hideLoading();
                    break;
                // Runs after a successful collect call; the background alpha is set again to match
                // the view state: full on the native view, zero on the web view.
                case 2:
                    // 收藏
                    hideLoading();
                    if (isCollect) {
                        isCollect = false;
                        btn_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_t));
                    } else {
                        isCollect = true;
                        btn_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_t_pre));
                    }
                    if (isTopView) {
                        bgColletDrawable.setAlpha(alphaMax);
                    } else {
                        bgColletDrawable.setAlpha(0);
                    }


                    break;
                // Adds the chosen quantity to the cached cart count, treating empty as 0, so "3"
                // plus buyNum 2 gives "5".
                case 3:
                    hideLoading();
                    if ("".equals(Constant.SHOPPINGCART_NUM)) {
                        Constant.SHOPPINGCART_NUM = "" + (0 + buyNum);
                    } else {
                        Constant.SHOPPINGCART_NUM = "" + (Integer.parseInt(Constant.SHOPPINGCART_NUM) + buyNum);
                    }

                    // A direct purchase goes to checkout; add-to-cart only toasts and re-fetches
                    // the real count.
                    if (isBuyNow) {
                        // An install purchase without a channel picks an install shop first
                        // (request 5) using licence, spec and quantity, because addGoods skipped
                        // the cart request on this path.
                        if (isInstall && channel_id == null) {
                            bundle = new Bundle();
                            bundle.putString("license_id", sstore_license_id);
                            bundle.putString("spec_id", skuId);
                            bundle.putString("quantity", buyNum + "");
                            bundle.putString("type", "product");
                            gotoActivityWithDataForResult(ProductDetailActivity.this, InstallShopListActivity.class, bundle, 5, false);

                        } else {
                            // Otherwise checkout uses the rec_ids from addgoods, with to_store "1"
                            // for installation and "0" otherwise.
                            bundle = new Bundle();
                            bundle.putString("rec_id", rec_ids);
                            if (isInstall) {
                                bundle.putString("to_store", "1");
                            } else {
                                bundle.putString("to_store", "0");
                            }
                            gotoActivityWithDataForResult(ProductDetailActivity.this, ConfirmOrderActivity.class, bundle, 1, false);
                        }
                    } else {
                        // The toast means "added to cart"; setCartNums then replaces the local
                        // estimate with the server total.
                        ToastUtil.showToast(ProductDetailActivity.this, "加入购物车成功");
                        setCartNums();
                    }

                    break;
                case 4:
                    // Same badge rule as initUI: hidden for empty or zero, "99+" above 99.
                    if (!"".equals(Constant.SHOPPINGCART_NUM)) {
                        if (Integer.parseInt(Constant.SHOPPINGCART_NUM) > 0) {
                            txt_cart_num.setVisibility(View.VISIBLE);
                            if (Integer.parseInt(Constant.SHOPPINGCART_NUM) > 99) {
                                txt_cart_num.setText("99+");
                            } else {
                                txt_cart_num.setText(Constant.SHOPPINGCART_NUM);
                            }
                        } else {
                            txt_cart_num.setVisibility(View.GONE);
                        }
                    } else {
                        txt_cart_num.setVisibility(View.GONE);
                    }

                    break;
                // After matchModel: status "2" hides the matched label and "3" shows it; other
                // values leave it alone.
                case 5:
                    hideLoading();
                    if ("2".equals(match_car_model_status)) {
                        tv_matched.setVisibility(View.GONE);
                    } else if ("3".equals(match_car_model_status)) {
                        tv_matched.setVisibility(View.VISIBLE);
                    }

                    break;
                // After a successful claim: toast the message, refresh the open popup with the
                // coupon data, then reload the labels.
                case 6:

                    hideLoading();
                    ToastUtil.showToast(ProductDetailActivity.this, msg.obj.toString());
                    // Skipped when the popup or coupon data is missing, but the labels reload
                    // anyway.
                    if (mVolume != null && mGoodsCoupons != null) {
                        if (!"".equals(MyApplication.getInstance()
                                .getSharedPreferences().getString("token"))
                                && MyApplication.getInstance().getSharedPreferences().getString("token") != null) {
                            mVolume.getData(mGoodsCoupons,
                                    true, receive);
                        } else {
                            mVolume.getData(mGoodsCoupons,
                                    false, receive);
                        }
                    }

                    getAccordingSecurities(true);
                    break;
                // Labels fill in order for indexes 0, 1 and 2; with five descriptions only the
                // first three show, and an empty list hides the row.
                case 7:
                    rl_coupons.setVisibility(View.VISIBLE);

                    for (int i = 0; i < myVolume.size(); i++) {
                        if (i == 0) {
                            tv_coupons1.setText(myVolume.get(i));
                            tv_coupons1.setBackgroundResource(R.drawable.btn_screening_background_red);
                        }
                        if (i == 1) {
                            tv_coupons2.setText(myVolume.get(i));
                            tv_coupons2.setBackgroundResource(R.drawable.btn_screening_background_red);
                        }
                        if (i == 2) {
                            tv_coupons3.setText(myVolume.get(i));
                            tv_coupons3.setBackgroundResource(R.drawable.btn_screening_background_red);
                        }
                    }
                    if (myVolume.size() < 1) {
                        rl_coupons.setVisibility(View.GONE);
                    }
                    break;
                // Shop info: the brand row shows only when brand is non-empty; stars, store name
                // and logo follow.
                case 10:

                    if (TextUtils.isEmpty(brand)) {
                        rl_brand.setVisibility(View.GONE);
                    } else {
                        rl_brand.setVisibility(View.VISIBLE);
                    }


                    setStar(credit_value, star);
                    tv_store_name.setText(store_name);

                    BridevioImageLoader.getLoaer(ProductDetailActivity.this).displayImage(store_logo, img_store_logo);


                    // Praise is parsed as a number; 0 shows "100.00%" and any other value shows
                    // the raw text plus "%", e.g. "98.5" shows "98.5%".
                    if (Float.valueOf(store_praise) == 0) {
                        tv_store_praise.setText("100.00%");
                    } else {
                        tv_store_praise.setText(store_praise + "%");
                    }

                    break;
                // Invalid or expired session: opens login through gotoActivityWithFinishOtherAll.
                case 106:
                    gotoActivityWithFinishOtherAll(ProductDetailActivity.this, LoginActivity.class, false);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 设置星级的方法
     *
     * @param credit_value
     * @param star
     */
    private void setStar(int credit_value, int star) {
        // Picks star_1 to star_4 for star levels 1 to 4 and applies it to the first credit_value
        // views; with star 3 and credit_value 2 two views get star_3 and the rest keep their
        // image. Any other star level sets all five to star_5.
        int img = R.drawable.star_1;

        // Any star value outside 1 to 4, including 0 or 5, goes to the all-five branch.
        if (star == 1 || star == 2 || star == 3 || star == 4) {
            if (star == 1) {
                img = R.drawable.star_1;
            } else if (star == 2) {
                img = R.drawable.star_2;
            } else if (star == 3) {
                img = R.drawable.star_3;
            } else if (star == 4) {
                img = R.drawable.star_4;
            }

            // credit_value counts views into the five-element imageView array, five at most.
            for (int i = 0; i < credit_value && i < imageView.length; i++) {
                imageView[i].setImageResource(img);
            }
        } else {
            //设置初始图片，这里默认使用五颗星的时候
            for (int i = 0; i < imageView.length; i++) {
                imageView[i].setImageResource(R.drawable.star_5);
            }
        }
    }

    /**
     * Routes every registered click by view id; the purchase, cart, collect and coupon actions
     * check the token from shared preferences first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both car rows open CarBrandActivity with request 2; onActivityResult accepts its
            // result code 3.
            case R.id.rl_car:
                bundle = new Bundle();
                bundle.putString("type", "product");
                gotoActivityWithDataForResult(this, CarBrandActivity.class, bundle, 2, false);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.rl_coupons:
                // Does nothing until coupons have loaded; the popup gets the login state and shop
                // name and is anchored to the bottom of rla_volume.
                if (mGoodsCoupons != null) {
                    if (!"".equals(MyApplication.getInstance()
                            .getSharedPreferences().getString("token"))
                            && MyApplication.getInstance().getSharedPreferences().getString("token") != null) {
                        mVolume.VolumePopwindowData(this,
                                mGoodsCoupons, true, receive, store_name);
                    } else {
                        mVolume.VolumePopwindowData(this,
                                mGoodsCoupons, false, receive, store_name);
                    }

                    mVolume.showAtLocation((View) findViewById(R.id.rla_volume),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.rl_car_none:
                bundle = new Bundle();
                bundle.putString("type", "product");
                gotoActivityWithDataForResult(this, CarBrandActivity.class, bundle, 2, false);
                break;
            case R.id.layout_size:
                // In maintain modes the spec popup opens in purchase mode without install;
                // otherwise it only shows sizes.
                if ("maintain".equals(getIntent().getStringExtra("type"))
                        || "add_maintain".equals(getIntent().getStringExtra("type"))) {
                    buyPopuwindow.setSize(false);
                    buyPopuwindow.setType(true);
                    buyPopuwindow.setInstall(false);
                    buyPopuwindow.showAtLocation(ProductDetailActivity.this
                            .getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } else {
                    buyPopuwindow.setSize(true);
                    buyPopuwindow.showAtLocation(ProductDetailActivity.this
                            .getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
                // Analytics event recorded whichever branch ran.
                MobclickAgent.onEvent(this, "choose_SaleProp");
                break;

            case R.id.tv_comment_none:
                bundle = new Bundle();
                // The review list gets the id after the first equals sign of the url extra, the
                // same split as initUI.
                bundle.putString("id", getIntent().getStringExtra("url").split("=")[1]);
                bundle.putString("url", "product/get_remark_list");
                bundle.putString("title", "商品评价");
                gotoActivityWithData(this, ProductEvaluationActivity.class, bundle, false);
                break;
            case R.id.ll_shop:
                bundle = new Bundle();
                bundle.putString("shopId", store_id);
                gotoActivityWithData(this, ShopDetailActivity.class, bundle, false);
                break;
            case R.id.rl_chat:
                // Chat needs a token and a loaded service id; it starts IM once, names the partner
                // by customer_name or else store name, and attaches the product name, price, image
                // and id.
                if (!TextUtils.isEmpty(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
                    if (!TextUtils.isEmpty(customer_client_id)) {
                        if (!MyApplication.getInstance().isInitIM) {
                            MyApplication.getInstance().initChat();
                        }
                        bundle = new Bundle();

                        UserInfo mUserInfo = new UserInfo();
                        mUserInfo.setClient_id(customer_client_id);
                        if (!TextUtils.isEmpty(customer_name)) {
                            mUserInfo.setName(customer_name);
                        } else {
                            mUserInfo.setName(store_name);
                        }
                        mUserInfo.setStoreId(store_id);
                        mUserInfo.setAvater(store_logo);
                        mUserInfo.setUnread(0);

                        bundle = new Bundle();
                        bundle.putSerializable("USER_INFO", mUserInfo);
                        bundle.putString("product_id", goods_id);
                        bundle.putString("product_content", product_name);
                        // Uses product_price with a currency sign, not the discount shown on the
                        // page.
                        bundle.putString("product_price", "￥" + product_price);
                        bundle.putString("product_img", goods_image);
                        gotoActivityWithData(this, ChatActivity.class, bundle, false);
                    }
                } else {
                    gotoActivity(this, LoginActivity.class, false);
                }
                break;
            case R.id.rl_shoppingcart:
                // Cart opens for result with request 1 when logged in; otherwise login.
                if (!"".equals(MyApplication.getInstance()
                        .getSharedPreferences().getString("token"))
                        && MyApplication.getInstance().getSharedPreferences().getString("token") != null) {
                    gotoActivityForResult(ProductDetailActivity.this,
                            MyShoppingCartActivity.class, 1, false);
                } else {
                    gotoActivity(this, LoginActivity.class, false);
                }
                break;
            case R.id.tv_add:
                // 添加到购物车
                if (!"".equals(MyApplication.getInstance()
                        .getSharedPreferences().getString("token"))
                        && MyApplication.getInstance().getSharedPreferences().getString("token") != null) {
                    // Add to cart opens the popup with type false and the spec-level install flag.
                    buyPopuwindow.setSize(false);
                    buyPopuwindow.setType(false);
                    buyPopuwindow.setInstall(install);
                    buyPopuwindow.showAtLocation(ProductDetailActivity.this
                            .getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

                } else {
                    gotoActivity(this, LoginActivity.class, false);
                }
                MobclickAgent.onEvent(this, "goods_details_LinkBasket");
                break;
            case R.id.tv_buy:
                // 立即购买
                if (!"".equals(MyApplication.getInstance()
                        .getSharedPreferences().getString("token"))
                        && MyApplication.getInstance().getSharedPreferences().getString("token") != null) {
                    // Buy now uses type true, which the popup passes back as isBuyNow in addGoods.
                    buyPopuwindow.setSize(false);
                    buyPopuwindow.setType(true);
                    buyPopuwindow.setInstall(install);
                    buyPopuwindow.showAtLocation(ProductDetailActivity.this
                            .getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } else {
                    gotoActivity(this, LoginActivity.class, false);
                }
                MobclickAgent.onEvent(this, "goods_details_LinkBuy");
                break;
            case R.id.btn_maintenance:
                // Maintenance always uses purchase mode without install.
                buyPopuwindow.setSize(false);
                buyPopuwindow.setType(true);
                buyPopuwindow.setInstall(false);
                buyPopuwindow.showAtLocation(ProductDetailActivity.this
                        .getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_share:
                // 分享
                sharePopuWindow.setData("我在示例好物店 看到" + product_name,
                        "只要" + product_price + "元，隔壁老王都买了这个，你也来看看吧~", Constant.html_url + "#product/~goods_id=" + goods_id, goods_image);
                // The share card's link points to the web product page for goods_id.
                sharePopuWindow.showAtLocation(ProductDetailActivity.this
                        .getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_collect:

                // Collecting needs a non-empty, non-null token; otherwise login opens.
                if (!"".equals(MyApplication.getInstance()
                        .getSharedPreferences().getString("token"))
                        && MyApplication.getInstance().getSharedPreferences().getString("token") != null) {
                    collect();
                } else {
                    gotoActivity(this, LoginActivity.class, false);
                }
                break;
            case R.id.btn_notice:
                // Messages check only that the token is non-empty, start IM when needed and open
                // the chat list; otherwise login opens for request 1.
                if (!"".equals(MyApplication.getInstance()
                        .getSharedPreferences().getString("token"))) {
                    if (!MyApplication.getInstance().isInitIM) {
                        MyApplication.getInstance().initChat();
                    }
                    MobclickAgent.onEvent(this, "my_message");
                    gotoActivity(ProductDetailActivity.this, ChatMainActivity.class, false);
                } else {
                    gotoActivityForResult(ProductDetailActivity.this, LoginActivity.class, 1, false);
                }
                break;
        }
    }

    @Override
    public void select(int position, int p, boolean chooseType) {
        // Popup callback for an option tap, forwarded unchanged to setSelected.
        setSelected(position, p, chooseType);
    }

    /**
     * Makes the tapped option the only checked one in its category and, with two categories,
     * limits the other category to options sharing an in-stock SKU with it. If red pairs with L
     * (stock 5) and M (stock 0), choosing red leaves only L selectable; deselecting first locks
     * all then unlocks all. The lists then go back to the popup.
     */
    private void setSelected(int position, int p, boolean chooseType) {

        // 清除当前点击类别下所有选项的选中状态，保证唯一性
        for (int i = 0; i < skus.get(position).getSkus().size(); i++) {
            // Clearing every option first keeps a single checked option per category.
            skus.get(position).getSkus().get(i).setCheck(false);
        }

        // 当前只有当有两个子项的时候才会发生联动，所有检查两个子项
        if (position == 0 && skus.size() > 1) {
            // 对另外一类标签产生联动，将所有标签都设置成不可用
            for (int i = 0; i < skus.get(1).getSkus().size(); i++) {
                // Choosing locks every option of the other category; deselecting unlocks them all,
                // and the loop below only unlocks more.
                if (chooseType)
                    skus.get(1).getSkus().get(i).setCanSelect(false);
                else
                    skus.get(1).getSkus().get(i).setCanSelect(true);
            }
            // 然后检查当前已经选中状态下的子项为哪一个，根据数据表匹配，出结果
            for (int i = 0; i < pSkus.size(); i++) {
                // Finds SKU rows whose category-0 value equals the tapped option's id.
                if (skus.get(position).getSkus().get(p).getId()
                        .equals(pSkus.get(i).getValue1())) {
                    // 表示已经找到符合条件的sku，然后把所有包含的sku找出来
                    for (int j = 0; j < skus.get(1).getSkus().size(); j++) {
                        // Unlocks the matching category-1 option only when that row's sku_num is
                        // above zero.
                        if (skus.get(1).getSkus().get(j).getId()
                                .equals(pSkus.get(i).getValue2())
                                && Integer.parseInt(pSkus.get(i).getSku_num()) > 0) {
                            // 表示当前sku对应的库存量大于0，需要启用按钮
                            skus.get(1).getSkus().get(j).setCanSelect(true);
                        }
                    }
                }
            }
        }
        // 当前只有当有两个子项的时候才会发生联动，所有检查两个子项
        if (position == 1) {
            // 对另外一类标签产生联动，将所有标签都设置成不可用
            for (int i = 0; i < skus.get(0).getSkus().size(); i++) {
                // Same locking as for category 0, mirrored; position 1 exists only when there are
                // at least two categories.
                if (chooseType)
                    skus.get(0).getSkus().get(i).setCanSelect(false);
                else
                    skus.get(0).getSkus().get(i).setCanSelect(true);
            }
            // 然后检查当前已经选中状态下的子项为哪一个，根据数据表匹配，出结果
            for (int i = 0; i < pSkus.size(); i++) {
                // Rows are matched on value2 here and the partner is read from value1.
                if (skus.get(position).getSkus().get(p).getId()
                        .equals(pSkus.get(i).getValue2())) {
                    // 表示已经找到符合条件的sku，然后把所有包含的sku找出来
                    for (int j = 0; j < skus.get(0).getSkus().size(); j++) {
                        // Unlocks the matching category-0 option only when that row has stock.
                        if (skus.get(0).getSkus().get(j).getId()
                                .equals(pSkus.get(i).getValue1())
                                && Integer.parseInt(pSkus.get(i).getSku_num()) > 0) {
                            // 表示当前sku对应的库存量大于0，需要启用按钮
                            skus.get(0).getSkus().get(j).setCanSelect(true);
                        }
                    }
                }
            }
        }

        // Set after the linkage, so the tapped option ends checked when choosing and unchecked
        // when deselecting.
        skus.get(position).getSkus().get(p).setCheck(chooseType);

        // The popup gets the discount price when present, else the original price, plus the tapped
        // position.
        if (TextUtils.isEmpty(discount_price)) {
            buyPopuwindow.setData(goods_image, product_name, skus, pSkus, origin_goods_price,
                    stockNum, purchase_num_limited, activity_goods_num_limited, false, position, p, chooseType);
        } else {
            buyPopuwindow.setData(goods_image, product_name, skus, pSkus, discount_price,
                    stockNum, purchase_num_limited, activity_goods_num_limited, false, position, p, chooseType);

        }

    }

    /**
     * Popup confirm callback. In maintain modes it returns the chosen item with result code 3 and
     * finishes. Otherwise it saves the choice; an install purchase without a channel goes straight
     * to handler case 3, and every other case validates the token and then calls addgoods.
     */
    @Override
    public void addGoods(String skuId, int num, boolean isBuyNow, boolean isInstall, String spec, String price) {
        if ("".equals(MyApplication.getInstance()
                .getSharedPreferences().getString("token"))
                && MyApplication.getInstance().getSharedPreferences().getString("token") == null) {
            gotoActivity(ProductDetailActivity.this, LoginActivity.class, false);
        } else {
            // The caller's type and list position are sent back so the caller knows which slot the
            // item fills; position defaults to 0.
            if ("maintain".equals(getIntent().getStringExtra("type")) ||
                    "add_maintain".equals(getIntent().getStringExtra("type"))) {
                Intent intent = new Intent();
                intent.putExtra("goods_id", goods_id);
                intent.putExtra("goods_image", goods_image);
                intent.putExtra("product_name", product_name);
                intent.putExtra("product_price", price);
                intent.putExtra("store_praise", store_praise);
                intent.putExtra("store_id", store_id);
                intent.putExtra("store_name", store_name);
                intent.putExtra("spec_id", skuId);
                intent.putExtra("goods_num", num);
                intent.putExtra("sstore_license_id", sstore_license_id);
                intent.putExtra("spec", spec);
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("position", getIntent().getIntExtra("position", 0));
                // Result code 3 is the value callers check for a chosen item.
                setResult(3, intent);
                finish();
            } else {
                // Loading stays up until handler case 3 or an error case hides it.
                showLoading();
                this.isBuyNow = isBuyNow;
                this.isInstall = isInstall;

                buyNum = num;
                this.skuId = skuId;
                // This path needs no cart record, since case 3 opens the install-shop list with
                // the spec id and quantity.
                if (isBuyNow && isInstall && channel_id == null) {
                    sendToHandler(3, "");
                } else {
                    checkToken(num);
                }
            }
        }
    }

    /**
     * Validates the token before touching the cart; errcode "0" continues to addShopping and any
     * other errcode is treated as a login case.
     */
    private void checkToken(final int num) {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        mHashMap.put("token", MyApplication.getInstance()
                .getSharedPreferences().getString("token"));
        HttpRequest
                .getInstance()
                .request(Constant.server_url + "usercenter/check_token", "POST", mHashMap,
                        ProductDetailActivity.this, new AsyncListener() {

                            @Override
                            public void onException(Object exceptionInfo) {
                            }

                            @Override
                            public void onComplete(String values) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            values);
                                    if (jsonObject.getString("errcode").equals(
                                            "0")) {
                                        // num is the final copy captured from addGoods, the same
                                        // value stored in buyNum.
                                        addShopping(num);
                                    } else {
                                        // Any non-zero errcode here goes to login, not only 106.
                                        sendToHandler(106, jsonObject.getString("errmsg"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

    }

    /**
     * Builds the addgoods payload from saved state: spec, quantity, buy_now "1"/"0", install and
     * to_sstore "1"/"0", and channel source fields when present; on success it stores rec_ids and
     * posts code 3.
     */
    private void addShopping(int num) {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance()
                .getSharedPreferences().getString("token"));
        mHashMap.put("spec_id", skuId);
        mHashMap.put("quantity", num);
        mHashMap.put("sstore_id", "");
        mHashMap.put("service_quantity", "");
        // isBuyNow and isInstall were saved by addGoods before checkToken ran.
        if (isBuyNow) {
            mHashMap.put("buy_now", "1");
        } else {
            mHashMap.put("buy_now", "0");
        }
        // Installation also sets to_sstore, so both flags move together.
        if (isInstall) {
            mHashMap.put("install", "1");
            mHashMap.put("to_sstore", "1");
        } else {
            mHashMap.put("install", "0");
            mHashMap.put("to_sstore", "0");
        }

        if (isInstall) {
            mHashMap.put("install", "1");
        }

        // Source fields go only when channel_id is non-null and non-empty.
        if (channel_id != null && !channel_id.equalsIgnoreCase("")) {
            mHashMap.put("source_id", channel_id);
            mHashMap.put("channel_source", channel_type);
        }
        mHashMap.put("api_version", "1.550");

        HttpRequest
                .getInstance()
                .request(Constant.server_url + "shoppingcart/addgoods", "POST", mHashMap,
                        ProductDetailActivity.this, new AsyncListener() {

                            @Override
                            public void onException(Object exceptionInfo) {
                                sendToHandler(0, "网络异常");

                            }

                            @Override
                            public void onComplete(String values) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            values);
                                    if (jsonObject.getString("errcode").equals(
                                            "0")) {
                                        // rec_ids is needed by case 3 to open checkout for a
                                        // direct purchase.
                                        rec_ids = jsonObject.getJSONObject("data").getString("rec_ids");
                                        sendToHandler(3, "");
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

    /**
     * On each return to the screen, e.g. after login or the cart, the cart badge, coupon data and
     * coupon labels are refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setCartNums();
        getGoodsCoupons();
        getAccordingSecurities(true);
    }

    /**
     * Request 2 with result 3 shows the car returned by CarBrandActivity and rechecks the match;
     * request 4 (login from the coupon popup) reloads coupons without pushing to the popup;
     * request 5 (install-shop list) reloads specs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes for request 2 leave the car row unchanged.
        if (requestCode == 2 && resultCode == 3) {
            if (data != null) {
                BridevioImageLoader.getLoaer(this)
                        .displayImage(data.getStringExtra("brand_img"), iv_brand);
                tv_car_brand.setText(data.getStringExtra("brand_name") + "  " +
                        data.getStringExtra("line_name"));
                tv_model.setText(data.getStringExtra("model_name"));
                rl_car.setVisibility(View.VISIBLE);
                rl_car_none.setVisibility(View.GONE);
                matchModel(data.getStringExtra("model_id"));
            }
        } else if (requestCode == 4) {
            // False here because the popup was dismissed before login opened.
            getAccordingSecurities(false);
            getGoodsCoupons();
        } else if (requestCode == 5) {
            // Specs are reloaded so stock and limits reflect the finished purchase.
            showLoading();
            goodsSpecs();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the goods id from the url extra and the model_id from shared preferences, stores the
     * returned match status and posts code 5 to update the matched label.
     */
    private void matchModel(String model_id) {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // Uses the same url split as initUI, so it needs an url extra that contains an equals
        // sign.
        mHashMap.put("goods_id", getIntent().getStringExtra("url").split("=")[1]);
        mHashMap.put("model_id", MyApplication.getInstance().getSharedPreferences().getString("model_id"));
        mHashMap.put("api_version", "1.550");

        HttpRequest.getInstance().request(Constant.server_url + "product/match_model_name", "POST",
                mHashMap, this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                // The status sits two objects deep, under is_matched_car_model.
                                match_car_model_status = jsonObject.getJSONObject("data").
                                        getJSONObject("is_matched_car_model").getString("match_car_model_status");
                                sendToHandler(5, "");
                            } else if (jsonObject.getString("errcode").equals("106")) {
                                sendToHandler(106, jsonObject.getString("errmsg"));
                            } else {
                                sendToHandler(0, jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendToHandler(0, "网络异常");
                        }
                    }
                });

    }

    /**
     * 屏蔽长按事件
     *
     * @param v
     * @return
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the web view's default long-press action does
        // not run.
        return true;
    }


    /**
     * Popup back callback: only plain "maintain" mode, where the popup opened by itself, leaves
     * the screen.
     */
    @Override
    public void back() {
        if ("maintain".equals(getIntent().getStringExtra("type"))) {
            onBackPressed();
        }
    }


    /**
     * Pulling past the bottom switches to the web description: main content hidden, bottom pull
     * disabled, button backgrounds cleared and the divider shown; isTopView false stops the scroll
     * fade.
     */
    @Override
    public void onFooterRefresh(ProductDetailPullLayout view) {
        isTopView = false;
        layout_web.setVisibility(View.VISIBLE);
        layout_main.setVisibility(View.GONE);
        layout_pull.onFooterRefreshComplete();
        // Disabled so a second bottom pull cannot fire while the web view is showing.
        layout_pull.setEnablePullBottom(false);
        layout_pull.setIsTop(false);

        // Zero alpha because the buttons sit over the web layer with no fade.
        bgBackDrawable.setAlpha(0);
        bgShareDrawable.setAlpha(0);
        bgColletDrawable.setAlpha(0);
        bgNoticeDrawable.setAlpha(0);

        v_line.setVisibility(View.VISIBLE);
    }

    /**
     * Pull down restores the native view and full button backgrounds. If the layout was already at
     * the top it reloads through getData, whose code 1 ends the refresh; if coming back from the
     * web view the refresh ends at once without reloading.
     */
    @Override
    public void onHeaderRefresh(ProductDetailPullLayout view) {
        isTopView = true;

        layout_web.setVisibility(View.GONE);
        layout_main.setVisibility(View.VISIBLE);
        layout_pull.setEnablePullBottom(true);

        bgBackDrawable.setAlpha(alphaMax);
        bgShareDrawable.setAlpha(alphaMax);
        bgColletDrawable.setAlpha(alphaMax);
        bgNoticeDrawable.setAlpha(alphaMax);
        nav_bar.setBackgroundColor(getResources().getColor(R.color.transparent));
        v_line.setVisibility(View.GONE);

        // getIsTop tells a real refresh at the top apart from a return from the web layer, which
        // set it false.
        if (layout_pull.getIsTop()) {
            getData();
        } else {
            layout_pull.onHeaderRefreshComplete();
        }

        // Set after the check so the next header pull from the native view reloads.
        layout_pull.setIsTop(true);
    }

    /**
     * Fades button backgrounds against the bar: alpha 30 gives 70, and alpha 150 gives -50,
     * clamped to 0; the bar turns red with the given alpha.
     */
    @Override
    public void OnScrollListener(int alpha) {
        if (!isTopView) {
            return;
        }

        // Clamped because scroll alpha can exceed alphaMax and Drawable alpha must not go
        // negative.
        int alphaReverse = (alphaMax - alpha);
        alphaReverse = alphaReverse < 0 ? 0 : alphaReverse;
        bgBackDrawable.setAlpha(alphaReverse);
        bgShareDrawable.setAlpha(alphaReverse);
        bgColletDrawable.setAlpha(alphaReverse);
        bgNoticeDrawable.setAlpha(alphaReverse);
        // At zero the bar keeps its last color; onHeaderRefresh resets it to transparent.
        if (alpha > 0) {
            nav_bar.setBackgroundColor(getResources().getColor(R.color.red));
            nav_bar.getBackground().setAlpha(alpha);
        }
    }

    //广告图片点击事件
    @Override
    public void adOnclick(int position) {
        // Copies the banner list into an array for the pager, which opens at the tapped position.
        String[] imageUrls = new String[imgUrls.size()];
        for (int i = 0; i < imgUrls.size(); i++) {
            imageUrls[i] = imgUrls.get(i);
        }
        bundle = new Bundle();
        bundle.putInt("image_index", position);
        bundle.putStringArray("image_urls", imageUrls);
        gotoActivityWithData(this, ImagePagerActivity.class, bundle, false);

    }

    /**
     * 领取优惠券
     */
    private void receiveSecurities(final String coupon_id, final int position) {
        // Claims a coupon. On success the id goes into receive and the coupon at that position in
        // the available list is appended to the usable list, then case 6 refreshes the popup and
        // labels.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance()
                .getSharedPreferences().getString("token"));
        mHashMap.put("coupon_id", coupon_id);
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "coupons/receive_coupon", "POST",
                mHashMap, this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                // Recorded so coupons() will not request the same coupon again.
                                receive.put(coupon_id, coupon_id);
                                // position indexes the available list at the time of the tap, the
                                // same list coupons() read the id from.
                                mGoodsCoupons
                                        .getUsable_coupons().add(
                                        mGoodsCoupons
                                                .getAvailable_coupons()
                                                .get(position));

                                // The message means "claimed successfully" and is shown by case 6.
                                sendToHandler(6, "领取成功");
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

    /**
     * 优惠券领取或使用
     */
    @Override
    public void coupons(boolean type, int position) {
        // true means claim: with a token it claims only coupons not already in receive; without
        // one it closes the popup and opens login for request 4, which reloads coupons on return.
        if (type) {
            // 领取优惠劵
            System.out.println("领取优惠劵");
            // 验证是否登录
            if (!"".equals(MyApplication.getInstance()
                    .getSharedPreferences().getString("token"))) {
                // 验证是否领取
                String coupon_id = receive.get(mGoodsCoupons.getAvailable_coupons().get(position).getCoupon_id());
                // A null lookup means this coupon was not claimed in this activity yet.
                if (coupon_id == null) {
                    // 领取优惠券
                    receiveSecurities(mGoodsCoupons.getAvailable_coupons().get(position).getCoupon_id(), position);
                }

            } else {
                mVolume.dismiss();
                gotoActivityForResult(this, LoginActivity.class, 4, false);
            }

        } else {
            System.out.println("使用优惠劵");

        }

    }

    /**
     * Install flag from get_goods_specs, given to the popup when it opens for add or buy.
     */
    boolean install;

    /**
     * Keeps navigation inside the web view and hides the loading indicator when loading ends,
     * fails or hits an SSL error.
     */
    private class ProductWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // A load error clears isSuccess and hides loading.
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
            isSuccess = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base WebViewClient cancels the load on an SSL error; loading is hidden and
            // isSuccess cleared.
            super.onReceivedSslError(view, handler, error);
            hideLoading();
            isSuccess = false;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each page load it calls the page's detectDevice function with "android", then
            // hides loading.
            String type = "android";
            myWebView.loadUrl("javascript:detectDevice('" + type + "')");
            hideLoading();
            if (isSuccess) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in this same view and returns true, so no other app opens it.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Cleared by the error callbacks and left unchanged by onPageFinished.
     */
    private Boolean isSuccess = true;

    /**
     * Object exposed to page scripts as "bridevio". It holds the context it was built with.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public class WebAppInterface {
        /**
         * The context passed in at construction, here the activity itself.
         */
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            // Built once in initUI with the activity as the context.
            mContext = c;
        }


        @JavascriptInterface
        public void globalNavigate(String method) {

        }


        @JavascriptInterface
        public void globalEventNavigate(String jsonstring) {

        }

    }
}
