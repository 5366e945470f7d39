/*
 * Lets the user add or edit one car: plate prefix, plate number, engine and frame numbers,
 * mileage, registration month and a brand, line and model chosen in CarBrandActivity. On create it
 * fills the form from intent extras and then asks the server for the plate-prefix list. Network
 * callbacks never touch views; they post through sendToHandler to the handler, which shows toasts,
 * closes the screen, opens login or picks a default prefix. Brand results write both the id fields
 * and this activity's own intent extras, and setBrand later reads names from those extras. Saving
 * posts the form to mycar/save_cars and may store the chosen brand in shared preferences.
 */
package com.bridevio.imall.activity.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.AreaData;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.bean.Response;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.popwindow.CarShortPopwindow;
import com.bridevio.imall.popwindow.DatePopwindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.JsonUtils;
import com.bridevio.imall.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SimpleDateFormat", "NewApi"})
public class MyCarAddActivity extends BaseActivity implements View.OnClickListener, DatePopwindow.DateCallBack {

    Button btn_back;
    TextView tv_title;
    Button btn_save;
    EditText et_cars_enginenum;
    EditText et_cars_framenum, et_cars_num, et_cars_distance;
    TextView tv_km;
    TextView tv_date;

    TextView tv_cars_short;
    LinearLayout layout_main;
    TextView tv_brand;
    TextView tv_model;
    ImageView iv_brand;
    RelativeLayout rl_car;
    ImageView iv_calendar;
    ArrayList<PopOneList> cartNos = new ArrayList<PopOneList>();
    RelativeLayout layout_cart_no;
    DatePopwindow datePopwindow;
    // Snapshot of the plate number, taken in updateCar just before the request map is built.
    private String et_car_num;
    private LinearLayout layout_setdefault;
    private CheckBox cb_select_default;

    // Sent unchanged as cars_id when saving; it is replaced only when the brand screen returns a
    // non-empty cars_id.
    private String cars_id;
    // 品牌库id
    private String cars_brand_id = "";
    // 产品型号id
    private String line_id = "";
    // 车辆型号id
    private String model_id = "";
    private String short_name = "";
    private String letter_name = "";
    // Raw date sent as license_plate_time, kept apart from the display text in tv_date; it comes
    // from the intent "date" extra or from selectTime's second argument.
    private String dateStr = "";

    // Built once in initUI and refilled with areaDatas each time the prefix field is tapped.
    private CarShortPopwindow carShortPopwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_add);
        MyApplication.getInstance().addActivity(this);
        initUI();
        // Runs after initUI because the REQUEST_PLATELIST handler case writes into tv_cars_short,
        // which initUI looks up.
        getLicencePlateList();
    }

    private void initUI() {

        cars_id = getIntent().getStringExtra("cars_id");
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title"));

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setOnClickListener(this);

        layout_cart_no = (RelativeLayout) findViewById(R.id.layout_cart_no);
        tv_cars_short = (TextView) findViewById(R.id.tv_cars_short);
        tv_cars_short.setOnClickListener(this);
        iv_brand = (ImageView) findViewById(R.id.iv_brand);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        iv_calendar.setOnClickListener(this);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        tv_model = (TextView) findViewById(R.id.tv_model);
        tv_km = (TextView) findViewById(R.id.tv_km);
        rl_car = (RelativeLayout) findViewById(R.id.rl_car);
        rl_car.setOnClickListener(this);

        et_cars_enginenum = (EditText) findViewById(R.id.et_cars_enginenum);

        // HideReturnsTransformationMethod shows the characters as typed rather than masking them.
        et_cars_enginenum.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        et_cars_framenum = (EditText) findViewById(R.id.et_cars_framenum);
        et_cars_framenum.setOnClickListener(this);
        et_cars_framenum.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        et_cars_num = (EditText) findViewById(R.id.et_cars_num);
        et_cars_num.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        //限制只可以输入字母和数字
        et_cars_num.addTextChangedListener(new TextWatcher() {
            String tmp = "";
            String digits = "0123456789abcdefghijklimnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tmp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().trim().isEmpty()) {
                    String str = et_cars_num.getText().toString();
                }
                try {
                    // This checks the last character of the edited text. If that character is
                    // not an ASCII letter or digit, it is deleted. An empty text makes
                    // substring(-1, 0) throw, and the empty catch below absorbs that.
                    String tem = s.toString().substring(s.length() - 1, s.length());
                    char[] mid = tem.toCharArray();
                    int a = (int) mid[0];

                    // Accepted codes are 48-57 (digits), 65-90 (upper case) and 97-122 (lower
                    // case); for example "AB1-" ends in '-' (45), so it becomes "AB1".
                    if ((a < 65 || a > 90) && (a < 97 || a > 122) && (a < 48 || a > 57)) {
                        s.delete(s.length() - 1, s.length());
                    }
                } catch (Exception e) {

                }
            }
        });

        et_cars_distance = (EditText) findViewById(R.id.et_cars_distance);
        et_cars_distance.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // 有输入时隐藏提示并显示公里单位
        et_cars_distance.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text hides the hint and shows the km unit at size 15; empty text brings the
                // hint back and sets the unit to size 0 so it shows nothing.
                if(!"".equals(s.toString())){
                    et_cars_distance.setHint(null);
                    tv_km.setTextSize(15);
                }else{
                    et_cars_distance.setHint("请填写行驶里程");
                    tv_km.setTextSize(0);
                }
            }
        });

        //编辑车辆
        if (!"".equals(getIntent().getStringExtra("cars_id"))) {

            String cars_letter = getIntent().getStringExtra("cars_letter");
            String cars_num = getIntent().getStringExtra("cars_num");
            et_cars_num.setText(cars_num);

            // Puts the cursor after the pre-filled plate number.
            if (!et_cars_num.getText().toString().isEmpty()) {
                et_cars_num.setSelection(cars_num.length());
            }

            // The prefix shown is the short name plus the letter, e.g. "京" + "A" gives "京A"; if
            // either part is empty the text falls back to "京A".
            if (!"".equals(getIntent().getStringExtra("cars_short")) && !cars_letter.isEmpty()) {
                tv_cars_short.setText(getIntent().getStringExtra("cars_short") + cars_letter);
            } else {
                tv_cars_short.setText("京A");
            }
            dateStr = getIntent().getStringExtra("date");
            et_cars_enginenum.setText(getIntent().getStringExtra("cars_enginenum"));

            et_cars_framenum.setText(getIntent().getStringExtra("cars_framenum"));
            // Brand and line names are joined with three spaces in one label.
            tv_brand.setText(getIntent().getStringExtra("cars_brand") + "   " + getIntent().getStringExtra("cars_type"));
            tv_model.setText(getIntent().getStringExtra("cars_infos_name"));

            cars_brand_id = getIntent().getStringExtra("cars_brand_id");
            line_id = getIntent().getStringExtra("cars_type_id");
            model_id = getIntent().getStringExtra("cars_infos_id");

            short_name = getIntent().getStringExtra("cars_short");
            letter_name = getIntent().getStringExtra("letter_name");
            BridevioImageLoader.getLoaer(this).displayImage(getIntent().getStringExtra("brand_img"), iv_brand);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月");


            // A stored value of the form yyyy-MM is shown as yyyy年MM月 by swapping the dash for 年
            // and adding 月.
            if (!"".equals(getIntent().getStringExtra("date"))) {
                String strDate = getIntent().getStringExtra("date").replace("-", "年");
                strDate = strDate + "月";
                tv_date.setText(strDate);
            } else {
                tv_date.setText("请选择上牌时间");
            }

            // A distance of "0" counts as not set, so the field stays empty and keeps its hint.
            if (!"0".equals(getIntent().getStringExtra("distance"))) {
                et_cars_distance.setText(getIntent().getStringExtra("distance"));
            }

        } else {
            // Add mode shows this placeholder until the server list or a picker sets a real
            // prefix.
            tv_cars_short.setText("简称");
        }
        layout_main = (LinearLayout) findViewById(R.id.layout_main);

        layout_setdefault = (LinearLayout) findViewById(R.id.layout_setdefault);
        cb_select_default = (CheckBox) findViewById(R.id.cb_select_default);

        // For "add" the brand picker opens at once with request code 1, and onActivityResult fills
        // the form from its result.
        if ("add".equals(getIntent().getStringExtra("type"))) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "add");
            gotoActivityWithDataForResult(MyCarAddActivity.this, CarBrandActivity.class, bundle, 1, false);
        } else if ("update".equals(getIntent().getStringExtra("type"))) {

            // A car that is already the default hides the set-default option; otherwise the option
            // shows with the box cleared.
            if (getIntent().getStringExtra("isdefault").equals("1")) {
                layout_setdefault.setVisibility(View.GONE);
            } else {
                layout_setdefault.setVisibility(View.VISIBLE);
                cb_select_default.setChecked(false);
            }
        }

        carShortPopwindow = new CarShortPopwindow(this);
        carShortPopwindow
                .setIMorePopWindow(new CarShortPopwindow.IMorePopWindow() {
                    @Override
                    public void onSelect(String str) {
                        // The chosen prefix goes into tv_cars_short, whose first two characters
                        // updateCar later splits.
                        tv_cars_short.setText(str);
                    }

                    @Override
                    public void onRequst() {
                    }
                });

        carShortPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity, undoing the 0.7 dimming applied when the popup is
                // shown in onClick.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_car:
                // Re-opens the brand picker in "update" mode with the same request code 1, so its
                // result is handled like the add flow.
                Bundle bundle1 = new Bundle();
                bundle1.putString("type", "update");
                gotoActivityWithDataForResult(MyCarAddActivity.this, CarBrandActivity.class, bundle1, 1, false);

                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                // An empty plate number stops here before any of the checks in updateCar.
                if (!et_cars_num.getText().toString().isEmpty()) {
                    updateCar();
                } else {
                    sendToHandler(0, "车牌号码不能为空!");
                }

                break;
            case R.id.tv_cars_short:
                // areaDatas stays null until getLicencePlateList succeeds, so the popup gets
                // whatever has loaded by the time of the tap.
                carShortPopwindow.initListData(areaDatas);
                carShortPopwindow.showAsDropDown(tv_cars_short);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.7f;
                getWindow().setAttributes(params);


                break;
            case R.id.tv_date:
            case R.id.iv_calendar:
                // The soft keyboard is hidden first so it does not cover the date popup shown at
                // the bottom of layout_main.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // A new DatePopwindow is built on each tap; the picked month comes back through
                // selectTime.
                datePopwindow = new DatePopwindow(MyCarAddActivity.this, MyCarAddActivity.this);
                datePopwindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            default:
                break;
        }
    }

    // 校验并保存车辆信息
    private void updateCar() {
        // An empty frame number is allowed, but 1 to 16 characters is rejected; for example 10
        // characters shows the toast, while 17 passes.
        if (et_cars_framenum.getText().toString().length() > 0 && et_cars_framenum.getText().toString().length() < 17) {
            ToastUtil.showToast(MyCarAddActivity.this, "请输入正确的车架号");
        } else if (!"".equals(et_cars_distance.getText().toString()) && Integer.valueOf(et_cars_distance.getText().toString()) > 1000000) {
            ToastUtil.showToast(MyCarAddActivity.this, "亲，行程里程不能超过100万公里。");
        } else {
            et_car_num = et_cars_num.getText().toString();
            // Plate numbers shorter than five characters are rejected, e.g. "A123" fails and
            // "A1234" passes.
            if (et_car_num.length() < 5) {
                sendToHandler(0, "请填写正确的车牌号码!");
            } else {
                // The loading indicator is hidden again by handler cases 0 and 1, which every
                // response path posts except errcode 106.
                showLoading();
                HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                mHashMap.put("cars_id", cars_id);
                // The prefix text is split by position, so "粤A" sends "粤" as cars_short and "A" as
                // cars_letter.
                mHashMap.put("cars_short", tv_cars_short.getText().toString().substring(0, 1));
                mHashMap.put("cars_letter", tv_cars_short.getText().toString().substring(1, 2));
                mHashMap.put("cars_num", et_car_num);
                mHashMap.put("brand_id", cars_brand_id);
                mHashMap.put("line_id", line_id);
                mHashMap.put("model_id", model_id);
                mHashMap.put("cars_framenum", et_cars_framenum.getText().toString());
                mHashMap.put("cars_enginenum", et_cars_enginenum.getText().toString());
                mHashMap.put("driven_distance", et_cars_distance.getText().toString());
                mHashMap.put("license_plate_time", dateStr);
                mHashMap.put("api_version", "1.550");
                // set_default goes out as the integer 1 or 0, not as a string.
                if (cb_select_default.isChecked()) {
                    mHashMap.put("set_default", 1);
                } else {
                    mHashMap.put("set_default", 0);
                }

                HttpRequest.getInstance().request(Constant.server_url + "mycar/save_cars", "POST", mHashMap, MyCarAddActivity.this, new AsyncListener() {


                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");

                    }

                    @Override
                    public void onComplete(String values) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(values);
                            // errcode "0" posts what 1 (toast, then close), "106" posts what 106
                            // (login), and any other code shows the server's errmsg; unparseable
                            // JSON shows "解析异常".
                            if (jsonObject.getString("errcode").equals("0")) {
                                sendToHandler(1, "编辑车辆成功");
                                if (cb_select_default.isChecked()) {
                                    // setBrand runs inside the callback right after the success
                                    // message is posted, so the preferences are written whether or
                                    // not the handler has run yet.
                                    setBrand();
                                }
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
        }


    }

    // Ids come from the fields, while names and image come from intent extras, which
    // onActivityResult keeps in step with the latest brand choice.
    private void setBrand() {

        // The stored brand image is overwritten only when the extra is non-empty; the other six
        // keys are always written.
        if (!"".equals(getIntent().getStringExtra("brand_img"))) {
            MyApplication.getInstance().getSharedPreferences().setString("brand_img", getIntent().getStringExtra("brand_img"));
        }

        MyApplication.getInstance().getSharedPreferences().setString("brand_id", cars_brand_id);
        MyApplication.getInstance().getSharedPreferences().setString("brand_name", getIntent().getStringExtra("cars_brand"));
        MyApplication.getInstance().getSharedPreferences().setString("line_id", line_id);
        MyApplication.getInstance().getSharedPreferences().setString("line_name", getIntent().getStringExtra("cars_type"));
        MyApplication.getInstance().getSharedPreferences().setString("model_id", model_id);
        MyApplication.getInstance().getSharedPreferences().setString("model_name", getIntent().getStringExtra("cars_infos_name"));

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what 0 is an error toast, what 1 is a save success that sets result 2 and goes back,
            // what 106 sends the user to login and finishes other activities, and
            // REQUEST_PLATELIST picks a default prefix.
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(MyCarAddActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1:
                    ToastUtil.showToast(MyCarAddActivity.this, msg.obj.toString());
                    hideLoading();
                    setResult(2);
                    onBackPressed();
                    break;
                case REQUEST_PLATELIST:
                    //处理默认车牌简称
                    if ("".equals(getIntent().getStringExtra("cars_short"))) {

                        // The saved city name is matched by substring against each region name;
                        // the first match sets the region's short name plus its child's letter.
                        String strCity = MyApplication.getInstance().getSharedPreferences().getString("city");
                        if (!TextUtils.isEmpty(strCity)) {
                            // The label lets the inner match break out of both loops at once; if
                            // nothing matches, the prefix text is left as it was.
                            WHILE:
                            for (int i = 0; i < areaDatas.size(); i++) {
                                AreaData data = areaDatas.get(i);
                                List<AreaData.Child> childs = data.getChilds();
                                for (int j = 0, size = childs.size(); j < size; j++) {
                                    if (childs.get(j).getRegion_name().contains(strCity)) {
                                        tv_cars_short.setText(areaDatas.get(i).getCars_short() + childs.get(j).getCars_letter());
                                        break WHILE;
                                    }
                                }
                            }

                        } else {
                            // Without a saved city the prefix defaults to "粤A".
                            tv_cars_short.setText("粤A");
                        }

                    }
                    break;
                case 106:
                    gotoActivityWithFinishOtherAll(MyCarAddActivity.this, LoginActivity.class, false);
                    break;

            }

        }

    };


    // Messages come from the handler's pool and are processed later in handleMessage on the
    // handler's thread.
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 with result 3 is a brand choice: the views, the three ids and the intent
        // extras read by setBrand are updated together.
        if (requestCode == 1 && resultCode == 3) {
            BridevioImageLoader.getLoaer(this).displayImage(data.getStringExtra("brand_img"), iv_brand);
            tv_brand.setText(data.getStringExtra("brand_name") + "    " + data.getStringExtra("line_name"));
            tv_model.setText(data.getStringExtra("model_name"));
            // The returned vin replaces whatever frame number was typed.
            et_cars_framenum.setText(data.getStringExtra("vin"));

            cars_brand_id = data.getStringExtra("brand_id");
            line_id = data.getStringExtra("line_id");
            model_id = data.getStringExtra("model_id");
            getIntent().putExtra("brand_img", data.getStringExtra("brand_img"));
            getIntent().putExtra("cars_brand", data.getStringExtra("brand_name"));
            getIntent().putExtra("cars_type", data.getStringExtra("line_name"));
            getIntent().putExtra("cars_infos_name", data.getStringExtra("model_name"));
            if (!TextUtils.isEmpty(data.getStringExtra("cars_id")))
                cars_id = data.getStringExtra("cars_id");
        }

        // Request 1 with result 4 closes this screen and passes result 2 back to the caller.
        if (requestCode == 1 && resultCode == 4) {
            setResult(2);
            finish();
        }

        // Request 2 with result 2 sets the prefix from separate short-name and letter extras.
        if (requestCode == 2 && resultCode == 2) {
            short_name = data.getStringExtra("cars_short_name");
            letter_name = data.getStringExtra("cars_letter_name");
            tv_cars_short.setText(data.getStringExtra("cars_short_name") + data.getStringExtra("cars_letter_name"));
        }

        //绑定车辆选择车牌简称
        if (resultCode == RESULT_OK) {
            String str = data.getExtras().getString("main");
            tv_cars_short.setText(str);
        }

        // The superclass call comes after the local handling, so both run for every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void selectTime(String time, String date) {
        tv_date.setText(time);
        dateStr = date;
    }

    // Handler code for a loaded prefix list, distinct from 0, 1 and 106.
    private static final int REQUEST_PLATELIST = 100;
    // Stays null until the list request succeeds.
    private List<AreaData> areaDatas;

    private void getLicencePlateList() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "index/get_licence_plate_list", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                System.out.println(values);

                // Gson reads the body through a TypeToken into a Response wrapping a list of
                // AreaData.
                Response<List<AreaData>> response = (Response) JsonUtils.fromJson(
                        values,
                        new TypeToken<Response<List<AreaData>>>() {
                        }.getType());

                // On errcode 0 the list is stored before REQUEST_PLATELIST is posted, so the
                // handler case always sees the new data.
                if (response.getErrcode() == 0) {
                    areaDatas = response.getData();
                    sendToHandler(REQUEST_PLATELIST, "");

                } else {
                    sendToHandler(0, response.getErrmsg());
                }
            }
        });
    }
}
