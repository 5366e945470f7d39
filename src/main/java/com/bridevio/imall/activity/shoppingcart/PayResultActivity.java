/*
 * Shows the outcome of a payment using intent extras: the payment method, the amount paid and the
 * order number are displayed. A "result" extra of "1" selects the success layout with the
 * continue-shopping link, and any other value selects the failure layout with the retry link. The
 * back button, the hardware back key and the continue-shopping link all return result code 3 to
 * the caller before leaving. The retry link leaves without setting a result, and the my-order link
 * opens MyOrderActivity with type and orderType both set to "all".
 */
package com.bridevio.imall.activity.shoppingcart;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.MyOrderActivity;
import com.bridevio.imall.application.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付结果
 * 
 */
public class PayResultActivity extends BaseActivity implements
		View.OnClickListener {
	
	TextView tv_title;
	Button btn_back, btn_result;
	TextView tv_payment, tv_order, tv_result, tv_price,tv_shopping;
	TextView tv_my_order;
	TextView tv_pay;
	
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		MyApplication.getInstance().addActivity(PayResultActivity.this);
		initUI();
	}

	/*
	 * 初始化UI
	 */
	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_my_order = (TextView) findViewById(R.id.tv_my_order);
		tv_shopping = (TextView) findViewById(R.id.tv_shopping);
		tv_pay = (TextView) findViewById(R.id.tv_pay);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_result = (Button) findViewById(R.id.btn_result);

		btn_back.setOnClickListener(this);
		tv_title.setText("支付结果");
		tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_payment.setText("支付方式:" + getIntent().getStringExtra("payment"));
		tv_price.setText("实付金额:\uffe5" + getIntent().getStringExtra("total_price"));
		// Only the exact string "1" counts as success, and any other value or a missing extra
		// falls to the failure branch. Calling equals on the literal avoids a null check.
		if ("1".equals(getIntent().getStringExtra("result"))) {
			
			// Coming from an order screen hides the my-order link in both branches.
			if("order".equals(getIntent().getStringExtra("from"))) {
				tv_my_order.setVisibility(View.GONE);
			}
			tv_result.setText("支付成功");
			tv_order.setText("订单号:" + getIntent().getStringExtra("order_sn"));
			btn_result.setBackgroundResource(R.drawable.icon_success_pay);
			tv_pay.setVisibility(View.GONE);
			tv_shopping.setVisibility(View.VISIBLE);
		} else {
			if ("order".equals(getIntent().getStringExtra("from"))) {
				tv_my_order.setVisibility(View.GONE);
			} 
			
			tv_result.setText("支付失败");
			tv_order.setText("订单号:" + getIntent().getStringExtra("order_sn"));
			btn_result.setBackgroundResource(R.drawable.icon_error_pay);
			tv_pay.setVisibility(View.VISIBLE);
			tv_shopping.setVisibility(View.GONE);
		}
		
		// Listeners go on all three links, including whichever of tv_pay and tv_shopping was
		// hidden above.
		tv_my_order.setOnClickListener(this);
		tv_shopping.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Result code 3 is set before onBackPressed, so it is in place when the activity
			// finishes.
			setResult(3);
			onBackPressed();
			break;
			
		// There is no setResult here, so unlike back and continue shopping, the caller does not
		// receive code 3 from this link.
		case R.id.tv_pay:
			onBackPressed();
			break;
			
		case R.id.tv_shopping:
			MobclickAgent.onEvent(PayResultActivity.this,
					"continue_shopping");
			setResult(3);
			onBackPressed();
			break;
			
		case R.id.tv_my_order:
			bundle = new Bundle();
			bundle.putString("type", "all");
			bundle.putString("orderType", "all");
			gotoActivityWithData(PayResultActivity.this,
					MyOrderActivity.class, bundle, true);
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed here so that it also returns code 3, matching
		// btn_back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(3);
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
