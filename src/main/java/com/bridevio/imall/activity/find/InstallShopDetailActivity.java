/*
 * Shows the detail page of one store whose id comes from the "shopId" intent extra. Three GET
 * requests run at once for the store info, its evaluations and its expert list. Each callback
 * parses the JSON with Gson into a field and posts a message code to the handler, which fills the
 * views on the thread that created it. Code 0 shows a toast, 1 fills the store section, 2 the
 * evaluation list and 3 the expert list. Clicks open the map, the expert and evaluation lists, an
 * image pager or an expert's detail, passing the store id or store fields in a Bundle.
 */
package com.bridevio.imall.activity.find;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ImagePagerActivity;
import com.bridevio.imall.adapter.EvaluateAdapter;
import com.bridevio.imall.adapter.LicenseCustomAdapter;
import com.bridevio.imall.adapter.PhotoAdapter;
import com.bridevio.imall.adapter.StoreExpertAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.Evaluate;
import com.bridevio.imall.bean.InstallShopDetail;
import com.bridevio.imall.bean.StoreExpert;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.BGAFlowLayout;
import com.bridevio.imall.view.MyGridView;
import com.bridevio.imall.view.MyListView;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstallShopDetailActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_back;
	private TextView tv_title;
	private MyListView lv_expert;
	private MyListView lv_evaluate;
	/**
	 * Evaluation rows from the last successful evaluation response; message 2 reads it, so it is
	 * set before that message is sent.
	 */
	private List<Evaluate.NewBeanItem.Data> evaluates;
	/**
	 * Parsed expert-list response, shared by the handler's case 3 and the expert-row click
	 * listener, which indexes into its page list by row position.
	 */
	private StoreExpert SEbean;
	private Evaluate evaluateBean;
	private EvaluateAdapter evaluateAdapter;
	private StoreExpertAdapter storeExpertAdapter;
	private PhotoAdapter storePictureAdapter;
	private ArrayList<String> store_pictures = new ArrayList<String>();
	private TextView tv_store_score;
	private TextView tv_store_score_ave;
	private TextView tv_store_address;
	private TextView tv_store_name;
	private TextView tv_open_time;
	private TextView tv_expert;
	private TextView tv_evaluate;
	private RatingBar rb_store_score;
	private TextView tv_distance;
	private String shopId;
	/**
	 * Parsed store-info response, assigned before message 1 is sent and read afterwards by the
	 * handler, the picture grid click and the address click.
	 */
	private InstallShopDetail iSD;
	private ImageView iv_store_open;
	private ArrayList<String> licenses = new ArrayList<String>();
	private CustomListView lv_license;
	private BGAFlowLayout fl_multi;
	private LicenseCustomAdapter licenseCustomAdapter;
	private TextView tv_null;
	private TextView tv_null_license;
	private TextView tv_null_commit;
	private LinearLayout address;
	private ImageView iv_permit1, iv_permit2;
	/**
	 * Image URLs split from the comma-separated business license logo string; only the first two
	 * entries are displayed.
	 */
	private String[] permits;
	private MyGridView gv_store_picture;
	private LinearLayout ll_permit;
	private TextView tv_empty_permit, tv_store_des;

	@Override
	protected void onCreate(Bundle arg0) {
		// setContentView must come before initUI, because every findViewById there needs the
		// inflated layout.
		super.onCreate(arg0);
		setContentView(R.layout.activity_install_shop_detail);
		MyApplication.getInstance().addActivity(this);
		// The extra must be present, because getExtras() is dereferenced directly; the id is then
		// sent as "sstore_id" by all three requests.
		shopId = getIntent().getExtras().getString("shopId");
		// The loading indicator is hidden only by handler cases 0 and 1, so a failed or finished
		// store-info request ends it, but evaluation and expert results do not.
		showLoading();
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_null = (TextView) findViewById(R.id.tv_null);
		tv_null_license = (TextView) findViewById(R.id.tv_null_license);
		tv_null_commit = (TextView) findViewById(R.id.tv_null_commit);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
		lv_expert = (MyListView) findViewById(R.id.lv_expert);
		tv_expert = (TextView) findViewById(R.id.tv_expert);
		lv_evaluate = (MyListView) findViewById(R.id.lv_commit);
		tv_store_score = (TextView) findViewById(R.id.tv_store_score);
		tv_store_score_ave = (TextView) findViewById(R.id.tv_store_score_ave);
		tv_store_address = (TextView) findViewById(R.id.tv_store_address);
		tv_open_time = (TextView) findViewById(R.id.tv_open_time);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		rb_store_score = (RatingBar) findViewById(R.id.rb_store_score);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		iv_store_open = (ImageView) findViewById(R.id.iv_store_open);
		fl_multi = (BGAFlowLayout) findViewById(R.id.fl_multi);
		lv_license = (CustomListView) findViewById(R.id.lv_license);
		gv_store_picture = (MyGridView) findViewById(R.id.gv_store_picture);
		tv_expert.setOnClickListener(this);
		tv_evaluate.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// Making the rating bar focusable in touch mode lets it take focus when the layout is
		// first shown.
		rb_store_score.setFocusable(true);
		rb_store_score.setFocusableInTouchMode(true);

		storeExpertAdapter = new StoreExpertAdapter(getApplicationContext());
		storeExpertAdapter.setLayoutInflater(getLayoutInflater());

		evaluateAdapter = new EvaluateAdapter(getApplicationContext());
		evaluateAdapter.setLayoutInflater(getLayoutInflater());

		storePictureAdapter = new PhotoAdapter(this);
		storePictureAdapter.setLayoutInflater(getLayoutInflater());


		address = (LinearLayout) findViewById(R.id.ll_address);
		address.setOnClickListener(this);
		ll_permit = (LinearLayout) findViewById(R.id.ll_permit);
		iv_permit1 = (ImageView) findViewById(R.id.iv_permit1);
		iv_permit2 = (ImageView) findViewById(R.id.iv_permit2);
		tv_empty_permit = (TextView) findViewById(R.id.tv_empty_permit);
		tv_store_des = (TextView) findViewById(R.id.tv_store_des);

		// The three requests start only after every view and adapter has been bound, because their
		// responses can arrive in any order and each handler case touches views directly.
		getInstallShopList();
		getEvaluate();
		getStoreExpert();

	}

	/**
	 * 网络请求加盟店详情
	 */
	private void getInstallShopList() {
		// The query carries the store id and the location saved under "lat" and "lon" in shared
		// preferences, presumably so the server can return the distance shown later.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sstore_id", shopId);
		map.put("latitude", MyApplication.getInstance().getSharedPreferences().getString("lat"));
		map.put("longitude", MyApplication.getInstance().getSharedPreferences().getString("lon"));
		map.put("api_version","2.41");

		HttpRequest.getInstance().request(Constant.icar_url_1 +"sstore/get_sstore_info/", "GET", map, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						if (values != null) {

							try {
								Gson gson = new Gson();
								iSD = gson.fromJson(values, InstallShopDetail.class);
								// Error code 0 fills the page through message 1, and 99 shows a
								// failure toast; any other code sends no message, so the loading
								// indicator stays.
								if (iSD.errcode == 0) {
									sendToHandler(1, "");
								} else if (iSD.errcode == 99) {
									sendToHandler(0, "操作失败");
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								// A parse failure leaves iSD unchanged and reports through message
								// 0 instead of 1.
								sendToHandler(0, "解析异常");
							}

						}
					}
				});

	}

	/**
	 * A Handler built with no Looper argument binds to the thread creating the activity, so every
	 * case below runs on the UI thread even though the request callbacks post from elsewhere.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideLoading();
				// Message 0 carries the toast text in obj; sendToHandler always stores a String
				// there.
				ToastUtil.showToast(InstallShopDetailActivity.this, msg.obj.toString());
				break;
			case 1:
				hideLoading();
				tv_store_score.setText("环境:" + iSD.data.store_score.score_env + "  态度:" + iSD.data.store_score.score_svc + "  技术:"
						+ iSD.data.store_score.score_tech);

				tv_store_name.setText(iSD.data.store.store_name);
				tv_open_time.setText("营业时间:" + iSD.data.store_open_time);
				tv_store_score_ave.setText(iSD.data.store_score.score_avg + "分");
				tv_store_address.setText(iSD.data.store.store_address);
				rb_store_score.setRating(iSD.data.store.store_score_avg);
				tv_title.setSingleLine(true);
				tv_title.setEllipsize(TextUtils.TruncateAt.END);
				tv_title.setText(iSD.data.store.store_name);
				// The distance is shown in metres below 1000 and in kilometres otherwise; for
				// example, 850.0 prints "850.0m" and 2500.0 becomes 2.5 and prints "2.5km".
				float distance = iSD.data.store.distance;
				if (distance == 0){
					tv_distance.setText("0m");
				}else if (distance < 1000){
					tv_distance.setText(distance + "m");
				}else if (distance >= 1000){
					distance = distance / 1000;
					tv_distance.setText(distance + "km");
				}
				int open_type = iSD.data.store.store_open_type;
				// Store open type 0 shows the marker image; every other value hides it.
				if (open_type == 0){
					iv_store_open.setVisibility(View.VISIBLE);
				}else{
					iv_store_open.setVisibility(View.GONE);
				}

				licenseCustomAdapter = new LicenseCustomAdapter(getApplicationContext());
				licenses = iSD.data.license;
				lv_license.setDividerHeight(10);
				lv_license.setDividerWidth(10);
				licenseCustomAdapter.setData(licenses);
				// With no licenses, the empty text replaces both the custom list and the flow
				// layout; the adapter is still set so the list holds an empty data set.
				if (licenses.size() == 0){
					tv_null_license.setVisibility(View.VISIBLE);
					lv_license.setVisibility(View.GONE);
					fl_multi.setVisibility(View.GONE);
				}
				lv_license.setAdapter(licenseCustomAdapter);
				lv_license.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					}
				});

				// Each license string becomes a label TextView in the flow layout; the views are
				// appended, so a second message 1 would add duplicates.
				if (licenses != null && licenses.size() > 0){
					for (int i = 0; i < licenses.size(); i++){
						fl_multi.addView(getLabel(licenses.get(i)));
					}
				}

				gv_store_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The picture URLs are copied into an array so the pager receives every
						// picture plus the tapped index as its starting page.
						String[] str_url = new String[iSD.data.store_picture.size()];
						for (int i = 0; i < iSD.data.store_picture.size(); i++){
							str_url[i] = iSD.data.store_picture.get(i);
						}
						Bundle bundle = new Bundle();
						bundle.putInt("image_index", position);
						bundle.putStringArray("image_urls", str_url);
						gotoActivityWithData(InstallShopDetailActivity.this, ImagePagerActivity.class, bundle, false);
					}
				});
				// The grid adapter receives the same list the click listener copies, so a position
				// in the grid matches an index in the image array.
				store_pictures = iSD.data.store_picture;
				storePictureAdapter.update(store_pictures);
				gv_store_picture.setAdapter(storePictureAdapter);

				if (!TextUtils.isEmpty(iSD.data.store_decription)){
					// The description is HTML, so tags are rendered rather than shown; an empty or
					// null value leaves the layout's text untouched.
					tv_store_des.setText(Html.fromHtml(iSD.data.store_decription));
				}
				if (!TextUtils.isEmpty(iSD.data.business_license_logo)){

					// With two or more URLs, the first two fill both permit images; with one, only
					// the first image is filled and the second stays empty.
					permits = iSD.data.business_license_logo.split(",");
					if (permits.length != 0){
						ll_permit.setVisibility(View.VISIBLE);

						if (permits.length > 1){
							BridevioImageLoader.getLoaer(InstallShopDetailActivity.this)
									.displayImage(permits[0], iv_permit1);
							BridevioImageLoader.getLoaer(InstallShopDetailActivity.this)
									.displayImage(permits[1], iv_permit2);

							iv_permit1.setOnClickListener(InstallShopDetailActivity.this);
							iv_permit2.setOnClickListener(InstallShopDetailActivity.this);
						}else{
							BridevioImageLoader.getLoaer(InstallShopDetailActivity.this)
									.displayImage(permits[0], iv_permit1);

							iv_permit1.setOnClickListener(InstallShopDetailActivity.this);
						}


					}else{
						tv_empty_permit.setVisibility(View.VISIBLE);
					}

				}else {
					tv_empty_permit.setVisibility(View.VISIBLE);
				}

				break;
				case 2:
					// An empty evaluate list hides the list and the link to the full evaluate list
					// and shows the empty text.
					if (evaluates.size() == 0){
						tv_null_commit.setVisibility(View.VISIBLE);
						lv_evaluate.setVisibility(View.GONE);
						tv_evaluate.setVisibility(View.GONE);
					}
					evaluateAdapter.update(evaluates);
					lv_evaluate.setAdapter(evaluateAdapter);
					break;
			case 3:
				if (SEbean.data.page.size() == 0){
					tv_expert.setVisibility(View.GONE);
					lv_expert.setVisibility(View.GONE);
					tv_null.setVisibility(View.VISIBLE);
				}else{
					tv_expert.setVisibility(View.VISIBLE);
					storeExpertAdapter.update(SEbean.data.page);
					lv_expert.setAdapter(storeExpertAdapter);
				}
				break;
			}
		}
	};

	/**
	 * Wraps a command code and text into a Message from the handler's pool and queues it, so
	 * callbacks never touch views themselves.
	 */
	public void sendToHandler(int cmd, String str) {
		Message m = handler.obtainMessage();
		m.obj = str;
		m.what = cmd;
		handler.sendMessage(m);
	}

	@Override
	public void onClick(View v) {
		// One Bundle is built per click; only the branches that start an activity fill it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.ll_address:
			bundle.clear();
			// Only the map screen receives the store name, address, opening hours, logo and
			// coordinates, and the "nav" type; the data comes from the store-info response.
			bundle.putString("store_name", iSD.data.store.store_name);
			bundle.putString("address", iSD.data.store.store_address);
			bundle.putString("time", iSD.data.store_open_time);
			bundle.putString("store_img", iSD.data.store.store_logo);
			bundle.putString("lat", iSD.data.store.latitude);
			bundle.putString("lon", iSD.data.store.longitude);
			bundle.putString("type", "nav");
			gotoActivityWithData(this, InstallShopMapActivity.class, bundle, false);
			break;
		case R.id.tv_expert:
			// The expert and evaluation list screens receive only the store id and load their own
			// data.
			bundle.putString("sstore_id", shopId);
			gotoActivityWithData(this, StoreExpertActivity.class, bundle, false);
			break;
		case R.id.tv_evaluate:
			bundle.putString("sstore_id",shopId);
			gotoActivityWithData(this, EvaluateListActivity.class, bundle, false);
			break;

		}
	}
	
	/**
	 * 网络请求专家列表
	 */
	protected void getStoreExpert() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sstore_id", shopId);
		// An empty page value is sent, presumably leaving paging to the server default.
		map.put("page", "");

		HttpRequest.getInstance().request(Constant.icar_url_2 +"worker/sstore_worker_list/", "GET", map, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						if (values != null) {

							try {
								Gson gson = new Gson();
								SEbean = gson.fromJson(values, StoreExpert.class);
								// The expert response has no error-code check here; any JSON that
								// parses moves to message 3, which reads data.page.
								sendToHandler(3, "");
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								sendToHandler(0, "解析异常");
							}

						}
					}
				});
		
		// The row click listener is registered right after the request starts and reads SEbean at
		// tap time; rows only exist once message 3 has set the adapter.
		lv_expert.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("sstore_id",shopId);
				// The row position indexes the same page list that was handed to the expert
				// adapter.
				bundle.putString("worker_id",SEbean.data.page.get(position).worker_id);
				gotoActivityWithData(InstallShopDetailActivity.this, StoreExpertDetailActivity.class, bundle, false);
			}
		});
		
	}

	/**
	 * 网络请求评价列表
	 */
	protected void getEvaluate() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sstore_id", shopId);
		map.put("page", "");
		// Empty page and field values are sent along with the store id.
		map.put("field", "");

		HttpRequest.getInstance().request(Constant.icar_url_1 +"evaluate/get_sstore_evaluate/", "GET", map, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						if (values != null) {

							try {
								Gson gson = new Gson();
								evaluateBean = gson.fromJson(values, Evaluate.class);
								// As with the store info, only codes 0 and 99 send a message;
								// evaluates is assigned before message 2 so the handler sees the
								// new list.
								if (evaluateBean.errcode == 0){
									evaluates = evaluateBean.data.data;
									sendToHandler(2, "");
								}else if (evaluateBean.errcode == 99){
									sendToHandler(0, "操作失败");
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								sendToHandler(0, "解析异常");
							}

						}
					}
				});
	}

	/**
	 * Builds one single-line, ellipsized, centred license label with the unselected background and
	 * 5 dp of padding, converted to pixels by the flow layout's helper, on every side.
	 */
	private TextView getLabel(String content){
		TextView tv = new TextView(this);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundResource(R.drawable.unselected);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		int padding = BGAFlowLayout.dp2px(this, 5);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(content);
		return tv;
	}
}
