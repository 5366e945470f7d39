/*
 * Shows the carriers returned by the get_express_list endpoint and hands the tapped one back to
 * its caller. init binds an initially empty datas list to ExpressAdapter and starts the request.
 * The callback appends parsed entries to datas and signals the handler, which refreshes the
 * adapter. Tapping a row puts that entry's code and name into the result with code 2, which
 * DeliveryActivity reads for request code 1.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.ExpressAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择物流公司
 *
 */
public class ExpressActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    Button btn_back;
    TextView tv_title;
    ExpressAdapter adapter;
    ListView lv_express;
    /**
     * Shared by the request callback, which appends to it, and onItemClick, which indexes it by
     * list position; the adapter is updated from this same list, so positions line up.
     */
    ArrayList<PopOneList> datas = new ArrayList<PopOneList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_express);
        init();
    }

    private void init() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_express = (ListView) findViewById(R.id.lv_express);
        tv_title.setText("选择物流");
        adapter = new ExpressAdapter();
        adapter.setLayoutInflater(getLayoutInflater());
        // The adapter starts from the empty list; rows appear once handler case 1 runs.
        adapter.update(datas);
        lv_express.setAdapter(adapter);
        lv_express.setOnItemClickListener(this);
        // Loading stays visible until the handler receives code 0 or 1; code 106 leaves it while
        // switching to login.
        showLoading();
        getExpressList();
    }

    private void getExpressList() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "index/get_express_list", "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {
                        // The list is read as a string under data and parsed again as a JSON
                        // array; each entry needs express_code and express_name, and a missing key
                        // stops parsing there, keeping earlier entries in datas but showing a
                        // parse error without refreshing the list.
                        JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("list"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PopOneList data = new PopOneList();
                            data.setId(jsonArray.getJSONObject(i).getString("express_code"));
                            data.setName(jsonArray.getJSONObject(i).getString("express_name"));
                            datas.add(data);
                        }
                        // Signals success with empty text, which case 1 ignores.
                        sendToHandler(1, "");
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

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }
        });
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(ExpressActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1:
                    // Hands the filled list to the adapter and redraws it on the handler's thread.
                    adapter.update(datas);
                    adapter.notifyDataSetChanged();
                    hideLoading();
                    break;
                case 106:
                    gotoActivityWithFinishOtherAll(ExpressActivity.this, LoginActivity.class, false);
                    break;
            }

        }

        ;
    };

    public void sendToHandler(int what, String msg) {
        Message m = handler.obtainMessage();
        m.obj = msg;
        m.what = what;
        handler.sendMessage(m);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes datas directly, so each row's code and name go back as the extras
        // DeliveryActivity reads.
        intent.putExtra("express_code", datas.get(position).getId());
        intent.putExtra("express_name", datas.get(position).getName());
        // Result code 2 is the value DeliveryActivity checks along with request code 1; back
        // navigation then closes this screen and delivers the result.
        setResult(2, intent);
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

        }
    }
}
