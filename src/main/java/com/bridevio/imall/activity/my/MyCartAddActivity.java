/*
 * A form that adds a new car, or edits an existing one when the "cars_id" extra is non-empty.
 * initUI prefills the form from intent extras in edit mode. The plate abbreviation and the
 * brand/type/model choice come back from CartShortActivity and CartBrandActivity through
 * onActivityResult, which stores their IDs in the string fields. Saving validates the form, then
 * addCar or updateCar posts it. Their callbacks pass results through sendToHandler to the handler,
 * which shows a toast and, on success, returns result code 2 and closes the screen.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.BottomListPopuWindow;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车型
 * 
 */
public class MyCartAddActivity extends BaseActivity implements View.OnClickListener, BottomListPopuWindow.Callback {// 我的车型
	Button btn_back;
	TextView tv_title, tv_right;
	RelativeLayout layout_cart_no,layout_cart_brand;
	TextView tv_cars_short,tv_brand;
	EditText et_cars_enginenum,et_cars_framenum,et_cars_num;
	LinearLayout layout_main;
	BottomListPopuWindow cartNoPopuWindow;
	ArrayList<PopOneList> cartNos = new ArrayList<>();
	/**
	 * Each starts as "" so the save check can treat "" as "not chosen yet". Edit mode fills them
	 * from extras, and a picker result replaces them.
	 */
	private String cars_brand_id = "",cars_type_id = "",cars_infos_id = "",short_name = "",letter_name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cart_add);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("保存");
		tv_right.setOnClickListener(this);
		layout_cart_no = (RelativeLayout) findViewById(R.id.layout_cart_no);
		layout_cart_brand = (RelativeLayout) findViewById(R.id.layout_cart_brand);
		layout_cart_brand.setOnClickListener(this);
		tv_cars_short = (TextView) findViewById(R.id.tv_cars_short);
		tv_cars_short.setOnClickListener(this);

		tv_brand = (TextView) findViewById(R.id.tv_brand);
		et_cars_enginenum = (EditText) findViewById(R.id.et_cars_enginenum);
		et_cars_framenum = (EditText) findViewById(R.id.et_cars_framenum);
		et_cars_num = (EditText) findViewById(R.id.et_cars_num);

		// A non-empty "cars_id" means editing. The hidden IDs are prefilled too, so saving without
		// opening a picker resends the same choices. The plate label is the short name followed by
		// the letter: "A" and "B" show "AB".
		if(!"".equals(getIntent().getStringExtra("cars_id"))){
			et_cars_num.setText(getIntent().getStringExtra("cars_num"));
			tv_cars_short.setText(getIntent().getStringExtra("cars_short") + getIntent().getStringExtra("letter_name"));
			et_cars_enginenum.setText(getIntent().getStringExtra("cars_enginenum"));
			et_cars_framenum.setText(getIntent().getStringExtra("cars_framenum"));
			tv_brand.setText(getIntent().getStringExtra("cars_brand") + getIntent().getStringExtra("cars_type") + getIntent().getStringExtra("cars_infos_name"));
			cars_brand_id = getIntent().getStringExtra("cars_brand_id");
			cars_type_id = getIntent().getStringExtra("cars_type_id");
			cars_infos_id = getIntent().getStringExtra("cars_infos_id");
			short_name = getIntent().getStringExtra("cars_short");
			letter_name = getIntent().getStringExtra("letter_name");
		}else{
			// short_name stays "", so saving is refused until an abbreviation is picked.
			tv_cars_short.setText("简称");
		}

		// The popup gets this activity as its Callback, so a selection arrives in pop_Select.
		cartNoPopuWindow = new BottomListPopuWindow(this, this);

		layout_main = (LinearLayout) findViewById(R.id.layout_main);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
			//车牌简称
			case R.id.tv_cars_short:
				// Request code 2 is the abbreviation picker in onActivityResult.
				gotoActivityForResult(MyCartAddActivity.this, CarShortActivity.class, 2, false);
				break;
			//选择品牌
			case R.id.layout_cart_brand:
				// Request code 1 is the brand picker, which returns the three IDs.
				gotoActivityForResult(MyCartAddActivity.this, CartBrandActivity.class, 1, false);
				break;
		case R.id.tv_right:
			// Checks stop at the first empty value, so one tap shows at most one toast. Only
			// cars_infos_id is tested for the brand, because onActivityResult sets it together
			// with the brand and type IDs.
			if(short_name.equals("")){
				ToastUtil.showToast(MyCartAddActivity.this,"请选择车牌简称");
			}else if(et_cars_num.getText().toString().equals("")){
				ToastUtil.showToast(MyCartAddActivity.this,"请输入车牌号后5位");
			}else if(et_cars_framenum.getText().toString().equals("")){
				ToastUtil.showToast(MyCartAddActivity.this,"请输入车架号");
			}else if(et_cars_enginenum.getText().toString().equals("")){
				ToastUtil.showToast(MyCartAddActivity.this,"请输入发动机号");
			}else if("".equals(cars_infos_id)){
				ToastUtil.showToast(MyCartAddActivity.this,"请选择品牌");
			}else{
				if(!"".equals(getIntent().getStringExtra("cars_id"))){
					updateCar();
				}else{
					addCar();
				}
			}
			break;
		default:
			break;
		}
	}

	private void updateCar() {
		// Only the handler hides the loader again. Every outcome of the request reaches it through
		// sendToHandler.
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<>();
		mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
		// cars_id is the only field addCar does not send; it tells the server which car to update.
		mHashMap.put("cars_id", getIntent().getStringExtra("cars_id"));
		mHashMap.put("cars_short", short_name);
		mHashMap.put("cars_letter", letter_name);
		mHashMap.put("cars_num", et_cars_num.getText().toString());
		mHashMap.put("brand_id", cars_brand_id);
		mHashMap.put("type_id", cars_type_id);
		mHashMap.put("infos_id", cars_infos_id);
		mHashMap.put("cars_framenum", et_cars_framenum.getText().toString());
		mHashMap.put("cars_enginenum", et_cars_enginenum.getText().toString());

		HttpRequest.getInstance().request(Constant.server_url + "mycar/editor_carsinfo", "POST", mHashMap, this, new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "网络异常");
			}

			@Override
			public void onComplete(String values) {
				System.out.println("-------" + values);
				try {
					JSONObject jsonObject = new JSONObject(values);
					// errcode "0" means success, and any other code shows the server's errmsg. A
					// body that is not JSON, or lacks either key, throws JSONException and is
					// reported as a parse error.
					if (jsonObject.getString("errcode").equals("0")) {
						sendToHandler(1, "编辑车辆成功");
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

	private void addCar() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<>();
		mHashMap.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
		mHashMap.put("cars_short", short_name);
		mHashMap.put("cars_letter", letter_name);
		mHashMap.put("cars_num", et_cars_num.getText().toString());
		mHashMap.put("brand_id", cars_brand_id);
		mHashMap.put("type_id", cars_type_id);
		mHashMap.put("infos_id", cars_infos_id);
		mHashMap.put("cars_framenum", et_cars_framenum.getText().toString());
		mHashMap.put("cars_enginenum", et_cars_enginenum.getText().toString());

		// Same response handling as updateCar; only the success text differs.
		HttpRequest.getInstance().request(Constant.server_url + "mycar/add_cars", "POST", mHashMap, this, new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "网络异常");
			}

			@Override
			public void onComplete(String values) {
				System.out.println("-------" + values);
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0")) {
						sendToHandler(1, "增加车辆成功");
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
	 * The no-argument Handler binds to the looper of the thread that creates the activity. So
	 * toasts, hiding the loader and closing all run there, whatever thread the request callbacks
	 * use. A what of 0 keeps the form open; 1 closes it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(MyCartAddActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 1:
				ToastUtil.showToast(MyCartAddActivity.this, msg.obj.toString());
				hideLoading();
				// Result code 2 tells the caller that a car was saved.
				setResult(2);
				onBackPressed();
				break;
			}
		}
	};

	/**
	 * The what code selects the branch in handleMessage, and the text is carried in obj for the
	 * toast.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 counts; backing out of a picker leaves the current choice. The brand
		// label joins three names: "P", "Q" and "R" show "PQR".
		if (requestCode == 1 && resultCode == 2) {
			cars_brand_id = data.getStringExtra("cars_brand_id");
			cars_type_id = data.getStringExtra("cars_type_id");
			cars_infos_id = data.getStringExtra("cars_infos_id");
			tv_brand.setText(data.getStringExtra("cars_brand_name") + data.getStringExtra("cars_type_name") + data.getStringExtra("cars_infos_name"));
		}
		if (requestCode == 2 && resultCode == 2) {
			short_name = data.getStringExtra("cars_short_name");
			letter_name = data.getStringExtra("cars_letter_name");
			tv_cars_short.setText(data.getStringExtra("cars_short_name") + data.getStringExtra("cars_letter_name"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void pop_Select(String short_id, String short_name, PopOneList cartNo) {
		this.short_name = short_name;
		this.letter_name = cartNo.getName();
		tv_cars_short.setText(short_name + cartNo.getName());
	}

}
