/*
 * Shows a two-tab message screen: a conversation list built from locally stored users and each
 * one's last stored message, and a list of notice categories fetched from the server. Background
 * work, meaning the database scan in checkData and the HTTP callback, does not touch views itself;
 * it posts codes to the shared handler, which updates adapters, badges and the empty-state text.
 * The activity registers as a ChattingSession observer and as a net-event listener in onCreate and
 * removes both in onDestroy. Chat events then either patch one row's last message or rerun the
 * full database scan.
 */
package com.bridevio.imall.activity.chatting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.MyNoticeDetailActivity;
import com.bridevio.imall.adapter.FriendsAdapter;
import com.bridevio.imall.adapter.MyNoticeAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ChattingInfo;
import com.bridevio.imall.bean.MyNotice;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.db.ChatDBUtil;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.ChattingSession;
import com.bridevio.imall.util.ChattingSessionInfo;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.DensityUtil;
import com.bridevio.imall.util.IMConnectionManager;
import com.bridevio.imall.util.IMManager;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.NetWarnView;
import com.bridevio.imall.view.swipemenulistview.SwipeMenu;
import com.bridevio.imall.view.swipemenulistview.SwipeMenuCreator;
import com.bridevio.imall.view.swipemenulistview.SwipeMenuItem;
import com.bridevio.imall.view.swipemenulistview.SwipeMenuListView;
import com.litesuits.android.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMainActivity extends BaseActivity implements Observer,
        View.OnClickListener, AdapterView.OnItemClickListener,
        IMConnectionManager.NetEventHandler, TipDialog.TipCallback {
    private static final int RESET_UNREAD = 2000;
    /**
     * Message code for a rebuilt conversation list. It is kept apart from the small codes 0, 1, 2
     * and 106 that the same handler switches on.
     */
    private static final int HANDL_REFRESH = 1000;
    SwipeMenuListView mListView;
    NetWarnView view_net;
    Button btn_back, btn_l, btn_r;
    RelativeLayout layout_chatting;
    TextView tv_title, tv_notice_unread, tv_chatting_unread,
            empty_conversation_tv;
    ListView lv_notice;
    MyNoticeAdapter adapter;
    int unread_count;
    /**
     * 好友列表适配器
     */
    private FriendsAdapter mAdapter;
    /***
     * 用户数据
     */
    private static List<UserInfo> mUsersList;

    /**
     * sqlite数据库操作
     */
    ChatDBUtil mSqlDBOperate;

    /**
     * Scratch holder for the category being parsed; it is replaced for every element of
     * species_list.
     */
    private MyNotice notice;

    /**
     * Filled by the getNewsSpecies callback, which only appends, so onResume clears it before each
     * fetch. Positions clicked in lv_notice index straight into this list.
     */
    List<MyNotice> notices = new ArrayList<MyNotice>();
    TipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatmain);
        // Pairs with deleteObserver in onDestroy; session events arrive through update().
        ChattingSession.getinstance().addObserver(this);
        mListView = (SwipeMenuListView) findViewById(R.id.friends_list);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_l = (Button) findViewById(R.id.btn_l);
        btn_l.setOnClickListener(this);
        btn_r = (Button) findViewById(R.id.btn_r);
        btn_r.setOnClickListener(this);
        layout_chatting = (RelativeLayout) findViewById(R.id.layout_chatting);
        // 通知页面
        lv_notice = (ListView) findViewById(R.id.lv_notice);
        adapter = new MyNoticeAdapter();
        adapter.setLayoutInflater(getLayoutInflater());
        lv_notice.setAdapter(adapter);
        lv_notice.setOnItemClickListener(this);
        mAdapter = new FriendsAdapter(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_notice_unread = (TextView) findViewById(R.id.tv_notice_unread);
        tv_chatting_unread = (TextView) findViewById(R.id.tv_chatting_unread);
        tv_title.setText("消息");

        view_net = (NetWarnView) findViewById(R.id.view_net);

        empty_conversation_tv = (TextView) findViewById(R.id.empty_conversation_tv);

        /**
         * 加载好友列表数据
         */
        mAdapter.setLayoutInflater(getLayoutInflater());
        mListView.setAdapter(mAdapter);
        // This database handle is closed in onDestroy, and every later read and write in this
        // class goes through it.
        mSqlDBOperate = MyApplication.getInstance().getChatDB();
        mListView.setOnItemClickListener(this);
        initSwipeMenu();
        IMConnectionManager.getInstance().addNetEventListener(this);
        // First load of the conversation list; it runs on a worker thread and arrives through
        // HANDL_REFRESH.
        checkData();
    }

    /**
     * Posts api_version to notice/get_news_species. On errcode "0" each species_list entry becomes
     * a MyNotice appended to notices, and code 1 is sent. On "106" the server message is sent as
     * code 106, which leads to the login screen. Any other errcode, a network exception or a parse
     * failure sends code 0, which shows a toast.
     */
    private void getNewsSpecies() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(
                Constant.server_url + "notice/get_news_species", "POST",
                mHashMap, this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                JSONObject object = jsonObject
                                        .getJSONObject("data");
                                // Reading species_list with getString and reparsing it accepts the
                                // field whether it arrives as a nested array or as a string
                                // holding array text.
                                JSONArray array = new JSONArray(
                                        object.getString("species_list"));
                                // If one element lacks a key, the JSONException ends the loop
                                // early. Entries already appended stay in notices, but code 0 is
                                // sent instead of 1, so the adapter is not refreshed with them.
                                for (int i = 0; i < array.length(); i++) {
                                    notice = new MyNotice();
                                    notice.setNews_content(array
                                            .getJSONObject(i).getString(
                                                    "newest_content"));
                                    notice.setNews_id(array
                                            .getJSONObject(i).getString(
                                                    "species_id"));
                                    notice.setNews_name(array
                                            .getJSONObject(i).getString(
                                                    "species_title"));
                                    notice.setNews_time(array
                                            .getJSONObject(i).getString(
                                                    "newest_time"));
                                    notice.setNewest_unread(array
                                            .getJSONObject(i).getString(
                                                    "newest_unread"));
                                    notices.add(notice);
                                }
                                // Code 1 ignores the payload; the handler reads notices directly.
                                sendToHandler(1, "");
                            } else if (jsonObject.getString("errcode").equals(
                                    "106")) {
                                sendToHandler(106,
                                        jsonObject.getString("errmsg"));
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
     * 消息跳转
     *
     * @param when
     * @param str
     */
    public void sendToHandler(int when, String str) {
        Message msg = handler.obtainMessage();
        msg.obj = str;
        msg.what = when;
        handler.sendMessage(msg);
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs where views
     * may be changed.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(ChatMainActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1:
                    hideLoading();
                    adapter.update(notices);
                    adapter.notifyDataSetChanged();
                    // The badge is hidden first and shown as soon as one notice has newest_unread
                    // "1", so an empty list leaves it hidden.
                    tv_notice_unread.setVisibility(View.GONE);
                    // Stops at the first unread category. For newest_unread values "0", "1", "0"
                    // the badge becomes visible at the second entry and the third is never
                    // checked.
                    for (MyNotice tmp : notices) {
                        if ("1".equals(tmp.getNewest_unread())) {
                            tv_notice_unread.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            tv_notice_unread.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Shows a shaking tip dialog with its cancel button hidden. The only way out goes
                // through setStatus, which exits chat and leaves the screen.
                case 2:
                    tipDialog = new TipDialog(
                            ChatMainActivity.this,
                            Effectstype.Shake, true);
                    tipDialog
                            .setStatus(0,
                                    "您的账户从别的地方登录",
                                    0, 0);
                    tipDialog.setHideCancel(true);
                    tipDialog.setCallback(ChatMainActivity.this);
                    tipDialog.show();
                    break;
                case 106:
                    hideLoading();
                    gotoActivityWithFinishOtherAll(ChatMainActivity.this,
                            LoginActivity.class, false);
                    break;
                case HANDL_REFRESH:
                    // The list built on the checkData thread replaces the shared list here on the
                    // UI thread; clicks and swipe actions index into this same list.
                    mUsersList = (List<UserInfo>) msg.obj;
                    mAdapter.update(mUsersList);
                    mAdapter.notifyDataSetChanged();
                    // The empty-conversation hint appears only when the database held zero users.
                    if (mUsersList.size() > 0) {
                        empty_conversation_tv.setVisibility(View.GONE);
                    } else {
                        empty_conversation_tv.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Scans every stored user on a new thread. For each one it builds the conversation key
     * client_id + storeId, for example "c1" + "42" = "c142", and loads that conversation's last
     * message. The last time is set only when a message exists, but the last message is always
     * set, even to null. The finished list goes to the handler.
     */
    private void checkData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<UserInfo> users = mSqlDBOperate.getAllDataOfUserInfo();
                String client_id = MyApplication.getInstance()
                        .getSharedPreferences().getString("client_id");
                for (int i = 0; i < users.size(); i++) {
                    // updateLastMSG builds the same key from IMManager's user info instead of
                    // shared preferences, so rows match only while both hold the same client id.
                    String uniqueID = client_id + users.get(i).getStoreId();
                    ChattingInfo chattingInfo = mSqlDBOperate
                            .getLastMessage(uniqueID);

                    String message = chattingInfo.getInfo();

                    if (message != null) {
                        long date = chattingInfo.getDate();
                        users.get(i).setLastTime(date);
                    }
                    users.get(i).setLastMsg(message);
                }
                // Passes the list to the UI thread rather than assigning mUsersList from this
                // worker thread.
                handler.obtainMessage(HANDL_REFRESH, users).sendToTarget();
            }
        }.start();
    }

    /**
     * 更新最后一条消息的内容，用于列表刷新
     *
     * @param id
     * @param msg
     */
    private void updateLastMSG(String id, String msg) {
        for (int i = 0; i < mUsersList.size(); i++) {
            if ((IMManager.getInstance().getIUserInfo().getClient_id() + mUsersList
                    .get(i).getStoreId()).equals(id)) {
                mUsersList.get(i).setLastMsg(msg);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Undoes both registrations made in onCreate and closes the database handle.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChattingSession.getinstance().deleteObserver(this);
        IMConnectionManager.getInstance().removeNetEventListener(this);
        mSqlDBOperate.close();
    }

    @Override
    public void update(Observable observable, Object data) {
        ChattingSessionInfo mChattingSessionInfo = (ChattingSessionInfo) data;
        switch (mChattingSessionInfo.getAction()) {
            case ChattingSession.OB_NEW_LAST_MSG:
                String uniqueId = mChattingSessionInfo.getId();
                String msg = (String) mChattingSessionInfo.getData();
                Log.d("OB_IMManager_NEW_LAST_MSG", uniqueId + "===" + msg);
                updateLastMSG(uniqueId, msg);
                break;
            case ChattingSession.OB_MESSAGE_RECEIVED:
                String result = (String) mChattingSessionInfo.getData();
                Log.d("OB_IMManager_onMessageReceived", result);
                onMessageReceived(result);
                break;
            case 3009:
                Log.i("[BRIDEVIO_CHAT]", "OB_IMManager_onKickOut");
                break;
            default:
                break;
        }
    }

    /**
     * The message text is not used; the rescan reads the latest state from the database instead.
     */
    private void onMessageReceived(String message) {
        checkData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the IM check on every return to the screen.
        IMManager.getInstance().checkIM(this);
        // Without a stored token the notice categories are not fetched and the list keeps its
        // earlier contents. With one, clearing first stops the appending callback from duplicating
        // categories.
        if (!"".equals(MyApplication.getInstance().getSharedPreferences()
                .getString("token"))) {
            if (notices != null) {
                notices.clear();
                getNewsSpecies();
            } else {
                getNewsSpecies();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // btn_l shows the conversation layout and btn_r the notice list. Each one disables itself
        // and re-enables the other, so tapping the active tab again does nothing. The red and
        // white button styles and badge backgrounds are swapped to match.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_l:
                btn_l.setClickable(false);
                btn_r.setClickable(true);
                btn_r.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shape_btn_finamce_right_white));
                btn_r.setTextColor(Color.parseColor("#ef061b"));
                btn_l.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shape_btn_finamce_left_red));
                btn_l.setTextColor(Color.parseColor("#ffffff"));
                layout_chatting.setVisibility(View.VISIBLE);
                lv_notice.setVisibility(View.GONE);
                tv_chatting_unread
                        .setBackgroundResource(R.drawable.msg_white_icon);
                tv_notice_unread.setBackgroundResource(R.drawable.msg_red_icon);
                break;
            case R.id.btn_r:
                btn_l.setClickable(true);
                btn_r.setClickable(false);
                btn_l.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shape_btn_finamce_left_white));
                btn_l.setTextColor(Color.parseColor("#ef061b"));
                btn_r.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shape_btn_finamce_right_red));
                btn_r.setTextColor(Color.parseColor("#ffffff"));
                layout_chatting.setVisibility(View.GONE);
                lv_notice.setVisibility(View.VISIBLE);
                tv_notice_unread.setBackgroundResource(R.drawable.msg_white_icon);
                tv_chatting_unread.setBackgroundResource(R.drawable.msg_red_icon);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (parent == lv_notice) {
            // Categories with ids "4" to "7" each reset their own stored counter to 0 before
            // opening; any other id opens without a reset.
            if ("4".equals(notices.get(position).getNews_id())) {
                MyApplication.getInstance().getSharedPreferences()
                        .setInt("notice_order_num", 0);
            } else if ("5".equals(notices.get(position)
                    .getNews_id())) {
                MyApplication.getInstance().getSharedPreferences()
                        .setInt("notice_express_num", 0);
            } else if ("6".equals(notices.get(position)
                    .getNews_id())) {
                MyApplication.getInstance().getSharedPreferences()
                        .setInt("notice_service_order_num", 0);
            } else if ("7".equals(notices.get(position)
                    .getNews_id())) {
                MyApplication.getInstance().getSharedPreferences()
                        .setInt("notice_refund_num", 0);
            }
            // Redraws the notice rows after the counter change.
            adapter.notifyDataSetChanged();
            Bundle bundle = new Bundle();
            bundle.putString("title", notices.get(position).getNews_name());
            bundle.putString("type_id", notices.get(position).getNews_id());
            gotoActivityWithData(ChatMainActivity.this,
                    MyNoticeDetailActivity.class, bundle, false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("USER_INFO",
                    mUsersList.get(position));
            bundle.putBoolean("chat_list", true);
            gotoActivityWithData(ChatMainActivity.this, ChatActivity.class,
                    bundle, false);
            // Unread state is reset in the database by store id, and the rescan then rebuilds
            // every row from it.
            mSqlDBOperate.reSetUnread(mUsersList.get(position).getStoreId());
            checkData();
        }
    }

    @Override
    public void netConnetc() {
        view_net.hideWarnBannerView();
    }

    @Override
    public void netDisConnect() {
        view_net.setVisibility(View.VISIBLE);
        view_net.setNetWarnText("世界上最遥远的距离就是没网，请检查网络");
        view_net.reconnect(true);
    }

    @Override
    public void setStatus(int status1, int status2, int status3) {
        MyApplication.getInstance().exitChat();
        onBackPressed();
    }

    /**
     * Gives every conversation row one swipe action: a solid red delete button 90 dp wide. Tapping
     * it deletes the stored record for that row's store id and the current client id, then
     * rescans. The item index is not checked because the menu has only the one item.
     */
    private void initSwipeMenu() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x00,
                        0x14)));
                openItem.setWidth(DensityUtil.dip2px(90.0F));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

            }
        };
        mListView.setMenuCreator(creator);
        mListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        mSqlDBOperate.deleteUserInfo(
                                mUsersList.get(position).getStoreId(),
                                IMManager.getInstance().getIUserInfo()
                                        .getClient_id());
                        checkData();
                    }
                });
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (mListView.isSlideOpen()) {
            return false;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
