/*
 * Shows one shop's details, chosen by the "shopId" intent extra, and lets the user favourite,
 * share, call or chat with the shop, open its QR page, or browse its goods. The network callbacks
 * never touch views. They store response text or state in fields and post a what code through
 * sendToHandler, and the handler then updates the screen. Loading runs in order: initUI binds the
 * views and requests the details. The handler's case 1 then fills the fields and views and starts
 * getClientId, whose result the chat tap needs. The back button and back key both return isCollect
 * to the caller.
 */
package com.bridevio.imall.activity.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.chatting.ChatActivity;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.popwindow.SharePopuWindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情页
 */
public class StoreDetailsActivity extends BaseActivity implements OnClickListener {
    Button btn_back, btn_right;
    TextView tv_title, tv_name, tv_collection_number, tv_collect, tv_evaluation,
            tv_goods_number, tv_cakes_number, tv_phone, tv_company_name,
            tv_address, tv_open_time;
    LinearLayout tv_goods_type, lla_hot_sale, lla_all, lla_details;
    RelativeLayout rla_customer_service, rla_phone, rla_code;
    private ImageView imgV_A;
    private ImageView imgV_B;
    private ImageView imgV_C;
    private ImageView imgV_D;
    private ImageView imgV_E;
    /**
     * Built during construction from the five fields while they are still null, so it starts as
     * five nulls. initUI writes the found views into these array slots, and the imgV_ fields
     * themselves stay null. Index order matches id, from first star to fifth.
     */
    private ImageView[] imageView = {imgV_A, imgV_B, imgV_C, imgV_D, imgV_E};
    private int[] id = {R.id.imgV_stars_a, R.id.imgV_stars_b, R.id.imgV_stars_c,
            R.id.imgV_stars_d, R.id.imgV_stars_e};
    ImageView img_logo;
    String code;
    /**
     * Carries the details response's "data" object as text from the callback to the handler's case
     * 1, which parses it again.
     */
    private String data = "";
    /**
     * Favourite state. It is set from collection_status when the details load and replaced by the
     * server's collection_status after each toggle. It picks the add or cancel endpoint and is
     * sent back to the caller on close.
     */
    private boolean isCollect = false;
    /**
     * Shop goods categories from the details "type" array, passed to the goods list and category
     * screens. Entries are appended each time case 1 runs.
     */
    ArrayList<PopOneList> classifies = new ArrayList<PopOneList>();
    /**
     * Shop phone for the dial intent. It stays empty until the details load, which gives the URI
     * "tel:".
     */
    String number = "";
    String shop_name = "", share_url = "";
    String shop_icon;
    String store_score = "";
    /**
     * Filled by getClientId. While it is empty, the customer-service tap does nothing for a
     * logged-in user.
     */
    String customer_client_id = "";
    String customer_name = "";
    private SharePopuWindow sharePopuWindow;
    String shop_id = "";
    String erweima_url = "";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_store_details);
        MyApplication.getInstance().addActivity(this);
        initUI();
    }



    private void initUI() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("店铺详情");
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_right = (Button) findViewById(R.id.btn_right_nol);
        btn_right.setBackgroundResource(R.drawable.icon_share_t);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);

        img_logo = (ImageView) findViewById(R.id.img_logo);
        lla_details = (LinearLayout) findViewById(R.id.lla_details);
        lla_details.setVisibility(View.GONE);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_collection_number = (TextView) findViewById(R.id.tv_collection_number);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_collect.setOnClickListener(this);
        tv_evaluation = (TextView) findViewById(R.id.tv_evaluation);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        lla_hot_sale = (LinearLayout) findViewById(R.id.lla_hot_sale);
        lla_hot_sale.setOnClickListener(this);
        // setOnClickListener marks the view clickable, so clickable is turned off after it. Case 1
        // turns it back on only when the matching count is above zero, so a tab for zero goods
        // ignores taps.
        lla_hot_sale.setClickable(false);
        lla_all = (LinearLayout) findViewById(R.id.lla_all);
        lla_all.setOnClickListener(this);
        lla_all.setClickable(false);
        tv_goods_number = (TextView) findViewById(R.id.tv_goods_number);
        tv_cakes_number = (TextView) findViewById(R.id.tv_cakes_number);
        tv_goods_type = (LinearLayout) findViewById(R.id.tv_goods_type);
        tv_goods_type.setOnClickListener(this);
        rla_customer_service = (RelativeLayout) findViewById(R.id.rla_customer_service);
        rla_customer_service.setOnClickListener(this);
        rla_phone = (RelativeLayout) findViewById(R.id.rla_phone);
        rla_phone.setOnClickListener(this);
        rla_code = (RelativeLayout) findViewById(R.id.rla_code);
        rla_code.setOnClickListener(this);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_open_time = (TextView) findViewById(R.id.tv_open_time);

        for (int i = 0; i < imageView.length; i++) {
            imageView[i] = (ImageView) findViewById(id[i]);
        }
        sharePopuWindow = new SharePopuWindow(StoreDetailsActivity.this);
        // Called last, so all views, the star array and the share window exist before any response
        // reaches the handler.
        getShopDetailsData();
    }

    /**
     * 获取店铺详情
     */
    private void getShopDetailsData() {
        // The loading shown here is hidden by case 0 or case 1 of the handler.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        // Read from the launching intent. Every later request and navigation reads the same extra,
        // except getClientId, which uses the shop_id the server returned.
        mHashMap.put("shop_id", getIntent().getStringExtra("shopId"));
        HttpRequest.getInstance().request((Constant.server_url + "/shop/get_shop_details"),
                "POST",
                mHashMap,
                this,
                new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // errcode is compared as a string. "0" stores data and posts 1. "106"
                            // posts 106, which opens the login screen. Any other code posts 0 with
                            // the server's errmsg as toast text. A body that is not JSON or lacks
                            // errcode lands in the catch and posts 0.
                            if (jsonObject.getString("errcode").equals("0")) {
                                data = jsonObject.getJSONObject("data").toString();
                                sendToHandler(1, "");
                            } else if (jsonObject.getString("errcode").equals("106")) {
                                sendToHandler(106,jsonObject.getString("errmsg"));
                            } else {
                                sendToHandler(0, jsonObject.getString("errmsg"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(0, "解析异常");
                        }
                    }
                });
    }

    /**
     * 添加收藏
     */
    private void addCollect() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        mHashMap.put("id", getIntent().getStringExtra("shopId"));
        mHashMap.put("type", "store");
        String url;
        // The current state picks the endpoint, so one tap toggles: a favourited shop calls
        // cancel, and an unfavourited one calls add.
        if (isCollect)//已收藏
        {
            url = "collection/cancel_collection";
        } else { //未收藏
            url = "collection/add_collection";
        }
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request((Constant.server_url + url),
                "POST",
                mHashMap,
                this,
                new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                // The server's reported state, not a local flip, becomes
                                // isCollect. It is set before 2 is posted, so the handler's icon
                                // update reads the new value. data arrives as a JSON string and is
                                // parsed a second time.
                                isCollect = new JSONObject(jsonObject.getString("data")).getBoolean("collection_status");
                                if (isCollect) {
                                    sendToHandler(2, "收藏成功");
                                } else {
                                    sendToHandler(2, "已取消收藏");
                                }
                            } else if (jsonObject.getString("errcode").equals("106")) {
                                sendToHandler(106, jsonObject.getString("errmsg"));
                            } else {
                                sendToHandler(0, jsonObject.getString("errmsg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendToHandler(0, "解析异常");
                        }
                    }
                });

    }

    private Handler handler = new Handler() {
        // Runs the UI side of every request on the thread that built the handler, which is the
        // main thread because it is created with the activity. Codes: 0 is an error toast, 1 means
        // details loaded, 2 means the favourite changed, and 106 goes to login.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(StoreDetailsActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1:
                    hideLoading();
                    try {
                        // Any missing key or non-numeric count throws into the catch and stops
                        // filling at that point. lla_details then stays hidden, and fields after
                        // the failing key keep their earlier values.
                        JSONObject jsonObject = new JSONObject(data);
                        BridevioImageLoader.getLoaer(StoreDetailsActivity.this).displayImage(jsonObject.getString("shop_icon"), img_logo);
                        tv_name.setText(jsonObject.getString("shop_name"));
                        shop_name = jsonObject.getString("shop_name");
                        tv_collection_number.setText(jsonObject.getString("collection_count") + "人已收藏");
                        String goods_amount = jsonObject.getString("goods_amount");
                        String hot_sale = jsonObject.getString("hot_sale");
                        tv_goods_number.setText(goods_amount);
                        tv_cakes_number.setText(hot_sale);
                        tv_evaluation.setText("卖家好评率：" + jsonObject.getString("praise_rate") + "%");
                        tv_phone.setText(jsonObject.getString("shop_tel"));
                        number = jsonObject.getString("shop_tel");
                        tv_company_name.setText(jsonObject.getString("company"));
                        tv_address.setText(jsonObject.getString("shop_place"));
                        tv_open_time.setText(jsonObject.getString("shop_time"));
                        code = jsonObject.getString("erweima_url");
                        share_url = jsonObject.getString("share_url");
                        shop_icon = jsonObject.getString("shop_icon");
                        shop_id = jsonObject.getString("shop_id");
                        erweima_url = jsonObject.getString("erweima_url");
                        String credit = jsonObject.getString("credit");
                        // credit holds a nested object. star picks the star colour and
                        // credit_value how many stars get it, both passed to setStar.
                        int star = new JSONObject(credit).getInt("star");
                        setStar(new JSONObject(credit).getInt("credit_value"), star);
                        // Here the status is the string "1" for favourited. Any other value, such
                        // as "0", counts as not favourited.
                        if (jsonObject.getString("collection_status").equals("1")) {
                            isCollect = true;
                            // A compound drawable only draws once its bounds are set, so setBounds
                            // to its minimum size comes before placing it above the text.
                            Drawable top = getResources().getDrawable(
                                    R.drawable.collect_pre);
                            top.setBounds(0, 0, top.getMinimumWidth(), top
                                    .getMinimumHeight());
                            tv_collect.setCompoundDrawables(null, top, null, null);
                        } else {
                            isCollect = false;
                            Drawable top = getResources().getDrawable(
                                    R.drawable.collect_nol);
                            top.setBounds(0, 0, top.getMinimumWidth(), top
                                    .getMinimumHeight());
                            tv_collect.setCompoundDrawables(null, top, null, null);
                        }
                        JSONArray jsonArray2 = new JSONArray(jsonObject.getString("type"));
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            PopOneList classify = new PopOneList();
                            classify.setId(jsonArray2.getJSONObject(i).getString("value"));
                            classify.setName(jsonArray2.getJSONObject(i).getString("name"));
                            classifies.add(classify);
                        }

                        // parseInt on non-numeric text throws into the catch before lla_details is
                        // shown.
                        if (Integer.parseInt(hot_sale) > 0) {
                            lla_hot_sale.setClickable(true);
                        }
                        if (Integer.parseInt(goods_amount) > 0) {
                            lla_all.setClickable(true);
                        }
                        lla_details.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        System.out.println();
                    }
                    // Runs after the try even when parsing failed. If parsing failed before
                    // shop_id was read, the request carries the empty string.
                    getClientId();
                    break;
                case 2://收藏状态已更新
                    hideLoading();
                    ToastUtil.showToast(StoreDetailsActivity.this, msg.obj.toString());
                    if (isCollect) {
                        // 已收藏
                        Drawable top = getResources().getDrawable(
                                R.drawable.collect_pre);
                        top.setBounds(0, 0, top.getMinimumWidth(), top
                                .getMinimumHeight());
                        tv_collect.setCompoundDrawables(null, top, null, null);
                    } else {
                        Drawable top = getResources().getDrawable(
                                R.drawable.collect_nol);
                        top.setBounds(0, 0, top.getMinimumWidth(), top
                                .getMinimumHeight());
                        tv_collect.setCompoundDrawables(null, top, null, null);
                    }
                    break;
                case 106:
                    // A 106 errcode from any of the three requests ends here.
                    gotoActivityWithFinishOtherAll(StoreDetailsActivity.this, LoginActivity.class, false);

                    break;
            }
        }
    };

    public void sendToHandler(int what, String msg) {
        // obtainMessage reuses a pooled Message bound to this handler. msg becomes obj, so every
        // case that toasts reads a String.
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    //显示的星数,和星级
    private void setStar(int credit_value, int star) {

        // Only levels 1 to 4 colour a subset of stars. Any other star value, including 0 or 5,
        // paints all five stars with star_5 and ignores credit_value.
        if (star == 1 || star == 2 || star == 3 || star == 4) {
            int img = R.drawable.star_1;
            if (star == 1) {
                img = R.drawable.star_1;
            } else if (star == 2) {
                img = R.drawable.star_2;
            } else if (star == 3) {
                img = R.drawable.star_3;
            } else if (star == 4) {
                img = R.drawable.star_4;
            }

            // Fills the first credit_value stars with the colour for this star level. For example,
            // star 3 with credit_value 4 gives four star_3 images, and the fifth keeps its layout
            // image. A credit_value above 5 paints the five.
            for (int i = 0; i < credit_value && i < imageView.length; i++) {
                imageView[i].setImageResource(img);
            }
        } else {
            for (int i = 0; i < imageView.length; i++) {
                imageView[i].setImageResource(R.drawable.star_5);
            }

        }
    }

    /**
     * 获取客服IMID
     *
     * store_id	店铺ID
     *
     * */
    private void getClientId() {

        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("type", "");
        // The shop id comes from the details response, not the intent, and type is sent empty.
        mHashMap.put("store_id", shop_id);
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request((Constant.server_url + "imservice/get_store_customer"),
                "POST",
                mHashMap,
                this,
                new AsyncListener() {
                    // Network failure is silent here: customer_client_id stays empty, so the chat
                    // tap does nothing.
                    @Override
                    public void onException(Object exceptionInfo) {
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // Only errcode "0" fills the agent fields, and "106" goes to login.
                            // Other codes and parse failures leave the fields empty without a
                            // message.
                            if (jsonObject.getString("errcode").equals("0")) {
                                customer_client_id = jsonObject.getJSONObject("data").getString("customer_client_id");
                                customer_name = jsonObject.getJSONObject("data").getString("customer_name");

                            } else if (jsonObject.getString("errcode").equals("106")) {
                                sendToHandler(106, jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns result code 0, the value of Activity.RESULT_CANCELED, with
        // isCollect so the caller can refresh its favourite display. super still runs after
        // finish.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent inten = new Intent();
                inten.putExtra("isCollect", isCollect);
                setResult(0, inten);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                Intent inten = new Intent();
                inten.putExtra("isCollect", isCollect);
                setResult(0, inten);
                finish();
                break;
            case R.id.btn_right_nol:
                // Uses shop_name, share_url and shop_icon from case 1. Before the details load,
                // these are empty or null.
                sharePopuWindow.setData(shop_name, "哎哟~发现一家店卖得还不错，快来瞧一瞧吧~", share_url, shop_icon);
                sharePopuWindow.showAtLocation(this.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
                MobclickAgent.onEvent(this, "mall_share");
                break;
            case R.id.tv_collect://收藏
                // A missing or empty token opens login without starting a request. "".equals is
                // tested first, so a null token falls through to the second test.
                if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("token")) || MyApplication.getInstance().getSharedPreferences().getString("token") == null) {
                    gotoActivity(StoreDetailsActivity.this, LoginActivity.class, false);
                } else {
                    addCollect();
                }
                break;
            case R.id.lla_all://全部
                // All-goods list uses type "all". The hot-sale case differs only in type "sall"
                // and its title, and both carry the category list.
                Bundle bundle = new Bundle();
                bundle.putString("shopId", getIntent().getStringExtra("shopId"));
                bundle.putString("product_type_id", "");
                bundle.putString("type", "all");
                bundle.putString("form", "shop");
                bundle.putString("store_goods_type", "");
                bundle.putSerializable("classify", classifies);
                bundle.putSerializable("title", "全部商品");
                gotoActivityWithData(this, SearchProductResultActivity.class, bundle, false);
                MobclickAgent.onEvent(this, "mall_tab");
                break;
            case R.id.lla_hot_sale://热销
                Bundle bundle1 = new Bundle();
                bundle1.putString("shopId", getIntent().getStringExtra("shopId"));
                bundle1.putString("product_type_id", "");
                bundle1.putString("type", "sall");
                bundle1.putString("form", "shop");
                bundle1.putString("store_goods_type", "");
                bundle1.putSerializable("classify", classifies);
                bundle1.putSerializable("title", "热销");
                gotoActivityWithData(this, SearchProductResultActivity.class, bundle1, false);
                MobclickAgent.onEvent(this, "mall_tab");
                break;
            case R.id.tv_goods_type://商品分类
                Bundle bundlea = new Bundle();
                bundlea.putString("shopId", getIntent().getStringExtra("shopId"));
                bundlea.putString("product_type_id", "");
                bundlea.putString("type", "");
                bundlea.putString("form", "shop");
                bundlea.putString("store_goods_type", "");
                bundlea.putSerializable("classify", classifies);
                // The category screen gets an empty type and no title.
                gotoActivityWithData(this, ShopProductClassifyActivity.class, bundlea, false);
                MobclickAgent.onEvent(this, "mall_classification");
                break;
            case R.id.rla_customer_service://客服
                // Only the empty-string token is tested here. Login opens for a result with
                // request code 4.
                if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
                    gotoActivityForResult(StoreDetailsActivity.this, LoginActivity.class, 4, false);
                } else {
                    if (!TextUtils.isEmpty(customer_client_id)) {
                        // The chat service is initialised on first use, before the chat screen
                        // opens.
                        if (!MyApplication.getInstance().isInitIM) {
                            MyApplication.getInstance().initChat();
                        }
                        Bundle bundleaa = new Bundle();
                        UserInfo mUserInfo = new UserInfo();
                        mUserInfo.setClient_id(customer_client_id);
                        // The agent's name falls back to the shop name when the server sent none.
                        if (!TextUtils.isEmpty(customer_name)) {
                            mUserInfo.setName(customer_name);
                        }else{
                            mUserInfo.setName(shop_name);
                        }

                        mUserInfo.setStoreId(shop_id);
                        mUserInfo.setAvater(shop_icon);
                        mUserInfo.setUnread(0);
                        Bundle bundle11 = new Bundle();
                        bundle11.putSerializable("USER_INFO", mUserInfo);
                        gotoActivityWithData(StoreDetailsActivity.this, ChatActivity.class, bundle11, false);
                    }
                }
                break;
            case R.id.rla_phone:
                // android.intent.action.CALL places the call directly instead of opening the
                // dialer. This needs the CALL_PHONE permission.
                Intent intent = new Intent(
                        "android.intent.action.CALL", Uri.parse("tel:" + number));
                startActivity(intent);
                break;
            case R.id.rla_code:
                Intent intent1 = new Intent();
                Bundle bundle12 = new Bundle();
                bundle12.putString("name", shop_name);
                bundle12.putString("share_url", share_url);
                bundle12.putString("shop_icon", shop_icon);
                bundle12.putString("erweima_url", erweima_url);
                // The QR page gets the name, share link, icon and erweima_url, all read from the
                // details response.
                intent1.setClass(this, CodeAccordingActivity.class);
                intent1.putExtras(bundle12);
                startActivity(intent1);
                MobclickAgent.onEvent(this, "mall_classification");
                break;
        }
    }
}
