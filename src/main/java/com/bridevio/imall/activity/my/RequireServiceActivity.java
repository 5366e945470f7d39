/*
 * Lets a signed-in user ask the platform to step into a refund, sending a phone number, a remark
 * and an optional photo for the refund id given by the launching intent. A tapped image opens a
 * picker; the chosen photo is downscaled, saved to a new file and uploaded first, and the server's
 * file id is kept for the later request. Both the upload callback and the request callback post
 * codes to one handler, which shows toasts, hides the loading view, shows the photo, closes the
 * screen or opens login. The photo must finish uploading before submitting if it is to be
 * attached.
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
import android.widget.TextView;

import com.androidlibrary.util.image.UploadUtil;
import com.androidlibrary.util.image.UploadUtil.OnUploadProcessListener;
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

public class RequireServiceActivity extends BaseActivity implements View.OnClickListener, OnUploadProcessListener {
    Button btn_back, btn_save;
    TextView tv_title;
    EditText et_phone, et_content;
    ImageView img_photo;
    private Bitmap bitmap = null;
    public int TO_SELECT_PHOTO = 3;
    /**
     * Stays empty until an upload succeeds, so a request sent without a photo, or before the
     * upload ends, carries an empty "img" value; a failed later upload keeps the earlier id.
     */
    private String imgId = "";
    /**
     * Holds the picker's path only briefly: getBitmap replaces it with the name of the compressed
     * copy, and that copy is what gets uploaded.
     */
    private String upPath;
    UploadUtil uploadUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_require_service);
        MyApplication.getInstance().addActivity(this);
        initUI();
    }

    private void initUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_save = (Button) findViewById(R.id.btn_save);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("申请平台介入");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_content = (EditText) findViewById(R.id.et_content);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        img_photo.setOnClickListener(this);

        uploadUtil = new UploadUtil();
        // Registering this activity routes upload results to onUploadDone.
        uploadUtil.setOnUploadProcessListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.img_photo:
                intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("maxUploadCount", 5);
                startActivityForResult(intent, TO_SELECT_PHOTO);
                break;
            case R.id.btn_save:
                // Only an empty string is rejected, so a value of spaces passes and goes to the
                // server.
                if (et_phone.getText().toString().equals("")) {
                    ToastUtil.showToast(this, "请输入手机号");
                    return;
                }
                if (et_content.getText().toString().equals("")) {
                    ToastUtil.showToast(this, "请输入退款说明");
                    return;
                }
                requireService();
                break;
        }
    }

    private void requireService() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        // Read from the intent that opened this screen; if the caller gave none, the value put is
        // null.
        mHashMap.put("refund_id", getIntent().getStringExtra("refund_id"));
        mHashMap.put("phone", et_phone.getText().toString());
        mHashMap.put("remark", et_content.getText().toString());
        mHashMap.put("img", imgId);
        mHashMap.put("api_version", "1.550");

        // Both callbacks hand their outcome to sendToHandler instead of touching views, so toasts
        // and hideLoading run in handleMessage.
        HttpRequest.getInstance().request(Constant.server_url + "order/require_customer_service", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(values);
                    // Maps the server reply to handler codes: errcode "0" gives 1, "106" gives
                    // 106, any other gives 0 with the server's errmsg; a reply that is not JSON or
                    // lacks these keys also gives 0.
                    if (jsonObject.getString("errcode").equals("0")) {
                        sendToHandler(1, "申请成功");
                    } else if(jsonObject.getString("errcode").equals("106")){
                        sendToHandler(106,jsonObject.getString("errmsg"));
                    }else {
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
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity, the main thread here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(RequireServiceActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1:
                    ToastUtil.showToast(RequireServiceActivity.this, msg.obj.toString());
                    hideLoading();
                    // The result code is set before leaving so the caller sees 2 on success.
                    setResult(2);
                    onBackPressed();
                    break;
                case 2:
                    hideLoading();
                    img_photo.setImageBitmap(bitmap);
                    break;
                case 106:
                    // Unlike the other cases this does not call hideLoading; every other screen is
                    // finished and login opens.
                    gotoActivityWithFinishOtherAll(RequireServiceActivity.this, LoginActivity.class, false);
                    break;

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker answers 1 with one photo under "photo_path". A cancelled picker leaves the
        // current image, imgId and upPath unchanged.
        if (resultCode == 1) {
            if (requestCode == TO_SELECT_PHOTO) {
                upPath = data.getStringExtra("photo_path");
                // getBitmap must run first: it overwrites the upPath field, which the next call
                // passes to uploadFile.
                bitmap = getBitmap(upPath);

                // With no upload token the photo is decoded but not shown and nothing is uploaded.
                if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                    ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                    return;
                }
                uploadFile(upPath, Constant.UPLOAD_TOKEN);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap getBitmap(String bitmap_path) {

        int imgWidth = 550;
        int imgHeight = 550;
        int be = 1;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // This first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmap_path, options);
        int width = options.outHeight * 100 / options.outWidth;

        // The sample size comes from the longer side over 550; for 2000x1500 the width wins and
        // 2000/550 truncates to 3, while 1000x800 gives 1.
        if (options.outHeight >= options.outWidth) {
            if (options.outHeight >= imgHeight) {
                be = (int) (options.outHeight / (float) imgHeight);
            }
        } else {
            if (options.outWidth >= imgWidth) {
                be = (int) (options.outWidth / (float) imgWidth);
            }
        }
        // Clamped to 1..3, so a 4000-pixel side (ratio 7) is still sampled by only 3 and may stay
        // larger than 550.
        if (be <= 0) {
            be = 1;
        } else if (be > 3) {
            be = 3;
        }
        options.inSampleSize = be;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Two bytes per pixel instead of four, halving memory at the cost of colour depth.
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;

        bitmap = BitmapFactory.decodeFile(bitmap_path, options);
        // The compressed copy is written under a name from getCurrentTime, so each pick makes a
        // new file.
        upPath = MyApplication.getInstance().getCurrentTime();
        MyApplication.getInstance().imgManager.compressToFile(bitmap, null, upPath, 0);
        return bitmap;
    }

    private void uploadFile(String upPath, String upload_token) {
        showLoading();
        try {
            // The token goes into the query string, so it is URL-encoded; if encoding fails the
            // raw token is used.
            upload_token = URLEncoder.encode(upload_token, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        // The file is sent under the form field "fileData" with no extra fields, as the map stays
        // empty.
        uploadUtil.uploadFile(upPath, "fileData", Constant.upload_url + "upload.php?app=rest&act=upload_in_files&upload_auth=" + upload_token + "&image_version=" + 1, mHashMap);
    }

    /**
     * 上传开始时动作,可显示总数等
     *
     * @param fileCount
     */
    @Override
    public void initUpload(int fileCount) {
    }

    @Override
    public void onUploadDone(int code, String result) {
        // Loading is hidden on every outcome before the reply is parsed.
        hideLoading();
        // Code 1 alone means success; the JSON must then have errcode "0" and data.fileid, and any
        // parse error or missing key ends as an upload failure toast.
        if (code == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("errcode").equals("0")) {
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
    }

    /**
     * 上传服务器响应回调
     *
     * @param responseMsg
     */
    @Override
    public void onUploadFileEnd(String responseMsg) {
    }


    /**
     * 发送到主线程（message）
     */
    public void sendToHandler(int what, String obj) {
        // obtainMessage reuses a pooled Message bound to this handler; what picks the handler case
        // and obj carries the toast text.
        Message message = handler.obtainMessage();
        message.obj = obj;
        message.what = what;
        handler.sendMessage(message);
    }
}
