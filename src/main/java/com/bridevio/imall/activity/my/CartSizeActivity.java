/*
 * Middle step of the car selection: lists the series of the brand chosen in CartBrandActivity.
 * getCarType posts the brand id to index/carstype and parses model ids and names from the first
 * cars_type entry into sizes. The handler then refreshes the adapter or shows a toast, and hides
 * loading in both cases. Tapping a series opens CartMLActivity with the brand and series ids and
 * names. A result code 2 from that screen is forwarded unchanged to this screen's caller, and this
 * screen then finishes.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.CartSizeAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.CartSize;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartSizeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	Button btn_back;
	TextView tv_title, tv_right, tv_car_name, tv_prompt;

	SwingBottomInAnimationAdapter bottomInAnimationAdapter;
	CartSizeAdapter adapter;

	ListView list_cart_size;

	/**
	 * Rows are only ever appended to this list, and onItemClick reads it by the tapped position.
	 */
	List<CartSize> sizes = new ArrayList<CartSize>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_size);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择车系");
		tv_car_name = (TextView) findViewById(R.id.tv_car_name);
		tv_car_name.setText("已选择车型：" + getIntent().getStringExtra("cars_brand_name"));

		list_cart_size = (ListView) findViewById(R.id.gv_cart_size);
		// tv_prompt keeps its layout visibility until a reply arrives with an empty series list.
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);

		adapter = new CartSizeAdapter();
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(sizes);

		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(list_cart_size);
		list_cart_size.setAdapter(bottomInAnimationAdapter);
		list_cart_size.setOnItemClickListener(this);
		showLoading();
		getCarType();

	}

	private void getCarType() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// cars_brand_id holds the brand_id of the brand tapped in CartBrandActivity.
		mHashMap.put("brand_id", getIntent().getStringExtra("cars_brand_id"));
		HttpRequest.getInstance().request(Constant.server_url + "index/carstype", "POST", mHashMap, CartSizeActivity.this, new AsyncListener() {

			@Override
			public void onException(Object exceptionInfo) {
				// A network failure toasts a fixed message, and unlike the displacement step it
				// does not show the prompt.
				sendToHandler(0, "网络异常");
			}

			@Override
			public void onComplete(String values) {
				System.out.println("-------" + values);
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0")) {
						// Only the series of the first car type entry are listed
						if (jsonObject.getJSONObject("data").getJSONArray("cars_type").length()>0) {
							// series_data is read as a string and parsed again as an array. For
							// example, a first entry with three series yields three rows, each
							// with a model_id and a model_name.
							JSONArray cartTypes=new JSONArray(jsonObject.getJSONObject("data").getJSONArray("cars_type").getJSONObject(0).getString("series_data"));
							if (cartTypes.length()>0) {
								tv_prompt.setVisibility(View.GONE);
								for (int i = 0; i < cartTypes.length(); i++) {
									CartSize mCartSize = new CartSize();
									mCartSize.setCars_model_id(cartTypes.getJSONObject(i).getString("model_id"));
									mCartSize.setCars_model_name(cartTypes.getJSONObject(i).getString("model_name"));
									sizes.add(mCartSize);
								}
							}else {
								// An empty series_data shows the prompt but still falls through to
								// the success message, which hides loading over an empty list.
								tv_prompt.setVisibility(View.VISIBLE);
							}
						}
						// Reached whether or not any rows were added, including when cars_type is
						// empty. In that case the prompt keeps its layout visibility.
						sendToHandler(1, "成功");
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

	/**
	 * what 0 carries toast text for a failure and what 1 signals that sizes is ready. The handler
	 * below acts on both on the thread that created it.
	 */
	public void sendToHandler(int HandlerID, String msg) {
		Message msg1 = handler.obtainMessage();
		msg1.obj = msg;
		msg1.what = HandlerID;
		handler.sendMessage(msg1);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(CartSizeActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 1:
				adapter.update(sizes);
				adapter.notifyDataSetChanged();
				hideLoading();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("cars_brand_id", getIntent().getStringExtra("cars_brand_id"));
		bundle.putString("cars_brand_name", getIntent().getStringExtra("cars_brand_name"));
		// The series' model_id travels as cars_type_id, which CartMLActivity sends to the server
		// as model_id.
		bundle.putString("cars_type_id", sizes.get(position).getCars_model_id());
		bundle.putString("cars_type_name", sizes.get(position).getCars_model_name());
		// Request code 1 is the one onActivityResult checks when CartMLActivity returns.
		gotoActivityWithDataForResult(CartSizeActivity.this, CartMLActivity.class, bundle, 1, false);
	}
	
	// Pass the finished selection from the displacement step back to the caller
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed choice from CartMLActivity (result code 2) closes this screen too. Any
		// other return leaves the series list open.
		if (requestCode == 1 && resultCode == 2) {
			setResult(2, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
