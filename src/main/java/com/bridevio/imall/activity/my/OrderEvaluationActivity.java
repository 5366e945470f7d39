/*
 * Shows the evaluation of one order. On creation it binds the views, then POSTs the order id and
 * login token to the goods-comments endpoint through a Volley queue. From the parsed response it
 * fills the store name, three store ratings and the per-product list. Network errors go through
 * sendToHandler to a main-thread Handler that shows a toast. The store id kept from the response
 * is what the store row passes on to the shop detail screen, and the queue created in initUI is
 * stopped in onDestroy.
 */
package com.bridevio.imall.activity.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ShopDetailActivity;
import com.bridevio.imall.adapter.OrderEvaluationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.OrderEvaluation;
import com.bridevio.imall.httprequest.GsonRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单评价的Activity
 */
@SuppressLint("NewApi")
public class OrderEvaluationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initUI before initgetdate runs, so the request sent from onCreate always has a
     * queue to join.
     */
    RequestQueue queue;
    MyListView lv_order_evaluation;
    private TextView tv_title;
    private Button btn_back;
    private RatingBar rb_store_score_one, rb_store_score_two, rb_store_score_three;
    private LinearLayout ll_network, ll_order_evaluation;
    OrderEvaluation mOrderEvaluation;
    private List<OrderEvaluation.DataEntity.ProductEntity> list;
    OrderEvaluationAdapter mOrderEvaluationAdapter;

    Bundle bundle;
    private TextView tv_store_name;
    /**
     * Filled only by a successful response; until then it is null, and a tap on the store row
     * passes that null on as "shopId".
     */
    private String store_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_evaluation);
        MyApplication.getInstance().addActivity(this);
        // initUI must run first, since it creates the queue and finds the views that the response
        // listener writes to.
        initUI();
        initgetdate();
    }

    /**
     * 获取网络请求的数据
     */
    private void initgetdate() {
        showLoading();
        // Volley delivers both listeners on the main thread, so they can touch views directly; the
        // body fields come from getParams below.
        GsonRequest<OrderEvaluation> gsonRequest = new GsonRequest<OrderEvaluation>(Request.Method.POST, Constant.server_url + "order/get_goods_comments",
                OrderEvaluation.class, new Response.Listener<OrderEvaluation>() {
            @Override
            public void onResponse(OrderEvaluation mOrderEvaluation) {
                hideLoading();
                // For a nonzero errcode nothing is shown beyond removing the loading indicator;
                // ll_network keeps the visibility it has in the layout.
                if (mOrderEvaluation.getErrcode() ==  0){
                    ll_network.setVisibility(View.VISIBLE);
                    store_id = mOrderEvaluation.getData().getStore().getStore_id();
                    tv_store_name.setText(mOrderEvaluation.getData().getStore().getStore_name());
                    // Appending "" turns the rating value into its string form before parsing,
                    // e.g. 4 becomes "4" and then 4.0f.
                    rb_store_score_one.setRating(Float.parseFloat(mOrderEvaluation.getData().getOrder_evaluation().getExpress_service() + ""));
                    rb_store_score_two.setRating(Float.parseFloat(mOrderEvaluation.getData().getOrder_evaluation().getShip_speed() + ""));
                    rb_store_score_three.setRating(Float.parseFloat(mOrderEvaluation.getData().getOrder_evaluation().getService_attitude()+""));
                    // The adapter is rebuilt on each successful response, gets its inflater before
                    // its data, and is attached to the list view only after the loop below.
                    list = mOrderEvaluation.getData().getProduct();
                    mOrderEvaluationAdapter = new OrderEvaluationAdapter(OrderEvaluationActivity.this);
                    mOrderEvaluationAdapter.setLayoutInflater(getLayoutInflater());
                    mOrderEvaluationAdapter.update(list);

                    // Prints the seller id of every comment of every product to standard output;
                    // the list itself is not changed.
                    for (int i = 0; i < list.size(); i++) {
                        for ( int j = 0; j < list.get(i).getComment_list().size(); j++){
                            System.out.println("-----------"+list.get(i).getComment_list().get(j).getSeller_id());
                        }
                    }
                    lv_order_evaluation.setAdapter(mOrderEvaluationAdapter);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Goes through the Handler, which toasts msg.obj; what 0 is the only case it acts
                // on.
                sendToHandler(0,"网络异常");
                hideLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> hash = new HashMap<>();
                hash.put("token",MyApplication.getInstance().getSharedPreferences().getString("token"));
                hash.put("order_id",getIntent().getStringExtra("order_id"));
                hash.put("api_version","1.550");
                return hash;
            }
        };
        queue.add(gsonRequest);
    }

    /**
     * 控件
     */
    private void initUI() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("订单评价");
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        btn_back = (Button) findViewById(R.id.btn_back);
        rb_store_score_one = (RatingBar) findViewById(R.id.rb_store_score_one);
        rb_store_score_two = (RatingBar) findViewById(R.id.rb_store_score_two);
        ll_network = (LinearLayout) findViewById(R.id.ll_network);
        ll_order_evaluation = (LinearLayout) findViewById(R.id.ll_order_evaluation);
        ll_order_evaluation.setOnClickListener(this);
        rb_store_score_three = (RatingBar) findViewById(R.id.rb_store_score_three);
        btn_back.setOnClickListener(this);
        lv_order_evaluation = (MyListView) findViewById(R.id.lv_order_evaluations);
        queue = Volley.newRequestQueue(this);
        // Starts empty so list is non-null until the response replaces it.
        list = new ArrayList<OrderEvaluation.DataEntity.ProductEntity>();
    }
    /*
    handler操作
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 错误提示
                    ToastUtil.showToast(OrderEvaluationActivity.this,msg.obj.toString());
                    break;

                default:
                    break;
            }
        }

    };
    /*
   handler回调
    */
    public void sendToHandler(int what, String obj) {
        // obtainMessage takes a pooled Message already targeted at this handler.
        Message msg = handler.obtainMessage();
        msg.obj = obj;
        msg.what = what;
        handler.sendMessage(msg);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.ll_order_evaluation:
                // A fresh bundle per tap carries the current store_id under "shopId" to
                // ShopDetailActivity.
                bundle = new Bundle();
                bundle.putString("shopId",store_id);
                gotoActivityWithData(OrderEvaluationActivity.this, ShopDetailActivity.class,bundle, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
