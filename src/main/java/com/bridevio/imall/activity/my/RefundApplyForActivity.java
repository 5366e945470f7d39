/*
 * Runs the screen where a user applies for, or edits, a refund on one order item. On start it
 * reads the order and item ids from the launch intent and posts them to the refund-info endpoint.
 * The reply fills the maximum amount, the shipping fee, the description, up to three existing
 * images, the preselected reason, and lists of reason names with matching ids. Network callbacks
 * pass results through sendToHandler, and the handler updates the views. The user picks a reason,
 * adjusts the amount, uploads up to three photos one at a time, and submits; a success dialog then
 * closes the screen.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidlibrary.util.image.UploadUtil;
import com.bridevio.dialog.Effectstype;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.SelectPicActivity;
import com.bridevio.imall.adapter.RefundBaseAdapter;
import com.bridevio.imall.dialog.SetPasswordDialog;
import com.bridevio.imall.dialog.TipDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, reason-list item clicks, upload results and the success
 * dialog's buttons, so each callback below works on this activity's shared fields.
 */
public class RefundApplyForActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, UploadUtil.OnUploadProcessListener, SetPasswordDialog.MyDialogInterface {

    Button btn_back;

    Button btn_cancel;

    Button btn_save;

    TextView tv_title;

    MyListView list_type;

    Button btn_submit;

    TextView tv_money;

    RelativeLayout rla_type;

    ImageView im_type;

    RefundBaseAdapter mRefund;

    TextView tv_why;

    ImageView img_product1;
    ImageView img_product2;
    ImageView img_product3;

    Button btn_product_del1;
    Button btn_product_del2;
    Button btn_product_del3;


    TextView tv_state_no;

    TextView tv_state_yes;

    TextView tv_type_1;

    TextView tv_type_2;

    RelativeLayout layout_type_2;

    /**
     * Holds the image slot (1 to 3) that the next finished upload fills. It is set when a slot is
     * tapped, before the picker opens, and is read again in onUploadDone and in handler case 3.
     */
    private int photoTag;

    EditText tv_price;

    private Intent intent;

    UploadUtil uploadUtil;

    ImageView img_state_no;

    ImageView img_state_yes;

    ImageView img_type_1;

    ImageView img_type_2;
    public static final String ORDER_STATE_20 = "20";
    /**
     * An order_status of "30" is the only state that enables the refund-type choice, the
     * goods-state choice and the editable amount. It also decides whether refund_type and
     * goods_status are sent on submit.
     */
    public static final String ORDER_STATE_30 = "30";
    /**
     * Request code passed to startActivityForResult for the picture picker and checked again in
     * onActivityResult.
     */
    public static final int TO_SELECT_PHOTO = 3;

    TextView tv_whydata;

    DisplayImageOptions options;

    /**
     * The _no lists hold reasons offered when goods were not received, and the _yes lists hold
     * reasons for received goods. Names and ids are parallel: index i of a name list belongs to
     * index i of its id list.
     */
    public List<String> reasonList_no = new ArrayList<String>();
    public List<String> reasonIdList_no = new ArrayList<String>();
    public List<String> reasonList_yes = new ArrayList<String>();
    public List<String> reasonIdList_yes = new ArrayList<String>();
    /**
     * The reasons currently shown in the dropdown; the adapter draws listName, and onItemClick
     * reads listid at the same position. Both lists are refilled in place when the goods state
     * changes.
     */
    public List<String> listName = new ArrayList<String>();
    public List<String> listid = new ArrayList<String>();

    boolean accordingType = false;// 点击下拉的标识默认false 点了为true

    /**
     * Three image slots, each a display URL and a server file id. Filled slots are kept contiguous
     * from slot 1, and an empty string marks an empty slot.
     */
    private String img_productStr1 = "", img_productStr2 = "", img_productStr3 = "";
    private String img_productId1 = "", img_productId2 = "", img_productId3 = "";

    private Bitmap bitmap = null;

    private String whyName = ""; // 退款原因
    private String whyId = ""; // 退款原因id

    String order_id = "";
    String rec_id = "";
    String refund_id = "";
    String order_status_code = "";
    String refund_type = "1"; // 退款类型
    String goods_status = "1"; // 退货状态 1未发货 2已收货

    private String refund_amount = ""; // 退款金额
    private String max_refund_amount = ""; // 最大退款金额
    private String refund_desc = ""; // 退款备注
    /**
     * Text of a JSON array whose items carry "img" and "img_id"; it is parsed only in handler case
     * 1.
     */
    private String refund_imgs = ""; // 退款图片
    private String refund_reason_id = ""; // 退款原因id
    private String shipping_fee = ""; // 发货运费
    /**
     * Text of a JSON object that maps reason ids to reason names; for status "30" it is nested
     * under the keys "1" and "2".
     */
    private String refund_reason = ""; // 退款原因
    private String refund_data = ""; // 退款id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI starts the network request, but its results arrive as handler messages that run
        // only after onCreate returns, so the image options built in initData exist before any
        // image is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_applyfor);
        initUI();
        initData();
    }

    private void initData() {
        // A white colour is shown while an image loads, when it fails and when the URL is empty,
        // so a slot never flashes a broken picture.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.color.white)
                .showImageOnLoading(R.color.white).showImageForEmptyUri(R.color.white)
                .build();
    }

    private void initUI() {
        // order_id and rec_id identify the item being refunded. A non-empty refund_id means an
        // existing request is being edited.
        order_id = getIntent().getStringExtra("order_id");
        rec_id = getIntent().getStringExtra("rec_id");
        refund_id = getIntent().getStringExtra("refund_id");
        tv_price = (EditText) findViewById(R.id.tv_price);
        // Checks the amount after every edit against max_refund_amount, which the server reply
        // fills.
        tv_price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field from a dialog callback calls this watcher again with empty
                // text; this check stops that call from doing anything.
                if (!TextUtils.isEmpty(s.toString())) {
                    float input;
                    try {
                        input = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        // Text that is not a number yet, such as a lone ".", is ignored until it
                        // parses.
                        return;
                    }
                    // Example: with a maximum of "100.5", typing "120" gives 120 > 100.5, so a
                    // shake dialog shows the limit, and its callback empties the field.
                    float lmit = Float.parseFloat(max_refund_amount);
                    if (max_refund_amount != null && input > lmit) {
                        TipDialog mTipDialog = new TipDialog(RefundApplyForActivity.this, Effectstype.Shake, true);
                        mTipDialog.setCallback(new TipDialog.TipCallback() {

                            @Override
                            public void setStatus(int num1, int num2, int num3) {
                                // Runs when the tip dialog reports back, so the field is emptied
                                // only after the user has seen the message.
                                tv_price.setText("");
                            }
                        });
                        mTipDialog.setStatus(0, "请输入不大于" + max_refund_amount + "元的退款金额", 0, 0);
                        mTipDialog.setHideCancel(true);
                        mTipDialog.show();
                    } else if (input < 0) {
                        TipDialog mTipDialog = new TipDialog(RefundApplyForActivity.this, Effectstype.Shake, true);
                        mTipDialog.setCallback(new TipDialog.TipCallback() {

                            @Override
                            public void setStatus(int num1, int num2, int num3) {
                                tv_price.setText("");
                            }
                        });
                        mTipDialog.setStatus(0, "请输入大于0的金额", 0, 0);
                        mTipDialog.setHideCancel(true);
                        mTipDialog.show();
                    }
                }
            }
        });
        // Holds the refund description; the server value is filled in from refund_desc and sent
        // back as refund_desc on submit.
        tv_whydata = (TextView) findViewById(R.id.tv_whydata);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("退款申请");
        list_type = (MyListView) findViewById(R.id.list_type);
        // The reason dropdown starts hidden; rla_type and im_type toggle it, and onItemClick hides
        // it again.
        list_type.setVisibility(View.GONE);
        list_type.setOnItemClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        tv_money = (TextView) findViewById(R.id.tv_money);
        rla_type = (RelativeLayout) findViewById(R.id.rla_type);
        rla_type.setOnClickListener(this);
        tv_why = (TextView) findViewById(R.id.tv_why);
        im_type = (ImageView) findViewById(R.id.im_type);
        im_type.setOnClickListener(this);

        // The adapter receives listName and is refreshed with update plus notifyDataSetChanged
        // whenever that list's contents change.
        mRefund = new RefundBaseAdapter();
        mRefund.setLayoutInflater(getLayoutInflater());
        mRefund.update(listName);
        mRefund.setContext(this);
        list_type.setAdapter(mRefund);

        // Each photo upload reports back to this activity through onUploadDone.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadProcessListener(this);
        //Product
        img_product1 = (ImageView) findViewById(R.id.img_product1);
        img_product2 = (ImageView) findViewById(R.id.img_product2);
        img_product3 = (ImageView) findViewById(R.id.img_product3);
        img_product1.setOnClickListener(this);
        img_product2.setOnClickListener(this);
        img_product3.setOnClickListener(this);

        btn_product_del1 = (Button) findViewById(R.id.btn_product_del1);
        btn_product_del2 = (Button) findViewById(R.id.btn_product_del2);
        btn_product_del3 = (Button) findViewById(R.id.btn_product_del3);
        btn_product_del1.setOnClickListener(this);
        btn_product_del2.setOnClickListener(this);
        btn_product_del3.setOnClickListener(this);

        tv_state_no = (TextView) findViewById(R.id.tv_state_no);
        tv_state_yes = (TextView) findViewById(R.id.tv_state_yes);
        tv_state_no.setOnClickListener(this);
        tv_state_yes.setOnClickListener(this);
        img_state_no = (ImageView) findViewById(R.id.img_state_no);
        img_state_yes = (ImageView) findViewById(R.id.img_state_yes);

        tv_type_1 = (TextView) findViewById(R.id.tv_type_1);
        tv_type_2 = (TextView) findViewById(R.id.tv_type_2);
        tv_type_1.setOnClickListener(this);
        tv_type_2.setOnClickListener(this);

        img_type_1 = (ImageView) findViewById(R.id.img_type_1);
        img_type_2 = (ImageView) findViewById(R.id.img_type_2);

        layout_type_2 = (RelativeLayout) findViewById(R.id.layout_type_2);
        layout_state = (LinearLayout) findViewById(R.id.layout_state);

        // At this point order_status_code still holds its initial empty string, so the else branch
        // runs and the type choice and amount stay disabled. Handler case 1 applies the server's
        // status later.
        if (order_status_code.equals(ORDER_STATE_30)) {
            layout_type_2.setVisibility(View.VISIBLE);
            tv_type_1.setTextColor(getResources().getColor(R.color.orange));
            tv_type_2.setTextColor(Color.parseColor("#5c5c5c"));
            img_type_1.setVisibility(View.VISIBLE);
            img_type_2.setVisibility(View.GONE);

            layout_state.setVisibility(View.VISIBLE); // 展示状态
            tv_state_no.setTextColor(getResources().getColor(R.color.orange));
            tv_state_yes.setTextColor(Color.parseColor("#5c5c5c"));
            img_state_no.setVisibility(View.VISIBLE);
            img_state_yes.setVisibility(View.GONE);

            tv_type_1.setEnabled(true);
            tv_price.setEnabled(true);
        } else {
            tv_type_1.setEnabled(false);
            tv_price.setEnabled(false);

        }

        // The screen's data comes only from this request; every field filled from the server stays
        // at its default until handler case 1 runs.
        applyData();
    }

    LinearLayout layout_state;// 退款状态条目

    private void applyData() {
        // The loading indicator is hidden by handler case 0 or case 1, whichever the reply leads
        // to.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("order_id", order_id);
        mHashMap.put("rec_id", rec_id);
        mHashMap.put("api_version", "1.550");
        // refund_id is sent only when it is non-empty, so the server sees a new application when
        // it is absent and an edit when it is present.
        if (!refund_id.equals("")) {
            mHashMap.put("refund_id", refund_id);
        }

        // Callbacks may arrive off the main thread, so they only store fields and post to the
        // handler; views are never touched here.
        HttpRequest.getInstance().request(Constant.server_url + "/refund/get_info_before_refund", "POST", mHashMap, this,
                new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // Any errcode other than "0" shows the server's errmsg as a toast
                            // through case 0.
                            if (jsonObject.getString("errcode").equals("0")) {
                                String data = jsonObject.getString("data");
                                JSONObject json = new JSONObject(data);
                                refund_amount = json.getString("refund_amount");
                                max_refund_amount = json.getString("max_refund_amount");
                                refund_desc = json.getString("refund_desc");
                                refund_imgs = new JSONObject(data).getString("refund_imgs");
                                refund_reason_id = new JSONObject(data).getString("refund_reason_id");
                                // These three keys use optString, so a missing key becomes an
                                // empty string instead of an exception.
                                shipping_fee = new JSONObject(data).optString("shipping_fee", "");
                                refund_reason = new JSONObject(data).optString("refund_reason", "");
                                order_status_code = new JSONObject(data).optString("order_status", "");

                                try {
                                    // 分2种情况 1订单状态为30 2其他任意状态
                                    JSONObject temObjJSONObject = new JSONObject(refund_reason);
                                    if (order_status_code.equals(ORDER_STATE_30)) {
                                        // refund_type and goods_status are read only for status
                                        // "30" and are required there; if either is missing, the
                                        // inner catch reports a parse error.
                                        refund_type = new JSONObject(data).getString("refund_type");
                                        goods_status = new JSONObject(data).getString("goods_status");

                                        JSONObject jsonObject_no = temObjJSONObject.optJSONObject("1");
                                        JSONObject jsonObject_yes = temObjJSONObject.optJSONObject("2");
                                        if (jsonObject_no != null) {
                                            Iterator<?> it_no = jsonObject_no.keys();
                                            while (it_no.hasNext()) {
                                                String id = it_no.next().toString();
                                                reasonIdList_no.add(id);
                                                reasonList_no.add(jsonObject_no.getString(id));
                                            }

                                            // The not-received reasons are shown first, matching
                                            // the default goods_status "1".
                                            listid.addAll(reasonIdList_no);
                                            listName.addAll(reasonList_no);

                                        }
                                        // Received-goods reasons are kept aside and shown only
                                        // when the user or the server selects goods state "2".
                                        if (jsonObject_yes != null) {
                                            Iterator<?> it_yes = jsonObject_yes.keys();
                                            while (it_yes.hasNext()) {
                                                String id = it_yes.next().toString();
                                                reasonIdList_yes.add(id);
                                                reasonList_yes.add(jsonObject_yes.getString(id));
                                            }
                                        }
                                    } else {
                                        // For any status other than "30" a single reason list is
                                        // built, with no goods-state switching.
                                        Iterator<?> it_1 = temObjJSONObject.keys();
                                        while (it_1.hasNext()) {
                                            String id = it_1.next().toString();
                                            listid.add(id);
                                            listName.add(temObjJSONObject.getString(id));
                                        }
                                    }

                                    // Message 1 makes the handler fill the views from the fields
                                    // set above.
                                    sendToHandler(1, "请求成功");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sendToHandler(0, "解析异常");
                                }

                            } else {
                                sendToHandler(0, jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();// 如果解析有抛捕获异常
                            sendToHandler(0, "解析异常");
                        }

                    }
                });
    }

    /**
     * Sends the application with the chosen reason id, the typed amount, the description and the
     * joined image ids. A reply that contains a refund_id leads to handler case 2.
     */
    private void applyRefund() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("order_id", order_id);
        mHashMap.put("rec_id", rec_id);
        mHashMap.put("refund_reason_id", whyId);
        // The amount is sent as the text typed in the field; only the watcher has checked it
        // against the maximum.
        mHashMap.put("refund_price", "" + tv_price.getText().toString());
        mHashMap.put("refund_desc", tv_whydata.getText().toString());
        // Ids are sent joined by "|", as built by getImgIds.
        mHashMap.put("img_ids", getImgIds());
        // refund_type and goods_status are added only for status "30", so for other statuses their
        // defaults are never sent.
        if (ORDER_STATE_30.equals(order_status_code)) {
            mHashMap.put("refund_type", refund_type);
            mHashMap.put("goods_status", goods_status);
        }
        mHashMap.put("api_version", "1.550");
        if (!refund_id.equals("")) {
            mHashMap.put("refund_id", refund_id);
        }
        HttpRequest.getInstance().request(Constant.server_url + "/refund/submit_refund_request", "POST", mHashMap, this,
                new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        String data;
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode").equals("0")) {
                                data = jsonObject.getString("data");
                            } else {
                                // For errcode "106" the method returns without posting any
                                // message, so no toast is shown; every other error shows errmsg.
                                if (!jsonObject.getString("errcode").equals("106")) {
                                    sendToHandler(0, jsonObject.getString("errmsg"));
                                }
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();// 如果解析有抛捕获异常
                            sendToHandler(0, "解析异常");
                            return;
                        }
                        try {
                            // Success is reported only if the response data contains refund_id.
                            // Otherwise an error text is sent to the handler.
                            refund_data = new JSONObject(data).getString("refund_id");
                            sendToHandler(2, "请求成功");
                        } catch (Exception e) {
                            sendToHandler(0, "解析异常");
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every registered view; each image slot opens the picker, and each delete
        // button compacts the slots.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.img_product1:
                // Opens the picker for one picture; the chosen file is uploaded in
                // onActivityResult, and the slot is filled once onUploadDone reports back.
                photoTag = 1;
                intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("maxUploadCount", 1); // 表示最大的上传pic的数量
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.btn_product_del1:
                deletePhoto(1);
                break;
            case R.id.img_product2:
                photoTag = 2;
                intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("maxUploadCount", 1); // 表示最大的上传pic的数量
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.btn_product_del2:
                deletePhoto(2);
                break;
            case R.id.img_product3:
                photoTag = 3;
                intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("maxUploadCount", 1); // 表示最大的上传pic的数量
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.btn_product_del3:
                deletePhoto(3);
                break;

            // Highlights the first type option; this sets refund_type to "2", while the second
            // option sets "1".
            case R.id.tv_type_1:// 退款来源
                tv_type_1.setTextColor(getResources().getColor(R.color.orange));
                tv_type_2.setTextColor(Color.parseColor("#5c5c5c"));
                img_type_1.setVisibility(View.VISIBLE);
                img_type_2.setVisibility(View.GONE);
                refund_type = "2";
                break;

            case R.id.tv_type_2:// 退款来源
                tv_type_2.setTextColor(getResources().getColor(R.color.orange));
                tv_type_1.setTextColor(Color.parseColor("#5c5c5c"));
                img_type_2.setVisibility(View.VISIBLE);
                img_type_1.setVisibility(View.GONE);
                refund_type = "1";
                break;
            // Changing the goods state swaps in the matching reason lists. It also clears the
            // chosen reason, because its id belongs to the other list and would not match the new
            // list.
            case R.id.tv_state_no:// 未发货
                tv_state_no.setTextColor(getResources().getColor(R.color.orange));
                tv_state_yes.setTextColor(Color.parseColor("#5c5c5c"));
                img_state_no.setVisibility(View.VISIBLE);
                img_state_yes.setVisibility(View.GONE);

                listName.clear();
                listName.addAll(reasonList_no);
                listid.clear();
                listid.addAll(reasonIdList_no);
                mRefund.update(listName);
                mRefund.notifyDataSetChanged();
                tv_why.setText("");
                tv_why.setHint("请选择退款原因");
                whyName = "";
                whyId = "";
                goods_status = "1";
                break;
            // Mirror of the not-received case, switching to the received-goods reasons and
            // goods_status "2".
            case R.id.tv_state_yes:// 已发货
                tv_state_yes.setTextColor(getResources().getColor(R.color.orange));
                tv_state_no.setTextColor(Color.parseColor("#5c5c5c"));
                img_state_yes.setVisibility(View.VISIBLE);
                img_state_no.setVisibility(View.GONE);

                listName.clear();
                listName.addAll(reasonList_yes);
                listid.clear();
                listid.addAll(reasonIdList_yes);
                mRefund.update(listName);
                mRefund.notifyDataSetChanged();
                tv_why.setText("");
                tv_why.setHint("请选择退款原因");
                whyName = "";
                whyId = "";
                goods_status = "2";
                break;
            case R.id.rla_type:
            case R.id.im_type:
                // accordingType tracks whether the dropdown is open, so a tap on the row or on the
                // arrow flips it and swaps the arrow icon.
                if (accordingType) {
                    accordingType = false;
                    list_type.setVisibility(View.GONE);
                    im_type.setImageResource(R.drawable.screening_uncheck_arrow);

                } else {
                    accordingType = true;
                    list_type.setVisibility(View.VISIBLE);
                    im_type.setImageResource(R.drawable.brand_arrow);
                }

                break;
            case R.id.btn_submit:
                // A reason is the only field required here; without one, a toast is shown and no
                // request is made.
                if (whyName.equalsIgnoreCase("")) {
                    Toast.makeText(this, "请填写完整所有必填项！", Toast.LENGTH_LONG).show();
                    return;
                }
                applyRefund();
                break;
            default:
                break;
        }
    }

    /**
     * Joins the non-empty slot ids with "|". Example: ids "11", "22" and "" give "11|22". With all
     * slots empty it returns "".
     */
    private String getImgIds() {
        String img_ids = "";
        if (!img_productId1.equals("")) {
            img_ids = img_productId1;
        }
        if (!img_productId2.equals("")) {
            img_ids = img_ids + "|" + img_productId2;
        }
        if (!img_productId3.equals("")) {
            img_ids = img_ids + "|" + img_productId3;
        }
        return img_ids;
    }

    /**
     * Removes one image and shifts later images left, so filled slots stay contiguous from slot 1.
     * The first empty slot shows add_photo, and any slot after it is hidden.
     */
    private void deletePhoto(int value) {
        if (value == 1) {
            // Example: with all three slots filled, deleting slot 1 moves slot 2 into 1 and slot 3
            // into 2, then resets slot 3 and hides its delete button.
            if (!img_productStr2.equals("")) {
                img_productStr1 = img_productStr2;
                img_productId1 = img_productId2;
                ImageLoader.getInstance().displayImage(img_productStr1, img_product1, options);
                img_product2.setImageResource(R.drawable.add_photo);
                if (!img_productStr3.equals("")) {
                    img_productStr2 = img_productStr3;
                    img_productId2 = img_productId3;
                    ImageLoader.getInstance().displayImage(img_productStr2, img_product2);
                    img_product3.setImageResource(R.drawable.add_photo);
                    img_productStr3 = "";
                    img_productId3 = "";
                    btn_product_del3.setVisibility(View.GONE);
                } else {
                    img_productStr2 = "";
                    img_productId2 = "";
                    btn_product_del2.setVisibility(View.GONE);
                    img_product3.setVisibility(View.GONE);
                }
            } else {
                // Slot 1 was the only image: it returns to add_photo, and slot 2 is hidden because
                // slot 1 is now the first empty slot.
                img_product1.setImageResource(R.drawable.add_photo);
                img_productStr1 = "";
                img_productId1 = "";
                btn_product_del1.setVisibility(View.GONE);
                img_product2.setVisibility(View.GONE);
            }
        } else if (value == 2) {
            // Deleting slot 2 pulls slot 3 forward if it is filled; otherwise slot 2 is emptied
            // and slot 3 is hidden.
            if (!img_productStr3.equals("")) {
                img_productStr2 = img_productStr3;
                img_productId2 = img_productId3;
                ImageLoader.getInstance().displayImage(img_productStr2, img_product2);
                img_product3.setImageResource(R.drawable.add_photo);
                img_productStr3 = "";
                img_productId3 = "";
                btn_product_del3.setVisibility(View.GONE);
            } else {
                img_product2.setImageResource(R.drawable.add_photo);
                img_productStr2 = "";
                img_productId2 = "";
                btn_product_del2.setVisibility(View.GONE);
                img_product3.setVisibility(View.GONE);
            }
        } else if (value == 3) {
            // The last slot has nothing after it, so it is only reset.
            img_product3.setImageResource(R.drawable.add_photo);
            img_productStr3 = "";
            img_productId3 = "";
            btn_product_del3.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns result 1 with one path in "photo_path", or result 3 with a list in
        // "photo_paths", of which only the first entry is uploaded.
        if (resultCode == 1 && requestCode == TO_SELECT_PHOTO) {
            String file1 = data.getStringExtra("photo_path");// 上传拿到的图片
            // An empty upload token stops the upload before any request is made, and a toast is
            // shown instead.
            if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                return;
            }
            uploadFile(file1, Constant.UPLOAD_TOKEN);
        }
        else if (resultCode == 3 && requestCode == TO_SELECT_PHOTO) {
            if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                return;
            }
            List<String> listStrings = data.getStringArrayListExtra("photo_paths");
            uploadFile(listStrings.get(0), Constant.UPLOAD_TOKEN);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts an upload of one local file; the result comes back in onUploadDone, and the loading
     * indicator is hidden there.
     */
    private void uploadFile(String file1, String upload_token) {
        showLoading();
        try {
            // The token goes into a query string, so it is URL-encoded first. UTF-8 is always
            // supported, so the catch does not run in practice.
            upload_token = URLEncoder.encode(upload_token, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();

        // The file is sent in the form field "fileData"; no extra parameters are added.
        uploadUtil.uploadFile(file1, "fileData", Constant.upload_url + "upload.php?app=rest&act=upload_in_files&upload_auth="
                + upload_token + "&image_version=1", params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // listName and listid are parallel, so the same position gives both the shown name and the
        // id sent on submit.
        whyName = listName.get(position);
        whyId = listid.get(position);
        tv_why.setText(whyName);
        list_type.setVisibility(View.GONE);
        im_type.setImageResource(R.drawable.screening_uncheck_arrow);
        accordingType = false;
    }

    /**
     * Lets any thread hand a result code and a text to the UI thread; message.what picks the
     * handler case, and obj carries the text.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Case 0 covers every failure: it hides loading and toasts the text carried in the
                // message.
                case 0:
                    hideLoading();
                    Toast.makeText(RefundApplyForActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // Case 1 fills the screen from the refund-info reply: the amount label, the
                // description, the reasons, up to three existing images, the type and goods-state
                // choices, the preselected reason and the amount.
                case 1:
                    tv_money.setText("(最多 ¥" + max_refund_amount + "，含发货运费 ¥" + shipping_fee + ")");
                    tv_whydata.setText(refund_desc);

                    mRefund.update(listName);
                    mRefund.notifyDataSetChanged();

                    hideLoading();
                    try {
                        // Only the first three array items are used, one per slot. Any parse error
                        // is ignored, which leaves the slots as they were.
                        JSONArray imagedatas = new JSONArray(refund_imgs);
                        for (int i = 0; i < imagedatas.length(); i++) {
                            JSONObject imgobj = (JSONObject) imagedatas.get(i);
                            if (i == 0) {
                                img_productStr1 = imgobj.getString("img");
                                img_productId1 = imgobj.getString("img_id");
                                ImageLoader.getInstance().displayImage(img_productStr1, img_product1, options);
                                btn_product_del1.setVisibility(View.VISIBLE);
                                img_product2.setVisibility(View.VISIBLE);

                            } else if (i == 1) {
                                img_productStr2 = imgobj.getString("img");
                                img_productId2 = imgobj.getString("img_id");
                                ImageLoader.getInstance().displayImage(img_productStr2, img_product2, options);
                                btn_product_del2.setVisibility(View.VISIBLE);
                                img_product3.setVisibility(View.VISIBLE);
                            } else if (i == 2) {
                                img_productStr3 = imgobj.getString("img");
                                img_productId3 = imgobj.getString("img_id");
                                ImageLoader.getInstance().displayImage(img_productStr3, img_product3, options);
                                btn_product_del3.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {

                    }

                    // Applies the status "30" defaults (first type option, goods not received) and
                    // enables the inputs; other statuses keep them disabled.
                    if (order_status_code.equals(ORDER_STATE_30)) {// 按条件设置默认
                        layout_type_2.setVisibility(View.VISIBLE);
                        tv_type_1.setTextColor(getResources().getColor(R.color.orange));
                        tv_type_2.setTextColor(Color.parseColor("#5c5c5c"));
                        img_type_1.setVisibility(View.VISIBLE);
                        img_type_2.setVisibility(View.GONE);

                        layout_state.setVisibility(View.VISIBLE); // 展示状态
                        tv_state_no.setTextColor(getResources().getColor(R.color.orange));
                        tv_state_yes.setTextColor(Color.parseColor("#5c5c5c"));
                        img_state_no.setVisibility(View.VISIBLE);
                        img_state_yes.setVisibility(View.GONE);

                        tv_type_1.setEnabled(true);
                        tv_price.setEnabled(true);

                    } else {
                        tv_type_1.setEnabled(false);
                        tv_price.setEnabled(false);
                    }

                    // Repeats the defaults, then overrides them with the server's refund_type and
                    // goods_status so that an edited request reopens with its saved choices.
                    if (order_status_code.equals(ORDER_STATE_30)) {// 按条件设置默认
                        layout_type_2.setVisibility(View.VISIBLE);
                        tv_type_1.setTextColor(getResources().getColor(R.color.orange));
                        tv_type_2.setTextColor(Color.parseColor("#5c5c5c"));
                        img_type_1.setVisibility(View.VISIBLE);
                        img_type_2.setVisibility(View.GONE);

                        layout_state.setVisibility(View.VISIBLE); // 展示状态
                        tv_state_no.setTextColor(getResources().getColor(R.color.orange));
                        tv_state_yes.setTextColor(Color.parseColor("#5c5c5c"));
                        img_state_no.setVisibility(View.VISIBLE);
                        img_state_yes.setVisibility(View.GONE);

                        tv_type_1.setEnabled(true);
                        tv_price.setEnabled(true);

                        // refund_type "1" highlights the second option and "2" the first, matching
                        // the values that onClick assigns. Any other value falls back to "2".
                        if (refund_type.equals("1")) {
                            tv_type_2.setTextColor(getResources().getColor(R.color.orange));
                            tv_type_1.setTextColor(Color.parseColor("#5c5c5c"));
                            img_type_2.setVisibility(View.VISIBLE);
                            img_type_1.setVisibility(View.GONE);
                        } else if (refund_type.equals("2")) {
                            tv_type_1.setTextColor(getResources().getColor(R.color.orange));
                            tv_type_2.setTextColor(Color.parseColor("#5c5c5c"));
                            img_type_1.setVisibility(View.VISIBLE);
                            img_type_2.setVisibility(View.GONE);
                        } else {
                            refund_type = "2";
                        }

                        // The saved goods state also picks which reason list the dropdown shows,
                        // so the preselection below searches the right ids. An unknown value
                        // becomes "1", and the list is left as built.
                        if (goods_status.equals("1")) {
                            tv_state_no.setTextColor(getResources().getColor(R.color.orange));
                            tv_state_yes.setTextColor(Color.parseColor("#5c5c5c"));
                            img_state_no.setVisibility(View.VISIBLE);
                            img_state_yes.setVisibility(View.GONE);

                            listName.clear();
                            listName.addAll(reasonList_no);
                            listid.clear();
                            listid.addAll(reasonIdList_no);
                            mRefund.update(listName);
                            mRefund.notifyDataSetChanged();

                        } else if (goods_status.equals("2")) {
                            tv_state_yes.setTextColor(getResources().getColor(R.color.orange));
                            tv_state_no.setTextColor(Color.parseColor("#5c5c5c"));
                            img_state_yes.setVisibility(View.VISIBLE);
                            img_state_no.setVisibility(View.GONE);
                            listName.clear();
                            listName.addAll(reasonList_yes);
                            listid.clear();
                            listid.addAll(reasonIdList_yes);
                            mRefund.update(listName);
                            mRefund.notifyDataSetChanged();

                        } else {
                            goods_status = "1";
                        }
                    } else {
                        tv_type_1.setEnabled(false);
                        tv_price.setEnabled(false);
                    }

                    // Preselects the saved reason by finding its id in listid. If no id matches,
                    // whyId is still set, but whyName stays empty and submit remains blocked.
                    if (!refund_reason_id.equals("")) {
                        whyId = refund_reason_id;
                        for (int i = 0; i < listid.size(); i++) {
                            if (whyId.equals(listid.get(i))) {
                                whyName = listName.get(i);
                                tv_why.setText(whyName);
                            }
                        }
                    }
                    // Setting the amount runs the text watcher, so a saved amount above the
                    // maximum brings up its dialog.
                    tv_price.setText(refund_amount);
                    break;
                // The dialog's buttons call comfire or cancel, and both finish the activity.
                case 2: // 退款申请成功
                    hideLoading();
                    SetPasswordDialog.DialogRegion(RefundApplyForActivity.this, "申请退款成功！", false, "好", "", true, "提示");
                    break;
                // Case 3 follows a successful upload: onUploadDone has already stored the URL and
                // id in the slot named by photoTag, so this shows it, reveals its delete button
                // and makes the next slot visible.
                case 3:
                    if (photoTag == 1) {
                        ImageLoader.getInstance().displayImage(img_productStr1, img_product1, options);
                        btn_product_del1.setVisibility(View.VISIBLE);
                        img_product2.setVisibility(View.VISIBLE);
                    } else if (photoTag == 2) {
                        ImageLoader.getInstance().displayImage(img_productStr2, img_product2, options);
                        btn_product_del2.setVisibility(View.VISIBLE);
                        img_product3.setVisibility(View.VISIBLE);
                    } else if (photoTag == 3) {
                        ImageLoader.getInstance().displayImage(img_productStr3, img_product3, options);
                        btn_product_del3.setVisibility(View.VISIBLE);
                    }

                    break;
                // Case 106 starts LoginActivity through the base class helper.
                case 106:// 用户没登陆
                    gotoActivityWithFinishOtherAll(RefundApplyForActivity.this, LoginActivity.class, false);
                    break;
            }

        }

    };

    @Override
    public void initUpload(int arg0) {

    }

    /**
     * Code 1 means the transfer finished; the server's JSON then decides success. On success
     * data.file and data.fileid are stored into the slot photoTag names, and case 3 shows the
     * image.
     */
    @Override
    public void onUploadDone(int code, String values) {
        hideLoading();
        if (code == 1) {
            try {
                JSONObject jsonObject = new JSONObject(values);
                if (jsonObject.getString("errcode").equals("0")) {
                    if (photoTag == 1) {
                        img_productStr1 = jsonObject.getJSONObject("data").getString("file");
                        img_productId1 = jsonObject.getJSONObject("data").getString("fileid");
                    } else if (photoTag == 2) {
                        img_productStr2 = jsonObject.getJSONObject("data").getString("file");
                        img_productId2 = jsonObject.getJSONObject("data").getString("fileid");
                    } else if (photoTag == 3) {
                        img_productStr3 = jsonObject.getJSONObject("data").getString("file");
                        img_productId3 = jsonObject.getJSONObject("data").getString("fileid");
                    }
                    sendToHandler(3, "上传成功");
                } else {
                    sendToHandler(0, jsonObject.getString("errmsg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendToHandler(0, "上传失败");
            }
        } else {
            sendToHandler(0, "上传失败");
        }
    }

    @Override
    public void onUploadFileEnd(String arg0) {

    }

    @Override
    public void onUploadProcess(String arg0) {

    }

    /**
     * Both buttons of the success dialog close the screen.
     */
    @Override
    public void comfire(String data) {
        finish();
    }

    @Override
    public void cancel() {
        finish();
    }

}
