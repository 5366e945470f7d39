/*
 * Entry screen for changing the bound phone number: it offers two verification choices and
 * forwards the current number, taken from the launch extras, to whichever one the user picks. One
 * button opens NumberVerifyActivity and the other SmsVerifyActivity, each given the number under
 * the key "number".
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;

public class ReplacePhoneActivity extends BaseActivity implements View.OnClickListener {
	// 标题
	private TextView tv_title;
	// 返回按钮
	private Button btn_back;
	// 当前手机号码
	private String number;
	//验证原手机
	private TextView tv_phone_verify;
	// 显示手机号码
	private TextView tv_shownumber;
	// 号码验证
	private Button btn_numberverify1;
	// 显示短信验证
	private TextView tv_showsmsverify;
	// 短信验证
	private Button btn_smsverify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_replace_phone);
		number = this.getIntent().getExtras().getString("number");
		initView();
	}

	private void initView() {
		btn_numberverify1 = (Button) findViewById(R.id.btn_numberverify1);
		btn_numberverify1.setOnClickListener(this);
		btn_smsverify = (Button) findViewById(R.id.btn_smsverify);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_smsverify.setOnClickListener(this);
		tv_phone_verify = (TextView) findViewById(R.id.tv_phone_verify);
		tv_shownumber = (TextView) findViewById(R.id.tv_shownumber);
		tv_showsmsverify = (TextView) findViewById(R.id.tv_showsmsverify);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("更换绑定手机");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_numberverify1:
			// 号码验证
			Bundle b = new Bundle();
			b.putString("number", number);
			// Both verification paths pass the same number, read once in onCreate.
			gotoActivityWithData(ReplacePhoneActivity.this, NumberVerifyActivity.class, b, true);
			break;
		case R.id.btn_smsverify:
			// 短信验证
			Bundle c = new Bundle();
			c.putString("number", number);
			gotoActivityWithData(ReplacePhoneActivity.this, SmsVerifyActivity.class, c, true);
			break;
		default:
			break;
		}
	}
}
