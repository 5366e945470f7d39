/*
 * Runs the launch screen: it sends a first launch to the guide screen, and otherwise schedules a
 * jump to the main screen after two seconds. On every launch it also starts a network location
 * request, two server requests and a service. Location fixes arrive through
 * onLocationChanged(AMapLocation) and are written to shared preferences. The homepage and
 * search-type replies arrive through AsyncListener callbacks, and each one replaces its local
 * database tables through DBUtil. A splash image cached on disk is shown while these run.
 */
package com.bridevio.imall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.HomeBanner;
import com.bridevio.imall.bean.HomeBrand;
import com.bridevio.imall.bean.HomeMaintain;
import com.bridevio.imall.bean.HomeSale;
import com.bridevio.imall.bean.SearchType;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own location listener, so the proxy requested in onCreate delivers fixes
 * directly to the overloads at the bottom of this class.
 */
public class SplashActivity extends Activity implements AMapLocationListener {

    LinearLayout ll;
    ImageView img_splash;
    TextView tv_tip;
    public static final String KEY_MAP_VERSION = "key_splash_map_version";
    private LocationManagerProxy mAMapLocationManager; //高德地位
    /**
     * This field is shared by both request callbacks, and each callback fetches it again from the
     * application before using it, so neither depends on the other having run first.
     */
    DBUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_splash);

        // The flag decides the route: when it is false the guide screen opens, and otherwise
        // start() schedules the main screen. finish() does not end onCreate, so the view lookups,
        // location request, network requests and service start below run in both branches.
        if (!MyApplication.getInstance().getSharedPreferences().getBoolean("is_already_open_app")) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            // This only posts a delayed navigation and returns at once, so the setup below still
            // runs before the splash screen leaves.
            start();
        }
        ll = (LinearLayout) findViewById(R.id.ll);
        img_splash = (ImageView) findViewById(R.id.img_splash);
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        // The tip is shown only when the server URL contains that marker; otherwise it keeps the
        // visibility from the layout.
        if (Constant.server_url.contains("abtest"))
            tv_tip.setVisibility(View.VISIBLE);

        // Credentials passed as intent extras are stored before anything else reads them. The
        // password is copied only when a username extra is present, and it is stored even if its
        // own extra is null.
        if (getIntent().getStringExtra("username") != null) {
            MyApplication.getInstance().getSharedPreferences().setString("username", getIntent().getStringExtra("username"));
            MyApplication.getInstance().getSharedPreferences().setString("password", getIntent().getStringExtra("password"));
        }

        // onCreate runs once per activity instance, so this null check only creates the proxy the
        // first time; onDestroy and the first successful fix both release it.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
        }
        // With the request below registered, fixes keep arriving every 5 seconds or 10 metres
        // until onLocationChanged(AMapLocation) gets an error-free fix and removes the updates.
        mAMapLocationManager.setGpsEnable(false); // false 是网络 ；true是GPS
        /*
         * 第一个参数是定位provider（"lbs" 为网络定位），第二个参数是最短时间间隔（毫秒），
         * 第三个参数距离间隔单位是米，第四个参数是定位监听者
         */
        mAMapLocationManager.requestLocationData("lbs", 5000, 10, this);

        //获取data
        getData();

        //获取搜索商家的类型
        getSearchType();
        // The image is read from a fixed path and shown only if the file already exists; otherwise
        // the image view keeps whatever the layout gives it.
        File file = new File(Constant.SPLASH_IMG_FILE_PATH);

        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(Constant.SPLASH_IMG_FILE_PATH);
            img_splash.setImageBitmap(bm);
        }

        // The bitmap above has already been decoded into memory, so the work of the service
        // started here cannot change the image on screen during this launch.
        getSplashImg();
    }

    private void getSplashImg() {
        Intent mIntent = new Intent();
        // Both the action and the package must match a service declared for this app; setting the
        // package turns the implicit intent into one that startService accepts on newer platform
        // versions.
        mIntent.setAction("com.bridevio.imall.service.intentservice");
        //启动特定的服务，隐式意图必须加以下语句
        mIntent.setPackage("com.bridevio.imall.activity");
        startService(mIntent);
    }

    /**
     * Fetches the homepage content and rebuilds four local tables from it: banners, maintenance
     * menu, sales and brand modules. The request is asynchronous, so getData returns before any
     * table changes.
     */
    private void getData() {

        HashMap<String, Object> mHashMap = new HashMap<>();
        // The API version is sent as a string form parameter; getSearchType sends the same value,
        // so both requests must be changed together.
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "index/homepage", "POST", mHashMap, this, new AsyncListener() {
            // Failures are ignored here. Because the tables are only cleared in onComplete, a
            // failed request leaves the previously cached homepage rows in place.
            @Override
            public void onException(Object exceptionInfo) {
            }

            @Override
            public void onComplete(String values) {
                dbUtil = ((MyApplication) getApplication()).getDbUtil();
                // All four tables are cleared before the reply is parsed. A nonzero errcode or
                // malformed JSON therefore leaves them empty, and an exception partway through
                // leaves only the rows inserted before it.
                dbUtil.delHomeBrand();
                dbUtil.delHomeBanner();
                dbUtil.delHomeSale();
                dbUtil.delHomeMaintain();

                try {

                    JSONObject jsonObject = new JSONObject(values);
                    // getString turns a numeric errcode into text, so both 0 and "0" in the reply
                    // pass the check below.
                    String errcode = jsonObject.getString("errcode");
                    if (errcode.equals("0")) {
                        // Reading the field with getString and parsing it again accepts both a
                        // nested JSON array and a string that holds array JSON, because getString
                        // returns an array's JSON text.
                        JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("ad_info"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HomeBanner homeBanner = new HomeBanner();
                            // Every field is read with getString, which throws if the key is
                            // missing. One incomplete banner stops the loop and also skips the
                            // maintenance, sales and brand sections after it.
                            homeBanner.setId(jsonArray.getJSONObject(i).getString("id"));
                            homeBanner.setImage(jsonArray.getJSONObject(i).getString("image"));
                            homeBanner.setTitle(jsonArray.getJSONObject(i).getString("title"));
                            homeBanner.setUrl(jsonArray.getJSONObject(i).getString("url"));
                            homeBanner.setType(jsonArray.getJSONObject(i).getString("type"));
                            homeBanner.setShare_content(jsonArray.getJSONObject(i).getString("share_content"));
                            dbUtil.insertHomeBanner(homeBanner);
                        }

                        // Maintenance entries carry no id; only image, title and type are kept.
                        JSONArray jsonArray2 = new JSONArray(jsonObject.getJSONObject("data").getString("maintenance_menu"));
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            HomeMaintain homeMaintain = new HomeMaintain();
                            homeMaintain.setImage(jsonArray2.getJSONObject(i).getString("image"));
                            homeMaintain.setTitle(jsonArray2.getJSONObject(i).getString("title"));
                            homeMaintain.setType(jsonArray2.getJSONObject(i).getString("type"));
                            dbUtil.insertHomeMaintain(homeMaintain);
                        }

                        // Sales rows are read from the same six keys as banners, but from a
                        // different field and into a different table.
                        JSONArray jsonArray3 = new JSONArray(jsonObject.getJSONObject("data").getString("mall_sales"));
                        for (int i = 0; i < jsonArray3.length(); i++) {
                            HomeSale homeSale = new HomeSale();
                            homeSale.setId(jsonArray3.getJSONObject(i).getString("id"));
                            homeSale.setUrl(jsonArray3.getJSONObject(i).getString("url"));
                            homeSale.setImage(jsonArray3.getJSONObject(i).getString("image"));
                            homeSale.setTitle(jsonArray3.getJSONObject(i).getString("title"));
                            homeSale.setType(jsonArray3.getJSONObject(i).getString("type"));
                            homeSale.setShare_content(jsonArray3.getJSONObject(i).getString("share_content"));
                            dbUtil.insertHomeSale(homeSale);
                        }
                        // Each module is flattened into a single HomeBrand row with numbered
                        // slots, not one row per category.
                        JSONArray jsonArray4 = new JSONArray(jsonObject.getJSONObject("data").getString("module_list"));
                        for (int j = 0; j < jsonArray4.length(); j++) {
                            HomeBrand homeBrand = new HomeBrand();
                            homeBrand.setModule_id(jsonArray4.getJSONObject(j).getString("module_id"));
                            homeBrand.setModule_name(jsonArray4.getJSONObject(j).getString("module_name"));
                            homeBrand.setModule_share_content(jsonArray4.getJSONObject(j).getString("share_content"));
                            homeBrand.setType(jsonArray4.getJSONObject(j).getString("type"));
                            // Slots 1 to 3 always read cat_list entries 0, 1 and 2. A module with
                            // fewer than three entries throws here, and then neither that module
                            // nor any module after it is inserted. The slot title comes from the
                            // entry's share_title, not from a title key.
                            homeBrand.setId1(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(0).getString("id"));
                            homeBrand.setImg1(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(0).getString("image"));
                            homeBrand.setType1(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(0).getString("type"));
                            homeBrand.setTitle1(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(0).getString("share_title"));
                            homeBrand.setUrl1(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(0).getString("url"));
                            homeBrand.setShare_content1(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(0).getString("share_content"));
                            homeBrand.setId2(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(1).getString("id"));
                            homeBrand.setImg2(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(1).getString("image"));
                            homeBrand.setType2(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(1).getString("type"));
                            homeBrand.setTitle2(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(1).getString("share_title"));
                            homeBrand.setUrl2(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(1).getString("url"));
                            homeBrand.setShare_content2(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(1).getString("share_content"));
                            homeBrand.setId3(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(2).getString("id"));
                            homeBrand.setImg3(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(2).getString("image"));
                            homeBrand.setType3(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(2).getString("type"));
                            homeBrand.setTitle3(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(2).getString("share_title"));
                            homeBrand.setUrl3(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(2).getString("url"));
                            homeBrand.setShare_content3(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(2).getString("share_content"));
                            // Only the first module in module_list gets slots 4 to 7; later
                            // modules keep three slots however long their cat_list is.
                            if (j == 0) {
                                // These branches cover a first module with four, five, six, or
                                // seven or more entries. For example, length 5 fills slots 4 and 5
                                // from entries 3 and 4 and leaves slots 6 and 7 unset. Length 9
                                // fills slots 4 to 7 from entries 3 to 6 and ignores entries 7 and
                                // 8.
                                if (jsonArray4.getJSONObject(j).getJSONArray("cat_list").length() > 3) {
                                    if (jsonArray4.getJSONObject(j).getJSONArray("cat_list").length() == 4) {
                                        // Length exactly 4: only slot 4 is filled, from entry 3.
                                        homeBrand.setId4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("id"));
                                        homeBrand.setImg4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("image"));
                                        homeBrand.setType4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("type"));
                                        homeBrand.setTitle4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("share_title"));
                                        homeBrand.setUrl4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("url"));
                                        homeBrand.setShare_content4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("share_content"));
                                    } else if (jsonArray4.getJSONObject(j).getJSONArray("cat_list").length() == 5) {
                                        homeBrand.setId4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("id"));
                                        homeBrand.setImg4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("image"));
                                        homeBrand.setType4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("type"));
                                        homeBrand.setTitle4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("share_title"));
                                        homeBrand.setUrl4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("url"));
                                        homeBrand.setShare_content4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("share_content"));

                                        // Length exactly 5: slot 5 comes from entry 4, after the
                                        // same slot 4 copy as the branch above.
                                        homeBrand.setId5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("id"));
                                        homeBrand.setImg5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("image"));
                                        homeBrand.setType5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("type"));
                                        homeBrand.setTitle5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("share_title"));
                                        homeBrand.setUrl5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("url"));
                                        homeBrand.setShare_content5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("share_content"));
                                    } else if (jsonArray4.getJSONObject(j).getJSONArray("cat_list").length() == 6) {
                                        homeBrand.setId4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("id"));
                                        homeBrand.setImg4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("image"));
                                        homeBrand.setType4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("type"));
                                        homeBrand.setTitle4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("share_title"));
                                        homeBrand.setUrl4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("url"));
                                        homeBrand.setShare_content4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("share_content"));

                                        homeBrand.setId5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("id"));
                                        homeBrand.setImg5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("image"));
                                        homeBrand.setType5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("type"));
                                        homeBrand.setTitle5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("share_title"));
                                        homeBrand.setUrl5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("url"));
                                        homeBrand.setShare_content5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("share_content"));

                                        // Length exactly 6: slot 6 comes from entry 5.
                                        homeBrand.setId6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("id"));
                                        homeBrand.setImg6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("image"));
                                        homeBrand.setType6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("type"));
                                        homeBrand.setTitle6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("share_title"));
                                        homeBrand.setUrl6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("url"));
                                        homeBrand.setShare_content6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("share_content"));
                                    } else if (jsonArray4.getJSONObject(j).getJSONArray("cat_list").length() >= 7) {
                                        homeBrand.setId4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("id"));
                                        homeBrand.setImg4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("image"));
                                        homeBrand.setType4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("type"));
                                        homeBrand.setTitle4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("share_title"));
                                        homeBrand.setUrl4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("url"));
                                        homeBrand.setShare_content4(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(3).getString("share_content"));

                                        homeBrand.setId5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("id"));
                                        homeBrand.setImg5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("image"));
                                        homeBrand.setType5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("type"));
                                        homeBrand.setTitle5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("share_title"));
                                        homeBrand.setUrl5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("url"));
                                        homeBrand.setShare_content5(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(4).getString("share_content"));

                                        homeBrand.setId6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("id"));
                                        homeBrand.setImg6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("image"));
                                        homeBrand.setType6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("type"));
                                        homeBrand.setTitle6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("share_title"));
                                        homeBrand.setUrl6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("url"));
                                        homeBrand.setShare_content6(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(5).getString("share_content"));

                                        // Seven or more entries: slot 7 comes from entry 6, and no
                                        // slot exists past 7.
                                        homeBrand.setId7(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(6).getString("id"));
                                        homeBrand.setImg7(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(6).getString("image"));
                                        homeBrand.setType7(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(6).getString("type"));
                                        homeBrand.setTitle7(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(6).getString("share_title"));
                                        homeBrand.setUrl7(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(6).getString("url"));
                                        homeBrand.setShare_content7(jsonArray4.getJSONObject(j).getJSONArray("cat_list").getJSONObject(6).getString("share_content"));
                                    }
                                }
                            }
                            // The row is inserted only after all its slots are set, so a module
                            // that throws while being read leaves no partial row.
                            dbUtil.insertHomeBrand(homeBrand);
                        }
                    }

                } catch (JSONException e) {
                    // The parse error is only printed. The tables keep whatever was inserted
                    // before the exception, and nothing else is told.
                    e.printStackTrace();
                }
            }
        });

    }


    //获取搜索商家的类型
    public void getSearchType() {
        // Fetches the merchant service types and replaces the local search-type table with them.
        HashMap<String, Object> mHashMap = new HashMap<>();
        // Only the first page is requested, so the table holds at most what the server returns for
        // page 1.
        mHashMap.put("page_no", "1");
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "search/type_list", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
            }

            @Override
            public void onComplete(String values) {
                dbUtil = ((MyApplication) getApplication()).getDbUtil();
                // The table is cleared before parsing, so a nonzero errcode or a parse failure
                // leaves it empty. A request failure leaves it untouched, because this callback
                // never runs.
                dbUtil.delSearchTypeOne();
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    String errcode = jsonObject.getString("errcode");
                    if (errcode.equals("0")) {
                        // As in getData, the list is read as a string and parsed again, so both
                        // array and string forms work.
                        JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("type_list"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SearchType homeBanner = new SearchType();
                            homeBanner.setIcon(jsonArray.getJSONObject(i).getString("icon"));
                            homeBanner.setType_id(jsonArray.getJSONObject(i).getString("type_id"));
                            // The stored type name comes from the service_type_name key.
                            homeBanner.setType_name(jsonArray.getJSONObject(i).getString("service_type_name"));
                            // Any exception from a single insert is discarded, so one failing row
                            // does not stop the rows after it. A missing key in the getString
                            // calls above still ends the whole loop.
                            try {
                                dbUtil.insertSearchTypeOne(homeBanner);
                            } catch (Exception e) {
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens the main screen after a fixed two-second delay and closes the splash, so it is removed
     * from the back stack.
     */
    public void start() {
        // A Handler created with no arguments uses the current thread's looper, which here is the
        // main thread, so the runnable runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);

                startActivity(intent);
                // finish() after startActivity means pressing back on the main screen does not
                // return to the splash.
                finish();
            }

        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the proxy on every destroy, including when a successful fix has already
        // released it in onLocationChanged(AMapLocation).
        mAMapLocationManager.destroy();
    }


    @Override
    protected void onResume() {
        // Page tracking is started before the session resume and ended before the session pause.
        // The page name must match in both places so the two calls pair up.
        MobclickAgent.onPageStart("Start_page"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        super.onResume();
    }

    @Override
    protected void onPause() {
        // This ends the page started in onResume, under the same name.
        MobclickAgent.onPageEnd("Start_page");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * The listener interface requires this platform Location callback, but fixes are handled only
     * by the AMapLocation overload below.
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
     * Stores the first error-free fix in shared preferences and stops location updates.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            // Only error code 0 is accepted. Any other code is ignored and updates continue, so
            // the next fix after the 5-second or 10-metre interval gets another chance.
            if (location.getAMapException().getErrorCode() == 0) {
                MyApplication.getInstance().getSharedPreferences().setString("amap_province", location.getProvince());
                MyApplication.getInstance().getSharedPreferences().setString("amap_city", location.getCity());
                // The same city is written under three keys, amap_city, city and stores_city, so
                // any of them can be read later.
                MyApplication.getInstance().getSharedPreferences().setString("city", location.getCity());
                MyApplication.getInstance().getSharedPreferences().setString("amap_city_code", location.getCityCode());
                MyApplication.getInstance().getSharedPreferences().setString("stores_city", location.getCity());
                // The coordinates are saved as strings by concatenating with an empty string, so
                // readers must parse them back into numbers.
                MyApplication.getInstance().getSharedPreferences().setString("amaplat", location.getLatitude() + "");//维度
                MyApplication.getInstance().getSharedPreferences().setString("amaplon", location.getLongitude() + "");//经度
                // Removing updates and destroying the proxy right after the first accepted fix
                // means only one location is stored per launch.
                mAMapLocationManager.removeUpdates(this);
                mAMapLocationManager.destroy();
            }
        }
    }

}
