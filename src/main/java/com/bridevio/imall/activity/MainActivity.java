/*
 * Hosts the app's four main tabs (home, find, shopping cart and account) as fragments in a
 * ViewPager that four bottom image buttons switch between, and keeps the signed-in session and
 * cart badge current. On creation it builds the UI, binds the version-update and default-data
 * services and starts the push service. If credentials are saved, it also logs in again. The login
 * response fills Constant and shared preferences, starts chat and then requests the cart count.
 * The network callbacks post result codes to a Handler (1 cart badge, 2 account counts, 106 open
 * login) instead of touching views. A broadcast receiver shows a version dialog, and the back key
 * needs two releases within two seconds to exit.
 */
package com.bridevio.imall.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.find.FindActivity;
import com.bridevio.imall.activity.home.HomeActivity;
import com.bridevio.imall.activity.my.MyAccountActivity;
import com.bridevio.imall.activity.shoppingcart.ShoppingCartActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.Version;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.service.GetDefaultDataService;
import com.bridevio.imall.service.PushService;
import com.bridevio.imall.service.UpdateVersionService;
import com.bridevio.imall.util.CheckTokenUtil;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.IMManager;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.util.UpdateVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主窗体
 *
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseNoGestureActivity implements
        View.OnClickListener, TipDialog.TipCallback {
    public static String FLAG_MENU = "FLAG_MENU";
    public static int MENU_SHOW = 1;
    public static int MENU_HIDE = 2;
    public static int MENU_NONE = 3;
    public static int FLAG_FRAGMENT_NON_STACK = 1;

    public static String TAB_TAG_FIND = "find";
    public static String TAB_TAG_HOME = "home";
    public static String TAB_TAG_ACCOUNT = "account";
    public static String TAB_TAG_SHOPPING_CART = "shopping_cart";
    public static String TAB_TAG_LOGIN = "login";

    /**
     * Set in onCreate and cleared to null in onBackPressed and onDestroy, so readers must expect
     * null outside the activity's life.
     */
    public static MainActivity baseActivity = null;
    /**
     * Gates the cart tab: a home-tab click clears it and only setHomeCreate sets it again, so a
     * signed-in cart tap switches pages only after that call.
     */
    private static boolean isHomeCreate = false;
    public static boolean isForeground = false;// 判断程序是否在前台运行
    /**
     * Set by every tab click; once true, each onResume sends message 0 to the cart fragment.
     */
    public static boolean isCreateLoad = false;// 是否已切换过底部菜单，恢复时需通知购物车页
    public static int temp = 1;

    /**
     * Assigned in onCreate after initHomeUI returns, so getInstance returns null while the UI is
     * being built.
     */
    private static MainActivity instance;

    private Context context;

    public static MainActivity getInstance() {
        return instance;
    }

    // fragment
    FindActivity findActivity;
    /**
     * These fragments are added to fragmentList in the order home, find, cart, account, and that
     * order fixes page indexes 0 to 3 used by checkMenuItem and onClick.
     */
    HomeActivity homeActivity;
    ShoppingCartActivity shoppingCartActivity;
    MyAccountActivity myAccountActivity;

    GetDefaultDataService defaultDataService;

    /**
     * mBut1 to mBut4 are the bottom buttons for pages 0 to 3 in the same order as fragmentList.
     */
    public ImageView mBut1, mBut2, mBut3, mBut4;
    LinearLayout vMenuLayer;
    Button is_msg, btn_cart_num;

    /**
     * Raw total_amount string from the server; it stays empty until the first successful cart
     * request and is read by handler case 1.
     */
    String cart_num = "";
    // ViewPager
    public ViewPager mViewPager;
    List<Fragment> fragmentList = new ArrayList<Fragment>();

    /**
     * Replaced by a new instance each time VersionReceiver fires, so callers must not keep their
     * own reference to it.
     */
    TipDialog tipDialog;

    @SuppressLint("WrongViewCast")
    protected void initHomeUI() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);

        vMenuLayer = (LinearLayout) findViewById(R.id.menu_layer);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The dialog is always built, but it is shown only when the server URL contains "abtest";
        // its text embeds the installed versionName, and a missing package only prints the stack
        // trace.
        tipDialog=new TipDialog(this,
                Effectstype.Shake,true);
        try {
            tipDialog.setStatus(0,"示例汽配\n学习版{"+getPackageManager().getPackageInfo(getPackageName(),0).versionName+"}\n此版本为示例内部学习版,请勿对外",0,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ///这个值如果设置为true那么就无法取消弹窗
        tipDialog.setHideCancel(true);
        // Routes the dialog's result to setStatus at the end of this class.
        tipDialog.setCallback(this);
        if(Constant.server_url.contains("abtest")){
            tipDialog.show();
        }

        // Each fragment is created once here; the pager adapter hands back these same instances,
        // so tab clicks can call methods on them directly.
        homeActivity = new HomeActivity();
        findActivity = new FindActivity();
        shoppingCartActivity = new ShoppingCartActivity();
        myAccountActivity = new MyAccountActivity();
        fragmentList.add(homeActivity);
        fragmentList.add(findActivity);
        fragmentList.add(shoppingCartActivity);
        fragmentList.add(myAccountActivity);

        mBut1 = (ImageView) findViewById(R.id.imageView1);
        mBut2 = (ImageView) findViewById(R.id.imageView2);
        mBut3 = (ImageView) findViewById(R.id.imageView3);
        mBut4 = (ImageView) findViewById(R.id.imageView4);
        btn_cart_num = (Button) findViewById(R.id.btn_cart_num);

        mBut1.setOnClickListener(this);
        mBut2.setOnClickListener(this);
        mBut3.setOnClickListener(this);
        mBut4.setOnClickListener(this);

        mViewPager.setAdapter(new MyFrageStatePagerAdapter(
                getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Opens on the home page without animation; an offscreen limit of 4 covers the other three
        // pages, so all four fragments are kept instead of being destroyed when out of view.
        mViewPager.setCurrentItem(0, false);
        mViewPager.setOffscreenPageLimit(4);
        /**
         * 底部菜单
         */
        checkMenuItem(0);
        // The null check is still needed after the equals test because "".equals(null) is false; a
        // saved non-empty username triggers a silent re-login with the stored password.
        if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("username")) && MyApplication.getInstance().getSharedPreferences().getString("username") != null) {
            login();
        }
        // Listens for the "com.bridevio.imall.version" broadcast; onDestroy unregisters this same
        // receiver.
        versionReceiver = new VersionReceiver();
        try {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("com.bridevio.imall.version");
            registerReceiver(versionReceiver, myIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saves the device's ANDROID_ID under "device_id" on every launch, overwriting any earlier
        // value.
        MyApplication.getInstance().getSharedPreferences().setString("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Re-enables page switching for the cart tab after a home-tab click has cleared the flag.
     */
    public static void setHomeCreate() {
        isHomeCreate = true;
    }

    /**
     * Posts to shoppingcart/get_amount. On errcode "0" it stores total_amount in cart_num and
     * Constant.SHOPPINGCART_NUM and posts 1 so the badge is redrawn on the handler's thread. On
     * "106" it posts the error message to open login. Any other code or an exception leaves the
     * badge as it was.
     */
    public void setCartNums() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        String url = Constant.server_url + "shoppingcart/get_amount";
        HttpRequest.getInstance().request(url, "POST", mHashMap,
                this, new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {

                    }

                    @Override
                    public void onComplete(String values) {
                        try {

                            JSONObject jsonObject = new JSONObject(values);

                            if (jsonObject.getString("errcode").equals("0")) {
                                cart_num = jsonObject.getJSONObject("data").getString("total_amount");
                                Constant.SHOPPINGCART_NUM = cart_num;
                                sendToHandler(1, "成功");
                            } else if (jsonObject.getString("errcode").equals("106")) {
                                sendToHandler(106, jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key ends here after printing, with no
                            // badge change.
                            e.printStackTrace();
                        }
                    }
                });

    }

    // 登录
    private void login() {
        // Resends the stored username and password; the request only runs when initHomeUI finds a
        // saved username.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("user_name", MyApplication.getInstance().getSharedPreferences().getString("username"));
        mHashMap.put("password", MyApplication.getInstance().getSharedPreferences().getString("password"));
        mHashMap.put("api_version", "1.550");

        String url = Constant.server_url + "usercenter/login";
        HttpRequest.getInstance().request(url, "POST", mHashMap, this,
                new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {

                    }

                    @Override
                    public void onComplete(String values) {
                        try {

                            JSONObject jsonObject = new JSONObject(values);

                            if (jsonObject.getString("errcode").equals("0")) {
                                // Only upload_auth uses optString and becomes empty when absent;
                                // each other user_info field uses getString, so a missing one
                                // throws and skips everything after it.
                                Constant.TOKEN = jsonObject.getJSONObject("data").getJSONObject("user_info").getString("token");
                                Constant.UPLOAD_TOKEN = jsonObject.getJSONObject("data").getJSONObject("user_info").optString("upload_auth");
                                Constant.USER_ID = jsonObject.getJSONObject("data").getJSONObject("user_info").getString("user_id");
                                Constant.USER_NAME = jsonObject.getJSONObject("data").getJSONObject("user_info").getString("user_name");
                                Constant.USER_HEAD = jsonObject.getJSONObject("data").getJSONObject("user_info").getString("user_head");
                                // A "phone" extra on the launching intent wins over the saved
                                // value, and it is then written back to preferences as user_phone.
                                String phone = getIntent().getStringExtra("phone");
                                Constant.USER_PHONE = phone != null ? phone : MyApplication.getInstance().getSharedPreferences().getString("user_phone");
                                MyApplication.getInstance().getSharedPreferences().setString("token", Constant.TOKEN);
                                MyApplication.getInstance().getSharedPreferences().setString("nickname", Constant.USER_NAME);
                                MyApplication.getInstance().getSharedPreferences().setString("user_id", Constant.USER_ID);
                                MyApplication.getInstance().getSharedPreferences().setString("user_phone", Constant.USER_PHONE);
                                MyApplication.getInstance().getSharedPreferences().setString("user_head", Constant.USER_HEAD);
                                // client_id is read last with getString; if it is missing, the
                                // fields above are already saved but chat setup and the cart count
                                // below are skipped.
                                MyApplication.getInstance().getSharedPreferences().setString("client_id", jsonObject.getJSONObject("data").getJSONObject("user_info").getString("client_id"));
                                // Chat starts only after the new token is stored, then IM is
                                // checked and the cart count is fetched with the fresh session.
                                MyApplication.getInstance().initChat();
                                IMManager.getInstance().setCanBeConn(true);
                                IMManager.getInstance().checkIM(MainActivity.this);
                                setCartNums();
                            } else if (jsonObject.getString("errcode").equals("106")) {
                                sendToHandler(106, jsonObject.getString("errmsg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches usercenter/index and copies order counts and user flags into preferences. optString
     * stores "" for an absent field, but a missing user_order or user_info object throws and
     * nothing after it is saved. Posting 2 afterwards makes the account fragment reread these
     * values.
     */
    private void getUserinfo() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        String url = Constant.server_url + "usercenter/index";
        HttpRequest.getInstance().request(url, "POST", mHashMap, this,
                new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {

                    }

                    @Override
                    public void onComplete(String values) {
                        try {

                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                MyApplication.getInstance().getSharedPreferences().setString("not_installed", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("not_installed"));
                                MyApplication.getInstance().getSharedPreferences().setString("non_payment", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_payment"));
                                MyApplication.getInstance().getSharedPreferences().setString("non_delivery", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_delivery"));
                                MyApplication.getInstance().getSharedPreferences().setString("non_receiving", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_receiving"));
                                MyApplication.getInstance().getSharedPreferences().setString("non_evaluation", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_evaluation"));
                                MyApplication.getInstance().getSharedPreferences().setString("refund", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("refund"));
                                MyApplication.getInstance().getSharedPreferences().setBoolean("has_new_msg", jsonObject.getJSONObject("data").getJSONObject("user_info").optBoolean("has_new_msg"));
                                MyApplication.getInstance().getSharedPreferences().setString("shop_collection", jsonObject.getJSONObject("data").getJSONObject("user_info").optString("shop_collection"));
                                MyApplication.getInstance().getSharedPreferences().setString("goods_collection", jsonObject.getJSONObject("data").getJSONObject("user_info").optString("goods_collection"));
                                MyApplication.getInstance().getSharedPreferences().setString("coupons_amount", jsonObject.getJSONObject("data").getJSONObject("user_info").optString("coupons_amount"));

                                sendToHandler(2, "");
                            } else if (jsonObject.getString("errcode").equals("106")) {
                                sendToHandler(106, jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 底部菜单高亮设置
     *
     * @param index
     */
    public void checkMenuItem(int index) {
        // Exactly one icon gets its highlighted drawable and the other three get the normal one;
        // an index outside 0 to 3 leaves all icons unchanged.
        switch (index) {
            case 0:
                mBut1.setImageResource(R.drawable.home_pre);
                mBut2.setImageResource(R.drawable.find_nol);
                mBut3.setImageResource(R.drawable.shoppingcart_nol);
                mBut4.setImageResource(R.drawable.account_nol);
                // Returning to home also sends message 2 to the home fragment, but only once its
                // isRead flag is set.
                if (homeActivity.isRead) {
                    homeActivity.sendToHandler(2, "");
                }
                break;
            case 1:
                mBut1.setImageResource(R.drawable.home_nol);
                mBut2.setImageResource(R.drawable.find_pre);
                mBut3.setImageResource(R.drawable.shoppingcart_nol);
                mBut4.setImageResource(R.drawable.account_nol);
                break;
            case 2:
                mBut1.setImageResource(R.drawable.home_nol);
                mBut2.setImageResource(R.drawable.find_nol);
                mBut3.setImageResource(R.drawable.shoppingcart_pre);
                mBut4.setImageResource(R.drawable.account_nol);
                break;
            case 3:
                mBut1.setImageResource(R.drawable.home_nol);
                mBut2.setImageResource(R.drawable.find_nol);
                mBut3.setImageResource(R.drawable.shoppingcart_nol);
                mBut4.setImageResource(R.drawable.account_pre);
                break;

        }
    }

    /**
     * Can be called from a network callback; the message is delivered to the handler below, which
     * was created with this activity and so runs on its thread.
     */
    public void sendToHandler(int what, String msg) {
        Message m = handler.obtainMessage();
        m.obj = msg;
        m.what = what;
        handler.sendMessage(m);
    }

    /**
     * Dispatches by what: 1 redraws the cart badge, 2 refreshes account counts and 106 opens the
     * login screen; other codes are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //购物车数量
                case 1: {
                    // Badge rule: empty or 0 hides it, 1 to 99 shows the number and larger values
                    // are capped, so "150" shows "99+".
                    if (!"".equals(cart_num)) {
                        if (Integer.parseInt(cart_num) > 0) {
                            btn_cart_num.setVisibility(View.VISIBLE);
                            if (Integer.parseInt(cart_num) > 99) {
                                btn_cart_num.setText("99+");
                            } else {
                                btn_cart_num.setText(cart_num);
                            }
                        } else {
                            btn_cart_num.setVisibility(View.GONE);
                        }
                    } else {
                        btn_cart_num.setVisibility(View.GONE);
                    }
                    break;
                }
                case 2:
                    myAccountActivity.setAccountCount();
                    break;
                case 106: {
                    // Opens login with request code 1; onActivityResult below only acts on request
                    // code 3.
                    gotoActivityForResult(MainActivity.this, LoginActivity.class, 1, false);
                    break;
                }

            }
        }
    };

    @Override
    public void onClick(View v) {
        // Each tab makes its own button unclickable so repeated taps are ignored, and re-enables
        // the other three.
        if (v.getId() == R.id.imageView1) {
            mBut1.setClickable(false);
            mBut2.setClickable(true);
            mBut3.setClickable(true);
            mBut4.setClickable(true);
            // Clearing this flag blocks later cart-tab switches until setHomeCreate is called.
            isHomeCreate = false;
            checkMenuItem(0);
            mViewPager.setCurrentItem(0, false);

            homeActivity.initMyCar();
            shoppingCartActivity.sendToHandler(0, "");

            isCreateLoad = true;

        } else if (v.getId() == R.id.imageView3) {
            // Without a saved token the cart tap opens login with a slide animation and stays on
            // the current page, leaving all four buttons clickable.
            if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
                mBut1.setClickable(true);
                mBut2.setClickable(true);
                mBut3.setClickable(true);
                mBut4.setClickable(true);
                Intent i = new Intent();
                i.setClass(this, LoginActivity.class);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                isCreateLoad = true;
            } else {
                mBut1.setClickable(true);
                mBut2.setClickable(true);
                mBut3.setClickable(false);
                mBut4.setClickable(true);
                // Signed-in users reach the cart page only when isHomeCreate is set; the fragment
                // then gets message 5 and reloads its data.
                if (isHomeCreate) {
                    checkMenuItem(2);
                    mViewPager.setCurrentItem(2, false);

                    isCreateLoad = true;

                    shoppingCartActivity.sendToHandler(5, "");
                    shoppingCartActivity.getShoppingCartData();
                }
            }
        } else if (v.getId() == R.id.imageView4) {
            mBut1.setClickable(true);
            mBut2.setClickable(true);
            mBut3.setClickable(true);
            mBut4.setClickable(false);
            checkMenuItem(3);
            mViewPager.setCurrentItem(3, false);
            // Leaving for another tab sends message 0 to the cart fragment, as the home and find
            // branches also do.
            shoppingCartActivity.sendToHandler(0, "");

            isCreateLoad = true;

        } else if (v.getId() == R.id.imageView2) {
            mBut1.setClickable(true);
            mBut2.setClickable(false);
            mBut3.setClickable(true);
            mBut4.setClickable(true);
            checkMenuItem(1);
            mViewPager.setCurrentItem(1, false);
            shoppingCartActivity.sendToHandler(0, "");

            isCreateLoad = true;
        }
    }

    @Override
    public void hideLoading() {
        shoppingCartActivity.sendToHandler(0, "");
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Orientation is fixed before super.onCreate so the activity is created in portrait. The
        // UI must exist before the services are bound and the instance fields are set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(arg0);

        initHomeUI();
        bindService();
        bindDataService();
        PushService.actionStart(this);
        baseActivity = this;
        instance = this;
        // A token check is started only when a token is already saved.
        if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
            new CheckTokenUtil(this);
        }
    }

    @Override
    protected void onResume() {
        // After any tab switch the cart fragment gets message 0 each time the activity comes back.
        if (isCreateLoad) {
            shoppingCartActivity.sendToHandler(0, "");
        }

        isForeground = true;
        // The cart count and user info refresh only when both username and token are saved;
        // otherwise the badge is hidden.
        if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("username")) && !"".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
            setCartNums();
            getUserinfo();
        } else {
            btn_cart_num.setVisibility(View.GONE);
        }
        // Chat is set up here if login did not already do it, for example when no username is
        // saved.
        if (!MyApplication.getInstance().isInitIM) {
            MyApplication.getInstance().initChat();
            IMManager.getInstance().checkIM(this);
        }
        // Re-highlights the icon of whichever page is showing, since page changes themselves do
        // not update the icons.
        checkMenuItem(mViewPager.getCurrentItem());
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Finishes when the app's tag stack holds at most one entry; otherwise the default back
        // handling runs.
        if (MyApplication.tagStack.size() <= 1) {
            baseActivity = null;
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is handled: if a token now exists, the cart fragment gets message 5
        // and reloads its data.
        switch (requestCode) {
            case 3:
                if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
                    shoppingCartActivity.sendToHandler(5, "");
                    shoppingCartActivity.getShoppingCartData();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Consumes both the down and up events of the back key, and only the up event counts as a
        // press, so one physical press triggers exitBy2Click once.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(event.getAction()== KeyEvent.ACTION_UP){
                exitBy2Click();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Pages come straight from fragmentList by position, so the pager shows the fixed instances
     * built in initHomeUI.
     */
    class MyFrageStatePagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fm;

        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        // 在viewpager更新数据时将原来的fragment的引用remove掉
        public void setFragments(ArrayList<Fragment> fragments) {
            // Removes the current fragments in a single transaction and runs it at once, so the
            // pager cannot find stale fragments before the new list is set and
            // notifyDataSetChanged runs.
            if (MainActivity.this.fragmentList != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : MainActivity.this.fragmentList) {
                    ft.remove(f);
                }
                ft.commit();
                fm.executePendingTransactions();
            }
            MainActivity.this.fragmentList = fragments;
            notifyDataSetChanged();
        }
    }

    /**
     * Every callback is empty; icon state follows onClick and onResume rather than page changes.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * Keeps the UpdateVersionService instance once the binding started in onCreate connects.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UpdateVersionService.MyBinder binder = (UpdateVersionService.MyBinder) service;
            updateVersionService = binder.getService();
        }
    };

    /**
     * Closes the current tip dialog and builds a new one. Under an "abtest" server URL it shows an
     * expiry notice that cannot be cancelled. Otherwise it shows the update dialog for the Version
     * carried in the intent's "version" extra.
     */
    public class VersionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            tipDialog.dismiss();
            tipDialog=new TipDialog(MainActivity.this,
                    Effectstype.Shake,false);
            if(Constant.server_url.contains("abtest")){
                try {
                    tipDialog.setStatus(0,"示例汽配\n学习版{"+getPackageManager().getPackageInfo(getPackageName(),0).versionName+"}\n" +
                            "此版本为示例内部学习版\n目前已过期无法使用,请联系相关人员更新",1,0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                tipDialog.setCallback(MainActivity.this);
                ///这个值如果设置为true那么就无法取消弹窗
                tipDialog.setHideCancel(true);
                tipDialog.show();
            }else{
                UpdateVersion updateVersion = new UpdateVersion(MainActivity.this,
                        (Version) intent.getSerializableExtra("version"));
                updateVersion.showDialog();
            }
        }
    }

    /**
     * Keeps the GetDefaultDataService instance once its binding connects.
     */
    private ServiceConnection dataSc = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GetDefaultDataService.DefaultDataBinder binder = (GetDefaultDataService.DefaultDataBinder) service;
            defaultDataService = binder.getService();
        }
    };

    // 版本更新
    UpdateVersionService updateVersionService;
    // 版本更新
    VersionReceiver versionReceiver;

    /**
     * Record whether each bindService call succeeded, so unBindService unbinds only connections
     * that were made.
     */
    private boolean flag;
    private boolean dataScFlag;
    /**
     * Written by the back handler on the main thread and reset by a Timer thread two seconds
     * later.
     */
    private boolean isExit=false;


    private void bindService() {
        Intent intent = new Intent(this, UpdateVersionService.class);
        // 绑定Service
        flag = this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    private void bindDataService() {
        Intent intent = new Intent(this, GetDefaultDataService.class);
        // 绑定Service
        dataScFlag = this.bindService(intent, dataSc, Context.BIND_AUTO_CREATE);
    }

    /**
     * 取消绑定
     */
    private void unBindService() {
        if (flag) {
            // 释放资源
            this.unbindService(conn);
        }
        if (dataScFlag) {
            // 释放资源
            this.unbindService(dataSc);
        }
    }
    /**
     * The first press sets isExit, shows a toast and schedules a Timer to clear it after 2000 ms.
     * A second press while the flag is set exits the app and finishes this activity. For example,
     * presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s just show the toast twice. It
     * returns true on the first press and false on exit.
     */
    private boolean exitBy2Click() {
        boolean result = true;
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            ToastUtil.showToast(MainActivity.this, "再按一次退出程序");
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后重置退出标志

        } else {
            MyApplication.getInstance().AppExit(context);
            finish();
            result = false;
        }
        return result;
    }

    /**
     * Unregisters the receiver registered in initHomeUI and releases both service bindings;
     * instance is cleared only if it still points here, so a newer MainActivity keeps its
     * reference.
     */
    @Override
    protected void onDestroy() {
        baseActivity = null;
        if (instance == this) {
            instance = null;
        }
        unregisterReceiver(versionReceiver);
        unBindService();
        super.onDestroy();
    }

    /**
     * TipDialog callback: type 1 closes the whole app and finishes this activity; any other type
     * is ignored.
     */
    @Override
    public void setStatus(int status, int type, int num) {
        if (type == 1) {
            MyApplication.getInstance().AppExit(context);
            finish();
        }
    }

}
