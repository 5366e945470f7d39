/*
 * Shows the invoice details passed in through the launching intent. initUI binds the views and
 * sets the title. initData then reads the serializable InvoiceData stored under "InvoiceData" and
 * copies its fields, and those of its invoice_extsion, into the text views. sendToHandler posts a
 * message to the handler, which for code 1 hides the loading indicator and shows the message text
 * as a toast.
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.InvoiceData;

/**
 * 发票详细信息
 */
public class InvoiceExtsionDetialActivity extends BaseActivity implements View.OnClickListener{
	Button btn_back;
	TextView tv_title;

	
	//详细信息
	TextView tv_invoie_type;
	TextView tv_invoie_info;
	TextView tv_invoie_way;
	TextView tv_invoie_title;
	TextView tv_invoie_idcode;
	TextView tv_invoie_register_addr;
	TextView tv_invoie_register_tel;
	TextView tv_invoie_bank_name;
	TextView tv_invoie_bank_num;
	
	TextView tv_invoie_user_name;
	TextView tv_invoie_user_tel;
	TextView tv_invoie_user_district;
	TextView tv_invoie_user_address;
	


	/**
	 * A Handler built without a Looper binds to the thread creating the activity, the main thread,
	 * so sendToHandler can be called from any thread while the toast still runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					hideLoading();
					Toast.makeText(InvoiceExtsionDetialActivity.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;



				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_extsion_detial);
		// initData writes into the views, so initUI has to bind them first.
		initUI();
		initData();

	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("发票详细信息");
		tv_invoie_type=(TextView)findViewById(R.id.tv_invoie_type);
		tv_invoie_info=(TextView)findViewById(R.id.tv_invoie_info);
		tv_invoie_way=(TextView)findViewById(R.id.tv_invoie_way);
		tv_invoie_title=(TextView)findViewById(R.id.tv_invoie_title);
		
		tv_invoie_idcode=(TextView)findViewById(R.id.tv_invoie_idcode);
		tv_invoie_register_addr=(TextView)findViewById(R.id.tv_invoie_register_addr);
		tv_invoie_register_tel=(TextView)findViewById(R.id.tv_invoie_register_tel);
		tv_invoie_bank_name=(TextView)findViewById(R.id.tv_invoie_bank_name);
		tv_invoie_bank_num=(TextView)findViewById(R.id.tv_invoie_bank_num);
		
		tv_invoie_user_name=(TextView)findViewById(R.id.tv_invoie_user_name);
		tv_invoie_user_tel=(TextView)findViewById(R.id.tv_invoie_user_tel);
		tv_invoie_user_district=(TextView)findViewById(R.id.tv_invoie_user_district);
		tv_invoie_user_address=(TextView)findViewById(R.id.tv_invoie_user_address);
		
		
	}

	
	private void initData() {
		// The intent must carry extras holding an InvoiceData under this key. The cast and the
		// chained getInvoice_extsion calls below assume the bean and its extension are both
		// non-null.
		InvoiceData bean = (InvoiceData) getIntent()
				.getExtras().getSerializable("InvoiceData");
		
		tv_invoie_type.setText(bean.getInvoice_type());
		tv_invoie_info.setText(bean.getInvoice_info());
		tv_invoie_title.setText(bean.getInvoice_title());
		
		tv_invoie_idcode.setText(bean.getInvoice_extsion().getIDcode());
		tv_invoie_register_addr.setText(bean.getInvoice_extsion().getRegister_addr());
		tv_invoie_register_tel.setText(bean.getInvoice_extsion().getRegister_tel());
		tv_invoie_bank_name.setText(bean.getInvoice_extsion().getBank_name());
		tv_invoie_bank_num.setText(bean.getInvoice_extsion().getBank_num());
		
		tv_invoie_user_name.setText(bean.getInvoice_extsion().getReceiver_name());
		tv_invoie_user_tel.setText(bean.getInvoice_extsion().getTel());
		// District and address are joined with no separator, e.g. "District A" and "12 Road"
		// display as "District A12 Road".
		tv_invoie_user_district.setText(bean.getInvoice_extsion().getDistrict()+bean.getInvoice_extsion().getAddress());
		
	}
	
	/**
	 * Wraps the code and text in a Message taken from the handler's pool, so handleMessage runs it
	 * on the handler's thread.
	 */
	public void sendToHandler(int whatId, String obj) {
		Message message = handler.obtainMessage();
		message.obj = obj;
		message.what = whatId;
		handler.sendMessage(message);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;

			default:
				break;
		}
	}

}
