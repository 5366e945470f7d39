/*
 * Lets the user pick a car brand, then a car line and model, and passes that choice on. The brand
 * list comes from the local database, or from the server when either cached table is empty, and
 * the fetched brands are cached. Background work and network callbacks post numbered codes through
 * sendToHandler, and the handler refreshes adapters, shows the model popup, returns results or
 * opens the login screen. A tap on a brand records its index and source in position and type, then
 * requests that brand's lines. The popup's select callback either saves a car, stores the choice
 * in preferences and opens a product screen, or returns extras, depending on the launching
 * intent's "type" and "product_type_id" extras. A VIN search opens VINResultActivity, and its
 * result is relayed back to the caller.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.BuyTiresActivity;
import com.bridevio.imall.activity.home.TheOilTireActivity;
import com.bridevio.imall.adapter.CarBrandAdapter;
import com.bridevio.imall.adapter.HotBrandAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.CarBrand;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.CarModelExplandPopwindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.BrandSideBar;
import com.bridevio.imall.view.ClearEditText;
import com.bridevio.imall.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车品牌
 */
public class CarBrandActivity extends BaseActivity implements View.OnClickListener, CarModelExplandPopwindow.Callback,
        TextView.OnEditorActionListener {

    Button btn_back;
    Button btn_search;
    TextView tv_title;
    TextView tv_right;
    ListView list_brand;
    MyGridView grid_hot;
    HotBrandAdapter hotBrandAdapter;
    DBUtil dbUtil;
    ClearEditText et_search;
    //汽车品牌字母索引
    private BrandSideBar sideBar;
    //字母下滑提醒
    private TextView mDialogText;
    LinearLayout layout_search;
    View view;
    /**
     * Popular brands shown in the grid inside the list header; a grid tap index maps straight to
     * hotBrands.get(index).
     */
    List<CarBrand> hotBrands = new ArrayList<CarBrand>();
    CarBrandAdapter adapter;
    /**
     * All brands grouped by letter; list row r maps to brands.get(r - 1) because the header view
     * holding the hot grid occupies row 0.
     */
    List<CarBrand> brands;
    CarModelExplandPopwindow modelPopwindow;
    /**
     * Car lines of the tapped brand, reusing CarBrand: brand_id holds line_id, brand holds
     * line_name, and models holds that line's models.
     */
    List<CarBrand> carModels = new ArrayList<CarBrand>();
    /**
     * Raw index of the tapped brand as the click listener gave it: a grid index when type is 1, a
     * list row that counts the header when type is 2.
     */
    int position;
    /**
     * Source of the tapped brand: 1 for the hot grid, 2 for the full list. Every reader of
     * position branches on it.
     */
    int type = 1;
    /**
     * Line index and model index chosen in the popup, stored by select so handler case 3 can build
     * the result after saveCar answers.
     */
    int pos, p;
    /**
     * Runs on the thread that created the activity, so view updates made here are on the UI
     * thread. Codes: 0 toast and hide loading, 1 show loaded brands, 2 show the model popup, 3
     * return the saved car, 4 show loading, 106 go to login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(CarBrandActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1://本地加载品牌
                    // brands and hotBrands were already filled by checkData or getCarBrands, so
                    // only the adapters need the new lists here.
                    adapter.update(brands);
                    adapter.notifyDataSetChanged();
                    hotBrandAdapter.update(hotBrands);
                    hotBrandAdapter.notifyDataSetChanged();
                    hideLoading();
                    // The sidebar is wired only after the adapter holds data, so its letter
                    // lookups have sections to find.
                    findView();
                    break;
                case 2:
                    if (type == 1) {
                        // A hot-grid tap stores the grid index as is.
                        modelPopwindow.setData(carModels, hotBrands.get(position).getBrand(), hotBrands.get(position).getBrand_img());
                    } else if (type == 2) {
                        // A list tap stores the list row, so one is subtracted for the header:
                        // tapping row 3 shows brands.get(2).
                        modelPopwindow.setData(carModels, brands.get(position - 1).getBrand(), brands.get(position - 1).getBrand_img());
                    }
                    modelPopwindow.showAsDropDown(layout_search);
                    // The loading indicator started in getModels is dismissed by hide after a
                    // 3-second delay.
                    hide();
                    break;
                case 3:
                    // Reached after saveCar succeeds; msg.obj holds the success text.
                    ToastUtil.showToast(CarBrandActivity.this, msg.obj.toString());
                    Intent intent = new Intent();
                    if (type == 1) {
                        intent.putExtra("brand_img", hotBrands.get(position).getBrand_img());
                        intent.putExtra("brand_id", hotBrands.get(position).getBrand_id());
                        intent.putExtra("brand_name", hotBrands.get(position).getBrand());
                    } else if (type == 2) {
                        intent.putExtra("brand_img", brands.get(position - 1).getBrand_img());
                        intent.putExtra("brand_id", brands.get(position - 1).getBrand_id());
                        intent.putExtra("brand_name", brands.get(position - 1).getBrand());
                    }
                    // pos and p were set by select before saveCar ran, so they still point at the
                    // chosen line and model.
                    intent.putExtra("line_id", carModels.get(pos).getBrand_id());
                    intent.putExtra("line_name", carModels.get(pos).getBrand());
                    intent.putExtra("model_id", carModels.get(pos).getModels().get(p).getId());
                    intent.putExtra("model_name", carModels.get(pos).getModels().get(p).getName());
                    // This path returns result code 4, while select's path without a save returns
                    // 3.
                    setResult(4, intent);
                    onBackPressed();
                    break;
                case 4:
                    showLoading();
                    break;
                case 106:
                    // Server errcode 106 from any request ends here and opens the login screen.
                    gotoActivityWithFinishOtherAll(CarBrandActivity.this, LoginActivity.class, false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand);
        MyApplication.getInstance().addActivity(this);
        // initUI ends by starting the data load, so every view and adapter exists before a handler
        // message can arrive.
        initUI();
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        // The database helper comes from the application and must be set before checkData runs on
        // its thread.
        dbUtil = ((MyApplication) getApplication()).getDbUtil();
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setHighlightColor(Color.parseColor("#c8c8c8"));
        btn_search.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择品牌");
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_right.setText("取消");
        list_brand = (ListView) findViewById(R.id.lv_brand);
        list_brand.setFastScrollEnabled(false);
        adapter = new CarBrandAdapter(this);
        adapter.setLayoutInflater(getLayoutInflater());
        brands = new ArrayList<CarBrand>();
        // Replaces the list created at the field declaration.
        hotBrands = new ArrayList<CarBrand>();
        view = getLayoutInflater().inflate(R.layout.layout_brand_head, null);
        // The header holding the hot grid is added before setAdapter and is selectable. It takes
        // row 0, which is why list indexes are offset by one everywhere.
        list_brand.addHeaderView(view, null, true);
        list_brand.setAdapter(adapter);
        et_search = (ClearEditText) findViewById(R.id.et_search);
        et_search.setHintTextColor(getResources().getColor(R.color.gray));
        // The keyboard shows a search action, which reaches onEditorAction.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(this);
        et_search.setHint("输入17位VIN码/车架号查找");
        // The hot grid is looked up inside the inflated header, not in the activity layout.
        grid_hot = (MyGridView) view.findViewById(R.id.grid_hot);
        hotBrandAdapter = new HotBrandAdapter(this);
        hotBrandAdapter.setLayoutInflater(getLayoutInflater());
        grid_hot.setAdapter(hotBrandAdapter);
        grid_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int p, long arg3) {
                // type is set before getModels so the handler and select know that position is a
                // grid index.
                type = 1;
                MobclickAgent.onEvent(CarBrandActivity.this, "my_car_brand");
                getModels(hotBrands.get(p).getBrand_id(), p);
            }
        });
        list_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int p, long arg3) {
                type = 2;
                // Row 0 is the header, so taps on it, or before any list exists, request nothing.
                if (brands == null || p <= 0)
                    return;
                MobclickAgent.onEvent(CarBrandActivity.this, "my_car_brand");
                // The brand is read at p - 1, but the raw row p is passed on and kept as position;
                // its readers subtract one again.
                getModels(brands.get(p - 1).getBrand_id(), p);
            }
        });
        layout_search = (LinearLayout) findViewById(R.id.layout_search);
        // The popup receives this activity as its Callback, so a model choice comes back through
        // select.
        modelPopwindow = new CarModelExplandPopwindow(this, this);
        // Runs last because handler case 1 uses the adapters created above.
        checkData();
    }

    /**
     * Reads both brand tables on a background thread. If both hold rows it posts code 1; otherwise
     * it shows loading and fetches from the server.
     */
    public void checkData() {
        new Thread() {

            @Override
            public void run() {
                super.run();
                brands.clear();
                // The list is replaced by the database result, not filled in place.
                brands = dbUtil.QueyAllCarBrand();
                hotBrands.clear();
                hotBrands = dbUtil.QueyAllHotCarBrand();
                // Both tables must be non-empty. If either one is empty, the full set is fetched
                // again.
                if (brands.size() > 0 && hotBrands.size() > 0) {
                    sendToHandler(1, "");
                } else {
                    sendToHandler(4, "");
                    getCarBrands();
                }
            }

        }.start();
    }

    /**
     * 请求车品牌
     */
    private void getCarBrands() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // Every request in this activity sends the same api_version.
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "index/carsbrand",
                "POST", mHashMap, CarBrandActivity.this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        // Both cached tables are emptied before the response is checked, so the
                        // inserts below rebuild them from this response.
                        dbUtil.delCarBrand();
                        dbUtil.delHotCarBrand();
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            String errcode = jsonObject.getString("errcode");
                            if (errcode.equals("0")) {
                                // data.first_letter is an array of letter groups, each with an id
                                // and a brand_list. Both arrays arrive as strings and are reparsed
                                // with new JSONArray.
                                JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("first_letter"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String brandLetter = new String();
                                    brandLetter = jsonArray.getJSONObject(i).getString("id");
                                    JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("brand_list"));
                                    for (int j = 0; j < jsonArray2.length(); j++) {
                                        CarBrand brand = new CarBrand();
                                        brand.setBrand(jsonArray2.getJSONObject(j).getString("brand_name"));
                                        brand.setBrand_id(jsonArray2.getJSONObject(j).getString("brand_id"));
                                        brand.setBrand_img(jsonArray2.getJSONObject(j).getString("brand_img"));
                                        // The group id becomes the sort letter that the adapter's
                                        // section lookup matches when the sidebar is touched.
                                        brand.setSortLetters(brandLetter);
                                        dbUtil.insertCarBrand(brand);
                                        // Each brand is added to the database and to the in-memory
                                        // list, so handler case 1 can show it without another
                                        // query.
                                        brands.add(brand);
                                    }
                                }
                                // data.hot_brand is a flat array and its brands get no sort
                                // letter.
                                JSONArray jsonArray2 = new JSONArray(jsonObject.getJSONObject("data").getString("hot_brand"));
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    CarBrand brand = new CarBrand();
                                    brand.setBrand(jsonArray2.getJSONObject(i).getString("brand_name"));
                                    brand.setBrand_id(jsonArray2.getJSONObject(i).getString("brand_id"));
                                    brand.setBrand_img(jsonArray2.getJSONObject(i).getString("brand_img"));
                                    dbUtil.insertHotCarBrand(brand);
                                    hotBrands.add(brand);
                                }
                                sendToHandler(1, "成功");
                            } else {
                                // errcode 106 is routed to the login redirect; any other nonzero
                                // code shows the server's errmsg.
                                if (jsonObject.getString("errcode").equals("106")) {
                                    sendToHandler(106, jsonObject.getString("errmsg"));
                                } else {
                                    sendToHandler(0, jsonObject.getString("errmsg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON or a missing key ends in a toast; brands parsed
                            // before the failure stay in the database.
                            sendToHandler(0, "解析异常");
                        }
                    }
                });
    }

    /**
     * handler发送消息
     */
    public void sendToHandler(int what, String msg) {
        // obtainMessage takes a pooled Message tied to this handler. The string is stored as obj,
        // and cases 0 and 3 show it with toString.
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Called from handler case 1, once brands are loaded.
     */
    private void findView() {
        sideBar = (BrandSideBar) findViewById(R.id.sidebar);
        mDialogText = (TextView) findViewById(R.id.dialog);
        mDialogText.setVisibility(View.INVISIBLE);
        sideBar.setTextView(mDialogText);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new BrandSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // The header count is added back: if the first 'B' brand is adapter index 5,
                    // the list scrolls to row 6.
                    list_brand.setSelection(position + list_brand.getHeaderViewsCount());
                }

            }
        });
    }

    /**
     * 定时器
     */
    protected void hide() {
        // Waits 3000 ms on a separate thread, then calls hideLoading, leaving the popup shown
        // meanwhile.
        new Thread() {
            public void run() {
                try {
                    sleep(3000);
                    hideLoading();
                } catch (Exception e) {

                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Callers that passed type "maintenance" get result code 3, and all others get 4.
                // onKeyDown repeats this for the hardware back key.
                if ("maintenance".equals(getIntent().getStringExtra("type"))) {
                    setResult(3);
                } else {
                    setResult(4);
                }
                onBackPressed();
                break;
            case R.id.btn_search:
                // Search mode swaps the title bar for the edit field, shows the cancel text and
                // hides back. tv_right reverses each change.
                layout_search.setVisibility(View.GONE);
                et_search.setVisibility(View.VISIBLE);
                et_search.requestFocus();
                InputMethodManager mInputMethodManager =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // 第二个参数可以为0
                mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                tv_right.setVisibility(View.VISIBLE);
                btn_back.setVisibility(View.GONE);
                break;
            case R.id.tv_right:
                // Cancelling also clears the typed VIN so a later search starts empty.
                et_search.setText("");
                layout_search.setVisibility(View.VISIBLE);
                et_search.setVisibility(View.GONE);
                tv_right.setVisibility(View.GONE);
                btn_back.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is a VIN search started by callers other than home or maintenance; a result
        // code 3 is forwarded with its data.
        if (requestCode == 1 && resultCode == 3) {
            setResult(3, data);
            finish();
        } else if (requestCode == 123 && resultCode == 3) {
            for (int i = 0; i < brands.size(); i++) {
                if (brands.get(i).getBrand_id().equals(data.getStringExtra("brand_id"))) {
                    //保存品牌头像
                    MyApplication.getInstance().getSharedPreferences().setString("brand_img", brands.get(i).getBrand_img());

                    setResult(3, data);
                    finish();
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param brand_id 品牌ID
     */
    public void getModels(String brand_id, final int p) {
        // The raw index is stored for the handler and select, which decide by type how to read it.
        this.position = p;
        // Stays visible until handler case 0 or the delayed hide after case 2.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("brand_id", brand_id);
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "index/get_car_model",
                "POST", mHashMap, CarBrandActivity.this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        // Lines from an earlier brand are cleared before parsing, so the popup
                        // shows only this brand's lines.
                        carModels.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            String errcode = jsonObject.getString("errcode");
                            if (errcode.equals("0")) {
                                // data.car_line holds lines with line_id, line_name and a
                                // car_model array of model_id and model_name pairs.
                                JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("car_line"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CarBrand brand = new CarBrand();
                                    brand.setBrand_id(jsonArray.getJSONObject(i).getString("line_id"));
                                    brand.setBrand(jsonArray.getJSONObject(i).getString("line_name"));
                                    JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("car_model"));
                                    List<PopOneList> models = new ArrayList<PopOneList>();
                                    for (int j = 0; j < jsonArray2.length(); j++) {
                                        PopOneList model = new PopOneList();
                                        model.setId(jsonArray2.getJSONObject(j).getString("model_id"));
                                        model.setName(jsonArray2.getJSONObject(j).getString("model_name"));
                                        models.add(model);
                                    }
                                    brand.setModels(models);
                                    carModels.add(brand);
                                }
                                // Case 2 reads the tapped brand from position and type, not from
                                // this message text.
                                sendToHandler(2, p + "");
                            } else if (errcode.equals("106")) {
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
     * Popup callback with the chosen line index pos and model index p. "add" callers save the car,
     * and handler case 3 returns result 4. With product_type_id set, preferences are written and a
     * product screen opens. Otherwise the choice returns with result 3.
     */
    @Override
    public void select(int pos, int p) {
        this.pos = pos;
        this.p = p;
        if ("add".equals(getIntent().getStringExtra("type"))) {
            if (type == 1) {
                saveCar(hotBrands.get(position).getBrand_id(), carModels.get(pos).getBrand_id(),
                        carModels.get(pos).getModels().get(p).getId(), false);
            } else if (type == 2) {
                saveCar(brands.get(position - 1).getBrand_id(), carModels.get(pos).getBrand_id(),
                        carModels.get(pos).getModels().get(p).getId(), false);
            }
        } else {
            if (getIntent().getStringExtra("product_type_id") != null) {
                // Brand preferences are written for a hot grid brand or a list brand.
                if (type == 1) {
                    // The stored brand image is replaced only by a non-empty one, while id and
                    // name are overwritten every time.
                    if (!"".equals(hotBrands.get(position).getBrand_img()))
                        MyApplication.getInstance().getSharedPreferences().setString("brand_img", hotBrands.get(position).getBrand_img());
                    MyApplication.getInstance().getSharedPreferences().setString("brand_id", hotBrands.get(position).getBrand_id());
                    MyApplication.getInstance().getSharedPreferences().setString("brand_name", hotBrands.get(position).getBrand());
                } else if (type == 2) {
                    if (!"".equals(brands.get(position - 1).getBrand_img()))
                        MyApplication.getInstance().getSharedPreferences().setString("brand_img", brands.get(position - 1).getBrand_img());
                    MyApplication.getInstance().getSharedPreferences().setString("brand_id", brands.get(position - 1).getBrand_id());
                    MyApplication.getInstance().getSharedPreferences().setString("brand_name", brands.get(position - 1).getBrand());
                }
                MyApplication.getInstance().getSharedPreferences().setString("line_id", carModels.get(pos).getBrand_id());
                MyApplication.getInstance().getSharedPreferences().setString("line_name", carModels.get(pos).getBrand());
                MyApplication.getInstance().getSharedPreferences().setString("model_id", carModels.get(pos).getModels().get(p).getId());
                MyApplication.getInstance().getSharedPreferences().setString("model_name", carModels.get(pos).getModels().get(p).getName());
                // Marks that a car has been chosen, next to the ids and names just stored.
                MyApplication.getInstance().getSharedPreferences().setBoolean("hasCar", true);
                // Only a non-empty stored token leads to a server save, and that save asks for the
                // car to be made default.
                if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
                    try {
                        // 品牌来自热门品牌或全部品牌列表
                        String brandId = type == 2 ? brands.get(position - 1).getBrand_id()
                                : hotBrands.get(position).getBrand_id();
                        saveCar(brandId, carModels.get(pos).getBrand_id(),
                                carModels.get(pos).getModels().get(p).getId(), true);
                    } catch (Exception e) {
                        System.out.println();
                    }
                }
                Bundle bundle = new Bundle();
                // "maintain_tire", in any case, opens the tire screen; any other product type
                // opens the oil screen titled for an oil change.
                if (getIntent().getStringExtra("product_type_id").equalsIgnoreCase("maintain_tire")) {
                    bundle.putString("product_type_id", getIntent().getStringExtra("product_type_id"));
                    gotoActivityWithData(this, BuyTiresActivity.class, bundle, false);
                    MobclickAgent.onEvent(this, "brand");
                    onBackPressed();
                } else {
                    bundle.putString("product_type_id", getIntent().getStringExtra("product_type_id"));
                    bundle.putString("title", "换机油");
                    gotoActivityWithData(this, TheOilTireActivity.class, bundle, false);
                    MobclickAgent.onEvent(this, "brand");
                    onBackPressed();
                }
            } else {
                // No product type: the brand, line and model ids and names go back to the caller
                // with result code 3.
                Intent intent = new Intent();
                if (type == 1) {
                    intent.putExtra("brand_img", hotBrands.get(position).getBrand_img());
                    intent.putExtra("brand_id", hotBrands.get(position).getBrand_id());
                    intent.putExtra("brand_name", hotBrands.get(position).getBrand());
                } else if (type == 2) {
                    intent.putExtra("brand_img", brands.get(position - 1).getBrand_img());
                    intent.putExtra("brand_id", brands.get(position - 1).getBrand_id());
                    intent.putExtra("brand_name", brands.get(position - 1).getBrand());
                }
                intent.putExtra("line_id", carModels.get(pos).getBrand_id());
                intent.putExtra("line_name", carModels.get(pos).getBrand());
                intent.putExtra("model_id", carModels.get(pos).getModels().get(p).getId());
                intent.putExtra("model_name", carModels.get(pos).getModels().get(p).getName());
                setResult(3, intent);
                onBackPressed();
            }
        }
    }

    /**
     * 保存车辆
     *
     * @param brand_id 品牌id
     */
    private void saveCar(String brand_id, String line_id, String model_id, final boolean type) {
        // The boolean parameter named type hides the type field, so type inside this method means
        // "set as default".
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // Fields this screen does not collect are sent as empty strings, with the chosen brand,
        // line and model filled in.
        mHashMap.put("cars_id", "");
        mHashMap.put("cars_short", "");
        mHashMap.put("cars_letter", "");
        mHashMap.put("cars_num", "");
        mHashMap.put("brand_id", brand_id);
        mHashMap.put("line_id", line_id);
        mHashMap.put("model_id", model_id);
        mHashMap.put("cars_framenum", "");
        mHashMap.put("cars_enginenum", "");
        mHashMap.put("driven_distance", "");
        mHashMap.put("license_plate_time", "");
        mHashMap.put("api_version", "1.550");
        if (type) {
            // set_default is added only for the default-car save from select's product path.
            mHashMap.put("set_default", 1);
        }
        HttpRequest.getInstance().request(Constant.server_url + "mycar/save_cars",
                "POST", mHashMap, this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            String errcode = jsonObject.getString("errcode");
                            if (errcode.equals("0")) {
                                // Success goes to handler case 3, which builds the result from
                                // position, pos and p and closes the screen.
                                sendToHandler(3, "增加车辆成功");
                            } else if (errcode.equals("106")) {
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
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action with non-empty text starts a VIN search; empty text is consumed
        // without action.
        if (!"".equals(et_search.getText().toString())) {
            Bundle bundle = new Bundle();
            bundle.putString("keyword", et_search.getText().toString());
            bundle.putString("type", getIntent().getStringExtra("type"));
            MobclickAgent.onEvent(this, "my_car_vin");
            // home, maintenance and maintenance_update callers use request 123 and all others use
            // 1, which picks the branch taken in onActivityResult.
            if ("home".equals(getIntent().getStringExtra("type"))
                    || "maintenance".equals(getIntent().getStringExtra("type")) ||
                    "maintenance_update".equals(getIntent().getStringExtra("type"))) {
                gotoActivityWithDataForResult(this, VINResultActivity.class, bundle, 123, false);
            } else {
                gotoActivityWithDataForResult(this, VINResultActivity.class, bundle, 1, false);
            }
        }
        // Returning true consumes the action whether or not a search started.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key sets the same result codes as the back button before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("maintenance".equals(getIntent().getStringExtra("type"))) {
                setResult(3);
            } else {
                setResult(4);
            }
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
