/*
 * Shows the refund negotiation state for one order item and lets the user cancel the refund,
 * change or redo the application, or open the return-goods screen. onCreate reads the order ids
 * from the intent, binds the list adapter and calls applyRefund. Network callbacks never touch
 * views; they call sendToHandler, and the handler updates buttons and the list or shows a toast.
 * dialogState ties the shared dialog callbacks to the dialog that is open, and returning from
 * either child screen reloads the state.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ImagePagerActivity;
import com.bridevio.imall.adapter.RefundStateAdapter;
import com.bridevio.imall.bean.RefundState;
import com.bridevio.imall.dialog.SetPasswordDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundStateActivity extends BaseActivity implements View.OnClickListener,
        SetPasswordDialog.MyDialogInterface, RefundStateAdapter.PreviewInterface {

    Button btn_back;

    TextView tv_title;

    ListView list_refund;

    RefundState mRefund;

    /**
     * Holds the refund progress entries shown in the list; it starts empty and is replaced
     * wholesale by the parsed response, not filled in place.
     */
    public List<RefundState.Info> list = new ArrayList<RefundState.Info>();

    RefundStateAdapter mRefundState;

    TextView tv_undo, tv_modification;

    /**
     * order_id and rec_id come from the launching intent and are sent with both the status query
     * and the cancel request.
     */
    String order_id = "";

    String rec_id = "";

    /**
     * Set when the status loads: the server's refund id when the apply code is 1 or unrecognized,
     * and empty when it is 2; passed to both follow-up screens.
     */
    String refund_id = "";

    String refund_code = "";

    String order_status_code = "";

    String goods_less_time;

    String can_refund_goods = "0";

    RelativeLayout layout_refund_good;

    /**
     * Tells the shared dialog callbacks which dialog is open: 0 for the undo confirmation, 1 for
     * the undo success notice.
     */
    int dialogState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_refundstate);
        initUI();
    }

    private void initUI() {
        order_id = getIntent().getStringExtra("order_id");
        rec_id = getIntent().getStringExtra("rec_id");
        refund_code = getIntent().getStringExtra("refund_code");
        order_status_code = getIntent().getStringExtra("order_status_code");
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("协商退货退款");
        list_refund = (ListView) findViewById(R.id.list_refund);
        tv_undo = (TextView) findViewById(R.id.tv_undo);
        tv_undo.setOnClickListener(this);
        tv_modification = (TextView) findViewById(R.id.tv_modification);
        tv_modification.setOnClickListener(this);
        layout_refund_good = (RelativeLayout) findViewById(R.id.layout_refund_good);
        layout_refund_good.setOnClickListener(this);
        mRefundState = new RefundStateAdapter();
        mRefundState.setOrderInterface(this);
        mRefundState.setLayoutInflater(getLayoutInflater());
        // Binds the adapter to the still-empty list so the ListView has an adapter before the
        // first response arrives.
        mRefundState.update(list);
        mRefundState.setContext(this);
        list_refund.setAdapter(mRefundState);
        applyRefund();
    }

    /**
     * 获取退款状态
     **/

    private void applyRefund() {
        // Loading is shown here and hidden only by the handler, on either success (what 2) or
        // failure (what 0).
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("order_id", order_id);
        mHashMap.put("rec_id", rec_id);
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "/refund/refund_action_info", "POST", mHashMap,
                this,
                new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // errcode is compared as a string; any value other than "0" sends
                            // errmsg to be shown as a toast, and a missing errcode or data key
                            // throws JSONException and reports a parse error.
                            if (jsonObject.getString("errcode").equals("0")) {
                                try {
                                    Gson gson = new Gson();
                                    mRefund = gson.fromJson(jsonObject.getString("data"), RefundState.class);
                                    // Reassigns the field to the server's list; the handler later
                                    // passes this new reference to the adapter.
                                    list = mRefund.getInfo();
                                    sendToHandler(2, "请求成功");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendToHandler(0, "解析异常");
                                }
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
     * 取消退款
     **/

    private void undoRefund() {
        // Posts the cancel request; success sends what 1, which opens the success notice instead
        // of refreshing directly.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("order_id", order_id);
        mHashMap.put("rec_id", rec_id);
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "/refund/cancel_refund_request", "POST", mHashMap,
                this,
                new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                try {
                                    sendToHandler(1, "请求成功");
                                } catch (Exception e) {

                                }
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
     * Moves callback results onto handler: what 0 toasts msg, 1 means the cancel succeeded, 2
     * means mRefund and list are loaded; msg.obj is read only for what 0.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideLoading();
                    // Marks the success notice so that dismissing it through cancel() reloads the
                    // status.
                    dialogState = 1;
                    SetPasswordDialog.DialogRegion(RefundStateActivity.this, "撤销成功！", false, "好", "", true, "提示");
                    break;
                case 2:
                    // The cancel button is shown only for 1 and hidden for 0; any other value
                    // leaves its visibility as it was.
                    if (mRefund.getCancel_refund_show() == 0) {
                        tv_undo.setVisibility(View.GONE);
                    } else if (mRefund.getCancel_refund_show() == 1) {
                        tv_undo.setVisibility(View.VISIBLE);
                    }
                    // Example: code "2" labels the button for a new application and clears
                    // refund_id; code "1" labels it for editing and keeps the server id; other
                    // codes keep the id and leave the label unchanged.
                    if (mRefund.getApply_refund().getCode().equalsIgnoreCase("1")) {
                        tv_modification.setText("修改申请");
                        refund_id = mRefund.getRefund_id();
                    } else if (mRefund.getApply_refund().getCode().equalsIgnoreCase("2")) {
                        tv_modification.setText("重新申请");
                        refund_id = "";
                    } else {
                        refund_id = mRefund.getRefund_id();
                    }
                    // is_show "0" hides the button, "1" shows it, and anything else leaves it as
                    // it was.
                    if (mRefund.getApply_refund().getIs_show().equalsIgnoreCase("0")) {
                        tv_modification.setVisibility(View.GONE);
                    } else if (mRefund.getApply_refund().getIs_show().equalsIgnoreCase("1")) {
                        tv_modification.setVisibility(View.VISIBLE);
                    }
                    // Any nonzero can_refund_goods shows the return-goods entry.
                    if (mRefund.getCan_refund_goods() == 0) {
                        layout_refund_good.setVisibility(View.GONE);
                    } else {
                        layout_refund_good.setVisibility(View.VISIBLE);
                    }
                    // The adapter must be handed the list again because the callback replaced the
                    // field; the adapter still held the earlier object.
                    mRefundState.update(list);
                    mRefundState.notifyDataSetChanged();
                    hideLoading();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getOperate_code().equals("303")) {
                        }
                    }
                    break;
                case 0:
                    hideLoading();
                    Toast.makeText(RefundStateActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 106:
                    // 请重新登录
                    gotoActivityWithFinishOtherAll(RefundStateActivity.this, LoginActivity.class, false);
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
            case R.id.tv_undo:
                // Resets to 0 so that confirming this dialog reaches undoRefund through comfire.
                dialogState = 0;
                SetPasswordDialog.DialogRegion(RefundStateActivity.this, "申请退款成功！", true, "取消", "确定", false,
                        "确定撤销本次退款申请？");
                break;
            case R.id.tv_modification:
                Intent intent = new Intent(this, RefundApplyForActivity.class);
                intent.putExtra("refund_id", refund_id);
                intent.putExtra("rec_id", getIntent().getStringExtra("rec_id"));
                intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
                intent.putExtra("order_status_code", order_status_code);
                // Both child screens use request code 1, so returning from either one reloads the
                // status in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.layout_refund_good:
                Intent intent2 = new Intent(this, RefundGoodActivity.class);
                intent2.putExtra("refund_id", refund_id);
                intent2.putExtra("rec_id", getIntent().getStringExtra("rec_id"));
                intent2.putExtra("order_id", getIntent().getStringExtra("order_id"));
                intent2.putExtra("order_status_code", order_status_code);
                startActivityForResult(intent2, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Reloads whatever the resultCode, so backing out of a child screen without changes
            // also refetches.
            applyRefund();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void comfire(String data) {
        // Only the undo confirmation (state 0) acts on confirm; confirming the success notice does
        // nothing here.
        if (dialogState == 0) {
            undoRefund();
        }
    }

    @Override
    public void cancel() {
        if (dialogState == 1) {
            applyRefund();
        }
    }

    @Override
    public void previewUrl(int position, String[] refund_img) {
        Bundle b = new Bundle();
        b.putInt("image_index", position);
        b.putStringArray("image_urls", refund_img);
        gotoActivityWithData(RefundStateActivity.this, ImagePagerActivity.class, b, false);
    }

}
