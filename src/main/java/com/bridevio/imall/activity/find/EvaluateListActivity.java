/*
 * Lists user reviews of the store named by the sstore_id extra in a pull-to-refresh list, one page
 * per request. initData sends the page number with fixed api_version and field parameters. Its
 * callback fills the shared lists with Gson-parsed rows and posts a code to the handler. The
 * handler updates the adapter and closes the loading view and both refresh indicators. The header
 * listener resets page to 1 and replaces the rows; the footer listener advances page while pages
 * remain and appends them.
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
import com.bridevio.imall.adapter.EvaluateAdapter;
import com.bridevio.imall.adapter.EvaluateDetailsAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.Evaluate;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluateListActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	TextView tv_title;

	Button btn_back;
	EvaluateAdapter adapter;
	ListView lv_commit;
	RelativeLayout ly_nodata;
	TextView tv_nodata;
	PullToRefreshView layout_refresh;
	private String sstoreid;
	/**
	 * Page last requested; the footer raises it before an append load, and a network failure on an
	 * append lowers it again.
	 */
	int page = 1;
	/**
	 * Server-reported page total, 1 until the first reply, so footer loads wait for a real count.
	 */
	int pageCount=1;
	private Evaluate evaluate;
	/**
	 * Rows gathered across all loaded pages; this is the list the detail adapter shows.
	 */
	List<Evaluate.NewBeanItem.Data> lists=new ArrayList<Evaluate.NewBeanItem.Data>();
	private EvaluateDetailsAdapter evaluateAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_evaluate_list);

		// The intent must carry extras, because getExtras() is used without a check.
		sstoreid = getIntent().getExtras().getString("sstore_id");

		initUI();
		// Called after the first request is already sent. The handler only runs its hideLoading
		// after onCreate has returned, so the loading view is still hidden again afterwards.
		showLoading();
	}
	// type 0 replaces the loaded list, any other type appends to it
	private void initData(final int type, final int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sstore_id", sstoreid);
		params.put("page", page);
		params.put("api_version", "2.03");
		params.put("field", "");
		String url = Constant.icar_url_1 + "evaluate/get_sstore_evaluate/";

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
									// The field, not the shadowing parameter, is rolled back: a
									// failed append of page 4 leaves page at 3, so the next footer
									// pull retries page 4.
									EvaluateListActivity.this.page = page - 1;
								}
								sendToHandler(0, "网络异常");
							}

							@Override
							public void onComplete(String values) {
								// Clearing waits for the reply, so a header refresh keeps the old
								// rows visible until new ones arrive.
								if (type == 0) {
									lists.clear();
								}
								if (values!=null) {
									try {
										Gson gson = new Gson();
										evaluate = gson.fromJson(
												values, Evaluate.class);
										pageCount=evaluate.data.page_count;
										// Rows come from data.data and the total from
										// data.page_count; a reply without data throws and becomes
										// the parse error message.
										for(int i=0;i<evaluate.data.data.size();i++){
											lists.add(evaluate.data.data.get(i));
										}
										sendToHandler(1, "");
									} catch (Exception e) {
										e.printStackTrace();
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
	 * Created with the activity on the main thread, so list and view updates in handleMessage run
	 * there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {


			// Errors hide loading and close both refresh indicators, so the user can pull again.
			case 0:
				hideLoading();
				ToastUtil.showToast(EvaluateListActivity.this, msg.obj.toString());
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				
				break;
			case 1:
				hideLoading();
				evaluateAdapter.update(lists);
				// The first success attaches the adapter; later successes only report a data
				// change.
				if (lv_commit.getAdapter() == null) {
					lv_commit.setAdapter(evaluateAdapter);
				} else {
					evaluateAdapter.notifyDataSetChanged();
				}
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();

				break;
			default:
				break;
			}
		};
	};
	private void initUI() {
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
		// The adapter gets the application context, and the activity's own inflater is passed in
		// separately.
		evaluateAdapter=new EvaluateDetailsAdapter(getApplicationContext());
		evaluateAdapter.setLayoutInflater(getLayoutInflater());
		
		initData(0, page);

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
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		initData(0, page);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With pageCount 2, a pull at page 1 loads page 2; a pull at page 2 only closes the
		// footer.
		if(page<pageCount){
			page++;
			initData(1, page);
		}else{
			layout_refresh.onFooterRefreshComplete();
		}
	
	}

}
