/*
 * Shows a paged list of coupons fetched from coupons/get_coupons with coupon_status 1. The list
 * reloads from page 1 on every resume or header pull, and each footer pull adds a page. getData
 * sends the request, and its callbacks only change the shared fields (lists, page, pageSize,
 * pageCount, countdowns) before posting a code to the handler. The handler then updates the views:
 * a toast on error; the list, empty view, end-of-data footer and expiry banner on success; or a
 * jump to LoginActivity on errcode 106. Tapping a row opens a shop or a product search depending
 * on the coupon's store id, and the title bar opens the usage popup, the exchange screen or the
 * used-coupon list.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.SearchProductResultActivity;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.adapter.CouponAdapter;
import com.bridevio.imall.bean.Coupon;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.CouponExplainPopwindow;
import com.bridevio.imall.util.CommonUtil;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;
import com.bridevio.imall.view.PullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 优惠券
 */
public class CouponListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView txtTitle, tv_right, tv_get_coupon, tv_more_coupon, tv_more_coupon_, tv_about_to_expire;
    private RelativeLayout rl_no_result, rl_title;
    private LinearLayout ll_more_data;
    private MyListView mListView;
    /**
     * Single backing list for the adapter: a refresh clears it and each page is appended to it, so
     * it is changed in place and never replaced once the adapter has been given it.
     */
    private List<Coupon.DataEntity.CouponListEntity> lists;
    private CouponAdapter adapter;
    /**
     * page is the 1-based page number sent in the next request, and pageSize sums each response's
     * page_size since the last refresh. pageCount holds the server's count, and countdowns holds
     * the value shown in the expiry banner.
     */
    int page = 1, pageSize = 0, pageCount = 0, countdowns = 0;
    private static final String TAG = "CouponListActivity";
    private Gson gson;
    private PullToRefreshView layout_refresh;
    private CouponExplainPopwindow popwindow;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_coupon_list);

        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate fetches the list on first display and again each
        // time the user comes back, such as from the exchange screen, always starting again from
        // page 1.
        page = 1;
        showLoading();
        getData(0);
    }

    private void initView() {
        txtTitle = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_get_coupon = (TextView) findViewById(R.id.tv_get_coupon);
        tv_more_coupon = (TextView) findViewById(R.id.tv_more_coupon);
        tv_more_coupon_ = (TextView) findViewById(R.id.tv_more_coupon_);
        tv_about_to_expire = (TextView) findViewById(R.id.tv_about_to_expire);
        layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
        mListView = (MyListView) findViewById(R.id.list_view);
        rl_no_result = (RelativeLayout) findViewById(R.id.rl_no_result);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        ll_more_data = (LinearLayout) findViewById(R.id.ll_more_data);
    }

    private void initData() {
        txtTitle.setText(R.string.title_coupon);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("使用说明");
        gson = new Gson();
        popwindow = new CouponExplainPopwindow(this);

        lists = new ArrayList<>();
    }

    private void initListener() {
        layout_refresh.setOnFooterRefreshListener(this);
        layout_refresh.setOnHeaderRefreshListener(this);
        tv_right.setOnClickListener(this);
        tv_get_coupon.setOnClickListener(this);
        tv_more_coupon.setOnClickListener(this);
        tv_more_coupon_.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // Opening the usage popup dims the window to 0.7 alpha, so every dismissal must bring back
        // full opacity here.
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtil.setBgAlpah(CouponListActivity.this, 1.0f);
            }
        });
    }

    /**
     * 获取数据
     *
     * @param type 0 刷新 1加载更多
     */
    private void getData(final int type) {
        // Shows the spinner only until the adapter exists, so later pulls rely on the
        // pull-to-refresh indicators instead.
        if (adapter == null) {
            showLoading();
        }
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("page_no", page + "");
        mHashMap.put("coupon_status", "1");
        mHashMap.put("api_version", "1.550");
        Log.e("mHashMap", Constant.server_url + "coupons/get_coupons  "+ mHashMap.toString());
        HttpRequest.getInstance().request(Constant.server_url + "coupons/get_coupons", "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                // A failed load-more undoes the page++ done in onFooterRefresh, so the next footer
                // pull asks for the same page again; a refresh leaves page at 1.
                if (type == 1) {
                    page--;
                }
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                Log.e("values", values);
                Coupon coupon = gson.fromJson(values, Coupon.class);
                if (coupon.getErrcode() == 0) {
                    // A refresh (type 0) drops the old rows and resets the running total before
                    // appending, so lists and pageSize describe only pages 1 to page.
                    if (type == 0) {
                        lists.clear();
                        pageSize = 0;
                    }
                    lists.addAll(coupon.getData().getCoupon_list());
                    pageCount = coupon.getData().getCount();
                    // Example: with count 25 and page_size 10 per response, pageSize becomes 10,
                    // 20, then 30 over three pages; at 30 the check in onFooterRefresh stops
                    // requesting.
                    pageSize = pageSize + coupon.getData().getPage_size();
                    countdowns = coupon.getData().getCountdowns();
                    sendToHandler(1, "");
                } else if (coupon.getErrcode() == 106) {
                    sendToHandler(106, coupon.getErrmsg());
                } else {
                    if (type == 1) {
                        page--;
                    }
                    sendToHandler(0, coupon.getErrmsg());
                }
            }
        });
    }

    /**
     * This handler is created with the no-argument constructor while the activity is constructed,
     * so it runs on the main thread and every view change triggered by the network callbacks
     * happens here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both indicators are closed because the message does not say whether a header or
                // a footer pull started the request.
                case 0:
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    ToastUtil.showToast(CouponListActivity.this, msg.obj.toString());
                    break;

                case 1:
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    if (lists.size() > 0) {
                        layout_refresh.setVisibility(View.VISIBLE);
                        rl_no_result.setVisibility(View.GONE);
                        // The adapter is built once, from the first non-empty result; later
                        // results only notify it, since lists is the same object it was given.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new CouponAdapter(CouponListActivity.this, false);
                            adapter.setLayoutInflater(getLayoutInflater());
                            adapter.update(lists);
                            mListView.setAdapter(adapter);
                        }
                        // The end-of-data footer appears only when the loaded rows exactly equal
                        // the server's count, for example 25 rows against a count of 25.
                        if (lists.size() == pageCount) {
                            ll_more_data.setVisibility(View.VISIBLE);
                        } else {
                            ll_more_data.setVisibility(View.GONE);
                        }
                    } else {
                        layout_refresh.setVisibility(View.GONE);
                        rl_no_result.setVisibility(View.VISIBLE);
                    }
                    if (countdowns > 0) {
                        tv_about_to_expire.setVisibility(View.VISIBLE);
                        tv_about_to_expire.setText("您当前有" + countdowns + "张优惠券即将过期");
                    } else {
                        tv_about_to_expire.setVisibility(View.GONE);
                    }
                    break;
                case 106:
                    gotoActivityWithFinishOtherAll(CouponListActivity.this, LoginActivity.class, false);
                    break;
            }
        }

        ;
    };

    /**
     * 发送Handler消息
     *
     * @param errCode
     * @param obj
     */
    public void sendToHandler(int errCode, String obj) {
        // The message's what carries the code the handler switches on (0 error, 1 success, 106
        // login), and obj carries the toast text.
        Message message = handler.obtainMessage();
        message.obj = obj;
        message.what = errCode;
        handler.sendMessage(message);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Loads the next page only while the summed page sizes are below the total; otherwise it
        // just closes the footer indicator so it does not keep spinning.
        if (pageSize < pageCount) {
            page++;
            getData(1);
        } else {
            layout_refresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        getData(0);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void onBackClick(View view) {
        finish();
    }

    /**
     * 领劵
     */
    private void onGetCouponClick() {
        // Starts the exchange screen with request code 1; onActivityResult only calls super, and
        // onResume refreshes the list on return instead.
        gotoActivityForResult(this, CouponExchangeActivity.class, 1, false);
    }

    /**
     * 查看以前使用优惠券
     */
    private void onMoreBeforeCouponClick() {
        gotoActivity(this, CouponUsedListActivity.class, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right://优惠券使用说明
                // The popup drops below the title bar, and the background stays dimmed until its
                // dismiss listener brings it back.
                popwindow.showAsDropDown(rl_title);
                CommonUtil.setBgAlpah(this, 0.7f);
                break;
            case R.id.tv_get_coupon://领劵
                onGetCouponClick();
                break;
            case R.id.tv_more_coupon_://查看使用过的优惠券
                onMoreBeforeCouponClick();
                break;
            case R.id.tv_more_coupon://查看使用过的优惠券
                onMoreBeforeCouponClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // A non-empty store id opens that shop's detail page; otherwise the coupon id is passed
        // with type coupon to the product search results.
        if (!TextUtils.isEmpty(lists.get(position).getStore_id())) {//通用
            bundle.putString("shopId", lists.get(position).getStore_id());
            gotoActivityWithData(CouponListActivity.this, ShopDetailActivity.class, bundle, false);

        } else {//产品优惠券
            bundle.putString("type", "coupon");
            bundle.putString("coupon_id", lists.get(position).getCoupon_id());
            gotoActivityWithData(CouponListActivity.this, SearchProductResultActivity.class, bundle, false);
        }
    }

}
