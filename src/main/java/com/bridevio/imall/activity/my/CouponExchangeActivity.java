/*
 * Exchanges a typed coupon code for a coupon. onExchangeClick rejects an empty code, shows the
 * loading view and posts the code to the server. The reply is parsed with Gson into CouponExchange
 * and turned into a message code for handler. That code leads to a toast, a successful finish with
 * result 123, or a redirect to login.
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CouponExchange;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 优惠券兑换
 */
public class CouponExchangeActivity extends BaseActivity {

    private static final String TAG = "CouponExchangeActivity";

    private TextView txtTitle;
    private EditText et_coupon_exchange;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.activity_coupon_exchange);
        initView();
        initData();
    }

    private void initView() {
        txtTitle =  (TextView) findViewById(R.id.tv_title);
        et_coupon_exchange = (EditText) findViewById(R.id.et_coupon_exchange);
    }

    private void initData() {
        txtTitle.setText(R.string.title_exchange_coupon);

    }

    public void onExchangeClick(View view) {
        // An empty code gets a toast and no request is sent, so the loading view is never shown
        // for it.
        if (TextUtils.isEmpty(et_coupon_exchange.getText().toString())) {
            ToastUtil.showToast(this, "请输入券码");
        } else {
            // The handler hides the loading view on every message. An errcode of 0 with a status
            // other than "1" sends a failure message.
            showLoading();
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            mHashMap.put("coupon",  et_coupon_exchange.getText().toString());
            mHashMap.put("api_version", "1.550");
            HttpRequest.getInstance().request(Constant.server_url+"coupons/check_coupons","POST",mHashMap,this,new AsyncListener() {
                @Override
                public void onException(Object exceptionInfo) {
                    sendToHandler(0, "网络异常");
                }

                @Override
                public void onComplete(String values) {
                    Gson gson = new Gson();
                    CouponExchange couponExchange = gson.fromJson(values, CouponExchange.class);
                    // Here errcode comes from the Gson-mapped CouponExchange and is compared as a
                    // number rather than a string.
                    if(couponExchange.getErrcode() == 0) {
                        if ("1".equals(couponExchange.getData().getStatus())) { // 兑换成功
                            sendToHandler(1,"");
                        } else {
                            // An empty server errmsg falls back to "兑换失败" so the toast always has
                            // text.
                            sendToHandler(0, TextUtils.isEmpty(couponExchange.getErrmsg()) ? "兑换失败" : couponExchange.getErrmsg());
                        }
                    }else if(couponExchange.getErrcode() == 106) {
                        sendToHandler(106, couponExchange.getErrmsg());
                    }else{
                        // Errcodes other than 0 and 106 pass the server's errmsg through
                        // unchanged.
                        sendToHandler(0, couponExchange.getErrmsg());
                    }
                }
            });
        }
    }

    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(CouponExchangeActivity.this, msg.obj.toString());
                    break;

                case 1:// 兑换成功
                    ToastUtil.showToast(CouponExchangeActivity.this, "兑换成功，请到优惠券中查看");
                    // Result code 123 is set only after a successful exchange, so the caller can
                    // tell it apart from leaving through onBackClick, which sets no result.
                    setResult(123);
                    finish();
                    break;

                case 106: {
                    // Other activities are finished and the login screen opens; the loading view
                    // was already hidden above.
                    gotoActivityWithFinishOtherAll(CouponExchangeActivity.this, LoginActivity.class, false);
                    break;
                }

                default:
                    break;
            }
        }

    };

    /**
     * Posts the outcome to handler, so a callback on any thread reaches the views through the
     * thread that created the activity.
     */
    public void sendToHandler(int what, String s) {
        Message message = handler.obtainMessage();
        message.obj = s;
        message.what = what;
        handler.sendMessage(message);
    }


    public void onBackClick(View view) {
        finish();
    }
}
