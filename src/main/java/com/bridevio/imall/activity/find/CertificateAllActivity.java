/*
 * Shows a worker's certificates in a pull-to-refresh list, fetched page by page for the worker_id
 * taken from the launching intent. initData sends the request. Its callback parses the JSON with
 * Gson into the shared list and posts a code to the handler. The handler gives the list to the
 * adapter and closes the loading view and the refresh indicators. The page and pageCount fields
 * are shared between the refresh listeners and the callback, which move page forward and back.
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
import com.bridevio.imall.adapter.CertificateAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.Certificate;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class CertificateAllActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	TextView tv_title;

	Button btn_back;

	RelativeLayout ly_nodata;
	TextView tv_nodata;
	private ListView lv_certificate;
	private CertificateAdapter certificateAdapter;
	PullToRefreshView layout_refresh;
	private String workerID;
	private Certificate certificate;
	/**
	 * Page last requested, starting at 1; the footer listener raises it before an append load, and
	 * a failed append lowers it again.
	 */
	int page = 1;
	/**
	 * Total pages reported by the server; it stays 1 until the first reply, so a footer pull
	 * cannot ask for page 2 before the count is known.
	 */
	int pageCount=1;
	/**
	 * Rows from every page loaded so far; cleared on a replace load and passed whole to the
	 * adapter after each success.
	 */
	private ArrayList<Certificate.TData.TPage> list=new ArrayList<Certificate.TData.TPage>();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_expert_certificate);

		// getExtras() is used without a check, so the intent must carry an extras bundle.
		workerID=getIntent().getExtras().getString("worker_id");
		showLoading();
		
		
		initUI();

	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("师傅证书");
		tv_title.setFocusable(true);
		tv_title.setFocusableInTouchMode(true);
		tv_title.requestFocus();
		
		ly_nodata = (RelativeLayout) findViewById(R.id.ly_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_nodata.setText("该师傅没有证书");

		lv_certificate=(ListView) findViewById(R.id.lv_certificate);
		layout_refresh= (PullToRefreshView)findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		certificateAdapter=new CertificateAdapter(this);
		certificateAdapter.setLayoutInflater(getLayoutInflater());
		
		initData(0, page);
	}

	// type 0 replaces the loaded list, any other type appends to it
	private void initData(final int type, final int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("worker_id", workerID);
		params.put("page", page);
		String url = Constant.icar_url_2 + "worker/sstore_worker_certificate/";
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
									// The parameter page shadows the field, so this writes the
									// field: if a footer load of page 3 fails, the field goes back
									// to 2 and the next footer pull asks for page 3 again.
									CertificateAllActivity.this.page = page - 1;
								}
								sendToHandler(0, "网络异常");
							}

							@Override
							public void onComplete(String values) {
								// The list is cleared when the reply arrives, not when the request
								// is sent, so the old rows stay until then.
								if (type == 0) {
									list.clear();
								}
								if (values!=null) {
									try {
										Gson gson=new Gson();
										certificate=gson.fromJson(values, Certificate.class);
										
											// A reply without data or its page list throws here,
											// and the catch below turns that into the parse error
											// toast.
											pageCount=certificate.data.page_count;
											for(int i=0;i<certificate.data.page.size();i++){
												list.add(certificate.data.page.get(i));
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
	 * Built during activity construction on the main thread, so handleMessage and every adapter
	 * and view update below run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Errors show the toast and close the loading view and the refresh header and footer.
			case 0:
				ToastUtil.showToast(CertificateAllActivity.this, msg.obj.toString());
				hideLoading();
				layout_refresh.onHeaderRefreshComplete();
				layout_refresh.onFooterRefreshComplete();
				break;
			case 1:
				certificateAdapter.update(list);
				// The adapter is attached only on the first success; later loads keep it and only
				// report a data change.
				if (lv_certificate.getAdapter() == null) {
					lv_certificate.setAdapter(certificateAdapter);
				} else {
					certificateAdapter.notifyDataSetChanged();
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
	public void onFooterRefresh(PullToRefreshView view) {
		// With pageCount 3, pulls at page 1 and 2 advance and load; at page 3 no request is sent
		// and the footer is just closed.
		if(page<pageCount){
			page++;
			initData(1, page);
		}else{
			layout_refresh.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull starts again from page 1 and replaces the whole list.
		page = 1;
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

}
