/*
 * Shows owners' comments about one worker, identified by the worker_id extra, in a pull-to-refresh
 * list loaded a page at a time. initUI shows the loading view and requests page 1. initData's
 * callback parses the reply with Gson into the shared list and posts code 3 on success or code 0
 * with a message on failure. The handler gives the list to the adapter and closes the loading view
 * and the refresh indicators. The page field moves forward on a footer pull and back when an
 * append load fails, whether the request or the parsing fails.
 */
package com.bridevio.imall.activity.find;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.OwnerEvaluateListAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.OwnerEvaluate;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class EvaluateOwnersListActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	TextView tv_title;
	Button btn_back;
	RelativeLayout ly_nodata;
	TextView tv_nodata;
	ListView lv_commit;
	PullToRefreshView layout_refresh;
	private String worker_id;
	private OwnerEvaluate ownerEvaluate;
	/**
	 * Page last requested; raised before an append load and lowered after a failed one, so it
	 * always points at the last page held.
	 */
	int page = 1;
	/**
	 * Server-reported total pages, 1 until the first reply, which blocks footer loads until then.
	 */
	int pageCount=1;
	/**
	 * Comment rows from all loaded pages, rebuilt on a replace load and extended on an append.
	 */
	private ArrayList<OwnerEvaluate.TData.TPage> list=new ArrayList<OwnerEvaluate.TData.TPage>();
	private OwnerEvaluateListAdapter ownerEvaluateListAdapter;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		MyApplication.getInstance().addActivity(this);
		// Reuses the store review list's layout, so the lv_commit, ly_nodata and refresh IDs below
		// come from that screen.
		setContentView(R.layout.activity_evaluate_list);
		
		// getExtras() is used without a check, so the launching intent must include an extras
		// bundle.
		worker_id=getIntent().getExtras().getString("worker_id");
		
		initUI();
		
	}

	private void initUI(){
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_nodata.setText("没有评价记录");
		ly_nodata = (RelativeLayout) findViewById(R.id.ly_nodata);

		tv_title.setText("用户评论");
		tv_title.setFocusable(true);
		tv_title.setFocusableInTouchMode(true);
		tv_title.requestFocus();
		lv_commit = (ListView) findViewById(R.id.lv_commit);
		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		ownerEvaluateListAdapter=new OwnerEvaluateListAdapter(getApplicationContext());
		ownerEvaluateListAdapter.setLayoutInflater(getLayoutInflater());
		
		// Loading is shown before the first request, and the handler hides it again.
		showLoading();
		initData(0, page);
	}
	
	
	// type 0 replaces the loaded list, any other type appends to it
	private void initData(final int type, int page) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("worker_id", worker_id);
		params.put("page", page);
		params.put("api_version", "2.03");

		String url = Constant.icar_url_2 + "worker/sstore_worker_comment/";

		HttpRequest
				.getInstance()
				.request(url,
						"GET",
						params,
						this,
						new AsyncListener() {

							@Override
							public void onException(Object exceptionInfo) {
								if (type != 0) {
									// Decrements the field directly: a failed append of page 4
									// sets it back to 3, and the next footer pull asks for page 4
									// again.
									EvaluateOwnersListActivity.this.page--;
								}
								sendToHandler(0, "网络异常");
							}

							@Override
							public void onComplete(String values) {
								// Cleared only once a reply arrives, so rows from before a header
								// refresh stay visible until then.
								if (type == 0) {
									list.clear();
								}
								if (values!=null) {
									try {
										Gson gson = new Gson();
										ownerEvaluate = gson.fromJson(
												values, OwnerEvaluate.class);
										pageCount=ownerEvaluate.data.page_count;
										// A reply without data or its page list throws here and
										// falls into the catch below.
										for(int i=0;i<ownerEvaluate.data.page.size();i++){
											list.add(ownerEvaluate.data.page.get(i));
										}
										// Success uses code 3, which is the case the handler
										// checks for.
										sendToHandler(3, "");
									} catch (Exception e) {
										e.printStackTrace();
										// Parse failures on appended pages roll back page too, so
										// a bad page is asked for again on the next footer pull.
										if (type != 0) {
											EvaluateOwnersListActivity.this.page--;
										}
										sendToHandler(0, "解析异常");
									}
								}

							}

						});
	};
	public void sendToHandler(int key, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = key;
		handler.sendMessage(message);
	}

	/**
	 * Constructed with the activity on the main thread, so its handleMessage updates the adapter
	 * and views there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Errors toast, hide the loading view and close the refresh indicators.
			case 0:
				ToastUtil.showToast(EvaluateOwnersListActivity.this, msg.obj.toString());
				hideLoading();
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				break;
			case 3:
				ownerEvaluateListAdapter.update(list);
				// Only the first success attaches the adapter; later ones only report a data
				// change.
				if (lv_commit.getAdapter() == null) {
					lv_commit.setAdapter(ownerEvaluateListAdapter);
				} else {
					ownerEvaluateListAdapter.notifyDataSetChanged();
				}
				hideLoading();
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull goes back to page 1 and replaces every loaded row.
		page = 1;
		initData(0, page);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With pageCount 3, pulls at pages 1 and 2 load the next page; at page 3 the footer simply
		// closes.
		if(page<pageCount){
			page++;
			initData(1, page);
		}else{
			layout_refresh.onFooterRefreshComplete();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
		default:
			break;
		}
	}

}
