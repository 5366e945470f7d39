/*
 * Shows a paged list of coupons fetched from coupons/get_coupons with coupon_status 2. It uses the
 * same request, handler and paging fields as the coupon list screen, but loads once in onCreate
 * rather than on every resume. getData updates lists, page, pageSize and pageCount in its
 * callbacks and posts a code to the handler. The handler then refreshes the list, empty view and
 * end-of-data footer, shows a toast, or opens LoginActivity on errcode 106. The title-bar button
 * shows the usage popup, and both more links close this screen.
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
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
public class CouponUsedListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {

    private TextView txtTitle, tv_right, tv_more_coupon,tv_more_coupon_;
    private RelativeLayout rl_no_result, rl_title;
    private LinearLayout ll_more_data;
    private MyListView mListView;
    private List<Coupon.DataEntity.CouponListEntity> lists;
    private CouponAdapter adapter;
    /**
     * page is the next 1-based page to request, pageSize is the sum of page_size values since the
     * last refresh, and pageCount is the server's total.
     */
    int page = 1, pageSize = 0, pageCount = 0, countdowns = 0;
    private static final String TAG = "CouponListActivity";
    private Gson gson;
    private PullToRefreshView layout_refresh;
    private CouponExplainPopwindow popwindow;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_coupon_used_list);

        // initView must run first because initData and initListener use the views it looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        txtTitle = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_more_coupon = (TextView) findViewById(R.id.tv_more_coupon);
        tv_more_coupon_ = (TextView) findViewById(R.id.tv_more_coupon_);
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
        lists = new ArrayList<>();
        // This is the only automatic load, so coming back to this screen keeps the old rows until
        // a header pull.
        getData(0);
        popwindow = new CouponExplainPopwindow(this);
    }

    private void initListener() {
        layout_refresh.setOnFooterRefreshListener(this);
        layout_refresh.setOnHeaderRefreshListener(this);
        tv_right.setOnClickListener(this);
        tv_more_coupon.setOnClickListener(this);
        tv_more_coupon_.setOnClickListener(this);
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtil.setBgAlpah(CouponUsedListActivity.this, 1.0f);
            }
        });
    }

    /**
     * 获取数据
     *
     * @param type 0 刷新 1加载更多
     */
    private void getData(final int type) {
        // The spinner is shown only before the first adapter exists; later pulls use the refresh
        // indicators.
        if (adapter == null) {
            showLoading();
        }
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("page_no", page + "");
        // Status 2 is what sets this request apart from the one on the active coupon list, which
        // sends 1.
        mHashMap.put("coupon_status", "2");
        mHashMap.put("api_version", "1.550");
        Log.e("mHashMap", mHashMap.toString());
        HttpRequest.getInstance().request(Constant.server_url + "coupons/get_coupons", "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                // Rolls back the page++ of a failed load-more so that the next footer pull retries
                // the same page.
                if (type == 1) {
                    page--;
                }
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                Coupon coupon = gson.fromJson(values, Coupon.class);
                if (coupon.getErrcode() == 0) {
                    // A refresh clears the rows and the running page total first, so pageSize
                    // starts again from this response's page_size.
                    if (type == 0) {
                        lists.clear();
                        pageSize = 0;
                    }
                    lists.addAll(coupon.getData().getCoupon_list());
                    pageCount = coupon.getData().getCount();
                    // Example: with count 12 and page_size 5, pageSize becomes 5, 10, then 15;
                    // load-more stops once 15 is not below 12.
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
     * This handler is created with the activity and runs on the main thread, so the list and
     * visibility changes posted from the callbacks happen here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideLoading();
                    // Closes both indicators, since the error message does not record which pull
                    // started the request.
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    ToastUtil.showToast(CouponUsedListActivity.this, msg.obj.toString());
                    break;

                case 1:
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    if (lists.size() > 0) {
                        layout_refresh.setVisibility(View.VISIBLE);
                        rl_no_result.setVisibility(View.GONE);
                        // The adapter is created once, from the first non-empty result; after that
                        // lists is changed in place and the adapter is only notified.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new CouponAdapter(CouponUsedListActivity.this, true);
                            adapter.setLayoutInflater(getLayoutInflater());
                            adapter.update(lists);
                            mListView.setAdapter(adapter);
                        }
                        // The end-of-data footer shows only when the row count equals the server's
                        // count exactly.
                        if (lists.size() == pageCount) {
                            ll_more_data.setVisibility(View.VISIBLE);
                        } else {
                            ll_more_data.setVisibility(View.GONE);
                        }
                    } else {
                        layout_refresh.setVisibility(View.GONE);
                        rl_no_result.setVisibility(View.VISIBLE);
                    }
                    break;
                // Errcode 106 opens the login screen without a toast or a page rollback.
                case 106:
                    gotoActivityWithFinishOtherAll(CouponUsedListActivity.this, LoginActivity.class, false);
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
        Message message = handler.obtainMessage();
        message.obj = obj;
        message.what = errCode;
        handler.sendMessage(message);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Requests the next page only while the summed page sizes are below the total; otherwise
        // it just stops the footer spinner.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Shows the usage popup under the title bar and dims the window; the dismiss
                // listener set in initListener brings full opacity back.
                popwindow.showAsDropDown(rl_title);
                CommonUtil.setBgAlpah(this, 0.7f);
                break;
            // Both more links close this screen and return to whichever screen opened it.
            case R.id.tv_more_coupon_:
                finish();
                break;
            case R.id.tv_more_coupon:
                finish();
                break;
        }
    }
}
