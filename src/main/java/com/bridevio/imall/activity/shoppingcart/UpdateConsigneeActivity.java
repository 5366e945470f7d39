/*
 * Lets the user edit a consignee's name and mobile number, prefilled from the "name" and "moblie"
 * extras. Save checks that both fields are non-empty and that CheckUtil.isMobileNO accepts the
 * number, stopping at the first failure with a toast. On success it returns result code 4 with the
 * two values and the incoming "position" extra, then leaves. Back leaves without setting a result.
 */
package com.bridevio.imall.activity.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.CheckUtil;
import com.bridevio.imall.util.ToastUtil;

/**
 * 填写联系人及电话
 * 
 */
public class UpdateConsigneeActivity extends BaseActivity implements
		View.OnClickListener {

	TextView tv_title;
	EditText et_name,et_moblie;
	Button btn_save,btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_consignee);
		initUI();

	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);

		et_name = (EditText) findViewById(R.id.et_name);
		et_moblie = (EditText) findViewById(R.id.et_moblie);
		
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_back = (Button) findViewById(R.id.btn_back);

		tv_title.setText("填写联系人及电话");
		
		et_name.setText(getIntent().getStringExtra("name"));
		et_moblie.setText(getIntent().getStringExtra("moblie"));

		btn_save.setOnClickListener(this);
		btn_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_save:
			// The check is an exact match with "", so a name made only of spaces passes.
			if(et_name.getText().toString().equals("")){
				ToastUtil.showToast(UpdateConsigneeActivity.this, "请输入收货人姓名");
				return;
			}
			if(et_moblie.getText().toString().equals("")){
				ToastUtil.showToast(UpdateConsigneeActivity.this, "请输入收货人手机号码");
				return;
			}
			// This runs only after the empty check, so an empty number gets its own message rather
			// than the format message.
			if (!CheckUtil.isMobileNO(et_moblie.getText().toString())) {
				ToastUtil.showToast(UpdateConsigneeActivity.this, "请输入正确的收货人手机号码");
				return;
			}
			
			Intent intent = new Intent();
			intent.putExtra("name", et_name.getText().toString());
			intent.putExtra("moblie", et_moblie.getText().toString());
			// position is echoed back unchanged from the incoming intent, or null when absent.
			intent.putExtra("position", getIntent().getStringExtra("position"));
			// The result is set before onBackPressed so it is in place when the activity finishes.
			setResult(4, intent);
			ToastUtil.showToast(UpdateConsigneeActivity.this, "保存联系人信息成功");
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
