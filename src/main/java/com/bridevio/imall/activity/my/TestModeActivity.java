/*
 * Lets a tester point the app at another server. The field starts with the current Constant.HOST,
 * and saving a non-blank value rewrites the static URL fields in Constant and closes the screen.
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

/**
 * 测试模式：切换服务器。填入服务器地址后，所有接口、H5、上传地址都改用该服务器(本次运行有效)
 */
public class TestModeActivity extends BaseActivity implements View.OnClickListener {
	Button btn_back, btn_save;
	TextView tv_title;
	EditText et_server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_mode);
		MyApplication.getInstance().addActivity(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("测试模式");
		et_server = (EditText) findViewById(R.id.et_server);
		et_server.setText(Constant.HOST);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_save:
			// Surrounding spaces are dropped, so a field holding only spaces is rejected.
			String host = et_server.getText().toString().trim();
			if ("".equals(host)) {
				ToastUtil.showToast(this, "请输入服务器地址");
				return;
			}
			setHost(host);
			ToastUtil.showToast(this, "已切换到" + host);
			finish();
			break;
		}
	}

	/** 各地址与Constant中一样由服务器地址拼成 */
	private void setHost(String host) {
		// Each path is appended after a slash, so the host must not end with one: entering h gives
		// h/mobile/, while h/ gives h//mobile/. Code that copied one of these strings before this
		// call keeps the old value.
		Constant.HOST = host;
		Constant.server_url = host + "/mobile/";
		Constant.html_url = host + "/h5/imall.html";
		Constant.subject_url = host + "/subject/";
		Constant.upload_url = host + "/upload/";
		Constant.icar_url_1 = host + "/icar/";
		Constant.icar_url_2 = host + "/api/rest.php/";
		Constant.IM_TOKEN_URL = host + "/im/token";
		Constant.IM_UPLOAD_URL = host + "/im/upload";
	}
}
