/*
 * Lets the user pick at most five brands from a server-supplied list grouped by letter, and hands
 * the choice back to the caller. initUI reads the ids chosen earlier, attaches the adapter and
 * starts getBrandList. The network callback parses the reply into the shared brand list and posts
 * a code to handler, which fills the adapter and only then wires the letter side bar. Taps flip
 * each brand's chosen flag, and the confirm button joins the flagged brands into id and name
 * strings returned through the result intent.
 */
package com.bridevio.imall.activity.home;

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
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.ChooseBrandAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ScreeningBrand;
import com.bridevio.imall.db.DBUtil;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.BrandSideBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBrandActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Button btn_back;
	TextView tv_title,tv_right;
	ListView list_brand;
	DBUtil dbUtil;
	ChooseBrandAdapter adapter;
	/**
	 * Every parsed brand in server order. It is the adapter's data, the index source for item
	 * clicks and the list returned on confirm, so its order must match the rows.
	 */
	public ArrayList<ScreeningBrand> brand = new ArrayList<ScreeningBrand>();
	private BrandSideBar sideBar;
	private TextView mDialogText;
	String chooseValue = "",chooseName = "";//选择的id字符串用|连接,， 选择的名称字符串用,连接
	/**
	 * Ids chosen before this screen opened. It stays null when none were passed, and then parsing
	 * preselects nothing.
	 */
	private String[] selectedData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_brand);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		// The caller must supply brand_ids, which is empty for none. The "|"-joined ids are
		// changed to commas before splitting, so "12|34" becomes "12,34" and then {"12","34"}.
		chooseValue = getIntent().getStringExtra("brand_ids");
		chooseValue = chooseValue.replace("|", ",");
		if(!chooseValue.equals("")){
			selectedData = chooseValue.split(",");
		}

		dbUtil = ((MyApplication) getApplication()).getDbUtil();
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("配件品牌");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setText("确定");
		tv_right.setVisibility(View.VISIBLE);
		list_brand = (ListView) findViewById(R.id.lv_brand);

		list_brand.setFastScrollEnabled(false);
		adapter = new ChooseBrandAdapter(ChooseBrandActivity.this);
		adapter.setLayoutInflater(getLayoutInflater());
		list_brand.setAdapter(adapter);
		list_brand.setOnItemClickListener(this);
		// The request starts only after the adapter is attached, so the success message always has
		// an adapter to fill.
		getBrandList();
	}

	private void getBrandList(){
		// Loading stays visible until handler receives 1 or 0; a 106 reply opens login without
		// hiding it.
		showLoading();
		HashMap<String,Object> mHashMap = new HashMap<String,Object>();
		// cate_ids is passed on unchanged from the launching intent, while type and api_version
		// are fixed values.
		mHashMap.put("cate_ids",getIntent().getStringExtra("cate_ids"));
		mHashMap.put("type","2");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "/maintain/get_brand_list", "POST", mHashMap, this, new AsyncListener() {
			@Override
			public void onException(Object exceptionInfo) {
				sendToHandler(0, "网络异常");
			}

			@Override
			public void onComplete(String values) {
				try {
					JSONObject jsonObject = new JSONObject(values);
					if (jsonObject.getString("errcode").equals("0")) {
						try {
							// The expected shape is data.letter_list as an array of letter groups,
							// each with an id and a nested brand_list. Any missing key throws and
							// is reported as a parse error.
							JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data").getString("letter_list"));

							for(int i = 0;i<jsonArray.length();i++) {
								// Every brand in a group gets the group's id as its type_id.
								String type_id = jsonArray.getJSONObject(i).getString("id");
								JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("brand_list"));
								for (int j = 0;j<jsonArray2.length();j++){
									ScreeningBrand mbrand = new ScreeningBrand();
									mbrand.setType_id(type_id);
									mbrand.setId(jsonArray2.getJSONObject(j).getString("id"));
									mbrand.setImg(jsonArray2.getJSONObject(j).getString("img"));
									mbrand.setName(jsonArray2.getJSONObject(j).getString("name"));
									mbrand.setFirst_char(jsonArray2.getJSONObject(j).getString("first_char"));
									mbrand.setWhether_choose(false);
									// A brand is preselected when its id equals any id passed in;
									// a duplicate id in selectedData just sets the flag again.
									if(selectedData != null){
										for(int s = 0;s<selectedData.length;s++) {
											if(jsonArray2.getJSONObject(j).getString("id").equals(selectedData[s])) {
												mbrand.setWhether_choose(true);
											}
										}
									}
									brand.add(mbrand);
								}
							}
							sendToHandler(1,"请求成功");
						} catch (Exception e) {
							e.printStackTrace();
							sendToHandler(0, "解析异常");
						}
					} else if(jsonObject.getString("errcode").equals("106")) {
						sendToHandler(106,jsonObject.getString("errmsg"));
					}else {
						sendToHandler(0, jsonObject.getString("errmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendToHandler(0, "解析异常");
				}

			}});
	}

	/**
	 * Message 1 shows the parsed list. Message 0 hides the loading indicator and shows its
	 * error text. Message 106 opens login and finishes the other activities.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					adapter.update(brand);
					adapter.notifyDataSetChanged();
					ChooseBrandActivity.this.hideLoading();
					// The side bar is wired only after the data arrives, so letter lookups search
					// a filled adapter.
					findView();
					break;
				case 0:
					ChooseBrandActivity.this.hideLoading();
					ToastUtil.showToast(ChooseBrandActivity.this, (String) msg.obj);
					break;
				case 106:
					gotoActivityWithFinishOtherAll(ChooseBrandActivity.this, LoginActivity.class, false);
			}
		}

	};

	/**
	 * Posts the code and text to handler, so adapter and toast work runs on the handler's thread
	 * rather than in the network callback.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	private void findView() {

		sideBar = (BrandSideBar) findViewById(R.id.sidebar);
		mDialogText = (TextView) findViewById(R.id.dialog);
		mDialogText.setVisibility(View.INVISIBLE);
		sideBar.setTextView(mDialogText);
		sideBar.setOnTouchingLetterChangedListener(new BrandSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used. A result of -1 means no
				// brand is found for that letter, and the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					list_brand.setSelection(position);
				}
			}
		});

	}

	/**
	 * Waits three seconds on a new thread and then hides loading. Any exception, including an
	 * interrupted sleep, is swallowed.
	 */
	protected void hide() {
		new Thread() {
			public void run() {
				try {
					sleep(3000);
					ChooseBrandActivity.this.hideLoading();
				} catch (Exception e) {
				}
			}
		}.start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
			case R.id.tv_right:
				// The two strings are rebuilt from the current flags before they are returned. For
				// example, chosen brands 7 "A" and 9 "B" give brand_ids "7|9" and chooseName
				// "A,B", sent with result code 0.
				setChooseData();
				Intent intent = new Intent();
				intent.putExtra("brandData", brand);
				intent.putExtra("brand_ids", chooseValue);
				intent.putExtra("chooseName", chooseName);
				setResult(0, intent);
				finish();
				break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes brand directly, which relies on the adapter rows being in brand's
		// order.
		ScreeningBrand mbrand = brand.get(position);
		if(mbrand.getWhether_choose()){
			mbrand.setWhether_choose(false);
		}else{
			// The count is taken before the tap, so with 4 chosen a fifth is accepted and with 5
			// chosen the tap is refused. Unchecking is never limited.
			if(setChooseData()<5){
				mbrand.setWhether_choose(true);
			}else{
				ToastUtil.showToast(ChooseBrandActivity.this,"所选品牌不能超过5个");
			}
		}

		adapter.notifyDataSetChanged();

	}


	/**
	 * Counts the flagged brands and, along the way, overwrites chooseValue and chooseName with
	 * their ids and names in list order. With none flagged, both end up empty and 0 is returned.
	 */
	private int setChooseData(){
		int value = 0;
			chooseValue = "";
			chooseName = "";
			for (int i = 0; i<brand.size();i++){
				ScreeningBrand mbrand = brand.get(i);
				if(mbrand.getWhether_choose()){
					value++;
					if(chooseValue.equals("")) {
						chooseValue = mbrand.getId();
						chooseName = mbrand.getName();
					}else{
						chooseValue += "|"+mbrand.getId();//选择的id字符串用|连接
						chooseName += ","+mbrand.getName();//选择的名称字符串用,连接
					}
				}
			}
		return value;
	}

}
