/*
 * Shows the category tab: a grid of search types plus shortcuts to local products, install shops
 * and search. onCreateView builds the views and then calls checkData, which reads cached types
 * from the database on a worker thread and fetches them from the server only when the cache is
 * empty. Every outcome is posted through sendToHandler to the handler, which refreshes the grid,
 * shows a toast or sends the user to login. Tapping a grid cell calls typeOnclick, which opens the
 * product list for that type.
 */
package com.bridevio.imall.activity.find;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.FindTypeAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.SearchType;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.fragment.BaseFragment;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
public class FindActivity extends BaseFragment implements View.OnClickListener , FindTypeAdapter.CallBack {

    Button btn_back;
    RelativeLayout rl_title;
    TextView tv_local, tv_install;
    MyGridView grid_type;
    FindTypeAdapter adapter;
    DBUtil dbUtil;
    RelativeLayout rl_search_container;
    // Shared by the worker thread, the request callback, the handler and typeOnclick. checkData
    // replaces it with the database result rather than filling it, so the adapter only sees the
    // new list once the handler passes it in.
    List<SearchType> types = new ArrayList<SearchType>();
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_find, container, false);

        MyApplication.getInstance().addActivity(getActivity());
        btn_back = (Button) view.findViewById(R.id.btn_back);
        // The shared layout's back button is hidden on this screen.
        btn_back.setVisibility(View.GONE);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        // Inflated with no parent, so it has no layout params of its own; they are set below
        // before it is added to the title bar. setMargins takes pixels, not dp.
        RelativeLayout rl_search = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_search, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 16, 20, 16);
        rl_search.setLayoutParams(lp);
        rl_title.addView(rl_search);
        rl_search_container = (RelativeLayout) rl_search.findViewById(R.id.rl_search_container);
        rl_search_container.setOnClickListener(this);
        grid_type = (MyGridView) view.findViewById(R.id.grid_type);
        tv_local = (TextView) view.findViewById(R.id.tv_local);
        tv_local.setOnClickListener(this);
        tv_local.setFocusable(true);
        tv_local.setFocusableInTouchMode(true);
        tv_install = (TextView) view.findViewById(R.id.tv_install);
        tv_install.setOnClickListener(this);
        // The fragment passes itself as the callback, so grid taps come back through typeOnclick.
        adapter = new FindTypeAdapter(getActivity(), this);
        adapter.setLayoutInflater(getActivity().getLayoutInflater());
        // dbUtil must be set before checkData runs, because the worker thread uses it straight
        // away.
        dbUtil = ((MyApplication) getActivity().getApplication()).getDbUtil();
        grid_type.setAdapter(adapter);
        // Called last, after the adapter is attached, so a result posted to the handler always
        // finds an adapter to update.
        checkData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
    }

    public void checkData() {
        new Thread() {
            public void run() {
                super.run();

                types.clear();
                types = dbUtil.QueyAllSearchTypeOne();
                // A non-empty cache is shown without any network call. The server is asked only
                // when the query returns no rows.
                if (types.size() > 0) {
                    sendToHandler(1, "");
                } else {
                    getSearchType();
                }

            }
        }.start();

    }

    public void getSearchType() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // Always asks for the first page with a fixed api_version, so only that page's types are
        // loaded.
        mHashMap.put("page_no", "1");
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "search/type_list",
                "POST", mHashMap, getActivity(), new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        // The cached rows are deleted before the response is parsed. After an
                        // error code or a parse failure the cache stays empty, so the next
                        // checkData asks the server again.
                        dbUtil.delSearchTypeOne();
                        types.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // errcode is compared as a string. "0" means success, "106" goes to
                            // handler code 106 (back to login), and any other code shows the
                            // server's errmsg.
                            if (jsonObject.getString("errcode").equals("0")) {
                                JSONArray jsonArray = new JSONArray(
                                        jsonObject.getJSONObject("data").getString("type_list"));
                                // Each entry is added to both the list and the database. If a
                                // JSONException is thrown partway, the entries before it stay in
                                // both places and a parse-error toast is shown.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SearchType type = new SearchType();
                                    type.setIcon(jsonArray.getJSONObject(i).getString("icon"));
                                    type.setType_id(jsonArray.getJSONObject(i).getString("type_id"));
                                    type.setType_name(jsonArray.getJSONObject(i).getString("service_type_name"));
                                    types.add(type);
                                    dbUtil.insertSearchTypeOne(type);
                                }
                                // Sent only after the whole array has been read, so the grid is
                                // redrawn once, not once per type.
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
                });

    }


    // Created with no Looper argument, so it is bound to the thread that builds the fragment. That
    // is the main thread, so adapter updates here run on the UI thread. Code 0 shows its message.
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Hands the adapter whatever list types refers to now, cached or freshly
                    // fetched.
                    adapter.update(types);
                    adapter.notifyDataSetChanged();
                    break;
                case 0:
                    // By the time the message is handled the fragment may be detached, and then
                    // getActivity() returns null.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 106:
                    // Session expired: go back to login
                    gotoActivityWithFinishOtherAll(getActivity(), LoginActivity.class, false);
                    break;
                default:
                    break;
            }

        }
    };

    // The message text travels in obj; the handler reads it only for code 0.
    public void sendToHandler(int what, String msg) {
        // obtainMessage takes a pooled Message that is already tied to this handler.
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        // The three ids come from the main layout and from the injected search bar. Any other view
        // that used this listener would be ignored.
        switch (v.getId()) {
            case R.id.tv_local:
                gotoActivity(getActivity(), LocalProductActivity.class, false);
                MobclickAgent.onEvent(getActivity(), "City_goods");
                break;
            case R.id.tv_install:
                gotoActivity(getActivity(), LocalInstallShopActivity.class, false);
                MobclickAgent.onEvent(getActivity(), "Car_store");
                break;
            case R.id.rl_search_container:
                gotoActivity(getActivity(), SearchActivity.class, false);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an analytics event every time the fragment resumes, not only the first time it is
        // shown.
        MobclickAgent.onEvent(getActivity(), "Category");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void typeOnclick(int position) {
        // The position is used as an index into types, which works because the adapter was given
        // this same list in the same order. The type id and name are passed under the keys "id"
        // and "title".
        bundle = new Bundle();
        bundle.putString("id", types.get(position).getType_id());
        bundle.putString("title", types.get(position).getType_name());
        gotoActivityWithData(getActivity(), ProductTypeActivity.class, bundle, false);
        MobclickAgent.onEvent(getActivity(), "second_Category");
    }
}
