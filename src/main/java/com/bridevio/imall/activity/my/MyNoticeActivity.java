/*
 * Shows notices as a paged list fetched by POST from usercenter/newslist, with pull-down refresh
 * and pull-up load-more. The callbacks in loadNewList parse each reply into the shared notices
 * list and report the outcome through sendToHandler. Its handler then refreshes the adapter and
 * closes the refresh indicators. The page field counts requested pages, and pageCount holds the
 * server's count, which decides whether load-more may run. Errcode 106 leads to LoginActivity, and
 * tapping a row opens MyNoticeDetailActivity for that notice.
 */
package com.bridevio.imall.activity.my;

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
import com.bridevio.imall.adapter.MyNoticeAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.MyNotice;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息页面
 * 
 */
public class MyNoticeActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	Button btn_back;
	TextView tv_title;
	MyNoticeAdapter adapter;
	PullToRefreshView layout_refresh;
	ListView lv_notice;
	/**
	 * Backing list handed to the adapter; a type 0 reply replaces its contents and any other type
	 * appends to them.
	 */
	List<MyNotice> notices = new ArrayList<MyNotice>();
	/**
	 * 1-based page last requested; load-more raises it before the request and the failure paths
	 * lower it back.
	 */
	int page = 1;
	/**
	 * Replaced by data.count on each successful reply and compared with page * 20 when loading
	 * more.
	 */
	int pageCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}

	/**
	 * 初始化页面
	 */
	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("站内通知");

		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);

		lv_notice = (ListView) findViewById(R.id.lv_notice);

		adapter = new MyNoticeAdapter();
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(notices);

		lv_notice.setAdapter(adapter);
		lv_notice.setOnItemClickListener(this);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		showLoading();
		// Type 0 with page 1, so the first reply fills the list from scratch.
		loadNewList(0, page);
	}

	/**
	 * 获取消息内容
	 */
	private void loadNewList(final int type, int page) {
		// The page parameter only goes into the request; the callbacks must write
		// MyNoticeActivity.this.page because the parameter hides the field.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("page_no", page);
		mHashMap.put("api_version", "1.550");
		
		HttpRequest.getInstance().request(
				Constant.server_url + "usercenter"
						+ "/newslist", "POST", mHashMap, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						// Only a load-more undoes its page increment, so the next pull-up asks for
						// the same page again; e.g. a failed page 3 puts page back to 2.
						if (type != 0) {
							MyNoticeActivity.this.page--;
						}
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								// news_list is read as a string and reparsed, and any missing key
								// throws JSONException into the catch below.
								JSONArray jsonArray_payment = new JSONArray(
										jsonObject.getJSONObject("data")
												.getString("news_list"));
								// A type 0 load empties the list only once a valid list arrives.
								if (type == 0) {
									notices.clear();
								}
								for (int i = 0; i < jsonArray_payment.length(); i++) {
									MyNotice notice = new MyNotice();
									notice.setNews_id(jsonArray_payment
											.getJSONObject(i)
											.getString("news_id"));
									notice.setNews_name(jsonArray_payment
											.getJSONObject(i).getString(
													"news_name"));
									notice.setNews_time(jsonArray_payment
											.getJSONObject(i).getString(
													"news_time"));
									notices.add(notice);
								}
								pageCount = jsonObject.getJSONObject("data").getInt("count");
								sendToHandler(1, "成功");
							} else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));
							}else {
								if (type != 0) {
									MyNoticeActivity.this.page--;
								}
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (type != 0) {
								MyNoticeActivity.this.page--;
							}
							sendToHandler(0, "解析异常");
						}
					}
				});
	}
	
	/**
	 * Codes used: 0 for failure with the text to toast, 1 for success, 106 to leave for login.
	 */
	public void sendToHandler(int what,String msg){
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	
	/**
	 * Created while the activity is constructed, so messages are handled on the main thread even
	 * if the HTTP callbacks run on another one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(MyNoticeActivity.this,
						msg.obj.toString());
				hideLoading();
				// Both indicators are closed because this path serves the first load, pull-down
				// and pull-up alike.
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				break;
			case 1:
				// Hands the list to the adapter again before notifying, so both appended and
				// replaced rows show.
				adapter.update(notices);
				adapter.notifyDataSetChanged();
				hideLoading();
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				break;
			case 106:
				gotoActivityWithFinishOtherAll(MyNoticeActivity.this, LoginActivity.class, false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		loadNewList(0, page);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each page is taken as 20 rows: pageCount 45 and page 2 gives 40 < 45, so page 3 is
		// fetched; at page 3, 60 < 45 fails and nothing is requested.
		if (page * 20 < pageCount) {
			page = page + 1;
			loadNewList(1, page);
		} else {
			// Without this the footer indicator would keep spinning when there is nothing more to
			// load.
			layout_refresh.onFooterRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions index notices directly, so the list must stay in step with what the adapter
		// shows.
		Bundle bundle = new Bundle();
		bundle.putString("news_id", notices.get(position).getNews_id());
		bundle.putString("title", notices.get(position).getNews_name());
		gotoActivityWithData(this, MyNoticeDetailActivity.class, bundle, false);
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
