/*
 * Shows one installation service order. It reads the order id from the launching intent, fetches
 * the order detail over HTTP, copies the JSON fields into string fields and renders them. Each
 * network callback posts a numbered message through sendToHandler, and the handler does the screen
 * work: 0 shows an error toast, 1 fills the views, 2 closes after a delete, 3 opens the map and
 * 106 goes to login. The navigation row first converts the order's coordinates with a second
 * request. Deleting goes through a confirm dialog whose callback starts the delete request.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopDetailActivity;
import com.bridevio.imall.activity.find.InstallShopMapActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the wired views and as the TipDialog callback, so confirming
 * the delete dialog arrives in setStatus below.
 */
public class InstallOrderDetailActivity extends BaseActivity implements View.OnClickListener,TipDialog.TipCallback{
    TextView tv_title,tv_status,tv_name,tv_phone,tv_address,tv_shop_name,tv_service_code,tv_service_time,tv_store_name;
    TextView tv_install_shop,tv_memo,tv_price,tv_order_sn,tv_order_time,tv_total_num,tv_total_price;
    Button btn_back,btn_chatting,btn_del,btn_appraise,btn_appraise_detail;
    LinearLayout ll_tel,ll_navi,layout_shop,ll_install;
    /**
     * These hold raw text from the detail response; the handler and the click cases read them
     * later, so they stay null until that response has been parsed.
     */
    private String phone,store_logo,service_desc,order_sn,shop_name,price,total_num,total_price;
    private String order_time,store_id,lat,lon,address,status,name,sstore_tel,sstore_name,store_name,service_time,sstore_open_time,service_code;
    /**
     * Written only by coord2GD from the converted pair; lat and lon keep the values from the
     * order, and these are what the map screen receives.
     */
    private String gd_lat,gd_lon;
	/**
	 * Start as empty strings and are only compared against literals with equals, so an unset value
	 * matches no status branch in case 1.
	 */
	private String status_code = "";
	private String service_status_code = "";
	private String evaluation_status;//是否评价了 0 未评价
	RelativeLayout rl_status;
	TipDialog tipDialog;
	private Bundle bundle;
	ImageView img_shop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_order_detail);
        MyApplication.getInstance().addActivity(this);
        initUI();
    }

	/**
	 * 初始化控件
	 */
    private void initUI() {
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_status = (TextView)findViewById(R.id.tv_status);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_shop_name = (TextView)findViewById(R.id.tv_shop_name);
        tv_service_code = (TextView)findViewById(R.id.tv_service_code);
        tv_service_time = (TextView)findViewById(R.id.tv_service_time);
        tv_store_name = (TextView)findViewById(R.id.tv_store_name);
        tv_install_shop = (TextView)findViewById(R.id.tv_install_shop);
        tv_memo = (TextView)findViewById(R.id.tv_memo);
        tv_price = (TextView)findViewById(R.id.tv_price);
        tv_total_num = (TextView)findViewById(R.id.tv_total_num);
        tv_total_price = (TextView)findViewById(R.id.tv_total_price);
        tv_order_sn = (TextView)findViewById(R.id.tv_order_sn);
        tv_order_time = (TextView)findViewById(R.id.tv_order_time);
        btn_appraise_detail =(Button)findViewById(R.id.btn_appraise_detail);
        btn_appraise_detail.setOnClickListener(this);
        tv_title.setText("安装单详情");
        ll_tel = (LinearLayout)findViewById(R.id.ll_tel);
        ll_tel.setOnClickListener(this);
        ll_navi = (LinearLayout)findViewById(R.id.ll_navi);
        ll_navi.setOnClickListener(this);
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_chatting = (Button)findViewById(R.id.btn_chatting);
        // Hidden here, and nothing in this class makes it visible again.
        btn_chatting.setVisibility(View.GONE);
        btn_chatting.setOnClickListener(this);
        btn_del = (Button)findViewById(R.id.btn_del);
        btn_del.setOnClickListener(this);
        btn_appraise = (Button)findViewById(R.id.btn_appraise);
        rl_status = (RelativeLayout)findViewById(R.id.rl_status);
        btn_appraise.setOnClickListener(this);
        // Built once and reused for every delete tap; the shake effect and message are fixed here,
        // and its confirm callback is setStatus.
        tipDialog = new TipDialog(this,Effectstype.Shake,true);
        tipDialog.setCallback(this);
        tipDialog.setStatus(0,"确定删除此订单?",0,0);
        img_shop = (ImageView)findViewById(R.id.img_shop);
        ll_install = (LinearLayout)findViewById(R.id.ll_install);
        layout_shop  =(LinearLayout)findViewById(R.id.layout_shop);
        layout_shop.setOnClickListener(this);
        // The loading indicator shown here is hidden by handler case 0 or 1; case 106 navigates to
        // login without hiding it.
        showLoading();
        getOrderDetail();
    }

	/**
	 * 获取安装单详情
	 */

    private void getOrderDetail() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        // The order id arrives as the intent extra order_id but is sent under the key
        // fix_order_id; delOrder sends the same extra as order_id.
        mHashMap.put("fix_order_id", getIntent().getStringExtra("order_id"));
        HttpRequest.getInstance().request(Constant.server_url +  "order/get_service_order_detail","POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0,"网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    // errcode "0" means success, "106" sends the user to login, and any other
                    // value shows the server's errmsg.
                    if(jsonObject.getString("errcode").equals("0")){
                        // Each getString or getJSONObject here throws JSONException if its key is
                        // absent, which skips the rest of the block and reaches the catch. One
                        // missing key therefore means no case 1 render, only a parse-error toast.
                        status = jsonObject.getJSONObject("data").getString("order_service_status");
                        name = jsonObject.getJSONObject("data").getJSONObject("receiver").getString("name");
                        phone = jsonObject.getJSONObject("data").getJSONObject("receiver").getString("phone");
                        address = jsonObject.getJSONObject("data").getJSONObject("receiver").getString("address");
                        // sstore_name is the only optional receiver key; without it the field
                        // stays null and case 1 shows that in the install-shop and memo text.
                        if(jsonObject.getJSONObject("data").getJSONObject("receiver").has("sstore_name")){
                            sstore_name = jsonObject.getJSONObject("data").getJSONObject("receiver").getString("sstore_name");
                        }
                        lat = jsonObject.getJSONObject("data").getString("latitude");
                        lon = jsonObject.getJSONObject("data").getString("longitude");
                        order_time = jsonObject.getJSONObject("data").getString("order_time");
                        shop_name = jsonObject.getJSONObject("data").getString("store_name");
                        sstore_tel = jsonObject.getJSONObject("data").getJSONObject("receiver").getString("sstore_tel");
                        evaluation_status = jsonObject.getJSONObject("data").getString("evaluation_status");
                        // service_status is first read as text. An empty string leaves isService
                        // false. Any other value is read again as an object for message and time.
                        // For example, "service_status":"" makes case 1 show the fallback sentence
                        // and hide the time.
                        if(!"".equals(jsonObject.getJSONObject("data").getString("service_status"))){
                            isService = true;
                            service_code = jsonObject.getJSONObject("data").getJSONObject("service_status").getString("message");
                            service_time = jsonObject.getJSONObject("data").getJSONObject("service_status").getString("time");
                        }
                        sstore_open_time = jsonObject.getJSONObject("data").getString("sstore_open_time");
                        store_name = jsonObject.getJSONObject("data").getString("store_name");
                        price = jsonObject.getJSONObject("data").getString("service_price");
                        status_code = jsonObject.getJSONObject("data").getString("status_code");
                        service_status_code = jsonObject.getJSONObject("data").getString("service_status_code");
                        total_num = jsonObject.getJSONObject("data").getString("service_amount");
                        total_price = jsonObject.getJSONObject("data").getString("order_total");
                        order_sn = jsonObject.getJSONObject("data").getString("order_sn");
                        store_logo = jsonObject.getJSONObject("data").getString("store_img");
                        store_id = jsonObject.getJSONObject("data").getString("store_id");
                        service_desc = jsonObject.getJSONObject("data").getString("service_type");
                        // Posted only after every field above is assigned, so case 1 never reads a
                        // half-filled set.
                        sendToHandler(1,"");
                    }else if (jsonObject.getString("errcode").equals("106")) {
                        sendToHandler(106,jsonObject.getString("errmsg"));
                    }else{
                        sendToHandler(0,jsonObject.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendToHandler(0,"解析异常");
                }
            }
        });
    }



    /**
     * The network callbacks only assign fields and post messages; all view changes happen in this
     * handleMessage, keyed by msg.what.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // msg.obj is the text given to sendToHandler, either a fixed message or the
                    // server's errmsg.
                    ToastUtil.showToast(InstallOrderDetailActivity.this,msg.obj.toString());

                    hideLoading();

                    break;
                case 1:
                    hideLoading();

                    // Case 1 writes every text view from the fields that getOrderDetail filled,
                    // then decides which action buttons show.
                    tv_status.setText("订单状态:"+status);
                    tv_name.setText("收货人:"+name);
                    tv_phone.setText(phone);
                    tv_address.setText("收货地址:"+address+"(枫车安装:"+sstore_tel+")");
                    tv_shop_name.setText(shop_name);
                    tv_service_code.setText(service_code);
                    tv_service_time.setText(service_time);
                    // Without service info, the service-code line shows the order status instead
                    // and the time line is removed.
                    if(!isService){
                        tv_service_code.setText("目前订单状态为"+status+",暂无服务码信息。");
                        tv_service_time.setVisibility(View.GONE);
                    }
                    tv_install_shop.setText("安装店:"+sstore_name);
                    // Html.fromHtml lets a single TextView mix plain and coloured spans;
                    // store_name and sstore_name are inserted as-is into the markup.
                    tv_store_name.setText(Html.fromHtml("<font>由</font><font color='#F4A460'>"+store_name+"</font><font>提供服务</font>"));
                    tv_memo.setText(Html.fromHtml("<font>安装商品将由</font><font color='#FC2D2D'>"+sstore_name
                            +"</font><font>代收，凭短信服务码到门店验货及享受安装服务。</font>"));
                    tv_price.setText("￥"+price);
                    tv_order_time.setText("订单时间:"+order_time);
                    tv_total_num.setText(total_num+"项服务，实付:");
                    tv_total_price.setText("￥"+total_price);
                    tv_order_sn.setText("订单号:"+order_sn);

                    // Codes 11, 20, 30, 32 and 45 hide the whole action bar. Code 33 shows it,
                    // with the buttons chosen by evaluation_status. Any other code leaves the bar
                    // as the layout set it.
                    if("11".equals(service_status_code)){
                        rl_status.setVisibility(View.GONE);
                    }else if("20".equals(service_status_code)){
                        rl_status.setVisibility(View.GONE);
                    }else if("30".equals(service_status_code)){
                        rl_status.setVisibility(View.GONE);
                    }else if("32".equals(service_status_code)){
                        rl_status.setVisibility(View.GONE);
                    }else if("45".equals(service_status_code)){
                        rl_status.setVisibility(View.GONE);
                    }else if("33".equals(service_status_code)){
                    	//是否已评论
                    	if("0".equals(evaluation_status)){//未评论，显示评价按钮
                        	rl_status.setVisibility(View.VISIBLE);
                    		btn_appraise.setVisibility(View.VISIBLE);
                    		btn_del.setVisibility(View.GONE);
                    		btn_appraise_detail.setVisibility(View.GONE);
                    		
                    	}else{//已评论，显示删除和评价详情
                    		rl_status.setVisibility(View.VISIBLE);
                    		btn_appraise.setVisibility(View.GONE);
                    		btn_del.setVisibility(View.VISIBLE);
                    		btn_appraise_detail.setVisibility(View.VISIBLE);
                    	}
                    }
                    // Checked after the service-code chain, so it overrides it. For example,
                    // service code "33", evaluation "0" and status_code "0" end with the bar
                    // visible, appraise hidden and delete shown. btn_appraise_detail keeps
                    // whatever the 33 branch set.
                    if("0".equals(status_code)){

                        rl_status.setVisibility(View.VISIBLE);
                        btn_appraise.setVisibility(View.GONE);
                        btn_del.setVisibility(View.VISIBLE);
                    }
                    // Loads the store image from store_img into the shop image view after the text
                    // is set.
                    BridevioImageLoader.getLoaer(InstallOrderDetailActivity.this).displayImage(store_logo,img_shop);

                    break;
                // Case 2 follows a successful delete: it shows the message and leaves this screen.
                case 2:
                    hideLoading();
                    ToastUtil.showToast(InstallOrderDetailActivity.this,msg.obj.toString());
                    onBackPressed();
                    break;
                // Case 3 follows a successful coordinate conversion. It passes the converted
                // gd_lat and gd_lon, not the order's own lat and lon, plus store name, address,
                // open time and logo, with type "navi".
                case 3:

                    hideLoading();
                    bundle = new Bundle();
                    bundle.putString("store_name",store_name);
                    bundle.putString("address",address);
                    bundle.putString("time",sstore_open_time);
                    bundle.putString("store_img",store_logo);
                    bundle.putString("type","navi");
                    bundle.putString("lat",gd_lat);
                    bundle.putString("lon",gd_lon);
                    InstallOrderDetailActivity.this.gotoActivityWithData(InstallOrderDetailActivity.this, InstallShopMapActivity.class, bundle, false);
                    break;
                // errcode 106 from either request clears the other activities and opens the login
                // screen.
                case 106:
                    InstallOrderDetailActivity.this.gotoActivityWithFinishOtherAll(InstallOrderDetailActivity.this, LoginActivity.class,false);
                    break;

            }
        }
    };

    /**
     * Wraps a code and text into a pooled Message so every callback reports through the same
     * handler switch.
     */
    public void sendToHandler(int what,String msg){
        Message message = handler.obtainMessage();
        message.obj= msg;
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                this.onBackPressed();
                break;
            // Opens the store page with store_id from the detail response under the key shopId.
            case R.id.layout_shop:
                bundle = new Bundle();
                bundle.putString("shopId",store_id);
                InstallOrderDetailActivity.this.gotoActivityWithData(InstallOrderDetailActivity.this,InstallShopDetailActivity.class,bundle,false);
                break;
            case R.id.ll_tel:
                // ACTION_CALL dials sstore_tel directly instead of only opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+sstore_tel));
                startActivity(intent);
                break;

            case R.id.ll_navi:
                // The loading shown here is hidden by case 3 on success or case 0 on any failure
                // of the conversion.
                showLoading();
                coord2GD(lat,lon);
                break;
            case R.id.btn_del:
                tipDialog.show();
                break;
            case R.id.btn_appraise:
                bundle = new Bundle();
                // The appraise screen gets the order id under orderId, while the evaluation screen
                // below gets it under order_id.
                bundle.putString("orderId",getIntent().getStringExtra("order_id"));
                InstallOrderDetailActivity.this.gotoActivityWithData(InstallOrderDetailActivity.this,InstallOrderAppraiseActivity.class,bundle,false);
                break;
            case R.id.btn_appraise_detail:
            	// This local bundle shadows the field, so the field keeps its previous value.
            	Bundle bundle = new Bundle();
            	bundle.putString("type", "appraise");
            	bundle.putString("order_id", getIntent().getStringExtra("order_id"));
            	InstallOrderDetailActivity.this.gotoActivityWithData(InstallOrderDetailActivity.this,InstallOrderEvaluationActvity.class,bundle,false);
            	break;

        }
    }
    /**
     * Set to true only in getOrderDetail when service_status is not an empty string; case 1 reads
     * it to pick the service-code text.
     */
    boolean isService = false;
    /**
     * Converts the order's coordinates, given in the baidu system, with a GET request and posts
     * code 3 when the converted pair is stored. The parameters blat and blon are the lat and lon
     * fields.
     */
    private void coord2GD(String blat,String blon){
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // The locations parameter is longitude first, then latitude, which is why the reply pairs
        // are split with index 0 as lon and index 1 as lat.
        String url = Constant.HOST + "/v3/assistant/coordinate/convert?coordsys=baidu&output=json&key=YOUR_AMAP_KEY&locations="+blon+","+blat;
        HttpRequest.getInstance().request(url,"GET", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0,"网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject json = new JSONObject(values);
                    // Here a status of "1" marks success; any other status and any parse failure
                    // both show the same network error toast.
                    if(json.getString("status").equals("1")){
                        // The reply holds ";"-separated "lon,lat" pairs. The loop keeps only the
                        // last pair, e.g. "116.39,39.90" sets gd_lon=116.39 and gd_lat=39.90.
                        String[] str = json.getString("locations").split(";");
                        for(int i = 0;i<str.length;i++){
                            // The converted values go to gd_lat and gd_lon, so lat and lon keep
                            // the original pair for the next ll_navi tap.
                            gd_lat = str[i].split(",")[1];
                            gd_lon = str[i].split(",")[0];
                        }
                        // Code 3 opens the map only after gd_lat and gd_lon hold the converted pair,
                        // because the fields are written before the message is posted.
                        sendToHandler(3,"");

                    }else{
                        sendToHandler(0,"网络异常");
                    }

                } catch (JSONException e) {
                    sendToHandler(0,"网络异常");
                }

            }
        });
    }

    @Override
    public void setStatus(int status, int type, int num) {
        delOrder();
    }

    /**
     * Sends the stored login token with the order id. Success posts code 2, errcode 106 posts the
     * login case, and other errors toast the server message.
     */
    private void delOrder() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("token", Constant.TOKEN);
        mHashMap.put("api_version", "1.550");
        mHashMap.put("order_id", getIntent().getStringExtra("order_id"));
        HttpRequest.getInstance().request(Constant.server_url+"order/delete_order","POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0,"网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if(jsonObject.getString("errcode").equals("0")){
                        sendToHandler(2,"删除成功");
                    }else if (jsonObject.getString("errcode").equals("106")) {
                        sendToHandler(106,jsonObject.getString("errmsg"));
                    }else{
                        sendToHandler(0,jsonObject.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendToHandler(0,"解析异常");
                }
            }
        });
    }
}
