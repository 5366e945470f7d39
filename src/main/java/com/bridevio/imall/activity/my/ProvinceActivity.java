/*
 * Lets the user pick a province from a list fetched from the server, then a city in CityActivity,
 * and passes the chosen area back to its own caller. onCreate calls getProvince, whose network
 * callback parses the response into provinces and posts a status code to the handler. On success
 * the handler sorts the names, builds a matching array of ids, fills the list and sets up the side
 * bar's floating tip. Tapping a row calls select, which opens CityActivity for a result;
 * onActivityResult tidies the returned area name, forwards it with result code 2 and finishes.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.ProvinceAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.Pinyin_Comparator;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.SideBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceActivity extends BaseActivity implements OnClickListener,ProvinceAdapter.ProvinceCallback{


    public static int RESULT_CODE = 2;
    TextView tv_title;
    Button btn_back;
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private SideBar sideBar;
    private ArrayList<PopOneList> provinces = new ArrayList<PopOneList>();
    ProvinceAdapter adapter;
    private ListView province_list;
    String[] provinceName,provinceCode;
    LinearLayout layout_line;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        MyApplication.getInstance().addActivity(this);
        province_list = (ListView) this.findViewById(R.id.lv_province);
        layout_line = (LinearLayout) findViewById(R.id.layout_line);
        // layout_line is shown only when the caller passed type "map"; select forwards the same
        // type to CityActivity.
        if("map".equals(getIntent().getStringExtra("type"))) {
            layout_line.setVisibility(View.VISIBLE);
        }
        else{
            layout_line.setVisibility(View.GONE);
        }
        mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择省份");



        // Loading is asynchronous, so the list and side bar stay empty until the handler receives
        // code 1.
        getProvince();

    }

    /**
     * Links the side bar to the list and adds a hidden floating TextView straight to the window
     * manager as the side bar's tip. The flags keep it from taking touches or focus. It is called
     * only after the adapter is set, and the view stays attached until onDestroy removes it.
     */
    private void findView(){
        sideBar = (SideBar) findViewById(R.id.sidebar);
//      对SideBar滑动功能设置监听
        sideBar.setListView(province_list);
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.dialog_province_tip, null);
        mDialogText.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        sideBar.setTextView(mDialogText);
    }


    public void getProvince() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        // The handler receives one of three codes: 1 for success, 106 for an errcode of 106, which
        // opens the login screen, and 0 for any other failure, with a message to toast.
        HttpRequest.getInstance().request(Constant.server_url + "index/get_regions", "GET", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {
                        // city_list is read as a string and parsed again as an array. Each entry
                        // gives an id and a name, appended to provinces in server order.
                        JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("city_list"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PopOneList province = new PopOneList();
                            province.setId(jsonArray.getJSONObject(i).getString("id"));
                            province.setName(jsonArray.getJSONObject(i).getString("name"));
                            provinces.add(province);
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
     * The message goes through the handler, so it is processed on the thread that created the
     * activity, whatever thread the network callback runs on.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(ProvinceActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1:
                    // Sorts the names by pinyin, then fills provinceCode by searching provinces
                    // for each sorted name, so both arrays share the same indices. For example,
                    // names B and A with ids 2 and 1 sort to A and B, giving codes 1 and 2. If two
                    // provinces share a name, both positions get the id of the later one in
                    // provinces.
                    provinceName = null;
                    provinceCode = null;
                    provinceName = new String[provinces.size()];
                    provinceCode = new String[provinces.size()];
                    for(int i=0;i<provinces.size();i++){
                        provinceName[i] = provinces.get(i).getName();
                    }
                    Arrays.sort(provinceName, new Pinyin_Comparator());
                    for(int i=0;i<provinceName.length;i++){
                        for(int j=0;j<provinces.size();j++){
                            if(provinceName[i].equals(provinces.get(j).getName())){
                                provinceCode[i] = provinces.get(j).getId();
                            }
                        }
                    }
                    adapter = new ProvinceAdapter(ProvinceActivity.this, provinceName,ProvinceActivity.this);
                    province_list.setAdapter(adapter);
                    findView();
                    hideLoading();
                    break;
                case 106:
                    // The loading indicator is not hidden on this path before LoginActivity is
                    // opened.
                    gotoActivityWithFinishOtherAll(ProvinceActivity.this, LoginActivity.class,false);
                    break;
                default:
                    break;
            }
        }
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
    protected void onDestroy() {
        // mDialogText is non-null only after findView has added it to the window. Clearing it
        // afterwards stops the view from being removed twice.
        if (mDialogText != null) {
            mWindowManager.removeView(mDialogText);
            mDialogText = null;
        }
        super.onDestroy();
    }
    static int i = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the CityActivity launch made in select, and result code 2 means an
        // area was chosen. Any name containing the first text becomes just that text, and each
        // doubled text is reduced to a single copy while the rest of the name is kept.
        if(requestCode==1&&resultCode==2){
            String name = data.getStringExtra("area_name");
            if(name.contains("澳门")){
                name = "澳门";

            }else if(name.contains("香港香港")){
                name = name.replace("香港香港","香港");

            }else if(name.contains("北京北京")){
                name = name.replace("北京北京","北京");

            }

            // The city screen's own intent is passed back with result code 2, so this activity's
            // caller receives the cleaned name together with the other extras CityActivity set.
            data.putExtra("area_name",name);

            setResult(2,data);
            finish();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void select(int position) {
        Bundle bundle  = new Bundle();
        bundle.putString("id",provinceCode[position]);
        bundle.putString("type",getIntent().getStringExtra("type"));
        bundle.putString("provinceName",provinceName[position]);
        gotoActivityWithDataForResult(ProvinceActivity.this,CityActivity.class,bundle,1,false);
    }
}
