/*
 * Lets the user confirm or pick a car, enter a driven distance, and fetch a maintenance plan from
 * the server. The user then chooses items from the plan and continues to a confirmation screen. On
 * start the car header is filled from the app's shared preferences, or the car-picking screens are
 * opened. Their results come back through onActivityResult, which writes the car back to those
 * preferences. The check button posts the saved model_id and the typed distance; the network
 * callback parses the reply into the two Maintenance lists and reports a status code through
 * sendToHandler. The handler then updates the views on the UI thread. The buy button joins the
 * codes of the selected items from both lists.
 */
package com.bridevio.imall.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.CarBrandActivity;
import com.bridevio.imall.activity.my.MyCarActivity;
import com.bridevio.imall.adapter.MaintenanceAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.Maintenance;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保养项目
 * 
 */
public class MaintenanceActivity extends BaseActivity implements View.OnClickListener{
	TextView tv_title;
	TextView tv_memo;
	Button btn_back;
	Button btn_buy;
	Button btn_check;
	RelativeLayout rl_car;
	ImageView iv_brand;
	TextView tv_brand;
	TextView tv_model;
	TextView tv_km;
	EditText et_cars_distance;
	TextView tv_error;
	LinearLayout layout_result;
	LinearLayout layout_regular;
	LinearLayout layout_deep;
	MaintenanceAdapter regularAdapter;
	MaintenanceAdapter deepAdapter;
	MyListView lv_regular;
	MyListView lv_deep;

	//车辆缺少的参数
	private String model_id = "";
	/**
	 * Set from the last successful reply and read only by the handler's success case to build the
	 * memo text.
	 */
	private String apart_next_maintenance;//距离下次保养里程数
	private String drive_mileage;// 消耗里程数
	private Bundle bundle;
	/**
	 * Filled by the network callback and handed to the adapters through update. The adapter
	 * callbacks index these same lists by row position, so toggling an item's selected flag and
	 * calling notifyDataSetChanged redraws that row. Regular items start selected and deep items
	 * start unselected after each fetch.
	 */
	List<Maintenance> regularMaintenances = new ArrayList<Maintenance>();
	List<Maintenance> deepMaintenances = new ArrayList<Maintenance>();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_maintenance);
		MyApplication.getInstance().addActivity(this);
		initUI();
		initData();	
	}
	private void initData() {
	}
	private void initUI() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_memo = (TextView)findViewById(R.id.tv_memo);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_buy = (Button)findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		// Buy stays disabled until a plan loads; handler case 1 enables it, and cases 0 and 2
		// disable it again.
		btn_buy.setClickable(false);
		btn_check = (Button)findViewById(R.id.btn_check);
		layout_result = (LinearLayout)findViewById(R.id.layout_result);
		layout_regular = (LinearLayout)findViewById(R.id.layout_regular);
		layout_deep = (LinearLayout)findViewById(R.id.layout_deep);
		btn_check.setOnClickListener(this);
		tv_title.setText("\u4fdd\u517b\u9879\u76ee");
		rl_car = (RelativeLayout)findViewById(R.id.rl_car);
		rl_car.setOnClickListener(this);
		iv_brand = (ImageView)findViewById(R.id.iv_brand);
		tv_brand = (TextView)findViewById(R.id.tv_brand);
		tv_model = (TextView)findViewById(R.id.tv_model);
		tv_km = (TextView)findViewById(R.id.tv_km);
		tv_error = (TextView)findViewById(R.id.tv_error);
		regularAdapter=new MaintenanceAdapter(this);
		regularAdapter.setLayoutInflater(getLayoutInflater());
		deepAdapter=new MaintenanceAdapter(this);
		deepAdapter.setLayoutInflater(getLayoutInflater());
		lv_regular = (MyListView)findViewById(R.id.lv_regular);
		lv_regular.setAdapter(regularAdapter);
		// select flips the flag of the tapped item in place, and the buy handler later reads that
		// flag; desc opens a web page only when the item has a non-empty desc_url.
		regularAdapter.setCallBack(new MaintenanceAdapter.Callback() {
			@Override
			public void select(int position) {
				regularMaintenances.get(position).setSelected(!regularMaintenances.get(position).isSelected());
				regularAdapter.notifyDataSetChanged();
			}

			@Override
			public void desc(int position) {
				if(!TextUtils.isEmpty(regularMaintenances.get(position).getDesc_url())){
					Bundle bundle = new Bundle();
					bundle.putString("title", "详细说明");
					bundle.putString("url", regularMaintenances.get(position).getDesc_url());
					gotoActivityWithData(MaintenanceActivity.this, WebActivity.class, bundle, false);
				}
			}
		});
		lv_deep = (MyListView)findViewById(R.id.lv_deep);
		lv_deep.setAdapter(deepAdapter);
		// Same handling as the regular list, but against deepMaintenances and deepAdapter.
		deepAdapter.setCallBack(new MaintenanceAdapter.Callback() {
			@Override
			public void select(int position) {
				deepMaintenances.get(position).setSelected(!deepMaintenances.get(position).isSelected());
				deepAdapter.notifyDataSetChanged();
				
			}

			@Override
			public void desc(int position) {
				if(!TextUtils.isEmpty(deepMaintenances.get(position).getDesc_url())){
					Bundle bundle = new Bundle();
					bundle.putString("title", "详细说明");
					bundle.putString("url", deepMaintenances.get(position).getDesc_url());
					gotoActivityWithData(MaintenanceActivity.this, WebActivity.class, bundle, false);
				}
			}
		});

		et_cars_distance = (EditText)findViewById(R.id.et_cars_distance);
		et_cars_distance.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A text size of 15 shows the distance unit label once something is typed; size 0
				// effectively hides it while the field is empty, including after onActivityResult
				// clears the field.
				if(!"".equals(s.toString())){
					tv_km.setTextSize(15);
				}else{
					tv_km.setTextSize(0);
				}
			}
		});
		// With no saved car, CarBrandActivity opens at once with request code 5, and its pick
		// arrives in onActivityResult. Otherwise the header is filled from the saved brand image,
		// brand and line names, and model name.
		if(!MyApplication.getInstance().getSharedPreferences().getBoolean("hasCar")){
			Intent intent = new Intent(this, CarBrandActivity.class);
		    intent.putExtra("type", "home");
		    startActivityForResult(intent, 5);
		}else{
			BridevioImageLoader.getLoaer(this).displayImage(MyApplication.getInstance().getSharedPreferences().getString("brand_img"), iv_brand);
			tv_brand.setText(MyApplication.getInstance().getSharedPreferences().getString("brand_name")+"    "
					+ MyApplication.getInstance().getSharedPreferences().getString("line_name"));
			tv_model.setText(MyApplication.getInstance().getSharedPreferences().getString("model_name"));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_car:
			// An empty saved token routes to CarBrandActivity, and any other token to
			// MyCarActivity with intentName "home"; both use request code 5 so the same
			// onActivityResult branch handles the choice.
			if("".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))){
				Intent intent = new Intent(this, CarBrandActivity.class);
			    intent.putExtra("type", "home");
			    startActivityForResult(intent, 5);
			}else{
				MobclickAgent.onEvent(this, "my_car");
				bundle = new Bundle();
				bundle.putString("intentName", "home");
				gotoActivityWithDataForResult(this, MyCarActivity.class, bundle, 5, false);
			}
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_buy:
			// Each selected code is followed by "|" across both lists in order. For example,
			// selected regular codes A and C plus deep code X give "A|C|X|", which is trimmed to
			// "A|C|X" below.
			String maintain_code = "";
			for (int i = 0; i < regularMaintenances.size(); i++) {
				if(regularMaintenances.get(i).isSelected()){
					maintain_code += regularMaintenances.get(i).getMaintain_project_code()+"|";
				}
			}
			for (int i = 0; i < deepMaintenances.size(); i++) {
				if(deepMaintenances.get(i).isSelected()){
					maintain_code += deepMaintenances.get(i).getMaintain_project_code()+"|";
				}
			}
			// An empty string means nothing is selected in either list, so a toast is shown
			// instead of navigating.
			if(TextUtils.isEmpty(maintain_code)){
				ToastUtil
				.showToast(MaintenanceActivity.this, "\u5fc5\u987b\u9009\u62e9\u4e00\u9879\u4fdd\u517b\u9879\u76ee");
			}else{
				bundle = new Bundle();
				// Removes the trailing separator. The next screen is started with request code 2,
				// whose result onActivityResult checks.
				bundle.putString("maintain_code", maintain_code.substring(0, maintain_code.length()-1));
				gotoActivityWithDataForResult(this, MaintenanceConfirmActivity.class, bundle, 2, false);
			}
			break;
		case R.id.btn_check:
			// Empty input and the exact text "0" are stopped here with a toast. Any other text is
			// sent to the server as typed, and the server's error codes decide the outcome.
			if(TextUtils.isEmpty(et_cars_distance.getText().toString())){
				ToastUtil.showToast(this, "\u8bf7\u8f93\u5165\u884c\u9a76\u91cc\u7a0b");
			}else{
				if("0".equals(et_cars_distance.getText().toString())){//添加0时提示信息
					ToastUtil.showToast(this, "\u4e3a\u4e86\u5f97\u5230\u66f4\u771f\u5b9e\u7684\u65b9\u6848\uff0c\u884c\u9a76\u91cc\u7a0b\u5fc5\u987b\u586b\u5199\u5927\u4e8e0\u4e14\u5c0f\u4e8e100\u4e07\u516c\u91cc\uff01");
				}else{// 获取车辆保养项目保养方案
					getMaintenanceProject();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取车辆保养方案
	 */
	private void getMaintenanceProject(){
		// The loading indicator is hidden again by the handler in cases 0, 1 and 2.
		showLoadingWithTips("正在为您的爱车查询保养方案...");
		HashMap<String, Object> mHashMap=new HashMap<String, Object>();
		// The model id comes from shared preferences rather than the model_id field;
		// onActivityResult keeps the preference current whenever a car is picked.
		mHashMap.put("model_id", MyApplication.getInstance().getSharedPreferences().getString("model_id"));
		mHashMap.put("trip_distance", et_cars_distance.getText().toString());
		mHashMap.put("api_version", "1.550");
		String url = Constant.server_url + "maintain/get_maintenance_project";
        // The callbacks do not touch views; they only pass a status code and text to
        // sendToHandler.
        HttpRequest.getInstance().request(url, "POST", mHashMap, this,
                new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        // errcode "0" parses the plan and sends 1. "106" sends 106 to force a
                        // login. "123" or "124" send 2, meaning no plan. Any other code sends 0
                        // with the server's errmsg, and a JSONException also sends 0.
                        try {
                            JSONObject jsonObject = new JSONObject(values);
                            if (jsonObject.getString("errcode")
                                    .equals("0")) {

								apart_next_maintenance = jsonObject.getJSONObject("data").getString("apart_next_maintenance");
								drive_mileage = jsonObject.getJSONObject("data").getString("drive_mileage");
								// The lists are cleared before refilling, so a second check
								// replaces the previous plan instead of appending to it.
								regularMaintenances.clear();
								deepMaintenances.clear();
								// The array is read as a string and parsed again.
								// JSONObject.getString returns an array value as its JSON text, so
								// this works whether the server sends a real array or an array
								// encoded as a string.
								JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("regular_maintain_project"));
								for (int i = 0; i < jsonArray.length(); i++) {
									Maintenance regularMaintenance = new Maintenance();
									regularMaintenance.setMaintain_project_code(jsonArray.getJSONObject(i).getString("maintain_project_code"));
									regularMaintenance.setMaintain_project_icon(jsonArray.getJSONObject(i).getString("maintain_project_icon"));
									regularMaintenance.setMaintain_project_id(jsonArray.getJSONObject(i).getString("maintain_project_id"));
									regularMaintenance.setMaintain_project_name(jsonArray.getJSONObject(i).getString("maintain_project_name"));
									regularMaintenance.setDesc_url(jsonArray.getJSONObject(i).getString("desc_url"));
									// Regular items are preselected, so buying right after a check
									// includes every regular item.
									regularMaintenance.setSelected(true);
									regularMaintenances.add(regularMaintenance);
								}
								JSONArray jsonArray2 = new JSONArray(jsonObject.getJSONObject("data").getString("deep_maintain_project"));
								for (int i = 0; i < jsonArray2.length(); i++) {
									Maintenance deepMaintenance = new Maintenance();
									deepMaintenance.setMaintain_project_code(jsonArray2.getJSONObject(i).getString("maintain_project_code"));
									deepMaintenance.setMaintain_project_icon(jsonArray2.getJSONObject(i).getString("maintain_project_icon"));
									deepMaintenance.setMaintain_project_id(jsonArray2.getJSONObject(i).getString("maintain_project_id"));
									deepMaintenance.setMaintain_project_name(jsonArray2.getJSONObject(i).getString("maintain_project_name"));
									deepMaintenance.setDesc_url(jsonArray2.getJSONObject(i).getString("desc_url"));
									// Deep items start unselected and are only bought if the user
									// taps them.
									deepMaintenance.setSelected(false);
									deepMaintenances.add(deepMaintenance);
								}

								sendToHandler(1, "");
                            }else if(jsonObject.getString("errcode").equals("106")){
                            	sendToHandler(106, jsonObject.getString("errmsg"));
                            }else if(jsonObject.getString("errcode").equals("123")||jsonObject.getString("errcode").equals("124")){
                            	sendToHandler(2, jsonObject.getString("errmsg"));//没有保养方案
                            }else{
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
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may update views. Case 1 shows the plan, 2 shows the no-plan
	 * message, 0 shows a toast, and 106 jumps to login while clearing other activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(MaintenanceActivity.this, msg.obj.toString());
				hideLoading();
				btn_buy.setClickable(false);
				break;
			case 106:
				gotoActivityWithFinishOtherAll(MaintenanceActivity.this,
						LoginActivity.class, false);
				break;
			case 1:

				hideLoading();

				// Combines the two distances saved by the callback from the same successful reply.
				tv_memo.setText("建议在" + drive_mileage + "公里时执行一下保养方案，距离下次保养还剩下" + apart_next_maintenance + "公里。");
				// An empty section list hides its block, so the user only sees sections with
				// items.
				if(regularMaintenances.size() > 0){
					regularAdapter.update(regularMaintenances);
					regularAdapter.notifyDataSetChanged();
					layout_regular.setVisibility(View.VISIBLE);
				}else{
					layout_regular.setVisibility(View.GONE);
				}
				if(deepMaintenances.size() > 0){
					deepAdapter.update(deepMaintenances);
					deepAdapter.notifyDataSetChanged();
					layout_deep.setVisibility(View.VISIBLE);
				}else{
					layout_deep.setVisibility(View.GONE);
				}
				// Shows the result area, buy button and memo, and hides the no-plan message, the
				// reverse of case 2.
				layout_result.setVisibility(View.VISIBLE);
				btn_buy.setVisibility(View.VISIBLE);
				tv_memo.setVisibility(View.VISIBLE);
				tv_error.setVisibility(View.GONE);
				btn_buy.setClickable(true);

				break;
			case 2:
				hideLoading();
				layout_result.setVisibility(View.GONE);
				btn_buy.setVisibility(View.GONE);
				tv_memo.setVisibility(View.GONE);
				tv_error.setVisibility(View.VISIBLE);
				btn_buy.setClickable(false);
				break;
			}
		}
	};
	/**
	 * The text travels as msg.obj; case 0 calls toString on it, so callers pass "" rather than
	 * null when no text is needed.
	 */
	public void sendToHandler(int what, String msg) {
		 Message message = handler.obtainMessage();
		 message.obj = msg;
		 message.what = what;
		 handler.sendMessage(message);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the confirm screen returns result code 3 with no data, this screen closes as well.
		if(requestCode == 2 && resultCode == 3){
			if(data == null){
				finish();
			}
		}
		// Result code 3 with data applies to any request; the else branch covers a pick from
		// request 5 with any other result code. Both store the chosen car the same way.
		if(resultCode == 3 && data != null){
			BridevioImageLoader.getLoaer(this).displayImage(data.getStringExtra("brand_img"), iv_brand);
			tv_brand.setText(data
					.getStringExtra("brand_name")
					+ "    "
					+ data.getStringExtra("line_name"));
			tv_model.setText(data.getStringExtra("model_name"));
			model_id = data.getStringExtra("model_id");
			MyApplication.getInstance().getSharedPreferences().setBoolean("hasCar", true);
			// An empty image string keeps the previously saved brand image instead of overwriting
			// it.
			if(!"".equals(data.getStringExtra("brand_img"))){
				MyApplication.getInstance().getSharedPreferences().setString("brand_img",data.getStringExtra("brand_img"));
			}
			MyApplication.getInstance().getSharedPreferences().setString("brand_id",data.getStringExtra("brand_id"));
			MyApplication.getInstance().getSharedPreferences().setString("brand_name",data.getStringExtra("brand_name"));
			MyApplication.getInstance().getSharedPreferences().setString("line_id",data.getStringExtra("line_id"));
			MyApplication.getInstance().getSharedPreferences().setString("line_name",data.getStringExtra("line_name"));
			MyApplication.getInstance().getSharedPreferences().setString("model_id",data.getStringExtra("model_id"));
			MyApplication.getInstance().getSharedPreferences().setString("model_name",data.getStringExtra("model_name"));
			

			// The shown plan belonged to the previous car, so results are hidden and the distance
			// cleared, forcing a new check before buying.
			layout_result.setVisibility(View.GONE);
			btn_buy.setVisibility(View.GONE);
			tv_memo.setVisibility(View.GONE);
			tv_error.setVisibility(View.GONE);
			et_cars_distance.setText("");
		}else if(data != null && requestCode == 5){
			BridevioImageLoader.getLoaer(this).displayImage(data.getStringExtra("brand_img"), iv_brand);
			tv_brand.setText(data
					.getStringExtra("brand_name")
					+ "    "
					+ data.getStringExtra("line_name"));
			tv_model.setText(data.getStringExtra("model_name"));
			model_id = data.getStringExtra("model_id");
			MyApplication.getInstance().getSharedPreferences().setBoolean("hasCar", true);
			if(!"".equals(data.getStringExtra("brand_img"))){
				MyApplication.getInstance().getSharedPreferences().setString("brand_img",data.getStringExtra("brand_img"));
			}
			MyApplication.getInstance().getSharedPreferences().setString("brand_id",data.getStringExtra("brand_id"));
			MyApplication.getInstance().getSharedPreferences().setString("brand_name",data.getStringExtra("brand_name"));
			MyApplication.getInstance().getSharedPreferences().setString("line_id",data.getStringExtra("line_id"));
			MyApplication.getInstance().getSharedPreferences().setString("line_name",data.getStringExtra("line_name"));
			MyApplication.getInstance().getSharedPreferences().setString("model_id",data.getStringExtra("model_id"));
			MyApplication.getInstance().getSharedPreferences().setString("model_name",data.getStringExtra("model_name"));


			layout_result.setVisibility(View.GONE);
			btn_buy.setVisibility(View.GONE);
			tv_memo.setVisibility(View.GONE);
			tv_error.setVisibility(View.GONE);
			et_cars_distance.setText("");
		}
		// The base class is called after this screen's own handling, with the same arguments.
		super.onActivityResult(requestCode, resultCode, data);
	}


}
