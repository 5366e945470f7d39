/*
 * Lists the child regions of a parent id passed in the intent and returns the picked one to the
 * caller. initUI wires the list through a swing-in animation adapter and calls getCity. getCity
 * GETs index/get_regions with parent_id and appends each entry of data.city_list to regions. The
 * handler then refreshes the adapter or shows a toast, and errcode 106 sends the user to login.
 * Tapping a row sets result code 2 with the chosen names and codes and leaves the screen.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.RegionAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    Button btn_back;

    TextView tv_title, tv_right;

    ListView lv_region;

    LinearLayout layout_line;

    RegionAdapter adapter;

    SwingBottomInAnimationAdapter bottomInAnimationAdapter;

    /**
     * Shared with the adapter; the response callback fills it, and the rows are drawn once the
     * handler calls update and notifyDataSetChanged.
     */
    List<PopOneList> regions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_region);
        MyApplication.getInstance().addActivity(this);
        initUI();
    }

    private void initUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择区");
        layout_line = (LinearLayout) findViewById(R.id.layout_line);
        // The extra line is shown only when the caller passes type "map"; a missing type hides it.
        if ("map".equals(getIntent().getStringExtra("type"))) {
            layout_line.setVisibility(View.VISIBLE);
        } else {
            layout_line.setVisibility(View.GONE);
        }
        lv_region = (ListView) findViewById(R.id.lv_region);
        adapter = new RegionAdapter();
        adapter.setLayoutInflater(getLayoutInflater());
        adapter.update(regions);
        // Rows are served through the animation wrapper around RegionAdapter, and the wrapper is
        // also told which ListView it animates.
        bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        bottomInAnimationAdapter.setListView(lv_region);
        lv_region.setAdapter(bottomInAnimationAdapter);
        lv_region.setOnItemClickListener(this);
        getCity();
    }

    /**
     * 获取区
     **/

    private void getCity() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<>();
        // The intent's id is the parent whose child regions are requested; it is also returned as
        // city_code when a row is chosen.
        mHashMap.put("parent_id", getIntent().getStringExtra("id"));
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "index/get_regions", "GET", mHashMap, this,
                new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // errcode 106 routes to login and other nonzero codes show errmsg; if
                            // parsing fails partway, the rows already appended stay in regions.
                            if (jsonObject.getString("errcode").equals("0")) {
                                JSONArray jsonArray = new JSONArray(
                                        jsonObject.getJSONObject("data").getString("city_list"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    PopOneList pop = new PopOneList();
                                    pop.setId(jsonArray.getJSONObject(i).getString("id"));
                                    pop.setName(jsonArray.getJSONObject(i).getString("name"));
                                    regions.add(pop);
                                }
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
     * Hands results to handler: 1 refreshes the list, 0 toasts msg.obj, and 106 goes to the login
     * screen.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 成功
                    adapter.update(regions);
                    adapter.notifyDataSetChanged();
                    hideLoading();
                    break;
                case 0: // 失败
                    ToastUtil.showToast(RegionActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 106:
                    // 重新登录
                    gotoActivityWithFinishOtherAll(RegionActivity.this, LoginActivity.class, false);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // area_name appends the chosen name to the prefix passed in, so prefix "AB" and region "C"
        // give "ABC"; region_name carries the chosen name alone.
        intent.putExtra("area_name", getIntent().getStringExtra("area_name") + regions.get(position).getName());
        intent.putExtra("area_code", regions.get(position).getId());
        intent.putExtra("city_code", getIntent().getStringExtra("id"));
        intent.putExtra("region_name", regions.get(position).getName());
        // Result code 2 with these extras is what the caller receives; onBackPressed then leaves
        // this screen.
        setResult(2, intent);
        onBackPressed();
    }

}
