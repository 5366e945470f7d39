/*
 * Shows tire matches for the user's saved car. updateCar reads the brand, line and model names and
 * the logo from the app's shared preferences. getTireData POSTs the saved model_id, fills
 * match_list from the JSON reply's data.match_list array, and posts message 1, or message 0 with
 * an error text, to the handler. The handler gives the list to the adapter and switches between
 * the match block and the recommend text. Picking a car through request code 5 writes the choice
 * to preferences, then refreshes the header and requests the list again.
 */
package com.bridevio.imall.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.CarBrandActivity;
import com.bridevio.imall.activity.my.MyCarActivity;
import com.bridevio.imall.adapter.BuyTiresAdapter;
import com.bridevio.imall.application.MyApplication;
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
 * 推荐轮胎页面
 */
public class BuyTiresActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Button btn_back;
	RelativeLayout lla_other_specifications,rl_car;
	private MyListView list_standard;
	TextView tv_brand, tv_model,tv_title,tv_recommend;
	LinearLayout lla_match;
	ImageView imV_car_logo,imV_tire;
	public BuyTiresAdapter mAdapter;
	/**
	 * Holds the strings from the last successful reply. getTireData clears and refills it, and
	 * both the handler and onItemClick's position read it.
	 */
	List<String> match_list = new ArrayList<String>();
	
	/**
	 * Runs on the thread that created the activity, so the callback's results reach the views only
	 * through sendToHandler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(BuyTiresActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 1:
				hideLoading();
				// The adapter is attached again on every message 1, so reloading after a car
				// change rebuilds the rows.
				mAdapter.update(match_list);
				list_standard.setAdapter(mAdapter);
				// An empty list hides the match block and shows the recommend text instead; any
				// entries do the opposite.
				if(match_list.size()>0){
					lla_match.setVisibility(View.VISIBLE);
					tv_recommend.setVisibility(View.GONE);
				}else{
					lla_match.setVisibility(View.GONE);
					tv_recommend.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_tires);
		MyApplication.getInstance().addActivity(BuyTiresActivity.this);
		initUI();
	}

	private void initUI() {
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("买轮胎");
		lla_match=(LinearLayout)findViewById(R.id.lla_match);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		imV_car_logo = (ImageView) findViewById(R.id.imV_car_logo);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_recommend=(TextView)findViewById(R.id.tv_recommend);
		
		imV_tire=(ImageView)findViewById(R.id.imV_tire);
		// The tire image height is the screen width divided by 8, then times 5.5, truncated to
		// int. For example, 1080 / 8 = 135, and 135 * 5.5 = 742.5, which becomes 742.
		LinearLayout.LayoutParams lytp=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)((mScreenWidth/8)*5.5));
		imV_tire.setLayoutParams(lytp);
		
		// Must run after tv_brand, tv_model and imV_car_logo are bound above, since updateCar
		// writes to them.
		updateCar();
		
		lla_other_specifications = (RelativeLayout) findViewById(R.id.lla_other_specifications);
		lla_other_specifications.setOnClickListener(this);
		list_standard = (MyListView) findViewById(R.id.list_standard);
		list_standard.setOnItemClickListener(this);
		rl_car=(RelativeLayout)findViewById(R.id.rl_car);
		rl_car.setOnClickListener(this);
		mAdapter=new BuyTiresAdapter();
		mAdapter.setLayoutInflater(getLayoutInflater());
		mAdapter.setContext(this);
		
		getTireData();
	}
	private void updateCar() {
		
		tv_brand.setText(MyApplication.getInstance().getSharedPreferences().getString("brand_name")+"  "+
				MyApplication.getInstance().getSharedPreferences().getString("line_name"));
		tv_model.setText(MyApplication.getInstance().getSharedPreferences().getString("model_name"));
		// The logo loads only when a brand image URL is stored; otherwise the view keeps the image
		// from the layout.
		if (!TextUtils.isEmpty(MyApplication.getInstance()
				.getSharedPreferences().getString("brand_img"))) {
			BridevioImageLoader.getLoaer(BuyTiresActivity.this).displayImage(
					MyApplication.getInstance().getSharedPreferences().getString("brand_img"), imV_car_logo);
		}
	}
	private void getTireData() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// model_id comes from preferences, so after a car is picked it is the id onActivityResult
		// just saved.
		mHashMap.put("model_id", MyApplication.getInstance().getSharedPreferences().getString("model_id"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "maintain/get_match_rules", "POST", mHashMap,
				BuyTiresActivity.this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						// The outer try covers the envelope (errcode and errmsg) and the inner one
						// covers data.match_list. Both failures report the same parse-error text.
						try {
							JSONObject jsonObject = new JSONObject(values);
							// errcode is compared as the string "0". Any other value shows the
							// server's errmsg as a toast.
							if (jsonObject.getString("errcode").equals("0")) {
								
								try {

									// The list is cleared only after errcode is "0", so a server
									// error keeps the previous entries. A parse error partway
									// through leaves a partial list, but it isn't shown, because
									// the handler then gets message 0.
									match_list.clear();
									String data = jsonObject.getString("data");
									JSONObject jsonObject1 = new JSONObject(data);
									String match = jsonObject1.getString("match_list");
									JSONArray jsonArray = new JSONArray(match);
									for (int i = 0; i < jsonArray.length(); i++)  
						            {    
										match_list.add(jsonArray.getString( i));
						            }  
									
									sendToHandler(1, "请求成功");

								} catch (Exception e) {
									e.printStackTrace();
									sendToHandler(0, "解析异常");
								}
							} else {
								sendToHandler(0,jsonObject.getString("errmsg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					}
				});
	}

	public void sendToHandler(int what, String obj) {
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		handler.sendMessage(msg);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_car:
			// An empty token opens the brand picker; otherwise the user's car list opens. Both
			// return under request code 5.
			if ("".equals(MyApplication.getInstance().getSharedPreferences().getString("token"))) {
				Intent intent = new Intent(BuyTiresActivity.this, CarBrandActivity.class);
				intent.putExtra("type", "home");
				startActivityForResult(intent, 5);
			} else {
				MobclickAgent.onEvent(BuyTiresActivity.this, "my_car");
				Bundle mBundle = new Bundle();
				mBundle.putString("intentName", "home");
				gotoActivityWithDataForResult(BuyTiresActivity.this, MyCarActivity.class, mBundle, 5, false);
			}
			break;
		case R.id.lla_other_specifications:
			Bundle mBundle = new Bundle();
			// The product_type_id from this screen's own launching intent is passed through
			// unchanged.
			mBundle.putString("product_type_id", getIntent().getStringExtra("product_type_id"));
			mBundle.putString("state", "1");
			gotoActivityWithData(BuyTiresActivity.this, ScreeningTireActivity.class, mBundle, false);
			MobclickAgent.onEvent(this, "brand");
			break;
		case R.id.btn_back:
			onBackPressed();
			break;

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that has data for request code 5 is taken as a chosen car. It sets hasCar and
		// copies each brand, line and model field into preferences.
		if (data != null && requestCode == 5 && data != null) {
			MyApplication.getInstance().getSharedPreferences().setBoolean("hasCar", true);
			// An empty brand_img keeps the stored logo. The other fields are copied whatever their
			// value.
			if (!"".equals(data.getStringExtra("brand_img"))) {
				MyApplication.getInstance().getSharedPreferences().setString("brand_img", data.getStringExtra("brand_img"));
			}
			MyApplication.getInstance().getSharedPreferences().setString("brand_id", data.getStringExtra("brand_id"));
			MyApplication.getInstance().getSharedPreferences().setString("brand_name", data.getStringExtra("brand_name"));
			MyApplication.getInstance().getSharedPreferences().setString("line_id", data.getStringExtra("line_id"));
			MyApplication.getInstance().getSharedPreferences().setString("line_name", data.getStringExtra("line_name"));
			MyApplication.getInstance().getSharedPreferences().setString("model_id", data.getStringExtra("model_id"));
			MyApplication.getInstance().getSharedPreferences().setString("model_name", data.getStringExtra("model_name"));
			// Updates the header first, then reloads, so getTireData sends the model_id written
			// just above.
			updateCar();
			
			getTireData();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle mBundle = new Bundle();
		mBundle.putString("product_type_id", getIntent().getStringExtra("product_type_id"));
		// The tapped string becomes the next screen's title. position indexes match_list directly,
		// which lines up with the rows because the adapter was last given this list.
		mBundle.putString("title", match_list.get(position));
		gotoActivityWithData(BuyTiresActivity.this, TheOilTireActivity.class, mBundle, false);
		MobclickAgent.onEvent(this, "brand");
		updateCar();
	}
}
