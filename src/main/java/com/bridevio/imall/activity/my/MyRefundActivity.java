/*
 * Lists the user's after-sale records with pull-to-refresh paging and opens a detail screen for a
 * tapped record. getRefundList posts to the server, parses each record and its items into the
 * shared refunds list, and signals the handler. The handler refreshes the adapter on the main
 * thread and ends both refresh animations. Pulling down, returning to the screen, or a result code
 * 2 from the detail screen reloads from page 1 by clearing the list; pulling up appends.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.MyRefundAdapter;
import com.bridevio.imall.bean.MyRefund;
import com.bridevio.imall.bean.OrderProduct;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//退款售后
public class MyRefundActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, MyRefundAdapter.MyRefundCallBack {
    PullToRefreshView layout_refresh;
    ListView lv_refund;
    TextView tv_title;
    Button btn_back;
    /**
     * Shared by the adapter and every reply: cleared on a type 0 load, appended to on a type 1
     * load, and read by check to build the detail extras.
     */
    List<MyRefund> refunds = new ArrayList<MyRefund>();
    MyRefundAdapter adapter;
    List<OrderProduct> productChild;
    /**
     * page is the last page requested; pageCount holds the server's count, which onFooterRefresh
     * compares with page*20.
     */
    int page = 1, pageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_refund);
        initUI();
    }

    private void initUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("退款售后");
        layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);

        lv_refund = (ListView) findViewById(R.id.lv_refund);
        adapter = new MyRefundAdapter(this);
        adapter.setCallback(this);
        adapter.setLayoutInflater(getLayoutInflater());
        adapter.update(refunds);
        lv_refund.setAdapter(adapter);
        layout_refresh.setOnHeaderRefreshListener(this);
        layout_refresh.setOnFooterRefreshListener(this);
        showLoading();
        getRefundList(0, page);
    }

    /**
     * type 0 clears refunds before adding the reply's records, and type 1 appends them. The clear
     * happens only on a successful reply, so a failed refresh keeps the old rows.
     */
    private void getRefundList(final int type, int page) {
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("api_version", "1.550");

        HttpRequest.getInstance().request(Constant.server_url + "order/get_after_sale_list", "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {
                        if (type == 0) {
                            refunds.clear();
                        }
                        JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("after_sale_list"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyRefund order = new MyRefund();
                            order.setOrder_num(jsonArray.getJSONObject(i).getString("order_id"));
                            order.setOrder_sn(jsonArray.getJSONObject(i).getString("order_sn"));
                            order.setOrder_date(jsonArray.getJSONObject(i).getString("order_date"));
                            order.setShop_name(jsonArray.getJSONObject(i).getString("store_name"));
                            order.setProduct_total(jsonArray.getJSONObject(i).getString("product_total"));
                            order.setOrder_price(jsonArray.getJSONObject(i).getString("order_total"));
                            order.setRefund_id(jsonArray.getJSONObject(i).getString("refund_id"));
                            order.setPlatform_status_code(jsonArray.getJSONObject(i).getString("platform_status_code"));

                            // Each record's after_sale_items becomes a fresh OrderProduct list
                            // with an empty spec. productChild is reassigned for each record, so
                            // records never share a list.
                            JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("after_sale_items"));
                            productChild = new ArrayList<OrderProduct>();
                            for (int j = 0; j < jsonArray2.length(); j++) {

                                OrderProduct product = new OrderProduct();
                                product.setProduct_amt(jsonArray2.getJSONObject(j).getString("amount"));
                                product.setProduct_desc(jsonArray2.getJSONObject(j).getString("desc"));
                                product.setProduct_img(jsonArray2.getJSONObject(j).getString("img"));
                                product.setProduct_price(jsonArray2.getJSONObject(j).getString("price"));
                                product.setRec_id(jsonArray2.getJSONObject(j).getString("rec_id"));
                                product.setSpec("");

                                productChild.add(product);

                            }
                            order.setProducts(productChild);
                            order.setRefund_total(jsonArray.getJSONObject(i).getString("refund_total"));
                            order.setOrder_status(jsonArray.getJSONObject(i).getString("order_status"));
                            order.setStatus_code(jsonArray.getJSONObject(i).getString("status_code"));

                            refunds.add(order);
                        }
                        // count is read after the records are added and drives the paging check in
                        // onFooterRefresh.
                        pageCount = jsonObject.getJSONObject("data").getInt("count");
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
     * Created with the activity on the main thread, so it can update the list. Both failure (0)
     * and success (1) end the header and the footer refresh state, whichever one was running.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(MyRefundActivity.this, msg.obj.toString());
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    break;
                case 106: // 登录超时
                    gotoActivityWithFinishOtherAll(MyRefundActivity.this, LoginActivity.class, false);
                    break;
                case 1:
                    adapter.update(refunds);
                    adapter.notifyDataSetChanged();
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Bridges the network callbacks to the handler: what picks the branch and msg becomes msg.obj,
     * which the failure branch shows as a toast.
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
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        getRefundList(0, page);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Assumes 20 records per page. With count 45, page 1 loads page 2 (20 < 45) and page 2
        // loads page 3 (40 < 45); at page 3 (60 ≥ 45) the footer stops spinning without a request.
        if (page * 20 < pageCount) {
            page = page + 1;
            getRefundList(1, page);
        } else {
            layout_refresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void check(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", refunds.get(position).getOrder_num());
        bundle.putString("refund_id", refunds.get(position).getRefund_id());
        bundle.putString("rec_id", refunds.get(position).getProducts().get(0).getRec_id());
        bundle.putString("platform_status_code", refunds.get(position).getPlatform_status_code());
        bundle.putString("status_code", refunds.get(position).getStatus_code());
        // Request code 1 pairs with onActivityResult, which reloads the list when the detail
        // screen returns 2.
        gotoActivityWithDataForResult(this, MyRefundDetailActivity.class, bundle, 1, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from page 1 and shows the loading indicator when a child opened with request
        // code 1 reports result 2.
        if (requestCode == 1 && resultCode == 2) {
            page = 1;
            showLoading();
            getRefundList(0, page);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onResume() {
        // Runs each time the screen comes to the foreground, the first time included, so the list
        // is cleared and fetched again from page 1 on every return.
        page = 1;
        showLoading();
        getRefundList(0, page);
        super.onResume();
    }
}
