/*
 * Shows a list of car brands fetched from the server and starts the brand, series and displacement
 * selection chain. initUI wires the list and adapter, then getCarBrands posts to index/carsbrand.
 * The callback parses the reply into brands and reports the outcome through sendToHandler, whose
 * handler either refreshes the adapter or shows a toast, and hides loading in both cases. Tapping
 * a brand opens CartSizeActivity with the brand's id and name, and a result code 2 coming back
 * from that chain is forwarded to this screen's caller.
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
import com.bridevio.imall.adapter.CartBrandElAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.CartBrandGrid;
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

public class CartBrandActivity extends BaseActivity implements View.OnClickListener {

	Button btn_back;
	TextView tv_title, tv_right;

	SwingBottomInAnimationAdapter bottomInAnimationAdapter;
	CartBrandElAdapter adapter;

	ListView list_brand;

	/**
	 * Holds the flattened brand rows. It is unset until the first successful reply, each success
	 * replaces it with a new list, and taps read it by row position.
	 */
	List<CartBrandGrid> brands;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_brand);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择品牌");

		adapter = new CartBrandElAdapter(this);
		list_brand = (ListView) findViewById(R.id.el_cart_brand);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(brands);
		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(list_brand);
		list_brand.setAdapter(bottomInAnimationAdapter);
		 // The loading indicator shown here is hidden only by the handler, on either the success
		 // or the failure message.
		 showLoading();
		 getCarBrands();


		list_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                CartBrandGrid mBrandGrid=brands.get(position);
	            Bundle bundle=new Bundle();
	            bundle.putString("cars_brand_id", mBrandGrid.getBrand_id());
	            bundle.putString("cars_brand_name", mBrandGrid.getBrand());
				// Request code 1 is the one onActivityResult checks when CartSizeActivity returns.
				gotoActivityWithDataForResult(CartBrandActivity.this,
		                CartSizeActivity.class, bundle, 1, false);
			}
		});
	}

	private void getCarBrands() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		HttpRequest.getInstance().request(Constant.server_url + "index/carsbrand",
				"POST", mHashMap, CartBrandActivity.this,
				new AsyncListener() {
					
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						System.out.println("-------"+values);
						try {
							JSONObject jsonObject=new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								brands = new ArrayList<CartBrandGrid>();
								// data.first_letter is an array of letter groups, each with an id
								// and a brand_list string holding the brands under that letter.
								JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("first_letter"));
								for (int i = 0; i < jsonArray.length(); i++) {
									String initials = new String();
									initials = jsonArray.getJSONObject(i).getString("id");
									JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("brand_list"));
									for (int j = 0; j < jsonArray2.length(); j++) {
										CartBrandGrid mGrid = new CartBrandGrid();
										mGrid.setBrand(jsonArray2.getJSONObject(j).getString("brand_name"));
										mGrid.setBrand_id(jsonArray2.getJSONObject(j).getString("brand_id"));
										mGrid.setBrand_img(jsonArray2.getJSONObject(j).getString("brand_img"));
										// Each brand takes the id of its group as its sort letter.
										// For example, a group with id A and two brands adds two
										// rows, both tagged A, in the order the server sent them.
										mGrid.setSortLetters(initials);
										brands.add(mGrid);
									}
								}
								sendToHandler(1, "成功");
							}else {
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON or a missing key in any group or brand entry fails
							// the whole reply with a parse-error toast.
							sendToHandler(0, "解析异常");
						}
					}
				});
	}

	/**
	 * Packs a status and text into a Message: what 0 means failure and carries toast text, and
	 * what 1 means brands is ready.
	 */
	public void sendToHandler(int HandlerID, String msg) {
		Message msg1 = handler.obtainMessage();
		msg1.obj = msg;
		msg1.what = HandlerID;
		handler.sendMessage(msg1);
	}

	/**
	 * Created with no explicit Looper, this Handler binds to the thread that builds the activity,
	 * so handleMessage runs there whichever thread calls sendToHandler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(CartBrandActivity.this, msg.obj.toString());
				hideLoading();
				break;
            case 1:
            	adapter.update(brands);
            	adapter.notifyDataSetChanged();
            	hideLoading();
				break;
			default:
				break;
			}
		};
	};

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

	// Pass the finished selection from the later steps back to the caller
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 is what CartMLActivity sets with the full selection and CartSizeActivity
		// relays, so only a completed choice closes this screen. Backing out without a choice
		// leaves it open.
		if (requestCode == 1 && resultCode == 2) {
			setResult(2, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
