/*
 * Collects return-shipment details for a refund (carrier, tracking number, phone, a note and an
 * optional photo) and posts them to the buyer_shipments endpoint. The carrier comes back from
 * ExpressActivity through onActivityResult with request code 1 and result code 2. A picked photo
 * is downscaled by getBitmap and uploaded through UploadUtil, whose onUploadDone stores the
 * returned file id in imgId for the later submit. Network and upload callbacks report through
 * sendToHandler, and the handler's message code decides whether to toast, show the photo, return
 * result 2 to the caller or open login.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidlibrary.util.image.UploadUtil;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.SelectPicActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写物流信息
 *
 */
public class DeliveryActivity extends BaseActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
    Button btn_back, btn_save;
    TextView tv_title, tv_express;
    EditText et_express_sn, et_phone, et_content;
    ImageView img_photo;
    RelativeLayout rl_express;
    UploadUtil uploadUtil;

    /**
     * Path handed to the upload; getBitmap overwrites it with a current-time name after saving the
     * thumbnail, and uploadFile sends this field.
     */
    private String upPath;
    /**
     * Decoded thumbnail kept until the upload succeeds, when handler case 2 shows it.
     */
    private Bitmap bitmap = null;
    /**
     * Request code for SelectPicActivity; onActivityResult matches it together with RESULT_OK.
     */
    public int TO_SELECT_PHOTO = 3;
    /**
     * File id from the last successful upload, sent as acc_files; it stays empty when no photo was
     * uploaded, and a later successful upload replaces it.
     */
    private String imgId = "";
    /**
     * Carrier code chosen in ExpressActivity; empty means none was picked, which blocks saving.
     */
    private String express_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);
        MyApplication.getInstance().addActivity(this);
        initUI();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_save = (Button) findViewById(R.id.btn_save);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_express = (TextView) findViewById(R.id.tv_express);
        tv_title.setText("填写物流信息");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_content = (EditText) findViewById(R.id.et_content);
        et_express_sn = (EditText) findViewById(R.id.et_express_sn);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        rl_express = (RelativeLayout) findViewById(R.id.rl_express);
        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        img_photo.setOnClickListener(this);
        rl_express.setOnClickListener(this);
        // The activity listens to its own uploads, so onUploadDone receives the server reply.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadProcessListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.rl_express:
                // Request code 1 pairs with the check in onActivityResult, where ExpressActivity
                // answers with result code 2.
                gotoActivityForResult(DeliveryActivity.this, ExpressActivity.class, 1, false);
                break;
            case R.id.img_photo:
                Intent photo = new Intent(this, SelectPicActivity.class);
                photo.putExtra("maxUploadCount", 5);
                this.startActivityForResult(photo, TO_SELECT_PHOTO);
                break;
            case R.id.btn_save:
                // Checks run in this order and only the first empty field is reported, so the
                // request goes out only when carrier, tracking number, phone and note are all
                // filled; the photo is optional.
                if ("".equals(express_code)) {
                    ToastUtil.showToast(this, "请选择物流公司");
                } else if (et_express_sn.getText().toString().equals("")) {
                    ToastUtil.showToast(this, "请输入物流单号");
                } else if (et_phone.getText().toString().equals("")) {
                    ToastUtil.showToast(this, "请输入手机号");
                } else if (et_content.getText().toString().equals("")) {
                    ToastUtil.showToast(this, "请输入退款说明");
                } else {
                    delivery();
                }
                break;
        }
    }

    /**
     * 提交物流信息
     */
    private void delivery() {
        // The handler hides this indicator on codes 0 and 1; code 106 switches to login without
        // hiding it.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // refund_id comes from the intent that started this screen; if the caller put none,
        // getStringExtra yields null.
        mHashMap.put("refund_id", getIntent().getStringExtra("refund_id"));
        mHashMap.put("express_code", express_code);
        mHashMap.put("express_sn", et_express_sn.getText().toString());
        mHashMap.put("phone", et_phone.getText().toString());
        mHashMap.put("remark", et_content.getText().toString());
        mHashMap.put("acc_files", imgId);
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/buyer_shipments", "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    // errcode "0" is success, "106" means not logged in and leads to login, and
                    // any other code shows the server's errmsg.
                    if (jsonObject.getString("errcode").equals("0")) {
                        sendToHandler(1, "提交成功");
                    } else if (jsonObject.getString("errcode").equals("106")) {//未登录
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 is what ExpressActivity sets together with the code and display-name
        // extras.
        if (requestCode == 1 && resultCode == 2) {
            express_code = data.getStringExtra("express_code");
            tv_express.setText(data.getStringExtra("express_name"));
        } else if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
            upPath = data.getStringExtra("photo_path");
            bitmap = getBitmap(upPath);
            // Without an upload token the photo is decoded but neither uploaded nor shown, and the
            // method returns before calling the superclass.
            if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                return;
            }
            uploadFile(upPath, Constant.UPLOAD_TOKEN);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap getBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so the sample size can be chosen before any
        // pixels are decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int decResult = opts.outHeight * 100 / opts.outWidth;// 高宽百分比
        int new_witdh = 550;
        int new_height = 550;

        // The longer side is divided by 550 and truncated: 1100×2200 gives 2200/550 = 4, 800×600
        // gives 800/550 → 1, and a 300×200 image leaves the size unset.
        if (opts.outHeight >= opts.outWidth) {
            if (opts.outHeight >= new_height) {
                opts.inSampleSize = (int) (opts.outHeight / (float) new_height);
            }
        } else {
            if (opts.outWidth >= new_witdh) {
                opts.inSampleSize = (int) (opts.outWidth / (float) new_witdh);
            }
        }
        // Clamps the sample size to 1..3, so the 2200-pixel example decodes at 3 rather than 4 and
        // an unset value becomes 1.
        if (opts.inSampleSize <= 0) {
            opts.inSampleSize = 1;
        } else if (opts.inSampleSize > 3) {
            opts.inSampleSize = 3;
        }
        // The second pass decodes pixels at the chosen sample size with ARGB_4444, half the bytes
        // per pixel of ARGB_8888.
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        bitmap = BitmapFactory.decodeFile(path, opts);
        // From here on upPath holds this time-based name instead of the picked path, and
        // uploadFile passes that name to UploadUtil.
        upPath = MyApplication.getInstance().getCurrentTime();//记录当前的时间,用于命名图片
        MyApplication.getInstance().imgManager.compressToFile(bitmap, null, upPath, 0);//保存截取的缩略图
        return bitmap;
    }

    private void uploadFile(String filePath, String upload_token) {
        showLoading();

        try {
            // The token is URL-encoded because it goes into the query string; if encoding fails
            // the raw token is used.
            upload_token = URLEncoder.encode(upload_token, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        // Sends the upPath field as the fileData part, with the encoded token as upload_auth and
        // image_version 1; the map of extra form fields is empty.
        uploadUtil.uploadFile(upPath, "fileData", Constant.upload_url + "upload.php?app=rest&act=upload_in_files&upload_auth=" + upload_token + "&image_version=" + 1, mHashMap);
    }

    @Override
    public void initUpload(int count) {

    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        //上传完成方法
        hideLoading();
        // Response code 1 counts as a finished transfer; anything else, or a reply that is not
        // JSON with errcode and data.fileid, shows an upload failure.
        if (responseCode == 1) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.getString("errcode").equals("0")) {
                    // Only success sets imgId, so a failed upload keeps the id of any earlier one.
                    imgId = jsonObject.getJSONObject("data").getString("fileid");
                    sendToHandler(2, "上传成功");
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
    public void onUploadProcess(String uploadSize) {
        //上传进度显示
    }

    @Override
    public void onUploadFileEnd(String path) {

    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, and all UI updates for the callbacks run there.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(DeliveryActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1:
                    ToastUtil.showToast(DeliveryActivity.this, msg.obj.toString());
                    hideLoading();
                    // Result code 2 tells the caller shipping was submitted before this screen
                    // closes.
                    setResult(2);
                    onBackPressed();
                    break;
                case 2:
                    hideLoading();
                    img_photo.setImageBitmap(bitmap);
                    break;

                // Not logged in: opens LoginActivity and finishes the other activities; the
                // message text is not shown.
                case 106:
                    gotoActivityWithFinishOtherAll(DeliveryActivity.this, LoginActivity.class, false);
                    break;
            }

        }

        ;
    };

    /**
     * Wraps the code and text in a Message so callbacks never touch views directly; handleMessage
     * calls toString on the text, so it must not be null.
     */
    public void sendToHandler(int what, String msg) {
        Message m = handler.obtainMessage();
        m.obj = msg;
        m.what = what;
        handler.sendMessage(m);
    }
}
