/*
 * Shows the coupons usable for the given stores and returns the one the user selects to the
 * caller. initUI reads coupon_ids from the intent, removes the intent's coupon_id from it, then
 * requests the list. Each parsed coupon starts selected if its id equals coupon_id, and it is
 * marked chosen if its id is in coupon_ids. Results reach the UI through handler messages: 1 fills
 * the adapter and shows the confirm button, 0 shows a toast, 106 opens login. Row taps move the
 * single selection unless the coupon is marked chosen. The confirm button returns the selected
 * price and id with result code 5.
 */
package com.bridevio.imall.activity.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.CouponChooseAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.CouponChoose;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.CouponExplainPopwindow;
import com.bridevio.imall.util.CommonUtil;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponChooseActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    Button btn_back,btn_choose;
    RelativeLayout rl_title;
    TextView tv_title,tv_right;

    ListView lv_coupon;

    CouponChooseAdapter adapter;

    /**
     * Parsed coupons in display order. Row positions in onItemClick index into this list.
     */
    List<CouponChoose> coupons = new ArrayList<>();
    /**
     * Ids passed by the caller. Any coupon whose id is in this list gets is_chooseed, and then row
     * taps can't select it.
     */
    List<String> coupon_ids = new ArrayList<>();
    private CouponExplainPopwindow popwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_coupon_choose);


        initUI();

    }

    private void initUI() {
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_choose = (Button)findViewById(R.id.btn_choose);
        btn_choose.setOnClickListener(this);
        btn_choose.setVisibility(View.GONE);

        rl_title=(RelativeLayout)findViewById(R.id.rl_title);

        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("选择优惠券");

        tv_right=(TextView)findViewById(R.id.tv_right);
        tv_right.setText("使用说明");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        lv_coupon = (ListView)findViewById(R.id.lv_coupon);
        lv_coupon.setOnItemClickListener(this);

        adapter = new CouponChooseAdapter(this);
        adapter.setLayoutInflater(getLayoutInflater());

        lv_coupon.setAdapter(adapter);
        // The caller must pass coupon_ids, since the loop below calls size() on it.
        coupon_ids = (List<String>) getIntent().getSerializableExtra("coupon_ids");

        // Drops the intent's coupon_id so that coupon stays tappable and can start selected.
        for (int i = 0; i < coupon_ids.size(); i++) {
            if (coupon_ids.get(i).equals(getIntent().getStringExtra("coupon_id"))){
                coupon_ids.remove(i);
            }
        }

        showLoading();
        getCouponList();

        // Restores full background alpha when the explanation popup closes, undoing the 0.7 set
        // when it opens.
        popwindow = new CouponExplainPopwindow(this);
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtil.setBgAlpah(CouponChooseActivity.this,1f);
            }
        });

    }

    private void getCouponList() {
        HashMap<String, Object> mHashMap = new HashMap<>();
        // Coupons are requested for the stores in the intent's rec_store_ids.
        mHashMap.put("rec_store_ids", getIntent().getStringExtra("rec_store_ids"));
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "coupons/canuse_coupons_list", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")){
                        JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("coupons_list"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CouponChoose coupon = new CouponChoose();
                            coupon.setCoupon_id(jsonArray.getJSONObject(i).getString("coupon_id"));
                            // The price shown and later returned as coupon_price is the server's
                            // actual_can_reduction_price.
                            coupon.setCoupon_price(jsonArray.getJSONObject(i).getString("actual_can_reduction_price"));
                            coupon.setCoupon_range(jsonArray.getJSONObject(i).getString("coupon_range"));
                            coupon.setCoupon_title(jsonArray.getJSONObject(i).getString("coupon_title"));
                            coupon.setEnd_date(jsonArray.getJSONObject(i).getString("end_date"));
                            coupon.setIs_out_of_date(jsonArray.getJSONObject(i).getBoolean("is_out_of_date"));
                            // optString gives an empty string when these two fields are missing.
                            // The getters for the other fields throw instead, which ends in the
                            // parse-error toast.
                            coupon.setCoupon_preparing(jsonArray.getJSONObject(i).optString("coupon_preparing"));
                            coupon.setCoupon_duration(jsonArray.getJSONObject(i).optString("coupon_duration"));
                            // Only the coupon matching the caller's coupon_id starts selected.
                            // With no coupon_id, none does.
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("coupon_id")) && getIntent().getStringExtra("coupon_id").equals(jsonArray.getJSONObject(i).getString("coupon_id"))) {
                                coupon.setIs_selected(true);
                            }else {
                                coupon.setIs_selected(false);
                            }
                            coupon.setLimit_in_product(jsonArray.getJSONObject(i).getBoolean("limit_in_product"));
                            for (int j = 0; j < coupon_ids.size(); j++) {
                                if (coupon_ids.get(j).equals(coupon.getCoupon_id())){
                                    coupon.setIs_chooseed(true);
                                }
                            }
                            coupons.add(coupon);
                        }
                        sendToHandler(1, "");
                    }else if (jsonObject.getString("errcode").equals("106")) {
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

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(CouponChooseActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                // btn_choose stays hidden until the list has loaded.
                case 1:
                    hideLoading();

                    adapter.update(coupons);
                    adapter.notifyDataSetChanged();
                    btn_choose.setVisibility(View.VISIBLE);
                    break;
                case 106:
                    gotoActivityWithFinishOtherAll(CouponChooseActivity.this, LoginActivity.class, false);
                    break;
            }

        }

    };

    public void sendToHandler(int type, String msg) {

        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = type;
        handler.sendMessage(message);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                CouponChooseActivity.this.onBackPressed();
                break;
            case R.id.tv_right://说明
                popwindow.showAsDropDown(rl_title);
                CommonUtil.setBgAlpah(this, 0.7f);
                break;

            case R.id.btn_choose:
                Intent intent = new Intent();
                String coupon_price = "";
                String coupon_id = "";
                // Keeps the last selected coupon found. If none is selected the id stays empty,
                // and a toast shows instead of a result being returned.
                for (int i = 0; i < coupons.size(); i++) {
                    if (coupons.get(i).isIs_selected()) {
                        coupon_price = coupons.get(i).getCoupon_price();
                        coupon_id = coupons.get(i).getCoupon_id();
                    }
                }
                if (!"".equals(coupon_id)) {
                    intent.putExtra("coupon_price", coupon_price);
                    intent.putExtra("coupon_id", coupon_id);
                    // The caller's position comes back unchanged, defaulting to 0.
                    intent.putExtra("position", getIntent().getIntExtra("position", 0));
                    setResult(5, intent);
                    CouponChooseActivity.this.onBackPressed();
                } else {
                    ToastUtil.showToast(CouponChooseActivity.this, "暂无可用卡券");
                }

                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps on coupons marked chosen are ignored. Otherwise every flag is cleared and the
        // tapped coupon becomes the only one selected.
        if (!coupons.get(position).isIs_chooseed()) {
            for (int i = 0; i < coupons.size(); i++) {
                coupons.get(i).setIs_selected(false);
            }
            coupons.get(position).setIs_selected(true);
            adapter.update(coupons);
            adapter.notifyDataSetChanged();
        }
    }
}
