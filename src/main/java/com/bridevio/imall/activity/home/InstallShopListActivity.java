/*
 * Shows the install stores that can serve the product, cart item or maintenance order passed in
 * the launching intent, as a paged list and as map markers. initUI picks the search city from
 * shared preferences. getShopData then posts a store search and parses the stores into shops, and
 * coord2GD converts their coordinates before posting message 1. The Handler turns messages from
 * the network callbacks into screen changes on the activity's thread. A store picked from the list
 * or from a marker card leads to checkToken and userInstallShop, addStoreToShoppingCart, or a
 * direct result, depending on the intent's "type" extra.
 */
package com.bridevio.imall.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMap.OnMarkerDragListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bridevio.imall.activity.BaseNoGestureActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopDetailActivity;
import com.bridevio.imall.activity.find.InstallShopMapActivity;
import com.bridevio.imall.activity.my.ProvinceActivity;
import com.bridevio.imall.activity.shoppingcart.ConfirmOrderActivity;
import com.bridevio.imall.adapter.InstallShopAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.InstallShop;
import com.bridevio.imall.dialog.SetPasswordDialog;
import com.bridevio.imall.dialog.SetPasswordDialog.MyDialogInterface;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.ClearEditText;
import com.bridevio.imall.view.PullToRefreshView;
import com.bridevio.imall.view.PullToRefreshView.OnFooterRefreshListener;
import com.bridevio.imall.view.PullToRefreshView.OnHeaderRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, pull-to-refresh, adapter callbacks, map and marker
 * events, the location source and the dialog callbacks. Messages to the Handler are the only path
 * by which the network callbacks reach the views.
 */
@SuppressLint("NewApi")
public class InstallShopListActivity extends BaseNoGestureActivity implements
        OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener,
        InstallShopAdapter.CallBack, OnMarkerDragListener, OnMapLoadedListener,
        OnMarkerClickListener, OnInfoWindowClickListener,
        InfoWindowAdapter, LocationSource,
        AMapLocationListener,OnItemClickListener, MyDialogInterface{

    Marker marker;
    MarkerOptions markerOptions;
    LinearLayout layout_list, layout_map;
    Button btn_l, btn_r, btn_back, btn_right, btn_et_del, btn_select;
    TextView tv_title, tv_cancel, tv_result, tv_error;
    TextView tv_sstore, tv_store_distance, tv_technical_level, tv_service_attitude,
            tv_store_environment, tv_store_location;
    ImageView img_shop, img_service;
    ListView lv_install_shop;
    /**
     * Filled from shops by the Handler's message 1, and given this activity as its CallBack, which
     * receives selectShop and shopMap.
     */
    InstallShopAdapter adapter;
    /**
     * The one list behind the adapter, the markers and every position index. A page-1 load empties
     * it, and a footer load appends to it. Marker periods and the position field index into it.
     */
    List<InstallShop> shops = new ArrayList<InstallShop>();
    /**
     * One-based page number sent as page_no. onFooterRefresh raises it before a type 1 load, and a
     * type 0 load resets it to 1.
     */
    int page = 1;
    /**
     * Taken from data.count in the search reply. onFooterRefresh compares it with page, so it acts
     * as the last page number.
     */
    int pageCount = 0;
    ClearEditText et_keyword;
    PullToRefreshView layout_refresh;
    MapView mapView;
    AMap aMap;
    LatLng latLng;
    Drawable mark;
    LinearLayout layout_shop;
    TextView tv_service_name, tv_service_price;
    /**
     * Sent as region_id by non-search loads. It starts from the city_code preference and is
     * replaced by the cityId preference, by a city chosen in ProvinceActivity, or by the
     * stores_cityId preference in comfire.
     */
    private String regionId = "";
    /**
     * Cart record id from the last addsstore or addgoods reply. Messages 2 and 3 forward it to the
     * next screen or back to the caller.
     */
    private String rec_ids = "";
    /**
     * Store id of the last clicked marker. btn_select uses it for the product and shoppingcart
     * flows.
     */
    private String sstore_id="";
    /**
     * Optional channel extras. userInstallShop forwards them only when channel_id is non-empty.
     */
    String channel_id,channel_type;
    /**
     * Index into shops of the store last chosen through selectShop or a marker click. It starts at
     * 0, and message 3 and the maintain branch of btn_select read it.
     */
    int position;
    /**
     * Set by the first AMap location fix. After that, onResume no longer restarts location
     * updates.
     */
    private boolean isLocated = false;
    /**
     * Becomes true once the city switch question has been asked on this screen.
     */
    private boolean isCityAsked = false;
    /**
     * Index of the first shop that the latest load added; coord2GD converts from here on.
     */
    private int convertStart = 0;
    /**
     * Shop markers currently on the map.
     */
    private List<Marker> shopMarkers = new ArrayList<Marker>();

    /**
     * Name of the city the store search currently uses, shown on btn_right. Message 1 compares it
     * with stores_city to decide whether to offer a city switch.
     */
    String storesCity = "";
    String storesCityId = "";
    /**
     * Copied from the lat and lon preferences. initUI and comfire write them into storesLat and
     * storesLon, which getShopData sends.
     */
    String lat = "";
    String lon = "";

    String strCity = "";
    /**
     * Read from the stores_city preference and used as the alternative city in the switch prompt
     * and in comfire.
     */
    String stores_city = "";
    String cityId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_shop_list);
        // Registers this screen with the application's activity list, so it is part of the set of
        // screens that the application tracks.
        MyApplication.getInstance().addActivity(this);
        initUI(savedInstanceState);
    }

    /**
     * The order matters here: the intent extras and city preferences are read first, then views,
     * the map and the list are wired, and the first page load comes last, once et_keyword and
     * regionId are ready.
     */
    private void initUI(Bundle savedInstanceState) {
        channel_id=getIntent().getStringExtra("channel_id");
        channel_type=getIntent().getStringExtra("channel_type");
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_result = (TextView) findViewById(R.id.tv_result);
        btn_et_del = (Button) findViewById(R.id.btn_et_del);
        btn_et_del.setOnClickListener(this);
        // btn_right doubles as the city chooser and shows the current search city. Its click opens
        // ProvinceActivity.
        btn_right = (Button) findViewById(R.id.btn_right_nol);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setBackgroundResource(R.drawable.dz_pg_bitmap);
        btn_right.setTextColor(getResources().getColor(R.color.red));
        btn_right.setTextSize(15);
        btn_right.setGravity(Gravity.CENTER);

        storesCity = MyApplication.getInstance().getSharedPreferences().getString("storesCity");
        storesCityId=MyApplication.getInstance().getSharedPreferences().getString("stores_cityId");
        stores_city=MyApplication.getInstance().getSharedPreferences().getString("stores_city");
        strCity=MyApplication.getInstance().getSharedPreferences().getString("city");
        regionId=MyApplication.getInstance().getSharedPreferences().getString("city_code");

        lat=MyApplication.getInstance().getSharedPreferences().getString("lat");
        lon=MyApplication.getInstance().getSharedPreferences().getString("lon");

        // There are three cases. A saved store city wins, and the cityId preference becomes
        // regionId and storesCityId. Failing that, the located city from the "city" preference is
        // used and its coordinates become the store search point. Failing both, the label falls
        // back to 广州 and cityId receives city_code.
        if(storesCity != null && !"".equals(storesCity)) {

            btn_right.setText(storesCity);
            regionId = MyApplication.getInstance().getSharedPreferences().getString("cityId");
            MyApplication.getInstance().getSharedPreferences().setString("storesCityId", regionId);

        }else{
            if(strCity != null && !"".equals(strCity)){
                // Removes every 市 character, not only a trailing one. For example, a saved city of
                // 深圳市 is shown as 深圳.
                strCity = strCity.replace("市", "");
                btn_right.setText(strCity);
                // The located branch is the only one that writes storesLat and storesLon. In the
                // other branches, getShopData sends whatever those preferences already hold.
                MyApplication.getInstance().getSharedPreferences().setString("storesCityId", regionId);
                MyApplication.getInstance().getSharedPreferences().setString("cityId", regionId);
                MyApplication.getInstance().getSharedPreferences().setString("storesCity", strCity);
                MyApplication.getInstance().getSharedPreferences().setString("storesLat", lat);
                MyApplication.getInstance().getSharedPreferences().setString("storesLon", lon);
                // Keeps storesCity equal to the stripped label, so that message 1 compares like
                // with like against stores_city.
                storesCity = strCity;
            }else{
                btn_right.setText("广州");
                MyApplication.getInstance().getSharedPreferences().setString("cityId", regionId);
            }
        }



        img_service = (ImageView) findViewById(R.id.img_service);
        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_service_price = (TextView) findViewById(R.id.tv_service_price);
        btn_select = (Button) findViewById(R.id.btn_select);
        btn_select.setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.drawable.icon_map_small);
        // setCompoundDrawables draws a drawable only within the bounds already set on it, so the
        // bounds must be set to the image's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_right.setCompoundDrawables(drawable, null, null, null);

        btn_right.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_error = (TextView) findViewById(R.id.tv_error);
        tv_title.setText("选择安装门店");
        btn_l = (Button) findViewById(R.id.btn_l);
        btn_l.setOnClickListener(this);
        btn_r = (Button) findViewById(R.id.btn_r);
        btn_r.setOnClickListener(this);
        layout_map = (LinearLayout) findViewById(R.id.layout_map);
        layout_list = (LinearLayout) findViewById(R.id.layout_list);
        img_shop = (ImageView) findViewById(R.id.img_shop);
        layout_shop = (LinearLayout) findViewById(R.id.layout_shop);
        tv_sstore = (TextView) findViewById(R.id.tv_sstore);
        tv_store_distance = (TextView) findViewById(R.id.tv_store_distance);
        tv_technical_level = (TextView) findViewById(R.id.tv_technical_level);
        tv_service_attitude = (TextView) findViewById(R.id.tv_service_attitude);
        tv_store_environment = (TextView) findViewById(R.id.tv_store_environment);
        tv_store_location = (TextView) findViewById(R.id.tv_store_location);
        mapView = (MapView) findViewById(R.id.bmapView);
        // The MapView must receive onCreate before getMap is called. The other lifecycle methods
        // below forward onResume, onPause, onDestroy and onSaveInstanceState to it in the same
        // way.
        mapView.onCreate(savedInstanceState);
        // 此方法必须重写
        if (aMap == null) {
            // aMap is still null on a fresh instance, so the map is obtained and set up once per
            // activity.
            aMap = mapView.getMap();
            setUpMap();
        }

        layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
        layout_refresh.setOnHeaderRefreshListener(this);
        layout_refresh.setOnFooterRefreshListener(this);
        lv_install_shop = (ListView) findViewById(R.id.lv_install_shop);
        // The activity is passed both as context and as the CallBack, so a row's select and map
        // actions come back to selectShop and shopMap.
        adapter = new InstallShopAdapter(this, this);
        adapter.setLayoutInflater(getLayoutInflater());
        lv_install_shop.setAdapter(adapter);
        lv_install_shop.setOnItemClickListener(this);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        et_keyword = (ClearEditText) findViewById(R.id.et_keyword);
        // The field starts out unfocusable, so the first tap reaches onClick instead of opening
        // the keyboard. That branch then makes it focusable, hides the list and shows the cancel
        // button.
        et_keyword.setFocusable(false);
        et_keyword.setFocusableInTouchMode(false);
        et_keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_keyword.setOnClickListener(this);
        et_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Typing only shows the clear and cancel controls, and the search itself waits for
                // the keyboard action. When the text becomes empty, the full list for regionId is
                // reloaded from page 1.
                if (!TextUtils.isEmpty(cs)) {
                    btn_et_del.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.VISIBLE);
                } else {
                    tv_cancel.setVisibility(View.GONE);
                    btn_et_del.setVisibility(View.GONE);
                    showLoading();
                    getShopData(0,false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Any editor action, not only IME_ACTION_SEARCH, starts a search. searchType true leaves
        // out region_id, so the keyword is not limited to the chosen region. Returning true
        // consumes the event.
        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                //搜索功能在这里实现,默认为true表示完成了事件
                getShopData(0,true);
                return true;
            }
        });
        // The initial load fetches page 1 with region_id and the empty keyword.
        getShopData(0,false);

    }

    /**
     * Routes marker, info window and location callbacks to this activity and styles the location
     * dot. setLocationSource comes before setMyLocationEnabled(true), so when the layer is enabled
     * the map calls activate on this source.
     */
    private void setUpMap() {
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.location_marker));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.BLACK);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(1.0f);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示

        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setZoomControlsEnabled(false);//设置缩放按钮不显示
        // Zoom level 14 is the starting view. Message 1 applies it again after centring on a
        // store.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));// 设置缩放级别

    }

    /**
     * Loads one page of install stores near storesLat/storesLon, sorted by distance. Every call
     * shows the loading view. page must already hold the page to fetch; type 0 always fetches page 1.
     */
    private void getShopData(final int type , boolean searchType) {
        // A type 1 call keeps the page that onFooterRefresh has already raised.
        if (type == 0)
            page = 1;
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // The search point comes from the storesLat and storesLon preferences, not from the live
        // location fix.
        mHashMap.put("latitude", MyApplication.getInstance().getSharedPreferences().getString("storesLat"));
        mHashMap.put("longitude",MyApplication.getInstance().getSharedPreferences().getString("storesLon"));
        // The keyword is sent on every load, as an empty string when the field is clear.
        mHashMap.put("search_name",et_keyword.getText().toString());
        mHashMap.put("activity_id", "");
        mHashMap.put("page_no", page);
        mHashMap.put("order_type", "distance");
        if (!searchType)
            mHashMap.put("region_id", regionId);
        mHashMap.put("spec_id", getIntent().getStringExtra("spec_id"));
        mHashMap.put("api_version", "1.550");

        // A maintain order sends maintain_license_info with a blank license_id. Every other type
        // sends license_id with a blank maintain_license_info.
        if("maintain".equals(getIntent().getStringExtra("type"))) {
            mHashMap.put("license_id","");
            mHashMap.put("maintain_license_info", getIntent().getStringExtra("maintain_license_info"));
        }else{
            mHashMap.put("license_id", getIntent().getStringExtra("license_id"));
            mHashMap.put("maintain_license_info", "");
        }

        HttpRequest.getInstance().request(Constant.server_url + "search/store_list",
                "POST", mHashMap, this, new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        // On a page-1 load, the old rows are dropped as soon as a reply arrives.
                        // convertStart then marks where the new rows begin: 0 after a clear, or
                        // for example 10 when a second page is appended to 10 rows.
                        if (type == 0)
                            shops.clear();
                        convertStart = shops.size();
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                // For example, a count of 3 lets onFooterRefresh load pages 2 and
                                // 3 and then stop.
                                pageCount = jsonObject.getJSONObject("data").getInt("count");
                                // getString returns the JSON text of the store_list value, which
                                // is then parsed again as an array.
                                JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("store_list"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    InstallShop shop = new InstallShop();
                                    shop.setImg_url(jsonArray.getJSONObject(i).optString("img_url"));
                                    shop.setLatitude(jsonArray.getJSONObject(i).optString("latitude"));
                                    shop.setLongutitude(jsonArray.getJSONObject(i).optString("longutitude"));
                                    // A row without a scores object makes getJSONObject throw. The
                                    // catch then sends message 4, and rows already added in this
                                    // loop stay in shops.
                                    shop.setService_attitude(jsonArray.getJSONObject(i).getJSONObject("scores").optString("service_attitude"));
                                    shop.setStore(jsonArray.getJSONObject(i).optString("store"));
                                    shop.setStore_distance(jsonArray.getJSONObject(i).optString("store_distance"));
                                    shop.setStore_environment(jsonArray.getJSONObject(i).getJSONObject("scores").optString("store_environment"));
                                    shop.setStore_id(jsonArray.getJSONObject(i).optString("store_id"));
                                    shop.setStore_location(jsonArray.getJSONObject(i).optString("store_location"));
                                    shop.setTechnical_level(jsonArray.getJSONObject(i).getJSONObject("scores").optString("technical_level"));
                                    shop.setService_img(jsonArray.getJSONObject(i).optString("service_img"));
                                    shop.setService_name(jsonArray.getJSONObject(i).optString("service_name"));
                                    shop.setService_price(jsonArray.getJSONObject(i).optString("service_price"));
                                    shops.add(shop);
                                }
                                // Only a successful reply reaches coord2GD, which is responsible
                                // for sending message 1 once conversion has been tried.
                                coord2GD();
                            } else {
                                // errcode 106 sends the user to the login screen. Any other error
                                // code is shown as a toast through message 0.
                                if (jsonObject.getString("errcode").equals("106")) {
                                    sendToHandler(106, jsonObject.getString("errmsg"));
                                } else {
                                    sendToHandler(0, jsonObject.getString("errmsg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Message 4 shows tv_error with whatever text it last held and hides
                            // the list.
                            sendToHandler(4, "解析异常");
                        }
                    }
                });

    }

    /**
     * Asks the AMap coordinate service to convert each shop position from convertStart on from Baidu coordinates
     * (coordsys=baidu) and writes the results back into shops. Each point is sent as
     * "latitude,longitude", and points are separated by ";".
     */
    public  void coord2GD(){
        // The start index is copied into a final local because the reply arrives later, when a
        // newer load may already have moved convertStart.
        final int start = convertStart;
        String str="";
        // When no rows were added, str stays empty and the method goes straight to message 1.
        if(shops.size()>start){
            // With a single shop, start can only be 0, so this produces the same string the loop
            // would.
            if(shops.size() == 1){
                str=shops.get(0).getLatitude()+","+shops.get(0).getLongutitude()+";";
            }else{
                for(int i =start; i<shops.size(); i++){
                    str+=shops.get(i).getLatitude()+","+shops.get(i).getLongutitude()+";";
                }
            }

        }

        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        String url="";

        if(str.length()>0) {
                        // The trailing separator is cut off first. For example, two shops build
                        // "23.1,113.3;23.2,113.4;", which is sent as "23.1,113.3;23.2,113.4".
                        url = Constant.HOST + "/v3/assistant/coordinate/convert?coordsys=baidu&output=json&key=YOUR_AMAP_KEY&" +
                        "locations=" + str.substring(0,str.length()-1);
        } else {
            sendToHandler(1, "成功");
            return;
        }

        // All parameters travel in the URL query string, so the map passed here stays empty.
        HttpRequest.getInstance().request(
                url,
                "GET", mHashMap, this,new AsyncListener(){
                    @Override
                    public void onException(Object exceptionInfo) {
                        // A network failure still sends message 1, so the list and map show the
                        // coordinates as received from the store search.
                        sendToHandler(1, "成功");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject json = new JSONObject(values);
                            // Only status "1" is treated as a converted answer. Any other status
                            // leaves the coordinates unchanged.
                            if(json.getString("status").equals("1")){
                                try{
                                    String[] str=json.getString("locations").split(";");

                                    // Returned pair i is written to shops.get(start + i), so the answer
                                    // must list coordinates in the order they were sent. If it has
                                    // more pairs than the list, or a pair has no comma, the inner
                                    // catch ends the loop; pairs already written stay converted.
                                    for(int i=0;i<str.length;i++){
                                        shops.get(start + i).setLatitude(str[i].split(",")[0]);
                                        shops.get(start + i).setLongutitude(str[i].split(",")[1]);
                                    }
                                }catch (Exception e){

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Message 1 is sent whether the conversion succeeded, failed or could not
                        // be parsed.
                        sendToHandler(1, "成功");

                    }
                });
    }

    /**
     * obtainMessage takes a message from the shared pool. The code picks the Handler branch, and
     * msg carries the text for toasts.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Created during field initialisation with the no-argument constructor, so it is bound to the
     * thread that builds the activity and its view updates run there. The codes are: 0 error
     * toast, 1 result refresh, 2 confirm order, 3 return the chosen store, 4 parse error, 106
     * login.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Clears the loading view and both refresh indicators so that a failed request
                // leaves no spinner behind.
                case 0:
                    ToastUtil.showToast(InstallShopListActivity.this, msg.obj.toString());
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    break;
                case 1:
                    hideLoading();
                    System.out.println("---保存的----" + storesCity + "----定位的---" + stores_city);
                    // The prompt needs both names to be non-empty. For example, storesCity 广州
                    // against stores_city 深圳市, which is stripped to 深圳, differs, so the dialog
                    // appears. isCityAsked keeps later pages from asking again.
                    if(storesCity!=null&&!storesCity.equalsIgnoreCase("")&&!stores_city.equalsIgnoreCase("")) {
                        stores_city = stores_city.replace("市", "");
                        if (!isCityAsked && !storesCity.equals(stores_city)) {
                            isCityAsked = true;
                            SetPasswordDialog.DialogRegion(InstallShopListActivity.this, "你当前城市是" + stores_city + ",是否切换到当前位置?", false, "不切换", "切换", false, "城市切换");
                        }
                    }
                    // The adapter is updated before the refresh indicators stop, so the list is
                    // current when the pull gesture ends.
                    adapter.update(shops);
                    adapter.notifyDataSetChanged();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    if(shops.size() > 0) {
                        tv_error.setVisibility(View.GONE);
                        layout_refresh.setVisibility(View.VISIBLE);
                        // tv_result is shown only while a keyword is present.
                        if (TextUtils.isEmpty(et_keyword.getText().toString()))
                             tv_result.setVisibility(View.GONE);
                        else
                             tv_result.setVisibility(View.VISIBLE);
                        if (shops.size() != 0){
                             // The camera moves to the first row of the list, but only when that
                             // row has both coordinates, and the zoom is reset to 14.
                             if (!shops.get(0).getLatitude().equalsIgnoreCase("") && !shops.get(0).getLongutitude().equalsIgnoreCase("")) {
                                 LatLng latLng = new LatLng(Double.parseDouble(shops.get(0).getLatitude()), Double.parseDouble(shops.get(0).getLongutitude()));
                                 aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                                 aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                             }
                        }else {
                            ToastUtil.showToast(getApplicationContext(), "所在地区没有该安装服务的门店");
                        }
                         // Markers are rebuilt after every refresh, so they always match the rows
                         // in shops.
                         addMakerToMap();
                    }else {
                        // The empty-result text depends on whether a keyword search or a regional
                        // load produced it.
                        if (!TextUtils.isEmpty(et_keyword.getText().toString()))
                            tv_error.setText("很抱歉，暂无“" + et_keyword.getText().toString() + "”安装店搜索结果");
                        else
                            tv_error.setText("很抱歉，您当前所在的区域找不到满足您所有安\n装服务的门店，请重新选择");
                        tv_error.setVisibility(View.VISIBLE);
                        layout_refresh.setVisibility(View.GONE);
                        tv_result.setVisibility(View.GONE);
                        // With shops empty, this call only removes the old markers.
                        addMakerToMap();
                    }
                    break;
                case 2:
                    // Follows a successful addgoods request and opens order confirmation with the
                    // new rec_ids. to_store "1" marks store delivery.
                    Bundle bundle = new Bundle();
                    bundle.putString("rec_id",rec_ids);
                    bundle.putString("to_store", "1");
                    gotoActivityWithData(InstallShopListActivity.this, ConfirmOrderActivity.class, bundle, true);
                    break;
                case 3:
                    // Follows a successful addsstore request. The chosen row at position goes back
                    // under result code 2, and store_id fills both service_id and
                    // service_seller_id. quantity, position and pos are copied through from the
                    // launching intent.
                    Intent intent=new Intent();
                    intent.putExtra("service_id",shops.get(position).getStore_id());
                    intent.putExtra("service_img",shops.get(position).getImg_url());
                    intent.putExtra("service_name",shops.get(position).getService_name());
                    intent.putExtra("service_price",shops.get(position).getService_price());
                    intent.putExtra("service_seller_name",shops.get(position).getStore());
                    intent.putExtra("service_seller_id",shops.get(position).getStore_id());
                    intent.putExtra("rec_id",rec_ids);
                    intent.putExtra("service_num",getIntent().getStringExtra("quantity"));
                    intent.putExtra("position",getIntent().getStringExtra("position"));
                    intent.putExtra("pos",getIntent().getStringExtra("pos"));
                    setResult(2, intent);
                    onBackPressed();
                    break;
                case 4:
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    tv_error.setVisibility(View.VISIBLE);
                    layout_refresh.setVisibility(View.GONE);
                    break;
                case 106:
                    // Session errors close the other screens and open login.
                    hideLoading();
                    gotoActivityWithFinishOtherAll(InstallShopListActivity.this, LoginActivity.class, false);
                    break;
            }
        }
    };

    private void addMakerToMap() {
        // Only markers recorded by the previous call are removed, so repeated reloads do not stack
        // markers on the map.
        for (Marker old : shopMarkers) {
            old.remove();
        }
        shopMarkers.clear();
        for (int i = 0; i < shops.size(); i++) {
            // Each marker icon is a Button with a 70 by 80 pixel layout, rendered to a bitmap by
            // BitmapDescriptorFactory.fromView.
            Button btn = new Button(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70,80);
            btn.setLayoutParams(lp);
            btn.setBackgroundResource(R.drawable.icon_shop_map);
            // Rows with an empty latitude or longitude get no marker. The loop index still
            // advances, so every marker's index matches its row in shops.
            if (!shops.get(i).getLatitude().equalsIgnoreCase("")&&!shops.get(i).getLongutitude().equalsIgnoreCase("")){
                 Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(shops.get(i).getLatitude()),
                            Double.parseDouble(shops.get(i).getLongutitude())))
                    .icon(BitmapDescriptorFactory.fromView(btn)));
                 // The period field carries the row index, and onMarkerClick reads it back to find
                 // the store.
                 marker.setPeriod(i);
                 shopMarkers.add(marker);
                 marker.showInfoWindow();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // Opens the city chooser with request code 1. onActivityResult applies the chosen city
            // when the result code is 2.
            case R.id.btn_right_nol:
                Bundle bundle = new Bundle();
                bundle.putString("type", "choose_city");
                gotoActivityWithDataForResult(InstallShopListActivity.this, ProvinceActivity.class, bundle, 1, false);
                break;
            case R.id.btn_l:
                // The active tab is made unclickable and the other tab clickable, so each tab can
                // only switch to the view it does not already show.
                btn_l.setClickable(false);
                btn_l.setBackgroundResource(R.drawable.shape_btn_finamce_left_red);
                btn_l.setTextColor(getResources().getColor(R.color.white));
                btn_r.setClickable(true);
                btn_r.setBackgroundResource(R.drawable.shape_btn_finamce_right_white);
                btn_r.setTextColor(getResources().getColor(R.color.red));
                layout_list.setVisibility(View.VISIBLE);
                layout_map.setVisibility(View.GONE);
                MobclickAgent.onEvent(InstallShopListActivity.this, "choose_store");
                break;
            case R.id.btn_r:
                btn_l.setClickable(true);
                btn_l.setBackgroundResource(R.drawable.shape_btn_finamce_left_white);
                btn_l.setTextColor(getResources().getColor(R.color.red));
                btn_r.setClickable(false);
                btn_r.setBackgroundResource(R.drawable.shape_btn_finamce_right_red);
                btn_r.setTextColor(getResources().getColor(R.color.white));
                mark = getResources().getDrawable(R.drawable.icon_shop_map);
                layout_list.setVisibility(View.GONE);
                layout_map.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(InstallShopListActivity.this, "choose_store_maps");
                break;
            case R.id.tv_cancel:
                // Clearing the text also fires the TextWatcher, which reloads the list. The direct
                // call below loads page 1 with region_id as well.
                tv_cancel.setVisibility(View.GONE);
                et_keyword.setText("");
                getShopData(0,false);
                break;
            case R.id.et_keyword:
                // Focus is granted only now, because initUI made the field unfocusable so that
                // this first tap would arrive here.
                et_keyword.setFocusable(true);
                et_keyword.setFocusableInTouchMode(true);
                et_keyword.requestFocus();
                layout_refresh.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.VISIBLE);
                showSoftKeyboard(et_keyword);
                MobclickAgent.onEvent(InstallShopListActivity.this, "store_search");
                break;
            case R.id.btn_et_del:
                tv_cancel.setVisibility(View.GONE);
                et_keyword.setText("");
                showLoading();
                getShopData(0,false);
                break;
            case R.id.btn_select:
            	
            	// The product and shoppingcart flows use sstore_id from the last marker click. The
            	// maintain flow reads the row at position and returns it with result code 3.
            	if ("product".equals(getIntent().getStringExtra("type"))){
            		checkToken(sstore_id);
            	}else if ("shoppingcart".equals(getIntent().getStringExtra("type"))) {
            		addStoreToShoppingCart(sstore_id);
            	}else if("maintain".equals(getIntent().getStringExtra("type"))){
                    Intent intent = new Intent();
                    intent.putExtra("shop_name",shops.get(position).getStore());
                    intent.putExtra("shop_price", shops.get(position).getService_price());
                    intent.putExtra("shop_id",shops.get(position).getStore_id());
                    setResult(3, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        // onPause destroys the location manager, so resuming before any fix restarts updates
        // through activate with the saved listener.
        if (mListener != null && !isLocated) {
            activate(mListener);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        // Stopping and clearing the manager here lets activate build a new one on the next resume.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
            mAMapLocationManager = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // For example, with pageCount 3 the footer loads pages 2 and 3. At page 3 it only stops
        // the indicator.
        if (page < pageCount) {
            page++;
            getShopData(1,false);
        } else {
            layout_refresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // getShopData with type 0 also sets page to 1.
        page = 1;
        getShopData(0,false);
    }

    @Override
    public void shopMap(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("store_name", shops.get(position).getStore());
        bundle.putString("address", shops.get(position).getStore_location());
        bundle.putString("time", "8:00-18:00");
        bundle.putString("store_img", shops.get(position).getImg_url());
        bundle.putString("lat", shops.get(position).getLatitude());
        bundle.putString("lon", shops.get(position).getLongutitude());
        bundle.putString("title", "安装门店地图");
        gotoActivityWithData(InstallShopListActivity.this, InstallShopMapActivity.class, bundle, false);
        MobclickAgent.onEvent(InstallShopListActivity.this, "store_maps");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with result code 2 is the city chosen in ProvinceActivity. Its name and
        // id become the search city and region in the fields and in the storesCity, storesCityId
        // and cityId preferences. storesLat and storesLon keep their old values.
        if (requestCode==1&&resultCode==2){
            btn_right.setText(data.getStringExtra("area_name"));
            regionId = data.getStringExtra("id");
            MyApplication.getInstance().getSharedPreferences().setString("storesCity", data.getStringExtra("area_name"));
            MyApplication.getInstance().getSharedPreferences().setString("storesCityId", regionId);
            System.out.println("-----storesCityId-----"+storesCityId);
            MyApplication.getInstance().getSharedPreferences().setString("cityId", regionId);
            // Both names are set to the chosen area, so the switch prompt in message 1 compares
            // the new choice with itself.
            stores_city=data.getStringExtra("area_name");
            storesCity=data.getStringExtra("area_name");
            getShopData(0,false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void selectShop(int position) {
        this.position = position;
        String type = getIntent().getStringExtra("type");
        if ("product".equals(getIntent().getStringExtra("type"))){
            checkToken(shops.get(position).getStore_id());
        }else if ("shoppingcart".equals(getIntent().getStringExtra("type"))) {
            addStoreToShoppingCart(shops.get(position).getStore_id());
        }else if("maintain".equals(getIntent().getStringExtra("type"))){
            Intent intent = new Intent();
            intent.putExtra("shop_name",shops.get(position).getStore());
            intent.putExtra("shop_price",shops.get(position).getService_price());
            intent.putExtra("shop_id",shops.get(position).getStore_id());
            setResult(3, intent);
            finish();
            return;
        }
        MobclickAgent.onEvent(this, "choose_store");
    }

    /**
     * Attaches the chosen store to an existing cart record using rec_id, store_id and quantity
     * from the intent. On success it stores the returned rec_id in rec_ids and sends message 3,
     * which returns to the caller.
     */
    private void addStoreToShoppingCart(String sstoreId) {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();

        mHashMap.put("rec_id", getIntent().getStringExtra("rec_id"));
        mHashMap.put("sstore_id", sstoreId);
        mHashMap.put("service_quantity",getIntent().getStringExtra("quantity"));
        mHashMap.put("store_id",getIntent().getStringExtra("store_id"));
        mHashMap.put("to_sstore", "1");
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "shoppingcart/addsstore",
                "POST", mHashMap, this, new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                rec_ids = jsonObject.getJSONObject("data").getString("rec_id");
                                sendToHandler(3, "");
                            } else {
                                if (jsonObject.getString("errcode").equals("106")) {
                                    sendToHandler(106, jsonObject.getString("errmsg"));
                                } else {
                                    sendToHandler(0, jsonObject.getString("errmsg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure here is reported as a toast through message 0, not
                            // through message 4 as in getShopData.
                            sendToHandler(0, "解析异常");
                        }
                    }
                });
    }
    /**
     * Buy-now request that adds the goods with the chosen store and installation flags. It is
     * reached through checkToken, which has already shown the loading view. The reply key here is
     * rec_ids, while addsstore's is rec_id.
     */
    public void userInstallShop(String sstoreId){
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("spec_id", getIntent().getStringExtra("spec_id"));
        mHashMap.put("quantity",getIntent().getStringExtra("quantity"));
        mHashMap.put("sstore_id", sstoreId);
        mHashMap.put("service_quantity", getIntent().getStringExtra("quantity"));
        mHashMap.put("buy_now", "1");
        mHashMap.put("to_sstore", "1");
        mHashMap.put("install", "1");
        // The channel fields are sent only when channel_id holds a value.
        if(!(channel_id==null||channel_id.equalsIgnoreCase(""))){
            mHashMap.put("source_id",channel_id);
            mHashMap.put("channel_source",channel_type);
        }
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "shoppingcart/addgoods",
                "POST", mHashMap, this, new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                rec_ids = jsonObject.getJSONObject("data").getString("rec_ids");
                                sendToHandler(2, "");
                            } else {
                                if (jsonObject.getString("errcode").equals("106")) {
                                    sendToHandler(106, jsonObject.getString("errmsg"));
                                } else {
                                    sendToHandler(0, jsonObject.getString("errmsg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendToHandler(0, "解析异常");
                        }
                    }
                });
    }
    /**
     * Checks the saved token before a buy-now request. Any non-zero errcode, not only 106, sends
     * the user to login through message 106.
     */
    private void checkToken(final String sstoreId) {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
        HttpRequest.getInstance().request(Constant.server_url + "usercenter/check_token",
                "POST", mHashMap, this, new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                userInstallShop(sstoreId);
                            } else {
                                sendToHandler(106, jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendToHandler(0, "解析异常");
                        }
                    }
                });

    }

    /**
     * These four methods satisfy the platform location listener interface that this activity also
     * implements. Only the AMapLocation overload below acts on fixes.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Only the first fix is used. It is passed to the map's location layer, and then updates stop
     * so that the dot is placed once.
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (mListener != null && aLocation != null) {
            if (isLocated == false) {
                isLocated = true;
                mListener.onLocationChanged(aLocation);
                if (mAMapLocationManager != null) {
                    mAMapLocationManager.removeUpdates(InstallShopListActivity.this);
                    mAMapLocationManager.destroy();
                }
            }
        }

    }

    /**
     * Given by the map in activate and cleared in deactivate. onLocationChanged forwards fixes
     * only while it is set.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;

    /**
     * Called by the map when its location layer is enabled. The manager is created once and is
     * kept until deactivate or onPause clears it.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // GPS is switched off and updates come from the "lbs" network provider, at most every 2000
        // ms or every 10 m of movement.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.setGpsEnable(false);
            mAMapLocationManager.requestLocationData("lbs",
                    2000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(InstallShopListActivity.this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        position = marker.getPeriod();
        sstore_id = shops.get(marker.getPeriod()).getStore_id();
        layout_shop.setVisibility(View.VISIBLE);
        BridevioImageLoader.getLoaer(this).displayImage(shops.get(marker.getPeriod()).getImg_url(), img_shop);
        tv_sstore.setText(shops.get(marker.getPeriod()).getStore());
        tv_store_distance.setText(shops.get(marker.getPeriod()).getStore_distance() + "m");
        tv_technical_level.setText(shops.get(marker.getPeriod()).getTechnical_level());
        tv_service_attitude.setText(shops.get(marker.getPeriod()).getService_attitude());
        tv_store_environment.setText(shops.get(marker.getPeriod()).getStore_environment());
        tv_store_location.setText(shops.get(marker.getPeriod()).getStore_location());
        tv_service_name.setText(shops.get(marker.getPeriod()).getService_name());
        BridevioImageLoader.getLoaer(this).displayImage(shops.get(marker.getPeriod()).getService_img(), img_service);
        tv_service_price.setText("￥" + shops.get(marker.getPeriod()).getService_price());
        return false;
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("shopId",shops.get(position).getStore_id());
        gotoActivityWithData(InstallShopListActivity.this,InstallShopDetailActivity.class,bundle,false);
    }

    @Override
    public void comfire(String data) {

        btn_right.setText(stores_city);
        MyApplication.getInstance().getSharedPreferences().setString("storesCity", stores_city);
        MyApplication.getInstance().getSharedPreferences().setString("storesCityId", storesCityId);
        MyApplication.getInstance().getSharedPreferences().setString("storesLat", lat);
        MyApplication.getInstance().getSharedPreferences().setString("storesLon", lon);
        regionId = MyApplication.getInstance().getSharedPreferences().getString("stores_cityId");
        MyApplication.getInstance().getSharedPreferences().setString("cityId", regionId);
        getShopData(0, false);

        storesCity = stores_city;

    }

    @Override
    public void cancel() {

    }
}
