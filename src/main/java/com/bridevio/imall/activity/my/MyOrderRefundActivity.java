/*
 * Shows one after-sale refund: it asks the server for the record named by the refund_id extra,
 * fills the detail fields and the item list from the reply, and lets the user cancel the refund,
 * edit it or ask for service. Network callbacks never touch views; they store parsed values in
 * fields and post a code through sendToHandler, and the handler then updates the screen and hides
 * the loading indicator. Which bottom actions appear depends on the status_code extra. A result
 * code 2 from a child screen is passed back to the caller.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.MyOrderRefundAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.MyOrderRefund;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TipDialog.TipCallback so that the confirmation dialog opened by the cancel button can
 * call setStatus, which starts the cancellation.
 */
public class MyOrderRefundActivity extends BaseActivity implements View.OnClickListener, TipDialog.TipCallback {
    TextView tv_refund_id, tv_refund_price, tv_refund_desc, tv_order_id, tv_product_price, tv_delivery_fee, tv_deal_time, tv_store_name, tv_title, tv_service, tv_after_sale_type;
    LinearLayout layout_bottom;
    Button btn_back, btn_update, btn_cancel;
    MyListView lv_order_refund;
    MyOrderRefundAdapter adapter;
    /**
     * Items of the refund, filled only from getRefundDetail's reply and handed to the adapter
     * again when message 1 arrives.
     */
    List<MyOrderRefund> refunds = new ArrayList<MyOrderRefund>();
    /**
     * Written by the network callback before message 1 is posted, and read by the handler.
     * refund_id, refund_desc and refund_price are also passed to RefundActivity, so they are still
     * null if update is pressed before the detail has loaded.
     */
    private String refund_id, refund_price, refund_desc, order_id, product_price, delivery_fee, deal_time, store_name, after_sale_type;
    TipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_refund);
        MyApplication.getInstance().addActivity(this);
        initUI();
    }

    private void initUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("退货信息");
        tv_refund_id = (TextView) findViewById(R.id.tv_refund_id);
        tv_after_sale_type = (TextView) findViewById(R.id.tv_after_sale_type);
        tv_refund_price = (TextView) findViewById(R.id.tv_refund_price);
        tv_refund_desc = (TextView) findViewById(R.id.tv_refund_desc);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_product_price = (TextView) findViewById(R.id.tv_product_price);
        tv_delivery_fee = (TextView) findViewById(R.id.tv_delivery_fee);
        tv_deal_time = (TextView) findViewById(R.id.tv_deal_time);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_service = (TextView) findViewById(R.id.tv_service);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        tv_service.setOnClickListener(this);
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        // Created once and reused for every cancel click; registering the callback is what routes
        // the dialog back to setStatus.
        tipDialog = new TipDialog(this, Effectstype.Shake, true);
        tipDialog.setCallback(this);

        lv_order_refund = (MyListView) findViewById(R.id.lv_order_refund);
        adapter = new MyOrderRefundAdapter(this);
        adapter.setLayoutInflater(getLayoutInflater());
        adapter.update(refunds);
        // Chooses the bottom actions from the status_code extra. "0", "50", "30" and "40" hide the
        // whole bar. Any other value shows it, including a missing extra, because equals on null
        // is false. The service entry appears only for "20"; for example, "10" shows update and
        // cancel but no service entry.
        if ("0".equals(getIntent().getStringExtra("status_code"))) {
            layout_bottom.setVisibility(View.GONE);
        }else if ("50".equals(getIntent().getStringExtra("status_code"))){
            layout_bottom.setVisibility(View.GONE);
        }else if ("30".equals(getIntent().getStringExtra("status_code"))){
            layout_bottom.setVisibility(View.GONE);
        }else if ("40".equals(getIntent().getStringExtra("status_code"))){
            layout_bottom.setVisibility(View.GONE);
        }
        else {
            layout_bottom.setVisibility(View.VISIBLE);
            if ("20".equals(getIntent().getStringExtra("status_code"))) {
                tv_service.setVisibility(View.VISIBLE);
            } else {
                tv_service.setVisibility(View.GONE);
            }
        }
        lv_order_refund.setAdapter(adapter);
        // The indicator is hidden by the handler's failure or success branch once the reply has
        // been handled.
        showLoading();
        getRefundDetail();
    }

    // 获取退货退款详情
    private void getRefundDetail() {
        // Posts refund_id and the fixed api_version to order/get_refund_info; the listener reports
        // back only through sendToHandler.
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("refund_id", getIntent().getStringExtra("refund_id"));
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/get_refund_info", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    // errcode "0" is success and "106" means the login has timed out, which opens
                    // the login screen. Any other code shows the server's errmsg as a toast.
                    if (jsonObject.getString("errcode").equals("0")) {
                        refund_id = jsonObject.getJSONObject("data").getString("refund_id");
                        after_sale_type = jsonObject.getJSONObject("data").getString("after_sale_type");
                        refund_price = jsonObject.getJSONObject("data").getString("refund_price");
                        refund_desc = jsonObject.getJSONObject("data").getString("refund_desc");
                        order_id = jsonObject.getJSONObject("data").getString("order_sn");
                        product_price = jsonObject.getJSONObject("data").getString("total_price");
                        delivery_fee = jsonObject.getJSONObject("data").getString("delivery_fee");
                        deal_time = jsonObject.getJSONObject("data").getString("deal_time");
                        store_name = jsonObject.getJSONObject("data").getString("store_name");

                        // after_sale_items is read with getString and parsed again, so Android's
                        // org.json first coerces an array value to its JSON text. Each element
                        // becomes one MyOrderRefund with desc, img, amt and price.
                        JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("after_sale_items"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyOrderRefund refund = new MyOrderRefund();
                            refund.setDesc(jsonArray.getJSONObject(i).getString("desc"));
                            refund.setImg(jsonArray.getJSONObject(i).getString("img"));
                            refund.setAmout(jsonArray.getJSONObject(i).getString("amt"));
                            refund.setPrice(jsonArray.getJSONObject(i).getString("price"));
                            refunds.add(refund);
                        }
                        // Posted only after every field and item has parsed. A missing key throws
                        // JSONException before this point and ends as message 0 with a parse-error
                        // toast.
                        sendToHandler(1, "成功");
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
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views. The codes are: 0 shows an error toast, 106 opens login, 1 shows the loaded detail, 2
     * reports a successful cancellation and hides the bottom bar, and 3 hides the service entry.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(MyOrderRefundActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 106: // 登录超时
                    gotoActivityWithFinishOtherAll(MyOrderRefundActivity.this, LoginActivity.class, false);
                    break;
                case 1:
                    tv_refund_id.setText("退货编号:" + refund_id);
                    tv_after_sale_type.setText("售后类型:" + after_sale_type);
                    tv_refund_price.setText("￥" + refund_price);
                    tv_refund_desc.setText(refund_desc);
                    tv_order_id.setText("订单编号:" + order_id);
                    tv_product_price.setText("￥" + product_price);
                    tv_delivery_fee.setText("￥" + delivery_fee);
                    tv_deal_time.setText(deal_time);
                    tv_store_name.setText(store_name);
                    // The list is passed again before notifying, so the adapter shows the items
                    // the callback appended.
                    adapter.update(refunds);
                    adapter.notifyDataSetChanged();
                    hideLoading();
                    break;
                case 2:
                    ToastUtil.showToast(MyOrderRefundActivity.this, msg.obj.toString());
                    layout_bottom.setVisibility(View.GONE);
                    hideLoading();
                    break;
                case 3:
                    ToastUtil.showToast(MyOrderRefundActivity.this, msg.obj.toString());
                    tv_service.setVisibility(View.GONE);
                    hideLoading();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * what selects the handler branch and msg becomes msg.obj, which the toast branches display.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_cancel:

                // Only opens the confirmation; the cancellation runs when the dialog calls back
                // into setStatus.
                tipDialog.setStatus(1, "确定取消退款吗？", 1, 0);
                tipDialog.show();
                break;
            case R.id.btn_update:
                // Request code 1 lets onActivityResult react when the edit screen returns result
                // code 2.
                Intent intent = new Intent(this, RefundActivity.class);
                intent.putExtra("refund_id", refund_id);
                intent.putExtra("returnDesc", refund_desc);
                intent.putExtra("refundPrice", refund_price);
                // rec_id and orderId are forwarded from this activity's own extras, not from the
                // loaded detail.
                intent.putExtra("rec_id", getIntent().getStringExtra("rec_id"));
                intent.putExtra("order_id", getIntent().getStringExtra("orderId"));
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_service:
                Bundle bundle = new Bundle();
                bundle.putString("refund_id", getIntent().getStringExtra("refund_id"));
                // Uses the same request code 1 as editing, so a result 2 from the service screen
                // is handled the same way.
                gotoActivityWithDataForResult(this, RequireServiceActivity.class, bundle, 1, false);
                break;
        }
    }

    @Override
    public void setStatus(int status, int type, int num3) {
        cancelRefound();
    }

    /**
     * Posts refund_id to order/cancel_refund. Success sends message 2, which shows a toast and
     * hides the bar holding the cancel and update buttons.
     */
    private void cancelRefound() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("refund_id", getIntent().getStringExtra("refund_id"));
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/cancel_refund", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {
                        sendToHandler(2, "取消成功");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If either child screen returns 2, this hides the bottom bar and sets result 2 here too,
        // so the screen that opened this one also gets result code 2.
        if (requestCode == 1 && resultCode == 2) {
            setResult(2);
            layout_bottom.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
