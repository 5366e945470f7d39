/*
 * Shows the about screen: a fixed title, the application name with the installed version name, and
 * a back button.
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.CommonUtil;

/**
 * 关于我们：应用名称和当前版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	Button btn_back;
	TextView tv_title, tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		MyApplication.getInstance().addActivity(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("关于我们");
		tv_version = (TextView) findViewById(R.id.tv_version);
		// Reads the app name resource and appends a space, the letter V and the version name
		// returned by CommonUtil.
		tv_version.setText(getString(R.string.app_name) + " V" + CommonUtil.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			onBackPressed();
		}
	}
}
