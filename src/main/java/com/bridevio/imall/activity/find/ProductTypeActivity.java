/*
 * Loads the second-level product categories under the type id passed in the intent and lists each
 * with its child categories. getType posts the request, and its listener builds types and sends a
 * code to handler, which pushes the list to the adapter on the main thread. Each child list is
 * padded with blank entries up to a multiple of three. When the adapter reports a tapped child
 * through toProductList, a non-blank entry opens SearchProductResultActivity for that child type.
 */
package com.bridevio.imall.activity.find;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.ProductTypeAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.bean.ProductType;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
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

public class ProductTypeActivity extends BaseActivity implements
		View.OnClickListener, ProductTypeAdapter.ProductTypeCallBack {

	Button btn_back;

	TextView tv_title;

	MyListView lv_type;

	ProductTypeAdapter adapter;

	Bundle bundle;

	/**
	 * Filled once by getType; the adapter's callback positions index into it and into each entry's
	 * child list.
	 */
	List<ProductType> types = new ArrayList<ProductType>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_product_type);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		// The screen title comes from the launching intent's "title" extra.
		tv_title.setText(getIntent().getStringExtra("title"));

		lv_type = (MyListView) findViewById(R.id.lv_type);
		adapter = new ProductTypeAdapter(ProductTypeActivity.this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(types);
		adapter.setCallBack(this);
		lv_type.setAdapter(adapter);

		getType();
	}

	private void getType() {
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// The intent's "id" extra selects which category's subtypes the server returns.
		mHashMap.put("type_id", getIntent().getStringExtra("id"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "search/product_type_list", "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								JSONArray jsonArray = new JSONArray(jsonObject
										.getJSONObject("data").getString(
												"seconde_type_list"));
								// An empty seconde_type_list still reaches code 1 and leaves the
								// adapter with no rows.
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										ProductType type = new ProductType();
										type.setProduct_type_id(jsonArray
												.getJSONObject(i).getString(
														"product_type_id"));
										type.setProduct_type_name(jsonArray
												.getJSONObject(i).getString(
														"product_type_name"));
										// child_type is required on every subtype; if it is
										// missing, JSONException ends parsing, and types already
										// added stay in the list.
										JSONArray jsonArray2 = new JSONArray(
												jsonArray.getJSONObject(i)
														.getString("child_type"));
										List<PopOneList> childTypes = new ArrayList<PopOneList>();
										for (int j = 0; j < jsonArray2
												.length(); j++) {
											PopOneList childType = new PopOneList();
											childType.setId(jsonArray2
													.getJSONObject(j)
													.getString("product_type_id"));
											childType.setName(jsonArray2
													.getJSONObject(j)
													.getString("product_type_name"));
											childTypes.add(childType);
										}
										// pad with empty entries to fill rows of three
										if (childTypes.size() > 0) {
											// Example: four children give remainder 1, so two
											// blanks are added to make six; five give remainder 2,
											// so one blank makes six; three or zero get none.
											if (childTypes.size() % 3 == 1) {
												PopOneList childType = new PopOneList();
												childType.setId("");
												childType.setName("");
												childTypes.add(childType);
												PopOneList childType1 = new PopOneList();
												childType1.setId("");
												childType1.setName("");
												childTypes.add(childType1);
											} else if (childTypes.size() % 3 == 2) {
												PopOneList childType = new PopOneList();
												childType.setId("");
												childType.setName("");
												childTypes.add(childType);
											}
										}
										type.setType(childTypes);
										types.add(type);
									}
								}
								sendToHandler(1, "");
							} else if (jsonObject.getString("errcode").equals(
									"106")) {
								sendToHandler(106,
										jsonObject.getString("errmsg"));
							} else {
								sendToHandler(0,
										jsonObject.getString("errmsg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}

					}
				});
	}

	/** 信息传到主线程 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(ProductTypeActivity.this,
						msg.obj.toString());
				hideLoading();
				break;
			case 1:
				// Hands the filled list to the adapter and redraws before hiding the loading view.
				adapter.update(types);
				adapter.notifyDataSetChanged();
				hideLoading();
				break;
			// Opens LoginActivity through the BaseActivity helper; the loading view is not hidden
			// on this path.
			case 106:
				gotoActivityWithFinishOtherAll(ProductTypeActivity.this,
						LoginActivity.class, false);
				break;
			default:
				break;
			}
		}
	};

	/** 消息传递处理 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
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

	@Override
	public void toProductList(int position, int p) {
		if (!"".equals(types.get(position).getType().get(p).getId())) {
			bundle = new Bundle();
			// Fixed values mark this search as a category browse rather than a keyword or shop
			// search; only title and product_type_id vary with the tap.
			bundle.putString("keyword", "");
			bundle.putString("form", "type");
			bundle.putString("shopId", "");
			bundle.putString("type", "home");
			bundle.putString("store_goods_type", "");
			bundle.putString("title", types.get(position).getType().get(p)
					.getName());
			bundle.putString("product_type_id", types.get(position).getType()
					.get(p).getId());
			gotoActivityWithData(this, SearchProductResultActivity.class,
					bundle, false);
			// Logs the "Third_Category" analytics event only when a real child type was opened.
			MobclickAgent.onEvent(this, "Third_Category");
		}
	}

}
