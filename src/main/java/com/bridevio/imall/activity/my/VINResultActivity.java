/*
 * Looks up a vehicle by VIN and lets the user pick a model for it. getCarInfo posts the text of
 * et_search, first filled from the "keyword" extra, stores the returned fields and fills brands
 * with the available models; handler code 1 then shows them and enables saving. A model is chosen
 * automatically when the list has one entry, or through the bottom popup calling selectModel.
 * btn_save either hands the selection straight back to the caller or first saves the car on the
 * server through saveCar; both paths finish with result code 3.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.CarBrand;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.CarModelBottomPopwindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener roles: view clicks, the keyboard action of the search field, and the
 * model popup's selection callback.
 */
public class VINResultActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, com.bridevio.imall.popwindow.CarModelBottomPopwindow.CallBack {
    Button btn_back, btn_search, btn_select,btn_save;
    TextView tv_tip, tv_right, tv_model, tv_vin, tv_car_brand, tv_line_name, tv_transmission_type, tv_production_year, tv_displacement;
    ClearEditText et_search;
    CarModelBottomPopwindow carModelBottomPopwindow;
    LinearLayout layout_result, layout_error;
    /**
     * An empty model_id means no model is chosen; btn_save refuses while it is empty, and every
     * successful lookup resets it.
     */
    private String model_id = "";
    /**
     * Holds models, not brands: each entry's brand is a model name and its brand_id is that
     * model's id.
     */
    List<CarBrand> brands=new ArrayList<>();
    /**
     * Filled from the save response and returned only on the save path.
     */
    String cars_id="";
    /**
     * Filled by the most recent successful lookup and read by handler case 1 and by both return
     * paths.
     */
    private String vin, brand_id, car_brand, line_id,line_name, manufacturer, transmission_type, production_year, displacement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_result);
        MyApplication.getInstance().addActivity(this);
        initUI();
    }

    private void initUI() {
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_right.setText("取消");
        tv_right.setVisibility(View.VISIBLE);

        et_search = (ClearEditText) findViewById(R.id.et_search);
        et_search.setHintTextColor(getResources().getColor(R.color.gray));
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(this);
        et_search.setHint("输入17位VIN码/车架号查找");
        et_search.setVisibility(View.VISIBLE);
        // The lookup at the end of initUI uses this text, so the keyword from the calling screen
        // is searched as soon as the screen opens.
        et_search.setText(getIntent().getStringExtra("keyword"));

        btn_back = (Button) findViewById(R.id.btn_back);
        // The back button is hidden; tv_right, labelled as cancel, closes the screen instead.
        btn_back.setVisibility(View.GONE);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_model = (TextView) findViewById(R.id.tv_model);
        tv_model.setOnClickListener(this);

        tv_vin = (TextView) findViewById(R.id.tv_vin);
        tv_car_brand= (TextView) findViewById(R.id.tv_car_brand);
        tv_line_name= (TextView) findViewById(R.id.tv_line_name);
        tv_transmission_type= (TextView) findViewById(R.id.tv_transmission_type);
        tv_production_year= (TextView) findViewById(R.id.tv_production_year);
        tv_displacement= (TextView) findViewById(R.id.tv_displacement);
        // The popup receives this activity as its CallBack, so a picked model reaches selectModel.
        carModelBottomPopwindow = new CarModelBottomPopwindow(this, this);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_result = (LinearLayout) findViewById(R.id.layout_result);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        btn_select = (Button) findViewById(R.id.btn_select);
        btn_select.setOnClickListener(this);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable again; saving becomes
        // possible only once handler case 1 runs.
        btn_save.setClickable(false);
        getCarInfo();
    }

    /**
     * Sends the search text as is; only onEditorAction skips empty text, while btn_search and
     * initUI send it unconditionally.
     */
    private void getCarInfo() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("vin", et_search.getText().toString());
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "mycar/get_carinfo_by_vin", "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "对不起，您的网络连接错误");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {
                        vin = jsonObject.getJSONObject("data").getString("vin");
                        car_brand = jsonObject.getJSONObject("data").getString("car_brand");
                        brand_id = jsonObject.getJSONObject("data").getString("brand_id");
                        // The response key "car_line" is stored as line_id and later sent back
                        // under "line_id".
                        line_id = jsonObject.getJSONObject("data").getString("car_line");
                        line_name = jsonObject.getJSONObject("data").getString("line_name");
                        transmission_type = jsonObject.getJSONObject("data").getString("transmission_type");
                        production_year = jsonObject.getJSONObject("data").getString("production_year");
                        displacement = jsonObject.getJSONObject("data").getString("displacement");
                        // getString returns the value's text even when "model" is a JSON array, so
                        // parsing it again works whether the server sends an array or a string
                        // holding one.
                        JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("model"));
                        // models of an earlier search must not mix with this result
                        brands.clear();
                        for (int i=0;i<jsonArray.length();i++){
                            CarBrand brand=new CarBrand();
                            brand.setBrand(jsonArray.getJSONObject(i).getString("model_name"));
                            brand.setBrand_id(jsonArray.getJSONObject(i).getString("model_id"));
                            brands.add(brand);
                        }
                        // The text is empty because case 1 displays the stored fields rather than
                        // msg.obj.
                        sendToHandler(1, "");
                    } else if (jsonObject.getString("errcode").equals("106")) {
                        sendToHandler(106, jsonObject.getString("errmsg"));
                    } else {
                        sendToHandler(0, jsonObject.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Empty text makes case 0 keep whatever tip tv_tip already shows.
                    sendToHandler(0, "");
                }
            }
        });
    }
    /**
     * Sends the brand, line, chosen model and the VIN as frame number; the other car fields go as
     * empty strings.
     */
    private void saveCar(){
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("cars_id", "");// 车辆ID
        mHashMap.put("cars_short", "");
        mHashMap.put("cars_letter", "");
        mHashMap.put("cars_num", "");
        mHashMap.put("brand_id", brand_id);
        mHashMap.put("line_id", line_id);
        mHashMap.put("model_id", model_id);// 车辆型号ID
        mHashMap.put("cars_framenum", vin);
        mHashMap.put("cars_enginenum", "");

        mHashMap.put("driven_distance", "");
        mHashMap.put("license_plate_time", "");
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "mycar/save_cars", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                // Save failures use code 3, so they only toast and keep the result layout, unlike
                // lookup failures on code 0, which switch to the error layout.
                sendToHandler(3, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {
                        cars_id=jsonObject.optJSONObject("data").getString("cars_id");
                        sendToHandler(2, "增加车辆成功");
                    } else if (jsonObject.getString("errcode").equals("106")) {
                        sendToHandler(106, jsonObject.getString("errmsg"));
                    } else {
                        sendToHandler(3, jsonObject.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendToHandler(3, "解析异常");
                }
            }
        });
    }

    /**
     * 发送数据给handler
     */
    public void sendToHandler(int what, String string) {
        Message message = handler.obtainMessage();
        message.obj = string;
        message.what = what;
        handler.sendMessage(message);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hiding the loading indicator first covers every code, including 1, 2 and 106, which
            // do not hide it themselves.
            hideLoading();
            switch (msg.what) {
                case 0:
                    hideLoading();
                    layout_error.setVisibility(View.VISIBLE);
                    layout_result.setVisibility(View.GONE);
                    if (!"".equals(msg.obj.toString())) {
                        tv_tip.setText(msg.obj.toString());
                    }
                    break;
                case 1:
                    tv_vin.setText(vin);
                    tv_car_brand.setText(car_brand);
                    tv_line_name.setText(line_name);
                    tv_transmission_type.setText(transmission_type);
                    tv_production_year.setText(production_year);
                    tv_displacement.setText(displacement);
                    layout_error.setVisibility(View.GONE);
                    layout_result.setVisibility(View.VISIBLE);
                    btn_save.setClickable(true);
                    // Clearing the model first drops a choice made for an earlier VIN; with
                    // exactly one model it is selected at once, e.g. a list holding only "X" shows
                    // "X" and sets model_id to its id.
                    model_id = "";
                    tv_model.setText("");
                    if (brands.size()==1){
                        tv_model.setText(brands.get(0).getBrand());
                        model_id = brands.get(0).getBrand_id();
                    }
                    break;
                case 2:
                    ToastUtil.showToast(VINResultActivity.this, msg.obj.toString());
                    Intent intent = new Intent();
                    // The "result" marker, vin and cars_id are added only on this save path; the
                    // direct-return path in onClick omits them.
                    intent.putExtra("result", "vin");
                    intent.putExtra("brand_img", "");
                    intent.putExtra("brand_id", brand_id);
                    intent.putExtra("brand_name", car_brand);
                    intent.putExtra("line_id", line_id);
                    intent.putExtra("line_name", line_name);
                    intent.putExtra("model_id", model_id);
                    intent.putExtra("model_name", tv_model.getText().toString());
                    intent.putExtra("vin", vin);
                    intent.putExtra("cars_id", cars_id);
                    // Both return paths use result code 3, so the caller tells them apart by the
                    // extras, not by the code.
                    setResult(3, intent);
                    onBackPressed();
                    break;
                case 3:
                    hideLoading();
                    ToastUtil.showToast(VINResultActivity.this, msg.obj.toString());
                    break;
                case 106:
                    gotoActivityWithFinishOtherAll(VINResultActivity.this, LoginActivity.class, false);
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_model:
                hideSoftKeyboard();
                // The popup opens only when the model count is not one, because a single model was
                // already chosen in case 1; with zero models the popup gets an empty list.
                if (brands.size()!=1){
                    carModelBottomPopwindow.setData(brands);
                    carModelBottomPopwindow.showAtLocation(getWindow().getDecorView(),
                            Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.btn_search:
                getCarInfo();
                break;
            case R.id.tv_right:
                onBackPressed();
                break;
            case R.id.btn_save:
                // Runs before the type check, so without a chosen model nothing is returned or
                // saved.
                if ("".equals(model_id)) {
                    ToastUtil.showToast(VINResultActivity.this, "请选择车型");
                }else {
                    // These four types get the selection back without a server save; any other or
                    // missing type calls saveCar first.
                    if ("home".equals(getIntent().getStringExtra("type")) || "product".equals(getIntent().getStringExtra("type")) || "maintenance".equals(getIntent().getStringExtra("type")) || "maintenance_update".equals(getIntent().getStringExtra("type"))) {
                        Intent intent = new Intent();
                        intent.putExtra("brand_img", "");
                        intent.putExtra("brand_id", brand_id);
                        intent.putExtra("brand_name", car_brand);
                        intent.putExtra("line_id", line_id);
                        intent.putExtra("line_name", line_name);
                        intent.putExtra("model_id", model_id);
                        intent.putExtra("model_name", tv_model.getText().toString());
                        setResult(3, intent);
                        onBackPressed();
                    } else {
                        saveCar();
                    }
                }
                break;
            case R.id.btn_select:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!"".equals(et_search.getText().toString())) {
            getCarInfo();
        }
        return true;
    }

    @Override
    public void selectModel(String name) {
        tv_model.setText(name);
        for (int i = 0; i < brands.size(); i++) {
            if (name.equals(brands.get(i).getBrand())) {
                model_id = brands.get(i).getBrand_id();
            }
        }
    }
}
