/*
 * Lets the user pick at most five values of one named specification attribute for the categories
 * passed in, then returns that choice along with the flags of every attribute. initUI either
 * reuses the savelevel list handed in by the caller or, when that list is empty, calls
 * getLevelList. The callback of getLevelList fills savelevel with all attributes and level with
 * only the current one before posting to handler. Item taps flip a value's flag in level and copy
 * it by id into savelevel through setSaveLevel. setChooseData reads only savelevel to count and
 * join chosen values, so savelevel must be updated before each count.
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
import com.bridevio.imall.adapter.ChooseLevelAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ScreeningLevel;
import com.bridevio.imall.db.DBUtil;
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

public class ChooseLevelActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Button btn_back;
	TextView tv_title,tv_right;
	ListView list_brand;
	DBUtil dbUtil;
	ChooseLevelAdapter adapter;
	/**
	 * The rows shown, which are the values of the attribute named attrName; item positions index
	 * into this list.
	 */
	public List<ScreeningLevel.AttrValues> level = new ArrayList<ScreeningLevel.AttrValues>();
	public ArrayList<ScreeningLevel> savelevel = new ArrayList<ScreeningLevel>();//配件规格集合
	String chooseValue = "",chooseName = "";//选择的id字符串用|连接,， 选择的名称字符串用,连接
	private String[] selectedData;//已经选择的id数组
	private String attrName = "";//规格属性name
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_level);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	private void initUI() {
		// brand_ids must be present and is empty for none. The "|"-joined ids become
		// comma-separated before splitting, so "3|8" gives {"3","8"}.
		chooseValue = getIntent().getStringExtra("brand_ids");
		attrName = getIntent().getStringExtra("attr_name");
		// savelevel must also be passed. An empty list triggers the request below, while a filled
		// one is used as it stands.
		savelevel = (ArrayList<ScreeningLevel>)getIntent().getSerializableExtra("savelevel");
		chooseValue = chooseValue.replace("|", ",");
		if(!chooseValue.equals("")){
			selectedData = chooseValue.split(",");
		}
		dbUtil = ((MyApplication) getApplication()).getDbUtil();
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(attrName);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setText("确定");
		tv_right.setVisibility(View.VISIBLE);
		list_brand = (ListView) findViewById(R.id.lv_level);

		list_brand.setFastScrollEnabled(false);
		adapter = new ChooseLevelAdapter(ChooseLevelActivity.this);
		adapter.setLayoutInflater(getLayoutInflater());
		list_brand.setAdapter(adapter);
		list_brand.setOnItemClickListener(this);
		// With a filled savelevel no request is made. The values of the group whose attr_name
		// equals attrName become level, the last match wins, and level stays empty when no group
		// matches.
		if(savelevel.size()<1){
			getLevelList();
		}else{
			for(int i = 0;i<savelevel.size();i++){
				if(savelevel.get(i).getAttr_name().equals(attrName)){
					level = savelevel.get(i).getAttr_values();
				}
			}
			adapter.update(level);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Sends cate_ids from the intent with a fixed type and api_version, then parses the reply in
	 * the callback.
	 */
	private void getLevelList(){
		showLoading();
		HashMap<String,Object> mHashMap = new HashMap<String,Object>();
		mHashMap.put("cate_ids",getIntent().getStringExtra("cate_ids"));
		mHashMap.put("type","2");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url + "maintain/get_goods_cate_filter_attr", "POST", mHashMap, this, new AsyncListener() {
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
							//解析全部规格
							JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
							for(int i = 0;i<jsonArray.length();i++){
								ScreeningLevel mlevel = new ScreeningLevel();
								String attr_name = jsonArray.getJSONObject(i).getString("attr_name");
								mlevel.setAttr_name(attr_name);
								JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("attr_values"));
								List<ScreeningLevel.AttrValues> attr_values = new ArrayList<ScreeningLevel.AttrValues>();
								for (int j = 0;j<jsonArray2.length();j++){
									// AttrValues is an inner class, so each instance is created
									// through a ScreeningLevel object.
									ScreeningLevel.AttrValues AttrValues = mlevel.new AttrValues();

									// Each value carries its group's attr_name, which onItemClick
									// later uses to choose the group for counting.
									AttrValues.setAttr_name(attr_name);
									AttrValues.setId(jsonArray2.getJSONObject(j).getString("id"));
									AttrValues.setName(jsonArray2.getJSONObject(j).getString("name"));
									AttrValues.setWhether_choose(false);
									if(selectedData != null){
										for(int s = 0;s<selectedData.length;s++) {
											if(jsonArray2.getJSONObject(j).getString("id").equals(selectedData[s])) {
												AttrValues.setWhether_choose(true);
											}
										}
									}
									attr_values.add(AttrValues);
								}
								mlevel.setAttr_values(attr_values);
								// Groups are appended to whatever savelevel already held; this
								// path runs only when that list was empty.
								savelevel.add(mlevel);
							}
							//当前选择的规格数据
							ScreeningLevel mlevel = new ScreeningLevel();
							for(int i = 0;i<jsonArray.length();i++){
								String attr_name = jsonArray.getJSONObject(i).getString("attr_name");
								if(attrName.equals(attr_name)){
									JSONArray jsonArray2 = new JSONArray(jsonArray.getJSONObject(i).getString("attr_values"));
									for (int j = 0;j<jsonArray2.length();j++){
										ScreeningLevel.AttrValues mAttrValues = mlevel.new AttrValues();
										mAttrValues.setAttr_name(attr_name);
										mAttrValues.setId(jsonArray2.getJSONObject(j).getString("id"));
										mAttrValues.setName(jsonArray2.getJSONObject(j).getString("name"));
										mAttrValues.setWhether_choose(false);
										if(selectedData != null){
											for(int s = 0;s<selectedData.length;s++) {
												if(jsonArray2.getJSONObject(j).getString("id").equals(selectedData[s])) {
													mAttrValues.setWhether_choose(true);
												}
											}
										}
										level.add(mAttrValues);
									}
								}
							}
							// Code 1 is posted only after both lists are complete. A parse failure
							// part-way posts 0 and keeps whatever was already added.
							sendToHandler(1,"请求成功");
						} catch (Exception e) {
							System.out.println();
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
	 * Code 1 shows level and hides loading, code 0 hides loading and shows the text, and code 106
	 * opens login and finishes the other activities. Messages run on the looper of the thread that
	 * created the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					adapter.update(level);
					adapter.notifyDataSetChanged();
					ChooseLevelActivity.this.hideLoading();
					break;
				case 0:
					ChooseLevelActivity.this.hideLoading();
					ToastUtil.showToast(ChooseLevelActivity.this, (String) msg.obj);
					break;
				case 106:
					gotoActivityWithFinishOtherAll(ChooseLevelActivity.this, LoginActivity.class, false);
			}
		}

	};

	/**
	 * Posts the code and text to handler, so adapter and toast work leaves the network callback.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}


	/**
	 * Waits three seconds on a new thread and then hides loading. Any exception is swallowed.
	 */
	protected void hide() {
		new Thread() {
			public void run() {
				try {
					sleep(3000);
					ChooseLevelActivity.this.hideLoading();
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
				// The joined strings are rebuilt for attrName only, then returned with savelevel,
				// whose flags cover every attribute. A later launch that passes this savelevel
				// back shows those flags without a request.
				setChooseData(attrName);
				Intent intent = new Intent();
				intent.putExtra("brand_ids", chooseValue);
				intent.putExtra("chooseName", chooseName);
				intent.putExtra("savelevel", savelevel);
				setResult(0, intent);
				finish();
				break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// On deselect, the flag is cleared in level and, through setSaveLevel, in savelevel as
		// well.
		ScreeningLevel.AttrValues mbrand = level.get(position);
		if(mbrand.getWhether_choose()){
			mbrand.setWhether_choose(false);
			setSaveLevel(mbrand.getId(),false);
		}else{
			// The limit counts values already chosen in savelevel for this value's attribute,
			// before the tap: 4 allows a fifth and 5 refuses. setSaveLevel must run on every
			// toggle, or this count would lag behind the rows.
			if(setChooseData(mbrand.getAttr_name())<5){
				mbrand.setWhether_choose(true);
				setSaveLevel(mbrand.getId(),true);
			}else{
				ToastUtil.showToast(ChooseLevelActivity.this,"所选"+attrName+"不能超过5个");
			}
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Sets the flag on every value with this id across all groups, so an id shared by two groups
	 * changes in both.
	 */
	private void setSaveLevel(String id,boolean whether_choose){
		for(int i = 0;i<savelevel.size();i++){
			List<ScreeningLevel.AttrValues> level = savelevel.get(i).getAttr_values();
			for (int j = 0;j<level.size();j++){
				ScreeningLevel.AttrValues mAttr = level.get(j);
				if(mAttr.getId().equals(id)){
					mAttr.setWhether_choose(whether_choose);
				}
			}
		}
	}


	/**
	 * Counts the flagged values in groups whose attr_name matches and rewrites chooseValue and
	 * chooseName in group-then-value order. For example, flagged values 3 "S" and 8 "M" give "3|8"
	 * and "S,M". When nothing matches, it returns 0 with both strings empty.
	 */
	private int setChooseData(String attr_name){
		int value = 0;
		chooseValue = "";
		chooseName = "";
		for(int i = 0;i<savelevel.size();i++){
			List<ScreeningLevel.AttrValues> level = savelevel.get(i).getAttr_values();
			if(attr_name.equals(savelevel.get(i).getAttr_name())){
				for (int j = 0;j<level.size();j++){
					ScreeningLevel.AttrValues mbrand = level.get(j);
					if(mbrand.getWhether_choose()){
						value++;
						if(chooseValue.equals("")) {
							chooseValue = mbrand.getId();
							chooseName = mbrand.getName();
						}else{
							chooseValue += "|"+mbrand.getId();
							chooseName += ","+mbrand.getName();
						}
					}
				}
			}
		}
		return value;
	}

}
