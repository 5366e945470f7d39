/*
 * Runs the step of changing the bound phone where the user re-enters the number currently bound,
 * shown from Constant.USER_PHONE. The typed number is posted to usercenter/check_user_mobile. When
 * the server accepts it, the handler moves on to BoundNewNumberActivity, and on other outcomes it
 * toasts and clears the input. The screen reuses the activity_replace_phone layout and hides the
 * views this step does not use.
 */
package com.bridevio.imall.activity.my;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NumberVerifyActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_verify, btn_back, btn_mmediately_verify, btn_smsverify;
    private TextView tv_title, tv_shownumber, tv_showsmsverify, tv1, tv2, tv_phone_verify;
    private EditText ed_phone;
    private ImageView iv1, iv2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_replace_phone);
        // initView runs on this same thread and hides the loading indicator at its end, so it is
        // shown only briefly.
        this.showLoading();
        initView();
    }

    private void initView() {
        iv1 = findViewById(R.id.iv1);
        // The second step image and label are marked as current, and the first label is greyed.
        iv1.setImageResource(R.drawable.step);
        iv2 = findViewById(R.id.iv2);
        iv2.setImageResource(R.drawable.step_selected);

        tv1 = findViewById(R.id.tv1);
        tv1.setTextColor(Color.parseColor("#666666"));
        tv2 = findViewById(R.id.tv2);
        tv2.setTextColor(Color.parseColor("#39ac69"));

        btn_verify = findViewById(R.id.btn_numberverify1);
        btn_verify.setVisibility(View.GONE);
        btn_smsverify = findViewById(R.id.btn_smsverify);
        btn_smsverify.setVisibility(View.GONE);
        tv_phone_verify = findViewById(R.id.tv_phone_verify);
        tv_phone_verify.setVisibility(View.GONE);
        tv_shownumber = findViewById(R.id.tv_shownumber);
        tv_shownumber.setVisibility(View.VISIBLE);
        tv_shownumber.setText(Constant.USER_PHONE);
        tv_showsmsverify = findViewById(R.id.tv_showsmsverify);
        tv_showsmsverify.setVisibility(View.GONE);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("验证已绑定手机号");
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_mmediately_verify = findViewById(R.id.btn_mmediately_verify);
        btn_mmediately_verify.setVisibility(View.VISIBLE);
        btn_mmediately_verify.setOnClickListener(this);
        ed_phone = findViewById(R.id.ed_phone);
        ed_phone.setVisibility(View.VISIBLE);
        // Asks for a phone keypad and gives the field focus so typing can start at once.
        ed_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        ed_phone.setFocusable(true);
        ed_phone.setFocusableInTouchMode(true);
        ed_phone.requestFocus();
        hideLoading();
    }

    /**
     * Code 0 toasts and clears the input for another try, 1 moves to BoundNewNumberActivity, and
     * 106 sends the user to login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(NumberVerifyActivity.this, msg.obj.toString());
                    ed_phone.setText("");
                    break;
                case 1:
                    NumberVerifyActivity.this.gotoActivity(NumberVerifyActivity.this, BoundNewNumberActivity.class, true);
                    break;
                case 106:
                    NumberVerifyActivity.this.gotoActivityWithFinishOtherAll(NumberVerifyActivity.this, LoginActivity.class, false);
                    break;
                default:
                    break;
            }

        }
    };

    public void sendToHandler(int what, String str) {
        Message message = handler.obtainMessage();
        message.obj = str;
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_mmediately_verify:
                // Only emptiness is checked here; whether the number matches is decided by the
                // server.
                if (!ed_phone.getText().toString().isEmpty()) {
                    VerifyNumber();
                } else {
                    sendToHandler(0, "手机号码输入错误,请重试!");
                }
                break;
            default:
                break;
        }
    }

    private void VerifyNumber() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("user_mobile", ed_phone.getText().toString());
        // The fixed api_version value is sent with every check.
        mHashMap.put("api_version", "1.550");

        HttpRequest.getInstance().request(Constant.server_url
                + "/usercenter/check_user_mobile", "POST", mHashMap, this,
                new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            // errcode "0" advances with an empty message. Codes other than 0 and
                            // 106 show a fixed wrong-number toast instead of the server's errmsg,
                            // and a body that does not parse is reported with the network error
                            // text.
                            if (jsonObject.getString("errcode").equals("0")) {
                                sendToHandler(1, "");
                            } else if (jsonObject.getString("errcode").equals("106")) {
                                sendToHandler(106, jsonObject.getString("errmsg"));
                            } else {
                                sendToHandler(0, "手机号输入错误,请重试!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendToHandler(0, "网络异常");
                        }
                    }
                });

    }

}
