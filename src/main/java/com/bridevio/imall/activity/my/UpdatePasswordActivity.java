/*
 * Lets the user set a new password in one of two modes chosen by the "type" intent extra: a reset
 * that sends the phone and captcha extras with the new password, or a change that sends the old
 * and new passwords. onClick validates the fields locally and only then calls the matching request
 * method. Each network callback turns its outcome into a message code through sendToHandler. The
 * handler then shows a toast and either stays, closes the screen on success, or sends the user to
 * login on code 106.
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

/**
 * The view fields are filled in initUI from onCreate, which runs before any click or handler
 * message can reach them.
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {
    Button btn_back, btn_save;
    TextView tv_right, tv_title;
    EditText et_old_pwd, et_new_pwd, et_new_pwd_again;
    /**
     * Shown only in change mode and hidden in reset mode; any other type leaves the visibility the
     * layout gives it.
     */
    RelativeLayout rla_shop_info;
    /**
     * Holds the mode read in initUI; only "forgot_password" and "change_password" get a title,
     * button text and save behaviour, so any other value leaves the save button doing nothing.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        MyApplication.getInstance().addActivity(this);
        initUI();
    }

    private void initUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        // Only the first new-password field gets the space filter; the old-password and
        // confirmation fields accept any input.
        et_new_pwd.setFilters(new InputFilter[]{spaceFilter});
        et_new_pwd_again = (EditText) findViewById(R.id.et_new_pwd_again);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        rla_shop_info = (RelativeLayout) findViewById(R.id.rla_shop_info);

        // The caller's "type" extra selects the mode; the title and button text set below replace
        // whatever the layout defines.
        type = getIntent().getStringExtra("type");
        if (type.equals("forgot_password")) {
            tv_title.setText("重置密码");
            btn_save.setText("提交");
            rla_shop_info.setVisibility(View.GONE);
        } else if (type.equals("change_password")) {
            tv_title.setText("修改密码");
            btn_save.setText("确定修改");
            rla_shop_info.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                // Checks run in order and stop at the first failure, so only one toast appears;
                // e.g. new "abc" with an empty confirmation reports the missing confirmation, not
                // a mismatch.
                if (type.equals("forgot_password")) {
                    if (et_new_pwd.getText().toString().equals("")) {
                        ToastUtil.showToast(this, "请输入新密码");
                    } else if (et_new_pwd_again.getText().toString().equals("")) {
                        ToastUtil.showToast(this, "请再次输入新密码");
                    } else if (!et_new_pwd.getText().toString().equals(et_new_pwd_again.getText().toString())) {
                        ToastUtil.showToast(this, "两次输入的新密码不一致");
                    } else {
                        setPassword();
                    }
                } else if (type.equals("change_password")) {
                    if (et_old_pwd.getText().toString().equals("")) {
                        ToastUtil.showToast(this, "请输入旧密码");
                    } else if (et_new_pwd.getText().toString().equals("")) {
                        ToastUtil.showToast(this, "请输入新密码");
                    } else if (et_new_pwd_again.getText().toString().equals("")) {
                        ToastUtil.showToast(this, "请再次输入新密码");
                    } else if (et_new_pwd.getText().toString().equals(et_old_pwd.getText().toString())) {
                        ToastUtil.showToast(this, "新密码不能与旧密码一致");
                    } else if (!et_new_pwd.getText().toString().equals(et_new_pwd_again.getText().toString())) {
                        ToastUtil.showToast(this, "两次输入的新密码不一致");
                    } else {
                        updatePassword();
                    }
                }
                break;
        }
    }

    /**
     * The phone and captcha come from the launching intent's extras, not from this screen, and the
     * new password is sent under "newpassword".
     */
    private void setPassword() {
        // Paired with hideLoading in handler codes 0 and 1.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("phone", getIntent().getStringExtra("phone"));
        mHashMap.put("captcha", getIntent().getStringExtra("captcha"));
        mHashMap.put("newpassword", et_new_pwd.getText().toString());
        mHashMap.put("api_version", "1.550");
        // The callbacks do not touch views themselves; they pass a code and text to sendToHandler
        // and leave all UI work to the handler.
        HttpRequest.getInstance().request(Constant.server_url + "register/change_password", "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    // errcode is compared as a string: "0" is success, "106" forwards to login,
                    // any other value shows the server's errmsg; a body that is not JSON or lacks
                    // errcode or errmsg ends in the catch with a parse-error toast.
                    if (jsonObject.getString("errcode").equals("0")) {
                        sendToHandler(1, "设置成功");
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

    /**
     * The change request uses the keys "old_password" and "new_password", unlike the reset
     * request's "newpassword".
     */
    private void updatePassword() {
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("old_password", et_old_pwd.getText().toString());
        mHashMap.put("new_password", et_new_pwd.getText().toString());
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "usercenter/changepwd", "POST", mHashMap, this, new AsyncListener() {

            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {
                        sendToHandler(1, "修改成功");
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

    /**
     * 发送数据给handler
     */
    public void sendToHandler(int what, String string) {
        // obtainMessage takes a pooled Message already targeted at this handler; what selects the
        // branch in handleMessage and obj carries the toast text.
        Message message = handler.obtainMessage();
        message.obj = string;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread constructing
     * the activity, the main thread, and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(UpdatePasswordActivity.this, msg.obj.toString());
                    hideLoading();
                    break;
                case 1:
                    ToastUtil.showToast(UpdatePasswordActivity.this, msg.obj.toString());
                    hideLoading();
                    // Result code 2 tells the launching activity the password was set; it is set
                    // before onBackPressed so it is delivered when the screen finishes.
                    setResult(2);
                    onBackPressed();
                    break;
                case 106:
                    // Code 106 opens LoginActivity and closes the other activities; the server's
                    // errmsg is not shown.
                    gotoActivityWithFinishOtherAll(UpdatePasswordActivity.this, LoginActivity.class, false);
                    break;
            }
        }

    };
    /**
     * Drops an edit whose inserted text is exactly one space: returning "" replaces it with
     * nothing, returning null keeps the input unchanged. A longer source such as a pasted "a b" is
     * not equal to " " and passes through.
     */
    InputFilter spaceFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (source.toString().equals(" ")) {

                ToastUtil.showToast(UpdatePasswordActivity.this, "密码不能为空格!");

                return "";
            }

            return null;
        }
    };
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                String str = s.toString();
                str.substring(str.length() - 1);
                Boolean isOK = str.matches("[A-Za-z0-9_\u4e00-\u9fa5]+");
                if (!isOK) {
                    ToastUtil.showToast(UpdatePasswordActivity.this, "请使用英文字母,数字,汉字和'_'(下划线)!");
                    s.delete(str.length() - 1, str.length());
                }

            }

        }
    };


}
