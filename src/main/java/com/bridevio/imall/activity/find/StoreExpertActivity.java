/*
 * Lists the workers of one store, named by the sstore_id extra, fetching them page by page with a
 * GET to worker/sstore_worker_list and parsing the reply with Gson into StoreExpert. initData's
 * callback fills the shared list and posts code 0 (error toast) or 1 (redraw) to the main-thread
 * handler. A pull-down reloads page 1, and a pull-up appends the next page while page is below
 * page_count. Tapping a row opens the worker's detail screen with the store and worker ids.
 */
package com.bridevio.imall.activity.find;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.StoreExpertDetailsAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.StoreExpert;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 
 * 名称: 门店师傅
 * 
 * 说明: 门店师傅接口
 */
public class StoreExpertActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, android.widget.AdapterView.OnItemClickListener {
	Button btn_back;
	PullToRefreshView layout_refresh;
	ListView lv_expert;
	RelativeLayout ly_nodata;
	TextView tv_nodata;
	TextView tv_title;
	
	
	int page = 1;
	/**
	 * pageCount is data.page_count from the latest reply, so it counts pages rather than workers.
	 */
	int pageCount = 1;
	
	/**
	 * onFooterRefresh reads seBean.data only when page < pageCount. That needs a reply to have
	 * raised pageCount above 1, so the empty StoreExpert set in initUI is never read there.
	 */
	private StoreExpert seBean;
	private String sstoerid;
	private StoreExpertDetailsAdapter storeExpertAdapter;
	private ArrayList<StoreExpert.TData.TPage> list = new ArrayList<StoreExpert.TData.TPage>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_store_expert);
		// The launching intent must carry extras holding sstore_id.
		sstoerid = getIntent().getExtras().getString("sstore_id");
		this.initUI();
	}
	
	// 网络请求得到的数据
	private void initData(final int type,final int page) {
		
		// type 0 reloads and any other value appends. page arrives as a parameter, so a failed
		// append sets the field to one below the requested page rather than decrementing whatever
		// the field holds by then.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("sstore_id", sstoerid);
		hashMap.put("page", page);
		hashMap.put("api_version", "2.03");
		HttpRequest.getInstance().request(Constant.icar_url_2 + "worker/sstore_worker_list/", "GET", hashMap, this, new AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
				if (type != 0) {
					StoreExpertActivity.this.page = page - 1;
				}
				sendToHandler(0, "网络异常");
			}
			
			@Override
			public void onComplete(String values) {
				
				// For a reload, the list is emptied before the reply is checked or parsed.
				if (type == 0) {
					list.clear();
				}
				
				if (values != null) {
					
					try {
						Gson gson = new Gson();
						StoreExpert bean = gson.fromJson(values, StoreExpert.class);
						// A reply that parses to null, or has no data object, is reported as a
						// parse error.
						if (bean == null || bean.data == null) {
							sendToHandler(0, "解析异常");
							return;
						}
						seBean = bean;
						pageCount = seBean.data.page_count;
						for (int i = 0; i < seBean.data.page.size(); i++) {
							list.add(seBean.data.page.get(i));
						}
						sendToHandler(1, "");
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						sendToHandler(0, "解析异常");
					}
					
				}
				
			}
		});
		
		
	}

	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideLoading();
				ToastUtil.showToast(StoreExpertActivity.this, msg.obj.toString());
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				break;
			case 1:
				hideLoading();
				// 如果==1的话，就把返回的数据传递到adapter，更新数据
				storeExpertAdapter.update(list);
				// The adapter is set once, on the first successful load; later loads notify it.
				if (lv_expert.getAdapter() == null) {
					lv_expert.setAdapter(storeExpertAdapter);
				} else {
					storeExpertAdapter.notifyDataSetChanged();
				}
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				break;

			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * Posts code i with mess as msg.obj; case 0 calls toString on it, so mess must not be null.
	 */
	public void sendToHandler(int i, String mess) {
		Message message = handler.obtainMessage();
		message.obj = mess;
		message.what = i;
		handler.sendMessage(message);
	}
	
	
	private void initUI() {
		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		ly_nodata = (RelativeLayout) findViewById(R.id.ly_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_nodata.setText("该店没有师傅");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("门店师傅");
		tv_title.setFocusable(true);
		tv_title.setFocusableInTouchMode(true);
		tv_title.requestFocus();
		lv_expert = (ListView) findViewById(R.id.lv_expert);
		lv_expert.setOnItemClickListener(this);
		// The adapter is built with the application context, not this activity.
		storeExpertAdapter = new StoreExpertDetailsAdapter(getApplicationContext());
		storeExpertAdapter.setLayoutInflater(getLayoutInflater());
		seBean = new StoreExpert();
		// The reply always comes through the handler, which the main thread processes only after
		// initUI returns, so hideLoading cannot run before this showLoading.
		initData(0,page);
		showLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		initData(0,page);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With page_count 3, pull-ups load pages 2 and then 3, then stop. They also stop if the
		// last reply held no workers.
		if (page < pageCount) {
			if (!seBean.data.page.isEmpty()) {
				page ++;
				initData(1,page);
			}else {
				layout_refresh.onFooterRefreshComplete();
			}
		}else {
			layout_refresh.onFooterRefreshComplete();
		}
		
	}

	// 进入到师傅详情界面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list, the same list handed to the adapter.
		Bundle mBundle = new Bundle();
		mBundle.putString("sstore_id", sstoerid);	
		mBundle.putString("worker_id", list.get(position).worker_id);
		gotoActivityWithData(this, StoreExpertDetailActivity.class, mBundle, false);
	}

	

}
