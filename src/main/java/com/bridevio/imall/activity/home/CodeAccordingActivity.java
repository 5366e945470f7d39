/*
 * Shows a shop's name, QR code image and icon, all taken from the launching intent, with a back
 * button as the only action.
 */
package com.bridevio.imall.activity.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class CodeAccordingActivity extends BaseActivity  implements View.OnClickListener{
	TextView tv_title,tv_name;
	Button btn_right,btn_back;
	ImageView im_code,im_logo;
	Bitmap bitmap;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_code_according);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}
	private void initUI(){
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("店铺二维码");
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		im_code = (ImageView)findViewById(R.id.im_code);
		im_logo = (ImageView)findViewById(R.id.im_logo);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_name.setText(getIntent().getStringExtra("name"));
		// Both images are loaded by URL from the erweima_url and shop_icon extras through the
		// shared image loader, and the name comes from the name extra.
		BridevioImageLoader.getLoaer(CodeAccordingActivity.this).displayImage(getIntent().getStringExtra("erweima_url"), im_code);
		BridevioImageLoader.getLoaer(CodeAccordingActivity.this).displayImage(getIntent().getStringExtra("shop_icon"), im_logo);
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any other id falls to the
		// default case and does nothing.
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

}
