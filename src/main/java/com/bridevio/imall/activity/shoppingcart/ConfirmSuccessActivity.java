/*
 * Shows the new order's number and amount, and starts payment for the order_id extra through
 * PayClient. The listener's outcomes go through sendToHandler to the Handler, which hides the
 * loading indicator. It then shows a toast, sends the user to login on 106, or opens
 * PayResultActivity with request code 1. isPaid records whether that payment succeeded, so
 * onActivityResult can decide whether to report success to the caller when the result page
 * returns.
 */
package com.bridevio.imall.activity.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.util.PayClient;
import com.bridevio.imall.util.ToastUtil;

/**
 * 订单提交成功，去支付（extras: order_id，多个用"|"连接; order_sn; total_price）
 */
public class ConfirmSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	TextView tv_title, tv_order, tv_price;
	Button btn_back, btn_pay;

	/**
	 * Written by the handler before the result page opens, and read in onActivityResult.
	 */
	private boolean isPaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_success);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_pay = (Button) findViewById(R.id.btn_pay);

		tv_title.setText("订单支付");
		tv_order.setText("订单号:" + getIntent().getStringExtra("order_sn"));
		tv_price.setText("应付金额:\uffe5" + getIntent().getStringExtra("total_price"));

		btn_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_pay:
			showLoading();
			PayClient.pay(this, getIntent().getStringExtra("order_id"), new PayClient.PayListener() {

				@Override
				public void onPayResult(boolean paid) {
					// true maps to 1 and false to 2, both with an empty text.
					sendToHandler(paid ? 1 : 2, "");
				}

				@Override
				public void onError(int errcode, String errmsg) {
					// Only 106 keeps its own code; every other errcode becomes 0, so errmsg is
					// shown as a toast.
					sendToHandler(errcode == 106 ? 106 : 0, errmsg);
				}
			});
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(ConfirmSuccessActivity.this, msg.obj.toString());
				break;
			// 1 已支付, 2 未支付：进入支付结果页
			case 1:
			case 2:
				isPaid = msg.what == 1;
				Bundle bundle = new Bundle();
				bundle.putString("result", isPaid ? "1" : "0");
				bundle.putString("order_id", getIntent().getStringExtra("order_id"));
				bundle.putString("order_sn", getIntent().getStringExtra("order_sn"));
				bundle.putString("total_price", getIntent().getStringExtra("total_price"));
				// PAYMENT is read from PayClient when the result page is opened, after pay has
				// reported.
				bundle.putString("payment", PayClient.PAYMENT);
				// Request code 1 is the value that onActivityResult checks.
				gotoActivityWithDataForResult(ConfirmSuccessActivity.this,
						PayResultActivity.class, bundle, 1, false);
				break;
			case 106:
				gotoActivityWithFinishOtherAll(ConfirmSuccessActivity.this, LoginActivity.class, false);
				break;
			}
		}
	};

	public void sendToHandler(int type, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = type;
		handler.sendMessage(message);
	}

	/**
	 * 支付结果页返回：已支付则以12返回（订单列表切到待发货）并关闭；未支付时离开结果页(3)也关闭，
	 * 选择重新支付则留在本页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// isPaid is tested before resultCode, so after a successful payment the returned code is
		// ignored.
		if (requestCode == 1 && isPaid) {
			setResult(12);
			finish();
		} else if (requestCode == 1 && resultCode == 3) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
