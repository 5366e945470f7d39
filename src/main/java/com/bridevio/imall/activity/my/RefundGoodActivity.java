/*
 * Lets the user submit a return of goods for an existing refund. On creation it loads the express
 * company list into a dropdown, then collects the chosen company, a tracking number and up to
 * three uploaded photos before posting them to the server. Network and upload callbacks do not
 * touch views directly; they call sendToHandler, and the handler shows toasts, fills photo slots,
 * refreshes the dropdown or opens the result dialog. The photo slot is held in photoTag: onClick
 * sets it before the picker opens, and onUploadDone and the handler read it when the upload
 * returns. Both dialog callbacks close the screen.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidlibrary.util.image.UploadUtil;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.SelectPicActivity;
import com.bridevio.imall.adapter.RefundBaseAdapter;
import com.bridevio.imall.dialog.SetPasswordDialog;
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

import org.json.JSONObject;

/**
 * Implements three callback interfaces: view clicks, upload progress from UploadUtil (only
 * onUploadDone does any work), and the buttons of the dialog shown after a successful submit.
 */
public class RefundGoodActivity extends BaseActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener, SetPasswordDialog.MyDialogInterface {
    /**
     * Built in initData with the same placeholder for loading, failure and empty URI, and used
     * when showing uploaded photos.
     */
    DisplayImageOptions options;
    RefundBaseAdapter mRefund;
    MyListView list_type;
    EditText express_fee, express_num;
    ImageView img_product1, img_product2, img_product3;
    Button btn_back, btn_submit;
    Button  btn_product_del1, btn_product_del2, btn_product_del3;
    TextView tv_title;
    private Intent intent;
    /**
     * Slot number (1 to 3) that the next uploaded photo goes into; it keeps its value until
     * another photo slot is tapped.
     */
    private int photoTag;
    RelativeLayout rla_type;
    /**
     * Company names in the order the response keys were iterated; list positions match adapter
     * rows, so the item click can index into it directly.
     */
    private List<String> listExpressName;
    TextView tv_express_name;
    ImageView im_type;
    /**
     * Str fields hold the image URL returned by the upload server ("file") for display, and Id
     * fields hold its "fileid" for submission; an empty string marks an empty slot.
     */
    private String img_productStr1 = "", img_productStr2 = "", img_productStr3 = "";
    private String img_productId1 = "", img_productId2 = "", img_productId3 = "";
    String order_id = "";
    String rec_id = "";
    String refund_id = "";
    String order_status_code = "";
    String refund_type = "1";
    String goods_status = "1";
    Button btn_save, btn_cancel;
    /**
     * True while the company dropdown is open; toggled by the header clicks and reset to false
     * when a company is picked.
     */
    boolean accordingType = false;
    /**
     * Message codes for the handler, except TO_SELECT_PHOTO, which is an activity request code; it
     * shares the value 3 with UPLOAD_PHOTO_SUCCESS, but the two are used on separate channels and
     * do not collide.
     */
    public static final int REQUEST_REFUND_GOOD_SUCCESS = 2;
    public static final int UPLOAD_PHOTO_SUCCESS = 3;
    public static final int TO_SELECT_PHOTO = 3;
    public static final int REQUEST_EXPRESS_COMPANY_SUCCESS = 4;
    UploadUtil uploadUtil;
    /**
     * Maps displayed company name to company code, so submit can turn the TextView text back into
     * a code; if two codes share a name, the later one wins here while the list keeps both names.
     */
    private HashMap<String, String> mapExpreHashMap;

    /**
     * Created on the thread that builds the activity, so every branch runs there and may update
     * views, whatever thread the callback that posted the message came from.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Error path: obj carries the message text, which is either the server's errmsg or
                // a fixed network, parse or upload error.
                case 0:
                    hideLoading();
                    Toast.makeText(RefundGoodActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_PHOTO_SUCCESS:
                    // Filling a slot reveals the next one, so photos can only be added in order:
                    // slot 2 appears after slot 1 is filled, and slot 3 after slot 2.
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
                case REQUEST_EXPRESS_COMPANY_SUCCESS:
                    hideLoading();
                    // The list stays null if the request failed, in which case the dropdown keeps
                    // its empty adapter.
                    if (listExpressName != null) {
                        mRefund.update(listExpressName);
                        // 重要：刷新mRefund内容
                        mRefund.notifyDataSetChanged();
                    }

                    break;
                case REQUEST_REFUND_GOOD_SUCCESS:
                    hideLoading();
                    // The activity is passed as context and implements the dialog's callback
                    // interface, whose comfire and cancel both finish the screen.
                    SetPasswordDialog.DialogRegion(RefundGoodActivity.this, "退货成功！", false, "好","", true,"提示");
                    break;
                case 1:
                    hideLoading();
                    Toast.makeText(RefundGoodActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    public static final String ORDER_STATE_20 = "20";
    public static final String ORDER_STATE_30 = "30";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund_good);
        initUI();
        initData();

    }

    private void initUI() {
        // Of these extras only refund_id is sent on submit; a missing order_status_code is turned
        // into an empty string.
        order_id = getIntent().getStringExtra("order_id");
        rec_id = getIntent().getStringExtra("rec_id");
        refund_id = getIntent().getStringExtra("refund_id");
        order_status_code = getIntent().getStringExtra("order_status_code");
        if (order_status_code == null) {
            order_status_code = "";
        }
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("退货");
        express_fee = (EditText) findViewById(R.id.express_fee);
        express_num = (EditText) findViewById(R.id.express_num);
        rla_type = (RelativeLayout) findViewById(R.id.rla_type);
        rla_type.setOnClickListener(this);
        tv_express_name = (TextView) findViewById(R.id.tv_express_name);
        im_type = (ImageView) findViewById(R.id.im_type);
        im_type.setOnClickListener(this);
        list_type = (MyListView) findViewById(R.id.list_type);
        list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listExpressName, the same list handed to the adapter, so
                // the text matches the tapped row; picking a company also closes the dropdown and
                // resets the arrow.
                tv_express_name.setText(listExpressName.get(position));
                accordingType = false;
                list_type.setVisibility(View.GONE);
                im_type.setImageResource(R.drawable.screening_uncheck_arrow);
            }
        });
        // The adapter starts empty and receives its names only when the company list request
        // succeeds.
        mRefund = new RefundBaseAdapter();
        mRefund.setLayoutInflater(getLayoutInflater());
        mRefund.setContext(this);
        list_type.setAdapter(mRefund);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        // Upload results come back to this activity through onUploadDone.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadProcessListener(this);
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
    }
    private void initData() {
        // The request is started before options is built; this is harmless because options is only
        // read after a photo upload, which needs a later user action.
        requestExpressCompanyList();
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.a01).showImageOnLoading(R.drawable.a01).showImageForEmptyUri(R.drawable.a01).build();
    }
    /**
     * Posts the return details; the company code comes from mapExpreHashMap, so the company list
     * must have loaded for the selected name to resolve to a code.
     */
    private void applyRefundGood() {
        showLoading();
        String url = Constant.server_url + "/refund/submit_refund_goods";
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("refund_id", refund_id);
        String code = mapExpreHashMap.get(tv_express_name.getText().toString());
        mHashMap.put("express_code", code);
        mHashMap.put("express_num", express_num.getText().toString());
        // Uploaded file ids joined by "|", see getImgIds.
        mHashMap.put("refund_img", getImgIds());
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(url, "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String str) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(str);
                    // errcode "0" means success; any other value shows the server's errmsg and
                    // stops here.
                    String errcode = jsonObject.getString("errcode");
                    if (!errcode.equals("0")) {
                        sendToHandler(0, jsonObject.getString("errmsg"));
                        return;
                    }
                    // The value is not used, but getString throws if "data" is missing, which
                    // sends the response to the parse-error branch instead of success.
                    jsonObject.getString("data");

                } catch (Exception e) {
                    e.printStackTrace();
                    sendToHandler(0, "解析异常");
                    return;
                }
                try {
                    sendToHandler(REQUEST_REFUND_GOOD_SUCCESS, "退货完成");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fetches the company list; the response "data" object is read with codes as keys and names as
     * values.
     */
    private void requestExpressCompanyList() {
        showLoading();
        String url = Constant.server_url + "/refund/get_express_company_list";
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(url, "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String str) {
                JSONObject jsonObject;
                JSONObject data;
                try {
                    jsonObject = new JSONObject(str);
                    String errcode = jsonObject.getString("errcode");
                    if (!errcode.equals("0")) {
                        sendToHandler(0, jsonObject.getString("errmsg"));
                        return;
                    }
                    // The collections are only replaced after errcode is checked, so an error
                    // response leaves the earlier ones in place, which are null on the first load.
                    listExpressName = new ArrayList<String>();
                    mapExpreHashMap = new HashMap<String, String>();
                    // For example, data {"A1":"Alpha"} results in map Alpha→A1 and list [Alpha].
                    data = jsonObject.getJSONObject("data");

                } catch (Exception e) {
                    e.printStackTrace();
                    sendToHandler(0, "解析异常");
                    return;
                }
                try {
                    String company_code = "";//物流公司代码
                    String company_name = "";//物流公司名称
                    Iterator<?> it = data.keys();
                    while (it.hasNext()) {
                        company_code = it.next().toString();
                        company_name = data.optString(company_code);
                        mapExpreHashMap.put(company_name, company_code);
                        listExpressName.add(company_name);
                    }
                    // Posted through the handler so the adapter update and notifyDataSetChanged
                    // run on the handler's thread.
                    sendToHandler(REQUEST_EXPRESS_COMPANY_SUCCESS, "获取物流公司列表");
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.img_product1:
                // The slot is recorded before the picker starts because the picker result and the
                // upload result do not say which slot they belong to; maxUploadCount 1 asks for a
                // single image.
                photoTag = 1;
                intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("maxUploadCount", 1);
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.btn_product_del1:
                deletePhoto(1);
                break;
            case R.id.img_product2:
                photoTag = 2;
                intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("maxUploadCount", 1);
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.btn_product_del2:
                deletePhoto(2);
                break;
            case R.id.img_product3:
                photoTag = 3;
                intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("maxUploadCount", 1);
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.btn_product_del3:
                deletePhoto(3);
                break;
            // The header row and its arrow both toggle the same dropdown.
            case R.id.rla_type:
            case R.id.im_type:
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
                // Company and tracking number are required; photos are optional, and with none
                // uploaded refund_img is sent as an empty string.
                if (TextUtils.isEmpty(tv_express_name.getText()) || TextUtils.isEmpty(express_num.getText())) {
                    ToastUtil.showToast(getApplicationContext(), "请填写完整所有必填项！");
                    return;
                }
                applyRefundGood();
                break;
            default:
                break;
        }
    }

    /**
     * Joins the filled slot ids in slot order; for example ids "a", "b", "" give "a|b", and only
     * "a" gives "a".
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
     * Removes a photo and moves later photos forward so filled slots stay contiguous from slot 1.
     * For example, with [A,B,C], deleting 1 gives [B,C,empty]: slot 3 shows the add image and its
     * delete button is hidden. With [A,B,empty], deleting 1 gives [B,empty], and slot 3 is hidden
     * again.
     */
    private void deletePhoto(int value) {
        if (value == 1) {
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
                img_product1.setImageResource(R.drawable.add_photo);
                img_productStr1 = "";
                img_productId1 = "";
                btn_product_del1.setVisibility(View.GONE);
                img_product2.setVisibility(View.GONE);
            }

        } else if (value == 2) {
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
            img_product3.setImageResource(R.drawable.add_photo);
            img_productStr3 = "";
            img_productId3 = "";
            btn_product_del3.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker can answer in two ways: result 1 carries one path in "photo_path", and result
        // 3 carries a list in "photo_paths", of which only the first entry is uploaded. Both
        // require an upload token before uploading.
        if (resultCode == 1 && requestCode == TO_SELECT_PHOTO) {
            String upPath = data.getStringExtra("photo_path");
            if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                return;
            }
            uploadFile(upPath, Constant.UPLOAD_TOKEN);
        }else if (resultCode == 3 && requestCode == TO_SELECT_PHOTO) {
            if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                return;
            }
            ArrayList<String> path = data.getStringArrayListExtra("photo_paths");
            uploadFile(path.get(0), Constant.UPLOAD_TOKEN);
        }


        // The superclass gets every result, including ones this screen ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The token is URL-encoded because it goes into the query string; if encoding throws, the raw
     * token is used. The file is sent in the "fileData" form field with no other parameters, and
     * the answer arrives in onUploadDone.
     */
    private void uploadFile(String filePath, String upload_token2) {
        showLoading();
        try {
            upload_token2 = URLEncoder.encode(upload_token2, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String url = Constant.upload_url + "upload.php?app=rest&act=upload_in_files&upload_auth=" + upload_token2 + "&image_version=1";
        HashMap<String, String> params = new HashMap<String, String>();
        uploadUtil.uploadFile(filePath, "fileData", url, params);
    }

    /**
     * Wraps a code and text into a handler message; network and upload callbacks use this instead
     * of touching views directly.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Required by UploadUtil.OnUploadProcessListener; no progress is shown.
     */
    @Override
    public void initUpload(int fileCount) {

    }

    @Override
    public void onUploadProcess(String uploadSize) {

    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        // The loading indicator is hidden for every upload outcome before the response is checked.
        hideLoading();
        // Only responseCode 1 has its body parsed; any other code shows the upload-failed toast.
        if (responseCode == 1) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(message);
                String errcode = jsonObject.getString("errcode");
                if (errcode.equals("0")) {
                    // The URL and id are stored in the slot chosen when the photo was tapped; any
                    // other photoTag value stores nothing but still reports success.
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
                    // The handler then displays the stored URL and reveals the next slot.
                    sendToHandler(UPLOAD_PHOTO_SUCCESS, "上传成功");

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
    public void onUploadFileEnd(String filePath) {

    }
    @Override
    public void comfire(String data) {
        finish();
    }

    @Override
    public void cancel() {
        finish();
    }
}
