/*
 * Runs the search screen, where the user picks goods or shops as the search type, then types a
 * keyword or taps a hot word or a history entry to open the matching result screen. Before opening
 * it, the keyword is stored in that type's history table through the shared DBUtil, unless the
 * in-memory list already holds it. checkData loads goods history, shop history and hot words from
 * the database and falls back to getHotSearch when no hot words are stored. Each path ends in
 * message 1 to the handler, which pushes the lists into the adapters. The type field decides which
 * history list is shown, tapped, written and cleared, and typeSelect changes it.
 */
package com.bridevio.imall.activity.find;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.HotSearchAdapter;
import com.bridevio.imall.adapter.SearchHistoryAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.SearchTypePopwindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.ClearEditText;
import com.bridevio.imall.view.MyGridView;
import com.bridevio.imall.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button, search button, type selector and clear label,
 * and as the item listener for both the hot-word grid and the history list. It also takes the
 * TipDialog confirmation in setStatus and the popup choice in typeSelect.
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener,TipDialog.TipCallback,SearchTypePopwindow.TypeCallback {

    MyGridView grid_hot;
    Button btn_back;
    ClearEditText et_search;
    HotSearchAdapter hotSearchAdapter;
    /**
     * Hot words shown in the grid. checkData may swap it for a new list object, so the handler
     * always passes the current reference back to the adapter.
     */
    List<PopOneList> hotSearch = new ArrayList<PopOneList>();
    TextView tv_right,tv_type,tv_clear;
    LinearLayout layout_history,layout_hot;
    Bundle bundle;
    MyListView lv_history;
    SearchHistoryAdapter historyAdapter;
    DBUtil dbUtil;
    /**
     * Goods search history, backed by the search-history table. The list is not updated when an
     * entry is inserted; new entries appear after the next checkData reload.
     */
    List<PopOneList> histories = new ArrayList<PopOneList>();
    /**
     * Shop search history, backed by the shop-search-history table, with the same reload rule as
     * histories.
     */
    List<PopOneList> shopHistories = new ArrayList<PopOneList>();
    List<PopOneList> searchs = new ArrayList<PopOneList>();
    List<PopOneList> Shopsearchs = new ArrayList<PopOneList>();
    TipDialog tipDialog;
    /**
     * 1 means goods and 2 means shops. typeSelect parses the value from the chosen entry's id in
     * searchTypes.
     */
    int type = 1;//当前类型
    SearchTypePopwindow searchTypePopwindow;
    /**
     * Holds exactly two entries after initUI: index 0 is goods with id "1" and index 1 is shops
     * with id "2". typeSelect receives one of these indexes.
     */
    ArrayList<PopOneList> searchTypes = new ArrayList<PopOneList>();
    Drawable drawable;
    RelativeLayout rl_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Registers the activity with the application object. initUI ends by calling checkData,
        // and Android calls onResume right after onCreate, so the first launch loads the data
        // twice.
        MyApplication.getInstance().addActivity(SearchActivity.this);
        initUI();
    }

    private void initUI() {
        grid_hot = (MyGridView) findViewById(R.id.grid_hot);
        grid_hot.setOnItemClickListener(this);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        et_search = (ClearEditText) findViewById(R.id.et_search);
        et_search.setHintTextColor(getResources().getColor(R.color.gray));
        et_search.setVisibility(View.VISIBLE);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_right.setText("搜索");
        tv_right.setVisibility(View.VISIBLE);
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        rl_type.setOnClickListener(this);
        tv_type = (TextView) findViewById(R.id.tv_type);
        hotSearchAdapter = new HotSearchAdapter();
        hotSearchAdapter.setLayoutInflater(getLayoutInflater());

        // Builds the two type entries. Their ids must stay "1" and "2", because typeSelect turns
        // the id straight into the type value.
        PopOneList item=new PopOneList();
        item.setImg_pre(R.drawable.ic_goods);
        item.setImg_nol(R.drawable.ic_goods);
        item.setId("1");
        item.setName("商品");
        item.setSelected(true);
        searchTypes.add(item);

         item=new PopOneList();
        item.setImg_pre(R.drawable.ic_shop);
        item.setImg_nol(R.drawable.ic_shop);
        item.setId("2");
        item.setName("店铺");
        item.setSelected(false);
        searchTypes.add(item);

        // Clears every selection flag and then selects index 0, so the popup starts on goods,
        // matching the initial type of 1.
        for (int i=0;i<searchTypes.size();i++){
            searchTypes.get(i).setSelected(false);
        }

        searchTypes.get(0).setSelected(true);

        // The activity is passed both as context and as the TypeCallback, so the popup's choice
        // comes back through typeSelect.
        searchTypePopwindow = new SearchTypePopwindow(this,this);



        grid_hot.setAdapter(hotSearchAdapter);
        layout_history=(LinearLayout)findViewById(R.id.layout_history);
        layout_hot=(LinearLayout)findViewById(R.id.layout_hot);

        lv_history=(MyListView)findViewById(R.id.lv_history);
        // The DBUtil comes from the application object, so every screen that reaches it there uses
        // the same database helper.
        dbUtil=((MyApplication) getApplication()).getDbUtil();

        historyAdapter=new SearchHistoryAdapter();
        historyAdapter.setLayoutInflater(getLayoutInflater());
        lv_history.setAdapter(historyAdapter);
        // The history list shares this listener with the hot grid; onItemClick tells them apart by
        // comparing the AdapterView.
        lv_history.setOnItemClickListener(this);

        tv_clear=(TextView)findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(this);
        tipDialog = new TipDialog(this, Effectstype.Shake, true);
        // With this callback set, confirming the clear prompt reaches setStatus below.
        tipDialog.setCallback(this);
        checkData();
    }

    /**
     * 获取数据
     */
    public void checkData() {
        // The database reads run off the main thread. The lists, which the adapters hold, are
        // filled on the main thread and drawn when message 1 reaches the handler there.
        new Thread(){
            @Override
            public void run() {
                super.run();
                final List<PopOneList> storedHistories = dbUtil.QueyAllSearchHistory();
                final List<PopOneList> storedShopHistories = dbUtil.QueyAllShopSearchHistory();
                final List<PopOneList> storedHotSearch = dbUtil.QueyAllHotSearch();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hotSearch.clear();
                        histories.clear();
                        shopHistories.clear();
                        // A stored list is used only when it is non-empty. Otherwise the list
                        // cleared just above stays in place, so the screen shows nothing instead
                        // of stale entries.
                        if (storedHistories.size()>0){
                            histories=storedHistories;
                        }
                        if (storedShopHistories.size()>0){
                            shopHistories=storedShopHistories;
                        }

                        if (storedHotSearch.size()>0){
                            hotSearch=storedHotSearch;
                        }else{
                            // hotSearch was just cleared, so the network reply appends to an empty
                            // list rather than adding to old words.
                            getHotSearch();
                        }
                        // Sent even while the hot-word request is pending, so the grid is first
                        // drawn empty and filled by the second message 1 from getHotSearch.
                        sendToHandler(1, "");
                    }
                });
            }
        }.start();
    }

    /*
     * 获取热搜词
	 */
    private void getHotSearch() {

        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // The endpoint is called with only this version parameter, posted to server_url plus the
        // hot_search_word path.
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url
                + "search/hot_search_word", "POST", mHashMap, this,
                new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                    }

                    @Override
                    public void onComplete(String values) {
                        // The stored hot words are deleted before the reply is parsed. On a JSON
                        // error or an unknown errcode the table stays empty, and the next
                        // checkData requests the words again.
                        dbUtil.delHotSearch();
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // On errcode "0", data.hot_word is read as a string and parsed again
                            // as a JSON array. For example, ["a","b"] becomes two items named a
                            // and b, each with an empty id, added to hotSearch and then saved.
                            if (jsonObject.getString("errcode").equals("0")) {
                                jsonObject = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = new JSONArray(jsonObject
                                        .getString("hot_word"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    PopOneList item = new PopOneList();
                                    item.setId("");
                                    item.setName(jsonArray.get(i).toString());
                                    hotSearch.add(item);
                                }
                                dbUtil.insertHotSearch(hotSearch);
                                sendToHandler(1,"");
                            } else if (jsonObject.getString("errcode").equals("106")){
                                sendToHandler(106,jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Message 1 redraws both adapters. The history adapter gets the list for the current
            // type, and the history section is hidden when that list is empty.
            switch (msg.what) {
                case 1:
                    hotSearchAdapter.update(hotSearch);
                    hotSearchAdapter.notifyDataSetChanged();
                    if (type==1){
                        historyAdapter.update(histories);
                    }else {
                        historyAdapter.update(shopHistories);
                    }

                    historyAdapter.notifyDataSetChanged();
                    if ((type==1 ? histories : shopHistories).size()>0) {
                        layout_history.setVisibility(View.VISIBLE);
                    } else {
                        layout_history.setVisibility(View.GONE);
                    }
                    break;

                case 0:
                    // msg.obj is the string given to sendToHandler, shown here as a toast.
                    ToastUtil.showToast(SearchActivity.this, msg.obj.toString());
                    hideLoading();
                    break;

                case 106:
                    // Opens LoginActivity through gotoActivityWithFinishOtherAll with false as the
                    // last flag.
                    gotoActivityWithFinishOtherAll(SearchActivity.this, LoginActivity.class, false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * obtainMessage reuses a pooled Message. The string travels in obj and the case number in
     * what.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
        // position indexes hotSearch, the same list the handler last passed to the grid adapter.
        if (view==grid_hot){
            if (histories.size()>0){
                boolean isHas=false;
                // A linear scan by exact name match. The word is inserted only when no goods
                // history entry has that name, so tapping "a" twice adds one row once histories is
                // reloaded.
                for (int i=0;i<histories.size();i++){
                    if (isHas==false&&histories.get(i).getName().equals(hotSearch.get(position).getName())){
                        isHas=true;
                    }
                }

                if (isHas==false){
                    PopOneList item=new PopOneList();
                    item.setName(hotSearch.get(position).getName());
                    // The id is the current time in milliseconds as a string, so entries get
                    // distinct ids unless two are created in the same millisecond.
                    item.setId(System.currentTimeMillis()+"");
                    dbUtil.insertSearchHistory(item);
                }
            }else{
                PopOneList item=new PopOneList();
                item.setName(hotSearch.get(position).getName());
                item.setId(System.currentTimeMillis()+"");
                dbUtil.insertSearchHistory(item);
            }
            searchs.clear();
            bundle=new Bundle();
            // The goods result screen always gets these six keys; only keyword carries a value
            // here and the rest are empty strings.
            bundle.putString("keyword", hotSearch.get(position).getName());
            bundle.putString("title", "");
            bundle.putString("product_type_id", "");
            bundle.putString("shopId", "");
            bundle.putString("store_goods_type", "");
            bundle.putString("type", "");
            gotoActivityWithData(SearchActivity.this,SearchProductResultActivity.class,bundle,false);
            MobclickAgent.onEvent(this, "hot word");
        }else if (view==lv_history){
            // position indexes histories or shopHistories according to type, matching the list
            // that the handler or typeSelect last put in the adapter.
            if (type==1){
                bundle=new Bundle();
                bundle.putString("keyword", histories.get(position).getName());
                bundle.putString("title", "");
                bundle.putString("product_type_id", "");
                bundle.putString("shopId", "");
                bundle.putString("type", "");
                bundle.putString("store_goods_type", "");
                gotoActivityWithData(SearchActivity.this,SearchProductResultActivity.class,bundle,false);
            }else if (type==2){
                bundle=new Bundle();
                bundle.putString("keyword", shopHistories.get(position).getName());
                // The shop result screen is given only the keyword.
                gotoActivityWithData(SearchActivity.this,SearchShopResultActivity.class,bundle,false);
            }
            MobclickAgent.onEvent(this, "History_search");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                // An empty field shows the "please enter" toast and opens nothing. Text made only
                // of spaces is not empty, so it still searches.
                if (!et_search.getText().toString().equals("")){
                    if (type==1) {
                        if (histories.size() > 0) {
                            boolean isHas = false;
                            for (int i = 0; i < histories.size(); i++) {
                                if (isHas == false && histories.get(i).getName().equals(et_search.getText().toString())) {
                                    isHas = true;
                                }
                            }

                            // The same duplicate rule as for hot words, checked against the goods
                            // list and written to the goods table.
                            if (isHas == false) {
                                PopOneList item = new PopOneList();
                                item.setName(et_search.getText().toString());
                                item.setId(System.currentTimeMillis() + "");
                                dbUtil.insertSearchHistory(item);
                            }
                        } else {
                            PopOneList item = new PopOneList();
                            item.setName(et_search.getText().toString());
                            item.setId(System.currentTimeMillis() + "");
                            dbUtil.insertSearchHistory(item);
                        }
                        searchs.clear();
                        bundle = new Bundle();
                        bundle.putString("keyword",et_search.getText().toString());
                        bundle.putString("title", "");
                        bundle.putString("product_type_id", "");
                        bundle.putString("shopId", "");
                        bundle.putString("type", "");
                        bundle.putString("store_goods_type", "");
                        gotoActivityWithData(SearchActivity.this, SearchProductResultActivity.class, bundle, false );
                    }else if (type==2){
                        if (shopHistories.size()>0) {
                            boolean isHas=false;
                            for (int i=0;i<shopHistories.size();i++){
                                if (isHas==false&&shopHistories.get(i).getName().equals(et_search.getText().toString())){
                                    isHas=true;
                                }
                            }

                            // Checked against shopHistories and written to the shop history table
                            // instead of the goods one.
                            if (isHas==false) {
                                PopOneList item = new PopOneList();
                                item.setName(et_search.getText().toString());
                                item.setId(System.currentTimeMillis() + "");
                                dbUtil.insertShopSearchHistory(item);
                            }
                        }else{
                            PopOneList item = new PopOneList();
                            item.setName(et_search.getText().toString());
                            item.setId(System.currentTimeMillis() + "");
                            dbUtil.insertShopSearchHistory(item);
                        }
                        Shopsearchs.clear();

                        bundle=new Bundle();
                        bundle.putString("keyword", et_search.getText().toString());
                        gotoActivityWithData(SearchActivity.this,SearchShopResultActivity.class,bundle,false);
                    }
                    // The field is cleared only after a search was started, so returning to this
                    // screen shows an empty box.
                    et_search.setText("");
                }else{
                    ToastUtil.showToast(getApplicationContext(),"请输入搜索内容");
                }

                // This event is logged for every press of the search button, including the
                // empty-input case.
                MobclickAgent.onEvent(this, "search");
                break;
            case R.id.rl_type:
                searchTypePopwindow.setData(searchTypes);
                // Hands over the searchTypes list whose selection flags typeSelect keeps up to
                // date, then shows the popup anchored below the type selector.
                searchTypePopwindow.showAsDropDown(rl_type);
                break;
            case R.id.tv_clear:
                if (type==1){
                    // The prompt text is the same for both types; only the third argument, the
                    // current type, differs.
                    tipDialog.setStatus(0, "确定清空历史搜索?",1,0);
                }else if (type==2){
                    tipDialog.setStatus(0, "确定清空历史搜索?",2,0);
                }
                tipDialog.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新搜索商品/店铺后的热词
        checkData();
    }

    @Override
    public void setStatus(int status, int type, int politics) {
        // This type parameter hides the field, so the table that gets cleared depends on the value
        // the dialog passes back, not on the field.
        if (type==1) {
            dbUtil.delSearchHistory();
            histories.clear();
            searchs.clear();
            // The lists are cleared without notifying the adapter; hiding the history section
            // keeps stale rows from showing until the next message 1.
            layout_history.setVisibility(View.GONE);
        }else if (type==2){
            dbUtil.delShopSearchHistory();
            Shopsearchs.clear();
            shopHistories.clear();
            layout_history.setVisibility(View.GONE);
        }
    }

    @Override
    public void typeSelect(int select) {
        tv_type.setText(searchTypes.get(select).getName());
        // For example, select 1 is the shop entry with id "2", so type becomes 2 and the tab label
        // reads the shop name.
        type= Integer.parseInt(searchTypes.get(select).getId());

        //先重置
        for (int i=0;i<searchTypes.size();i++){
            searchTypes.get(i).setSelected(false);
        }

        //在设置
        searchTypes.get(select).setSelected(true);
        // For shops the hot-word section is hidden, since hot-word taps always open the goods
        // result screen. The adapter switches to the shop history list.
        if ("2".equals(searchTypes.get(select).getId())){
            layout_hot.setVisibility(View.GONE);
            historyAdapter.update(shopHistories);
            historyAdapter.notifyDataSetChanged();
            if (shopHistories.size()>0) {
                layout_history.setVisibility(View.VISIBLE);
            } else {
                layout_history.setVisibility(View.GONE);
            }
        }else{
            // Switching back to goods shows the hot words again and restores the goods history,
            // with the section visibility following whether the list is empty.
            layout_hot.setVisibility(View.VISIBLE);
            historyAdapter.update(histories);
            historyAdapter.notifyDataSetChanged();
            if (histories.size()>0) {
                layout_history.setVisibility(View.VISIBLE);
            } else {
                layout_history.setVisibility(View.GONE);
            }
        }
    }

}
