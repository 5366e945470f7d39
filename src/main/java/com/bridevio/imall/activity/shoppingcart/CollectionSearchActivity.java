/*
 * Lets the user search pickup stores by name, check one, and return it with the receiver's name
 * and mobile to the calling screen. A search or pull-down calls getData for a first page, and a
 * pull-up loads the next page while the summed page_size is below the server's count. Each
 * successful response appends stores to lists, records convertStart, posts message 1, and then
 * coord2GD converts the new stores' coordinates and posts 1 again. Every list and view update runs
 * through handler messages: 1 redraws, 0 shows a toast, 106 opens login. The search button
 * switches between searching and clearing through isCanSearch, and any text edit sets it back to
 * searching.
 */
package com.bridevio.imall.activity.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.find.InstallShopDetailActivity;
import com.bridevio.imall.adapter.CollectionAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.CollectionAddress;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户选择代收货地址-搜索页
 */

public class CollectionSearchActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener, CollectionAdapter.SelectStoreCallback {
    private static final String TAG = "CollectionAddressActivity";
    EditText et_search;
    /**
     * True while the button means search. The handler sets it false after a non-empty result, so
     * the next press clears instead. Any edit to et_search sets it back to true.
     */
    boolean isCanSearch = true;
    private RelativeLayout rl_choose_collection;
    private RelativeLayout rl_receiver_info;
    private RelativeLayout rl_no_result;
    private Button btn_search;
    private PullToRefreshView layout_refresh;
    private ListView mListView;
    private CollectionAdapter adapter;
    private TextView tv_tips_add_info, txtTitle, txt_receiver, txt_receiver_mobile, txt_no_result;
    private Button btn_ok;
    private String strReceicer = "";
    private String strReceicerMobile = "";
    /**
     * page is sent as page_no. pageSize is the running sum of page_size values received since the
     * last refresh, and pageCount is the server's count. Example: count 25 with page_size 10 each
     * loads more at 10 and at 20, then stops at 30.
     */
    int page = 1;
    int pageSize = 0;
    int pageCount = 0;

    /**
     * Stores from every loaded page in display order. Positions here match the list-view positions
     * used by item clicks and selectCallback. It is cleared on refresh and by the clear button.
     */
    private List<CollectionAddress.DataEntity.StoreListEntity> lists;
    /**
     * Index of the first store added by the latest successful getData. coord2GD and LatLngtoStr
     * handle only stores from here on, so earlier pages are not sent again.
     */
    private int convertStart = 0;

    /**
     * Request callbacks post here through sendToHandler, so these view updates run on the thread
     * that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both refresh indicators stop first. A non-empty list shows the confirm button
                // and turns the search button into cancel. An empty list shows the no-result text
                // built from the current query. This case also arrives after coordinate
                // conversion, so it can run twice per page.
                case 1:
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    if (lists.size() > 0) {
                        rl_no_result.setVisibility(View.GONE);
                        btn_search.setText("取消");
                        isCanSearch = false;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            // The adapter is built on the first non-empty result and stays null
                            // until then, hence the null checks in both branches.
                            adapter = new CollectionAdapter(CollectionSearchActivity.this, (ArrayList) lists, CollectionSearchActivity.this);
                            mListView.setAdapter(adapter);
                        }
                        btn_ok.setVisibility(View.VISIBLE);
                    } else {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        txt_no_result.setText(String.format(getString(R.string.collection_no_result), et_search.getText().toString()));
                        rl_no_result.setVisibility(View.VISIBLE);
                        btn_ok.setVisibility(View.GONE);
                    }
                    break;
                case 0:
                    hideLoading();
                    layout_refresh.onHeaderRefreshComplete();
                    layout_refresh.onFooterRefreshComplete();
                    ToastUtil.showToast(CollectionSearchActivity.this, msg.obj.toString());
                    break;
                // Server errcode 106 closes the other activities and opens login.
                case 106:
                    gotoActivityWithFinishOtherAll(CollectionSearchActivity.this, LoginActivity.class, false);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_search);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        et_search = (EditText) findViewById(R.id.edittext_search);
        txtTitle = (TextView) findViewById(R.id.tv_title);
        txt_no_result = (TextView) findViewById(R.id.txt_no_result);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
        rl_choose_collection = (RelativeLayout) findViewById(R.id.rl_choose_collection);
        rl_receiver_info = (RelativeLayout) findViewById(R.id.rl_receiver_info);
        rl_no_result = (RelativeLayout) findViewById(R.id.rl_no_result);
        btn_search = (Button) findViewById(R.id.btn_search);
        tv_tips_add_info = (TextView) findViewById(R.id.tv_tips_add_info);
        txt_receiver = (TextView) findViewById(R.id.txt_receiver);
        txt_receiver_mobile = (TextView) findViewById(R.id.txt_receiver_mobile);

        mListView = (ListView) findViewById(R.id.list_view);
        // Name and mobile may come from the caller. The receiver panel replaces the hint only when
        // a name is present.
        strReceicer = getIntent().getStringExtra("name");
        strReceicerMobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(strReceicer)) {
            rl_receiver_info.setVisibility(View.VISIBLE);
            tv_tips_add_info.setVisibility(View.GONE);
            setReceicerInfo();
        }
    }

    private void setReceicerInfo() {
        txt_receiver.setText(strReceicer);
        txt_receiver_mobile.setText(strReceicerMobile);
    }

    private String regionId = "";

    private void initData() {
        txtTitle.setText("搜索代收门店");
        regionId = MyApplication.getInstance().getSharedPreferences().getString("city_id");
        // lists must exist before any callback or click reads it, so it is created during
        // onCreate.
        lists = new ArrayList<CollectionAddress.DataEntity.StoreListEntity>();

    }

    private void initListener() {
        layout_refresh.setOnFooterRefreshListener(this);
        layout_refresh.setOnHeaderRefreshListener(this);
        rl_choose_collection.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including the programmatic clear in onClick, returns the button to
                // search mode.
                btn_search.setText("搜索");
                isCanSearch = true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap only opens the store's detail page. Choosing a store goes through the
                // adapter's selectCallback instead.
                Bundle bundle = new Bundle();
                bundle.putString("shopId", lists.get(position).getStore_id());
                gotoActivityWithData(CollectionSearchActivity.this, InstallShopDetailActivity.class, bundle, false);
            }
        });

    }

    /**
     * @param type 0 表示刷新
     *             1 表示加载
     */
    private void getData(final int type) {

        // Sends the query, the page and the stored lat/lon with order_type distance. When a
        // load-more (type 1) fails, page is decremented so the next pull-up asks for the same page
        // again.
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("page_no", page + "");
        mHashMap.put("search_name", et_search.getText().toString());
        mHashMap.put("order_type", "distance");
        mHashMap.put("latitude", MyApplication.getInstance().getSharedPreferences().getString("lat"));
        mHashMap.put("longitude", MyApplication.getInstance().getSharedPreferences().getString("lon"));
        mHashMap.put("api_version", "1.550");

        HttpRequest.getInstance().request(Constant.server_url + "search/collection_store_list", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                if (type == 1) {
                    page--;
                }
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                Gson gson = new Gson();
                CollectionAddress collectionAddress = gson.fromJson(values, CollectionAddress.class);
                if (collectionAddress.getErrcode() == 0) {

                    // A refresh replaces the results, so the list and the running pageSize restart
                    // from zero before new stores are appended.
                    if (type == 0)//刷新
                    {
                        lists.clear();
                        pageSize = 0;
                    }
                    convertStart = lists.size();
                    lists.addAll(collectionAddress.getData().getStore_list());
                    pageCount = collectionAddress.getData().getCount();
                    pageSize = pageSize + collectionAddress.getData().getPage_size();
                    sendToHandler(1, "");
                    // Only a successful response starts the conversion of the newly added stores.
                    coord2GD();
                } else if (collectionAddress.getErrcode() == 106) {
                    sendToHandler(106, collectionAddress.getErrmsg());
                } else {
                    if (type == 1) {
                        page--;
                    }
                    sendToHandler(0, collectionAddress.getErrmsg());
                }
            }
        });
    }

    /**
     * Takes the first checked store. With none checked the id stays empty and a toast asks for a
     * store. Result code 123 with the store and receiver fields is returned only when both
     * receiver name and mobile are non-empty.
     */
    public void onBtnOkClick(View view) {
        if (lists != null) {
            String collection_store_id = "";
            String collection_store_name = "";
            String collection_store_address = "";
            String collection_store_mobile = "";
            String region_id = "";
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).isCheck()) {
                    collection_store_id = lists.get(i).getStore_id();
                    collection_store_name = lists.get(i).getStore();
                    collection_store_address = lists.get(i).getStore_location();
                    collection_store_mobile = lists.get(i).getShop_tel();
                    region_id = lists.get(i).getRegion_id();
                    break;
                }
            }
            if ("".equals(collection_store_id)) {
                ToastUtil.showToast(CollectionSearchActivity.this, "您还未选择代收门店");
                return;
            }
            if (!TextUtils.isEmpty(strReceicer) && !TextUtils.isEmpty(strReceicerMobile)) {
                Intent intent = new Intent();
                intent.putExtra("collection_store_id", collection_store_id);
                intent.putExtra("collection_store_name", collection_store_name);
                intent.putExtra("collection_store_address", collection_store_address);
                intent.putExtra("receicer_mobile", strReceicerMobile);
                intent.putExtra("receicer_name", strReceicer);
                intent.putExtra("store_mobile", collection_store_mobile);
                intent.putExtra("region_id", region_id);
                setResult(123, intent);
                finish();
            } else {
                ToastUtil.showToast(CollectionSearchActivity.this, "请填写收货人信息");
                return;
            }

        }
    }

    /**
     * Lets request callbacks post to handler: what picks the handler case and msg becomes msg.obj
     * for the toast.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * 坐标转高德坐标
     */
    private void coord2GD() {
        HashMap<String, Object> mHashMap = new HashMap<>();
        // start is captured now because convertStart moves if another page loads before this reply
        // arrives.
        final int start = convertStart;
        String url = Constant.HOST + "/v3/assistant/coordinate/convert?coordsys=baidu&output=json&key=YOUR_AMAP_KEY&locations=" + LatLngtoStr();
        HttpRequest.getInstance().request(url, "GET", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                // Failures still post 1, so the list redraws with the unconverted coordinates.
                sendToHandler(1, "");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject json = new JSONObject(values);
                    if (json.getString("status").equals("1")) {
                        // Pairs come back in request order, so pair i is written into store
                        // start + i. Pairs beyond the end of lists are skipped.
                        String str[] = json.getString("locations").split(";");
                        for (int i = 0; i < str.length && start + i < lists.size(); i++) {
                            // Each pair is "lng,lat": index 1 is latitude and index 0 is
                            // longitude.
                            lists.get(start + i).setLatitude(str[i].split(",")[1]);
                            lists.get(start + i).setLongutitude(str[i].split(",")[0]);
                        }
                        sendToHandler(1, "");
                    } else {
                        sendToHandler(1, "");
                    }
                } catch (JSONException e) {
                    sendToHandler(1, "");
                }
            }
        });
    }

    /**
     * Builds "lng,lat" pairs for the conversion request. When there is more than one store, each
     * pair is followed by ';'. For example, two stores give "113.2,23.1;113.3,23.2;". split(";")
     * drops the trailing empty piece, so the reply still has one pair per store sent. Only stores
     * from convertStart on are sent.
     */
    private String LatLngtoStr() {
        String str = "";
        if (lists != null && lists.size() != 0) {
            for (int j = convertStart; j < lists.size(); j++) {
                str += lists.get(j).getLongutitude() + "," + lists.get(j).getLatitude();
                if (lists.size() > 1) {
                    str += ";";
                }
            }
        }
        return str;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down always goes back to page 1 and replaces the list.
        page = 1;
        getData(0);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (pageSize < pageCount) {
            page++;
            getData(1);
        } else {
            // With everything loaded, the footer indicator is ended at once instead of requesting
            // more.
            layout_refresh.onFooterRefreshComplete();
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search: //点击搜索按钮
                // An empty query does nothing. In search mode the button shows loading and
                // fetches. In cancel mode it clears the text and the list. The adapter is non-null
                // there, because isCanSearch only becomes false after a non-empty result has built
                // it.
                if (!TextUtils.isEmpty(et_search.getText().toString())) {
                    if (isCanSearch == true) {
                        showLoading();
                        getData(0);
                    } else {
                        et_search.setText("");
                        btn_search.setText("搜索");
                        lists.clear();
                        adapter.notifyDataSetChanged();
                        isCanSearch = true;
                    }
                }
                break;
            case R.id.rl_choose_collection://选择代收人
                // Request code 111 is matched in onActivityResult, which expects result code 4.
                Intent intent = new Intent(this, UpdateConsigneeActivity.class);
                startActivityForResult(intent, 111);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the receiver with the name and the "moblie" extra returned by
        // UpdateConsigneeActivity and shows the receiver panel.
        if (requestCode == 111 && resultCode == 4) {
            tv_tips_add_info.setVisibility(View.GONE);
            rl_receiver_info.setVisibility(View.VISIBLE);
            strReceicer = data.getStringExtra("name");
            strReceicerMobile = data.getStringExtra("moblie");
            setReceicerInfo();
        }
    }

    @Override
    public void selectCallback(int position) {
        // Makes the tapped store the only checked one, which onBtnOkClick later picks up.
        for (int i = 0; i < lists.size(); i++) {
            if (i == position) {
                lists.get(position).setIsCheck(true);
            } else {
                lists.get(i).setIsCheck(false);
            }
        }
        adapter.notifyDataSetChanged();

    }
}
