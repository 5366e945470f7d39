/*
 * Shows one store worker's profile screen. onCreate reads sstore_id and worker_id from the
 * launching intent, then initUI binds the views, builds two list adapters and fires three GET
 * requests: profile, certificates and owner comments. Each request's callback parses its JSON with
 * Gson into its own field (sedBean, certificate, ownerEvaluate) and posts a numbered message
 * through sendToHandler. The handler then fills the matching part of the screen: 0 shows a toast
 * text, 1 the profile, 2 the certificate list, 3 the comment list. The adapters are created before
 * the requests start, because messages 2 and 3 use them.
 */
package com.bridevio.imall.activity.find;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.CertificateAdapter;
import com.bridevio.imall.adapter.OwnerEvaluateAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.Certificate;
import com.bridevio.imall.bean.ExpertDetail;
import com.bridevio.imall.bean.OwnerEvaluate;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;
import com.bridevio.imall.view.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class StoreExpertDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title, tv_commit, tv_certificate, tv_store_score, tv_store_score_ave,tv_name, tv_gongdan,
			tv_technical, tv_desc, tv_null_certificate, tv_null_commit;
	private RatingBar rb_store_score;
	private Button btn_back;
	private RoundedImageView img_logo;
	private MyListView lv_commit, lv_certificate;
	/**
	 * Both ids come from the intent extras. worker_id goes into every request and is passed on to
	 * both list screens, while sstore_id is sent only with the profile request.
	 */
	private String sstore_id, worker_id;

	private ExpertDetail sedBean;
	private OwnerEvaluate ownerEvaluate;
	private Certificate certificate;
	private OwnerEvaluateAdapter ownerEvaluateAdapter;
	private CertificateAdapter certificateAdapter;

	/**
	 * This handler belongs to the thread that created the activity, so every view change from the
	 * network callbacks happens here. Only messages 0 and 1 hide the loading indicator; 2 and 3
	 * leave it as it is.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				hideLoading();
				// msg.obj is always the String given to sendToHandler, so toString returns that
				// text unchanged.
				ToastUtil.showToast(StoreExpertDetailActivity.this, msg.obj.toString());
				break;
			case 1:
				hideLoading();
				tv_desc.setText(sedBean.data.desc);
				// The three sub-scores go on one line separated by two spaces. For example,
				// environment 4.5, attitude 5 and technical 4 show as 环境:4.5  态度:5  技术:4.
				tv_store_score.setText("环境:" + sedBean.data.score.environment + "  态度:" + sedBean.data.score.attitude + "  技术:"
						+ sedBean.data.score.technical);
				rb_store_score.setRating(sedBean.data.score.star_score);
				tv_store_score_ave.setText(sedBean.data.score.star_score+"分");
				tv_name.setText(sedBean.data.worker_name);
				tv_gongdan.setText("工作量:" + sedBean.data.work_load);
				// An empty skill string hides the label with INVISIBLE rather than GONE, so the
				// label still keeps its space in the layout.
				if (sedBean.data.technical.equals("")) {
					tv_technical.setVisibility(View.INVISIBLE);
				} else {
					tv_technical.setVisibility(View.VISIBLE);
					tv_technical.setText("技能:" + sedBean.data.technical);
				}
				BridevioImageLoader.getLoaer(StoreExpertDetailActivity.this).displayImage(sedBean.data.worker_img, img_logo);
				break;
			case 2:
				// With no certificates, the header and list are hidden and the empty-state text is
				// shown. The adapter is updated and attached in both cases. Nothing on this screen
				// makes these views visible again.
				if (certificate.data.page.size() == 0) {
					tv_certificate.setVisibility(View.GONE);
					tv_null_certificate.setVisibility(View.VISIBLE);
					lv_certificate.setVisibility(View.GONE);
				} 
				certificateAdapter.update(certificate.data.page);
				lv_certificate.setAdapter(certificateAdapter);
				break;
			case 3:
				// This is the same empty-state rule as for certificates, applied to the comment
				// header, list and empty text.
				if (ownerEvaluate.data.page.size() == 0) {
					tv_null_commit.setVisibility(View.VISIBLE);
					lv_commit.setVisibility(View.GONE);
					tv_commit.setVisibility(View.GONE);
				} 
				ownerEvaluateAdapter.update(ownerEvaluate.data.page);
				lv_commit.setAdapter(ownerEvaluateAdapter);
				break;

			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_store_expert_detail);
		// getString is called on the bundle directly, so the activity must be started with extras.
		Bundle mBundle = getIntent().getExtras();
		sstore_id = mBundle.getString("sstore_id");
		worker_id = mBundle.getString("worker_id");
		// The indicator shown here is hidden only by message 0 or 1. So it ends when the profile
		// arrives or when any request reports an error.
		showLoading();
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("师傅详情");
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
		tv_certificate = (TextView) findViewById(R.id.tv_certificate);
		tv_certificate.setOnClickListener(this);

		tv_null_certificate = (TextView) findViewById(R.id.tv_null_certificate);
		tv_null_commit = (TextView) findViewById(R.id.tv_null_commit);
		tv_store_score = (TextView) findViewById(R.id.tv_store_score);
		rb_store_score = (RatingBar) findViewById(R.id.rb_store_score);
		tv_store_score_ave = (TextView) findViewById(R.id.tv_store_score_ave);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gongdan = (TextView) findViewById(R.id.tv_gongdan);
		tv_technical = (TextView) findViewById(R.id.tv_technical);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		lv_commit = (MyListView) findViewById(R.id.lv_commit);
		lv_certificate = (MyListView) findViewById(R.id.lv_certificate);
		img_logo = (RoundedImageView) findViewById(R.id.img_logo);

		// The certificate adapter gets the activity as its context, while the comment adapter gets
		// the application context.
		certificateAdapter = new CertificateAdapter(StoreExpertDetailActivity.this);
		certificateAdapter.setLayoutInflater(getLayoutInflater());
		ownerEvaluateAdapter = new OwnerEvaluateAdapter(getApplicationContext());
		ownerEvaluateAdapter.setLayoutInflater(getLayoutInflater());
		// The three requests don't wait for each other. Their messages may arrive in any order,
		// and each one touches only its own views.
		initData();
		getCertificate();
		getOwnerEvaluate();
	}

	private void initData() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("sstore_id", sstore_id);
		mHashMap.put("worker_id", worker_id);
		mHashMap.put("api_version", "2.03");
		HttpRequest.getInstance().request(Constant.icar_url_2 + "worker/sstore_worker_info/", "GET", mHashMap,
				StoreExpertDetailActivity.this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						// A null body is dropped without sending any message for this request.
						if (values != null) {
							Gson gson = new Gson();
							try {
								// A parse failure becomes a null bean, so it takes the same error
								// branch as a response with no data object.
								sedBean = gson.fromJson(values, ExpertDetail.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								sedBean = null;
							}
							if (sedBean != null && sedBean.data != null) {
								sendToHandler(1, "");
							} else {
								sendToHandler(0, "数据有误..");
							}
						}
					}
				});

	};

	/**
	 * Takes a Message from the handler's pool, sets what and the text, and queues it. It can be
	 * called from any thread, because the handler processes the message on its own looper.
	 */
	public void sendToHandler(int what, String obj) {
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// A fresh bundle is made on every click, but only the two list links fill it.
		Bundle mBundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tv_commit:
			// The comment and certificate screens get only worker_id, not sstore_id.
			mBundle.putString("worker_id", worker_id);
			gotoActivityWithData(this, EvaluateOwnersListActivity.class, mBundle, false);
			break;
		case R.id.tv_certificate:
			mBundle.putString("worker_id", worker_id);
			gotoActivityWithData(this, CertificateAllActivity.class, mBundle, false);
			break;
		}

	}

	protected void getOwnerEvaluate() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("worker_id", worker_id);
		mHashMap.put("page", "");
		HttpRequest.getInstance().request(Constant.icar_url_2 + "worker/sstore_worker_comment/", "GET", mHashMap,
				StoreExpertDetailActivity.this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						if (values != null) {
							try {
								Gson gson = new Gson();
								ownerEvaluate = gson.fromJson(values, OwnerEvaluate.class);
								sendToHandler(3, "");
							} catch (JsonSyntaxException e1) {
								e1.printStackTrace();
								sendToHandler(0, "解析异常");
							}
						}
					}
				});
	}

	protected void getCertificate() {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("worker_id", worker_id);
		HttpRequest.getInstance().request(Constant.icar_url_2 + "worker/sstore_worker_certificate/", "GET", mHashMap,
				StoreExpertDetailActivity.this, new AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						if (values != null) {
							try {
								Gson gson = new Gson();
								certificate = gson.fromJson(values, Certificate.class);
								sendToHandler(2, "");
							} catch (Exception e) {
								e.printStackTrace();
								sendToHandler(0, "解析异常");
							}
						}
					}
				});
	}
}
