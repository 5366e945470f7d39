/*
 * Shows the user's profile: name and phone from Constant, plus a head image loaded from the stored
 * "user_head" URL and refreshed from the user-center endpoint on every resume. Changing the head
 * runs as a chain. Tapping the image opens SelectPicActivity for a result, and the chosen file is
 * uploaded with UploadUtil. onUploadDone then stores the returned URL and file id, and a Handler
 * message triggers updateHead, whose success clears the image caches and redisplays the head.
 * Network and upload callbacks report through sendToHandler, so UI changes and the next step of
 * the chain run on the main thread, and server code 106 sends the user to the login screen.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料Activity
 */
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener, OnUploadProcessListener {
    TextView tv_title;
    TextView tv_name;
    TextView tv_numbernow;
    TextView tv_replace;
    Bundle bundle = null;
    RoundedImageView user_icon;
    UploadUtil uploadUtil;
    private Button btn_back;
    /**
     * Message what codes for the Handler; 3 here is a message code and is separate from
     * TO_SELECT_PHOTO, an activity request code that has the same value.
     */
    private static final int REQUSET_UPLOADDOWN_SUCCESS = 3;
    private static final int REQUSET_UPDATE_HEAD_SUCCESS = 4;
    private static final int REQUSET_GET_USERINFO_SUCCESS = 5;
    /**
     * Request code for SelectPicActivity, checked in onActivityResult together with the result
     * code.
     */
    public int TO_SELECT_PHOTO = 3;
    /**
     * File id returned by the upload in onUploadDone and sent as "file_id" by updateHead, so it
     * must be set before REQUSET_UPLOADDOWN_SUCCESS is handled.
     */
    private String headId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, or the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        MyApplication.getInstance().addActivity(this);
        // The loading shown here is hidden again at the end of initView.
        showLoading();
        initView();
    }

    /*
       handler回调
        */
    public void sendToHandler(int what, String obj) {
        // Network and upload callbacks use this to hand their results to the Handler below instead
        // of touching views themselves.
        Message msg = handler.obtainMessage();
        msg.obj = obj;
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Bound to the main thread's looper because it is created during construction; each case
     * matches a code passed to sendToHandler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 错误提示
                    ToastUtil.showToast(PersonalDataActivity.this,msg.obj.toString());
                    hideLoading();
                    break;
                // Second step of the head change: onUploadDone has already stored headId, so the
                // server record can now be updated.
                case REQUSET_UPLOADDOWN_SUCCESS:// 上传图片成功
                    updateHead();
                    break;
                case REQUSET_UPDATE_HEAD_SUCCESS:// 更新头像成功
                    hideLoading();
                    ToastUtil.showToast(PersonalDataActivity.this,msg.obj.toString());
                    // Clearing both caches first forces a fresh download even when the head URL is
                    // unchanged but the image behind it is new.
                    initImageLoader();
                    BridevioImageLoader.getLoaer(mContext).displayImage(MyApplication.getInstance().getSharedPreferences().getString("user_head"), user_icon);
                    break;
                case REQUSET_GET_USERINFO_SUCCESS:
                    hideLoading();
                    tv_numbernow.setText(Constant.USER_PHONE);
                    initImageLoader();
                    BridevioImageLoader.getLoaer(mContext).displayImage(MyApplication.getInstance().getSharedPreferences().getString("user_head"), user_icon);
                    break;

                // Shows no message; opens the login screen and finishes all other activities.
                case 106://登录过期
                    gotoActivityWithFinishOtherAll(PersonalDataActivity.this, LoginActivity.class, false);
                    break;
                case 1:
                    hideLoading();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * 初始化Imageloader的缓存
     */
    private void initImageLoader() {
        // Drops the memory and disk copies of every image held by the shared ImageLoader, not only
        // the head.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("个人资料");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_numbernow = (TextView) findViewById(R.id.tv_numbernow);
        // Uses whatever Constant holds now; the resume refresh sets it again when
        // REQUSET_GET_USERINFO_SUCCESS arrives.
        tv_numbernow.setText(Constant.USER_PHONE);
        tv_replace = (TextView) findViewById(R.id.tv_replace);
        tv_replace.setOnClickListener(this);
        user_icon = (RoundedImageView) findViewById(R.id.user_icon);
        user_icon.setOnClickListener(this);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_name.setText(Constant.USER_NAME);
        uploadUtil = new UploadUtil();
        // This activity receives onUploadDone, so the upload result drives the rest of the
        // head-change chain.
        uploadUtil.setOnUploadProcessListener(this);// 设置监听器监听上传状态
        hideLoading();
    }

    /**
     * 请求网络获取用户信息
     */
    private void getUserinfo() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("api_version","1.550");
        HttpRequest.getInstance().request(Constant.server_url + "usercenter/index",
                "POST", mHashMap, PersonalDataActivity.this, new AsyncListener() {
                    @Override
                    public void onException(Object obj) {
                        // A failed request sends an empty toast text, and the what 0 case also
                        // hides loading.
                        sendToHandler(0,"");
                    }

                    @Override
                    public void onComplete(String response) {
                        try {
                            JSONObject mJSONObject = new JSONObject(response);
                            // getString turns a numeric 0 into "0", so both a number and a string
                            // errcode match.
                            if (mJSONObject.getString("errcode").equals("0")) {
                                // Order counts are written as strings; optString yields "" for a
                                // missing key, while a missing "data" or "user_order" throws and
                                // is caught below without any message being sent.
                                MyApplication.getInstance().getSharedPreferences().setString("not_installed", mJSONObject.getJSONObject("data").getJSONObject("user_order").optString("not_installed"));
                                MyApplication.getInstance().getSharedPreferences().setString("collection", mJSONObject.getJSONObject("data").getJSONObject("user_order").optString("collection"));
                                MyApplication.getInstance().getSharedPreferences().setString("non_payment", mJSONObject.getJSONObject("data").getJSONObject("user_order").optString("non_payment"));
                                MyApplication.getInstance().getSharedPreferences().setString("non_delivery", mJSONObject.getJSONObject("data").getJSONObject("user_order").optString("non_delivery"));
                                MyApplication.getInstance().getSharedPreferences().setString("non_receiving", mJSONObject.getJSONObject("data").getJSONObject("user_order").optString("non_receiving"));
                                MyApplication.getInstance().getSharedPreferences().setString("non_evaluation", mJSONObject.getJSONObject("data").getJSONObject("user_order").optString("non_evaluation"));
                                MyApplication.getInstance().getSharedPreferences().setString("refund", mJSONObject.getJSONObject("data").getJSONObject("user_order").optString("refund"));
                                // Constant keeps the values in memory and the preferences keep
                                // them for later reads; the Handler reads the head URL back from
                                // preferences.
                                Constant.USER_PHONE = mJSONObject.getJSONObject("data").getJSONObject("user_info").optString("user_tel");
                                Constant.USER_HEAD = mJSONObject.getJSONObject("data").getJSONObject("user_info").optString("user_head");
                                MyApplication.getInstance().getSharedPreferences().setString("user_phone", Constant.USER_PHONE);
                                MyApplication.getInstance().getSharedPreferences().setString("user_head", Constant.USER_HEAD);
                                sendToHandler(REQUSET_GET_USERINFO_SUCCESS, "");
                            } else if (mJSONObject.getString("errcode").equals("106")) {
                                sendToHandler(106, mJSONObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 请求网络更新头像
     */
    protected void updateHead() {
        // Shown again after onUploadDone hid it; either the success case or the error case of the
        // Handler hides it.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("file_id", headId);
        mHashMap.put("api_version","1.550");
        HttpRequest.getInstance().request(
                Constant.server_url + "usercenter/update_head", "POST",
                mHashMap, PersonalDataActivity.this, new AsyncListener() {
                    @Override
                    public void onException(Object obj) {
                        sendToHandler(0,"网络异常");
                    }

                    @Override
                    public void onComplete(String response) {
                        try {
                            JSONObject mJSONObject = new JSONObject(response);
                            if (mJSONObject.getString("errcode").equals("0")) {
                                sendToHandler(REQUSET_UPDATE_HEAD_SUCCESS, "更新成功");
                            } else if (mJSONObject.getString("errcode").equals(
                                    "106")) {
                                sendToHandler(106, mJSONObject.getString("errmsg"));
                            } else {
                                sendToHandler(0, mJSONObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure still reaches the Handler, so loading is hidden and
                            // a toast is shown.
                            sendToHandler(0, "解析异常");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate and each return from
        // SelectPicActivity or ReplacePhoneActivity.
        getUserinfo();
        // An empty stored URL shows the bundled logo; otherwise the caches are cleared and the URL
        // is loaded again.
        if (!"".equals(MyApplication.getInstance().getSharedPreferences().getString("user_head"))) {
            initImageLoader();
            BridevioImageLoader.getLoaer(mContext).displayImage(MyApplication.getInstance().getSharedPreferences().getString("user_head"), user_icon);
        } else {
            user_icon.setImageResource(R.drawable.login_logo);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 1 returns one path in "photo_path", and resultCode 3 returns a list in
        // "photo_paths" of which only the first entry is uploaded; any other result does nothing
        // here.
        if (resultCode == 1 && requestCode == TO_SELECT_PHOTO) {
            String upPath = data.getStringExtra("photo_path");
            // Without an upload token no upload starts and only a toast is shown.
            if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                return;
            }
            uploadFile(upPath, Constant.UPLOAD_TOKEN);
        } else if (resultCode == 3 && requestCode == TO_SELECT_PHOTO){
            if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                return;
            }
            ArrayList<String> list = data.getStringArrayListExtra("photo_paths");
            uploadFile(list.get(0),Constant.UPLOAD_TOKEN);

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void uploadFile(String imgUrl, String upload_token) {
        showLoading();
        try {
            // The token is placed in a query string, so it is URL-encoded first; if encoding
            // throws, the raw token is used.
            upload_token = URLEncoder.encode(upload_token, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // No extra form fields are sent; the file goes under the part name "fileData".
        Map<String, String> params = new HashMap<String, String>();
        uploadUtil.uploadFile(imgUrl, "fileData", Constant.upload_url + "upload.php?app=rest&act=upload_in_files&upload_auth=" + upload_token + "&image_version=1", params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_replace:
                bundle = new Bundle();
                // Passes the phone stored in preferences, not the value in Constant.
                bundle.putString("number", MyApplication.getInstance().getSharedPreferences().getString("user_phone"));
                gotoActivityWithData(PersonalDataActivity.this, ReplacePhoneActivity.class, bundle, false);
                break;
            case R.id.user_icon:
                // Records an analytics event before opening the picker.
                MobclickAgent.onEvent(this, "my_portrait");
                Intent intent = new Intent(PersonalDataActivity.this, SelectPicActivity.class);
                // Limits the picker to one image.
                intent.putExtra("maxUploadCount",1);
                intent.putExtra("type","head_photo");
                this.startActivityForResult(intent, TO_SELECT_PHOTO);
                break;

        }
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        // Loading is hidden before the result is checked; on success updateHead shows it again.
        hideLoading();
        // Only responseCode 1 is treated as a finished upload; any other code leads to the
        // upload-failure toast.
        if (responseCode == 1) {
            try {
                JSONObject mJsonObject = new JSONObject(message);
                if (mJsonObject.getString("errcode").equals("0")) {
                    // The new URL is stored before the server update, so a later resume shows the
                    // new image even if updateHead fails.
                    Constant.USER_HEAD = mJsonObject.getJSONObject("data")
                            .getString("file");
                    MyApplication.getInstance().getSharedPreferences().setString(
                            "user_head", Constant.USER_HEAD);
                    // Saved for updateHead, which reads it when message 3 is handled.
                    headId = mJsonObject.getJSONObject("data").getString(
                            "fileid");
                    sendToHandler(REQUSET_UPLOADDOWN_SUCCESS, "上传成功");
                } else {
                    sendToHandler(0, mJsonObject.getString("errmsg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendToHandler(0, "上传失败");
            }
        } else {
            sendToHandler(0, "上传失败");

        }
    }

    /**
     * Progress hooks required by the listener; upload progress is not shown.
     */
    @Override
    public void initUpload(int count) {

    }

    @Override
    public void onUploadProcess(String uploadSize) {

    }

    @Override
    public void onUploadFileEnd(String fileName) {

    }

}
