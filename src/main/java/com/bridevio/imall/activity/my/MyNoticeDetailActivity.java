/*
 * Shows the messages of one notice type as a paged list fetched by POST from
 * notice1390/get_notice_list, using the type_id and title extras of the starting intent.
 * getNoticeDetail reads the page field at call time and parses the reply into the shared notices
 * list. It then reports through sendToHandler, whose handler updates the adapter and closes both
 * refresh indicators. The list view receives the adapter wrapped in SwingBottomInAnimationAdapter.
 * Pull-down reloads page 1, and pull-up requests the next page while page * 20 stays below the
 * server's count.
 */
package com.bridevio.imall.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.MyNoticeDetailAdapter;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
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
 * 消息详情
 * 
 */
public class MyNoticeDetailActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	Button btn_back;
	TextView tv_title, tv_right;
	ListView lv_notice;
	/**
	 * Wrapper given to the list view; rows still come from adapter, which is the object updated
	 * with new data.
	 */
	SwingBottomInAnimationAdapter bottomInAnimationAdapter;
	MyNoticeDetailAdapter adapter;
	PullToRefreshView layout_refresh;
	List<MyNotice> notices = new ArrayList<MyNotice>();
	/**
	 * 1-based page sent with each request; load-more raises it first, and only type 1 failures
	 * lower it back.
	 */
	int page = 1;
	int pageCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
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
		tv_title.setText(getIntent().getStringExtra("title"));

		lv_notice = (ListView) findViewById(R.id.lv_notice);

		adapter = new MyNoticeDetailAdapter();
		adapter.setLayoutInflater(getLayoutInflater());

		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(lv_notice);
		lv_notice.setAdapter(bottomInAnimationAdapter);

		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		showLoading();
		// Type 0 for the first load, so the reply replaces the list.
		getNoticeDetail(0);
	}

	private void getNoticeDetail(final int type) {
		// The page field is sent as it stands, so callers set it before calling: onHeaderRefresh
		// resets it to 1 and onFooterRefresh raises it by one.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("type_id", getIntent().getStringExtra("type_id"));
		mHashMap.put("page", page);
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url + "notice1390"
						+ "/get_notice_list", "POST", mHashMap, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						// A failed page 4 load puts page back to 3, so the next pull-up retries
						// page 4; type 0 loads leave it at 1.
						if (type == 1) {
							page = page - 1;
						}
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								// pageCount is taken before the list is parsed, so a later
								// JSONException still leaves the new count in place.
								pageCount = jsonObject.getJSONObject("data").getInt("count");
								JSONArray jsonArray_payment = new JSONArray(
										jsonObject.getJSONObject("data")
												.getString("news_list"));
								// A type 0 load empties the list only once the reply is accepted.
								if (type == 0) {
									notices.clear();
								}
								for (int i = 0; i < jsonArray_payment.length(); i++) {
									MyNotice notice = new MyNotice();
									// Each row keeps content as its text, send_type_name as its
									// name and add_time as its time.
									notice.setNews_content(jsonArray_payment
											.getJSONObject(i)
											.getString("content"));
									notice.setNews_name(jsonArray_payment
											.getJSONObject(i).getString(
													"send_type_name"));
									notice.setNews_time(jsonArray_payment
											.getJSONObject(i).getString(
													"add_time"));
									notices.add(notice);
								}
								sendToHandler(1, "成功");
							} else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));
							}else {
								if (type == 1) {
									page = page - 1;
								}
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (type == 1) {
								page = page - 1;
							}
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
	 * 0 toasts the text, 1 shows the refreshed list, and 106 leaves for LoginActivity.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(MyNoticeDetailActivity.this,
						msg.obj.toString());
				hideLoading();
				// Both indicators are closed because one failure path serves the first load,
				// pull-down and pull-up.
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				break;
			case 1:
				hideLoading();
				adapter.update(notices);
				adapter.notifyDataSetChanged();
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				break;
			case 106:
				gotoActivityWithFinishOtherAll(MyNoticeDetailActivity.this, LoginActivity.class, false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each page is taken as 20 rows: count 30 at page 1 gives 20 < 30, so page 2 is fetched;
		// at page 2, 40 < 30 fails and only the footer closes.
		if (page * 20 < pageCount) {
			page = page + 1;
			getNoticeDetail(1);
		} else {
			layout_refresh.onFooterRefreshComplete();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getNoticeDetail(0);
	}
}
