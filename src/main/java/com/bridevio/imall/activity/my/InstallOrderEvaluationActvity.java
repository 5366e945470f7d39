/*
 * Shows the installation store's evaluation for one order. onCreate binds views and creates the
 * Volley queue in initUI, then initgetdate posts the login token, the order_id extra and an API
 * version to the store-comments endpoint. When errcode is 0, the response fills the store header,
 * three rating bars and the comment list, and keeps store_id. A tap on the header later passes
 * that store_id to WebActivity. onDestroy cancels every queued request and stops the queue.
 */
package com.bridevio.imall.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.WebActivity;
import com.bridevio.imall.adapter.OrderEvaluationTwoAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.InstallOrderEvaluation;
import com.bridevio.imall.httprequest.GsonRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallOrderEvaluationActvity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private Button btn_back;
	private TextView tv_title;

	private RatingBar rb_store_score_one_distinguish;
	private RatingBar rb_store_score_two_distinguish;
	private RatingBar rb_store_score_three_distinguish;
	private RelativeLayout rl_top;

	private LinearLayout ll_network_two;
	private ImageView img_icon;
	private TextView text_name_of_shop;
	private TextView installation_services;
	private TextView install_the_service_price;
	
	RequestQueue queue_two;
	List<InstallOrderEvaluation.DataEntity.CommentListEntity> list_two;
	MyListView lv_order_evaluations_distinguish;
	OrderEvaluationTwoAdapter mOrderEvaluationTwoAdapter;
	Bundle bundle;
	private String store_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_order_evaluation);
		MyApplication.getInstance().addActivity(this);

		// initUI must run first because it creates queue_two and binds the views that initgetdate
		// and its response listener write to.
		initUI();
		initgetdate();
	}

	private void initgetdate() {
		showLoading();
		GsonRequest<InstallOrderEvaluation> gsonRequest;
		gsonRequest = new GsonRequest<InstallOrderEvaluation>(Request.Method.POST, Constant.server_url
				+ "order/get_sstore_comments", InstallOrderEvaluation.class,
				new Response.Listener<InstallOrderEvaluation>() {
					@Override
					public void onResponse(InstallOrderEvaluation mOrderEvaluationTwo) {
						hideLoading();
						// On any non-zero errcode the loading indicator is still hidden, but no
						// view is filled and store_id stays unset.
						if (mOrderEvaluationTwo.getErrcode()==0){
							ll_network_two.setVisibility(View.VISIBLE);
							// store_id is kept so the header click in onClick can pass it on as
							// shopId.
							store_id = mOrderEvaluationTwo.getData().getStore_id();
							BridevioImageLoader.getLoaer(InstallOrderEvaluationActvity.this).displayImage(mOrderEvaluationTwo.getData().getImage(),img_icon);
							text_name_of_shop.setText(mOrderEvaluationTwo.getData().getStore_name());
							installation_services.setText(mOrderEvaluationTwo.getData().getService_type());
							install_the_service_price.setText("¥ " + mOrderEvaluationTwo.getData().getService_price());
							// Prefixing "" turns whatever getEnvironment returns into a string
							// before parsing, e.g. 4 becomes "4" and then 4.0f. A non-numeric
							// value throws NumberFormatException here and stops the rest of this
							// block.
							rb_store_score_one_distinguish.setRating(Float.parseFloat(""+mOrderEvaluationTwo.getData().getOrder_evaluation().getEnvironment()));
							rb_store_score_two_distinguish.setRating(Float.parseFloat(""+mOrderEvaluationTwo.getData().getOrder_evaluation().getAttitude()));
							rb_store_score_three_distinguish.setRating(Float.parseFloat(""+mOrderEvaluationTwo.getData().getOrder_evaluation().getTechnique()));
							
							// The response's list replaces the empty list created in initUI, and a
							// new adapter is set rather than the old one being updated.
							list_two = mOrderEvaluationTwo.getData().getComment_list();
							mOrderEvaluationTwoAdapter=new OrderEvaluationTwoAdapter(InstallOrderEvaluationActvity.this,list_two);
							lv_order_evaluations_distinguish.setAdapter(mOrderEvaluationTwoAdapter);

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network or parse failure only dismisses the loading indicator, and
						// nothing is shown to the user.
						hideLoading();

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> hash= new HashMap<>();
				hash.put("token", MyApplication.getInstance().getSharedPreferences().getString("token"));
				hash.put("order_id",getIntent().getStringExtra("order_id"));
				hash.put("api_version", "1.550");
				return hash;
			}
		};

		queue_two.add(gsonRequest);
	}

	private void initUI() {
		// head title控件设定
		tv_title = (TextView) findViewById(R.id.tv_title);

		img_icon=(ImageView)findViewById(R.id.img_icon);
		text_name_of_shop=(TextView)findViewById(R.id.text_name_of_shop);
		installation_services=(TextView)findViewById(R.id.installation_services);
		install_the_service_price=(TextView)findViewById(R.id.install_the_service_price);

		tv_title.setText("安装店评价");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		ll_network_two=(LinearLayout)findViewById(R.id.ll_network_two);
		rl_top=(RelativeLayout)findViewById(R.id.rl_top);
		rl_top.setOnClickListener(this);
		lv_order_evaluations_distinguish = (MyListView) findViewById(R.id.lv_order_evaluations_distinguish);
		rb_store_score_one_distinguish = (RatingBar) findViewById(R.id.rb_store_score_one_distinguish);
		rb_store_score_two_distinguish = (RatingBar) findViewById(R.id.rb_store_score_two_distinguish);
		rb_store_score_three_distinguish = (RatingBar) findViewById(R.id.rb_store_score_three_distinguish);

		queue_two = Volley.newRequestQueue(this);
		list_two = new ArrayList<>();

	}

	@Override
	protected void onDestroy() {
		if (queue_two != null) {
			// A filter that returns true matches every request, so any request still pending is
			// cancelled and its listeners are not called after the activity is gone.
			queue_two.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			queue_two.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.rl_top:
			// The header opens WebActivity with the store id, the fixed type "installshop" and the
			// displayed shop name as the title.
			bundle=new Bundle();
			bundle.putString("shopId", store_id);
			bundle.putString("type", "installshop");
			bundle.putString("title",text_name_of_shop.getText().toString());
			gotoActivityWithData(this, WebActivity.class, bundle, false);
			break;
		default:
			break;
		}

	}

}
