/*
 * Shows a grid of sub-categories fetched from the server for the category id passed in the
 * launching intent, and opens ProductActivity with a "url" fragment and type "searchresult" when
 * the user picks a cell or submits typed text. getSearchType's callback parses the JSON reply into
 * the shared types list and posts a message to the Handler, which hides the loading indicator and
 * either refreshes the adapter or shows a toast. The title bar switches between a normal mode
 * (title, back and search buttons) and a search mode (edit field and the right-hand label), and
 * every launch of ProductActivity switches it back to normal mode.
 */
package com.bridevio.imall.activity.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ProductActivity;
import com.bridevio.imall.adapter.FindTypeAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.SearchType;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTypeTwoActivity extends BaseActivity implements OnItemClickListener,
        OnClickListener, OnEditorActionListener {
    TextView tv_right;
    TextView tv_title;
    Button btn_back;
    Button btn_search;
    EditText et_search;
    MyGridView grid_type;
    FindTypeAdapter adapter;

    private Bundle bundle;

    private InputMethodManager imm;

    /**
     * Filled only by getSearchType's callback; the adapter is given this same list, so grid
     * positions in onItemClick index straight into it.
     */
    List<SearchType> types=new ArrayList<SearchType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_find_type_two);
        // Runs last because the Handler's refresh case uses the adapter, which must already exist.
        initUI();
    }

    private void initUI(){
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title"));
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_right.setText("取消");
        grid_type = (MyGridView) findViewById(R.id.grid_type);
        adapter = new FindTypeAdapter(SearchTypeTwoActivity.this);
        adapter.setLayoutInflater(getLayoutInflater());
        grid_type.setAdapter(adapter);
        grid_type.setOnItemClickListener(this);
        getSearchType();
    }


    /**
     * Requests the sub-category list and reports the outcome through sendToHandler: what 1 on
     * success, what 0 with a message on a network error, a nonzero errcode or a parse failure.
     */
    private void getSearchType() {
        showLoading();
        Map<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        // The category id comes from the intent extra "id", and only the first page is requested.
        mHashMap.put("type_id", getIntent().getStringExtra("id"));
        mHashMap.put("page_no", "1");
        HttpRequest.getInstance().request(
                Constant.server_url + "search/product_typelist", "POST", (HashMap<String, Object>) mHashMap,
                this, new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }
                    @Override
                    public void onComplete(String values) {
                        System.out.println("-------------" + values);
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // errcode is compared as a string, so any value other than "0" shows
                            // the server's errmsg instead of filling the grid.
                            if (jsonObject.getString("errcode").equals("0")) {
                                // The list is read from data as a string and then parsed, so the
                                // reply may carry it either as a JSON array or as a string holding
                                // one.
                                JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("seconde_type_list"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SearchType type=new SearchType();
                                    type.setIcon(jsonArray.getJSONObject(i).getString("icon"));
                                    type.setType_id(jsonArray.getJSONObject(i).getString("product_type_id"));
                                    type.setType_name(jsonArray.getJSONObject(i).getString("product_type_name"));
                                     // Entries are appended without clearing; this works because
                                     // initUI makes the request only once per activity.
                                     types.add(type);
                                }
                                // Sent after the loop, so the Handler sees the complete list.
                                sendToHandler(1,"");
                            } else {
                                sendToHandler(0,jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendToHandler(0,"解析异常");
                        }
                    }
                });
    }

    // what 0: hide loading and show the message; what 1: refresh the grid
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Both cases hide the loading indicator that getSearchType showed.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideLoading();
                    ToastUtil.showToast(SearchTypeTwoActivity.this,msg.obj.toString());
                    break;
                case 1:
                    hideLoading();
                    adapter.update(types);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Carries the message text in obj so that case 0 can show it as a toast.
     */
    public void sendToHandler(int what,String msg){
        Message message = handler.obtainMessage();
        message.obj=msg;
        message.what=what;
        handler.sendMessage(message);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                tv_right.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                et_search.setVisibility(View.VISIBLE);
                btn_search.setVisibility(View.GONE);
                btn_back.setVisibility(View.GONE);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard instead of explicitly showing it, so it opens
                // only if it was closed when search mode was entered.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                tv_right.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                et_search.setVisibility(View.GONE);
                btn_search.setVisibility(View.VISIBLE);
                btn_back.setVisibility(View.VISIBLE);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The same toggle is used to leave search mode, so it closes the keyboard only if
                // it is open at that point.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Opens the product list filtered by the tapped sub-category. For example, id 12 named "a
        // b" gives "#filterproduct/~product_type_id=12&product_type_name=a+b", because URLEncoder
        // encodes spaces as "+".
        bundle=new Bundle();
        try {
            bundle.putString("url","#filterproduct/~product_type_id="+ types.get(position).getType_id() + "&product_type_name=" +
                    URLEncoder.encode(types.get(position).getType_name(),"utf-8"));
            bundle.putString("type","searchresult");
            gotoActivityWithData(this,ProductActivity.class,bundle,false);
            // Restores normal mode so the title bar is back to its usual state when the user
            // returns from ProductActivity.
            tv_right.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            et_search.setVisibility(View.GONE);
            btn_search.setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.VISIBLE);
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard explicitly rather than toggling it, so it ends up closed whatever
            // state it was in.
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isback = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // This toggle closes the keyboard because it is open while the user is typing.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            bundle=new Bundle();
            try {
                // The typed text is encoded as it is; for example, "red shoes" becomes
                // "#searchresult/~search_name=red+shoes", and an empty field still launches with
                // an empty term.
                bundle.putString("url","#searchresult/~search_name=" + URLEncoder.encode(et_search.getText().toString(),"utf-8"));
                bundle.putString("type","searchresult");
                gotoActivityWithData(this,ProductActivity.class,bundle,false);
                tv_right.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                et_search.setVisibility(View.GONE);
                btn_search.setVisibility(View.VISIBLE);
                btn_back.setVisibility(View.VISIBLE);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            isback = true;
        }
        return isback;
    }
}
