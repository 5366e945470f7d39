/*
 * Shows a product's reviews in a pull-to-refresh list, with four filter tabs (all plus three
 * ratings) that each show a count. Every load goes through getComment, which posts the product id,
 * page number and current filter to a server URL taken from the launching intent. The callback
 * parses the JSON into the shared commits list and the four counts, then passes a code to
 * sendToHandler so the handler can update the adapter, the count labels and the refresh
 * indicators. The request reads page and commentType directly, so callers set them before calling.
 * Tapping a review image opens ImagePagerActivity.
 */
package com.bridevio.imall.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.ProductDetailCommitAdapter;
import com.bridevio.imall.adapter.ProductDetailCommitAdapter.OnImageItemClickListener;
import com.bridevio.imall.animation.SwingBottomInAnimationAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.ProductDetailCommit;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.PullToRefreshView;
import com.bridevio.imall.view.PullToRefreshView.OnFooterRefreshListener;
import com.bridevio.imall.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back button and the four tabs, and the header and footer pulls of the
 * refresh layout; each tab or pull leads to a getComment call.
 */
public class ProductEvaluationActivity extends BaseActivity implements
		OnClickListener, OnFooterRefreshListener, OnHeaderRefreshListener {

	Button btn_back;
	TextView tv_title;

	ListView lv_comment;
	/**
	 * One list instance, filled and cleared by the network callback and handed to the adapter
	 * through update on every successful load.
	 */
	List<ProductDetailCommit> commits = new ArrayList<>();
	ProductDetailCommitAdapter adapter;
	SwingBottomInAnimationAdapter bottomInAnimationAdapter;
	PullToRefreshView layout_refresh;

	RelativeLayout layout_all, layout_comment_hao, layout_comment_zhong,
			layout_comment_cha;
	TextView tv_all, tv_all_num, tv_all_line;
	TextView tv_comment_hao, tv_comment_hao_num, tv_comment_hao_line,
			tv_comment_zhong, tv_comment_zhong_num, tv_comment_zhong_line,
			tv_comment_cha, tv_comment_cha_num, tv_comment_cha_line;

	private String commentType = "0"; // 0 获取全部评论 1 差评 2 中评 3好评 以此类推

	/**
	 * One-based page number sent as page_no. onFooterRefresh raises it before an appending load,
	 * and that load's failure path lowers it back.
	 */
	int page = 1;
	/**
	 * Total number of comments reported by the server under data.count, not a number of pages;
	 * onFooterRefresh compares it with page * 20.
	 */
	int pageCount = 1;
	/**
	 * Per-tab totals read from data.preview. They are kept as strings and written in parentheses
	 * by the handler after each successful load.
	 */
	private String all_num, comment_hao_num, comment_zhong_num, comment_cha_num;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_product_evaluation);
		initUI();
	}

	private void initUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all_num = (TextView) findViewById(R.id.tv_all_num);
		tv_all_line = (TextView) findViewById(R.id.tv_all_line);
		tv_comment_hao = (TextView) findViewById(R.id.tv_comment_hao);
		tv_comment_hao_num = (TextView) findViewById(R.id.tv_comment_hao_num);
		tv_comment_hao_line = (TextView) findViewById(R.id.tv_comment_hao_line);
		tv_comment_zhong = (TextView) findViewById(R.id.tv_comment_zhong);
		tv_comment_zhong_num = (TextView) findViewById(R.id.tv_comment_zhong_num);
		tv_comment_zhong_line = (TextView) findViewById(R.id.tv_comment_zhong_line);
		tv_comment_cha = (TextView) findViewById(R.id.tv_comment_cha);
		tv_comment_cha_num = (TextView) findViewById(R.id.tv_comment_cha_num);
		tv_comment_cha_line = (TextView) findViewById(R.id.tv_comment_cha_line);
		// The launching intent must carry the extras title, id and url; id and url are read again
		// on every request.
		tv_title.setText(getIntent().getStringExtra("title"));
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		adapter = new ProductDetailCommitAdapter(this);
		adapter.setImageItemClickListener(imageItemClickListener);
		adapter.setLayoutInflater(getLayoutInflater());
		// The adapter starts with the empty list; items appear only after the first successful
		// response.
		adapter.update(commits);
		bottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
		bottomInAnimationAdapter.setListView(lv_comment);
		lv_comment.setAdapter(bottomInAnimationAdapter);
		layout_all = (RelativeLayout) findViewById(R.id.layout_all);
		layout_comment_hao = (RelativeLayout) findViewById(R.id.layout_comment_hao);
		layout_comment_zhong = (RelativeLayout) findViewById(R.id.layout_comment_zhong);
		layout_comment_cha = (RelativeLayout) findViewById(R.id.layout_comment_cha);
		layout_all.setOnClickListener(this);
		layout_comment_hao.setOnClickListener(this);
		layout_comment_zhong.setOnClickListener(this);
		layout_comment_cha.setOnClickListener(this);
		layout_refresh = (PullToRefreshView) findViewById(R.id.layout_refresh);
		layout_refresh.setOnHeaderRefreshListener(this);
		layout_refresh.setOnFooterRefreshListener(this);
		// First load: page 1 with the default filter "0", in replace mode.
		showLoading();
		getComment(0);
	}

	/**
	 * type 0 replaces the list (first load, tab switch, header pull) and type 1 appends the next
	 * page (footer pull). The type decides two things: whether commits is cleared on success and
	 * whether page is rolled back on failure.
	 */
	private void getComment(final int type) {
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("product_id", getIntent().getStringExtra("id"));
		mHashMap.put("api_version", "1.550");
		mHashMap.put("page_no", page);
		// The filter codes follow the mapping on commentType; onClick sets the value before
		// calling.
		mHashMap.put("remark_type", commentType);
		// The request URL is Constant.server_url followed by the url extra, sent as POST with the
		// map above.
		HttpRequest.getInstance().request(
				Constant.server_url + getIntent().getStringExtra("url"), "POST",
				mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						// Only an appending load moved page forward, so only it undoes the step.
						// For example, if the load for page 3 fails, page returns to 2 and the
						// next footer pull asks for page 3 again.
						if (type == 1) {
							page--;
						}
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						// The list is cleared before the body is parsed, so a replace load drops
						// the old items even if parsing then fails.
						if (type == 0) {
							commits.clear();
						}
						try {
							JSONObject jsonObject = new JSONObject(values);
							// errcode is compared as a string: "0" is success, "106" sends the
							// user to log in, and any other value shows errmsg as a toast.
							if (jsonObject.getString("errcode").equals("0")) {
								pageCount = jsonObject.getJSONObject("data")
										.getInt("count");
								// The preview array is read by position: index 0 fills the all
								// count, 1 the hao count, 2 the zhong count and 3 the cha count. A
								// shorter array throws JSONException, which is reported as a parse
								// error.
								all_num = jsonObject.getJSONObject("data")
										.getJSONArray("preview").getJSONObject(0)
										.getString("total_count");
								comment_hao_num = jsonObject.getJSONObject("data")
										.getJSONArray("preview").getJSONObject(1)
										.getString("total_count");
								comment_zhong_num = jsonObject.getJSONObject("data")
										.getJSONArray("preview").getJSONObject(2)
										.getString("total_count");
								comment_cha_num = jsonObject.getJSONObject("data")
										.getJSONArray("preview").getJSONObject(3)
										.getString("total_count");
								// remark_content_list is read as a string and parsed again into an
								// array.
								JSONArray jsonArray = new JSONArray(
										jsonObject.getJSONObject("data").getString(
												"remark_content_list"));
								// Each entry needs remark_content (comment_content, comment_time,
								// remark_status, product_img) and customer_info (user_image,
								// user_name). A missing key throws, which ends the loop; entries
								// added before that point stay in commits.
								for (int i = 0; i < jsonArray.length(); i++) {
									ProductDetailCommit commit = new ProductDetailCommit();
									commit.setContent(jsonArray.getJSONObject(i)
											.getJSONObject("remark_content")
											.getString("comment_content"));
									commit.setHead(jsonArray.getJSONObject(i)
											.getJSONObject("customer_info")
											.getString("user_image"));
									commit.setName(jsonArray.getJSONObject(i)
											.getJSONObject("customer_info")
											.getString("user_name"));
									commit.setTime(jsonArray.getJSONObject(i)
											.getJSONObject("remark_content")
											.getString("comment_time"));
									commit.setRemark_status(jsonArray
											.getJSONObject(i)
											.getJSONObject("remark_content")
											.getString("remark_status"));
									// When product_img is empty, none of the image fields are set
									// on the commit.
									if (jsonArray.getJSONObject(i)
											.getJSONObject("remark_content")
											.getJSONArray("product_img")
											.length() > 0) {
										// The branches copy the first min(n, 5) image URLs into
										// img1 to img5. The ">= 4" branch is reached only for five
										// or more images, because exactly four is handled by the
										// branch before it. For example, seven images fill img1 to
										// img5, and the last two are ignored.
										if (jsonArray.getJSONObject(i)
												.getJSONObject("remark_content")
												.getJSONArray("product_img")
												.length() == 1) {
											commit.setImg1(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(0).toString());
										} else if (jsonArray
												.getJSONObject(i)
												.getJSONObject("remark_content")
												.getJSONArray("product_img")
												.length() == 2) {
											commit.setImg1(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(0).toString());
											commit.setImg2(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(1).toString());
										} else if (jsonArray
												.getJSONObject(i)
												.getJSONObject("remark_content")
												.getJSONArray("product_img")
												.length() == 3) {
											commit.setImg1(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(0).toString());
											commit.setImg2(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(1).toString());
											commit.setImg3(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(2).toString());
										} else if (jsonArray
												.getJSONObject(i)
												.getJSONObject("remark_content")
												.getJSONArray("product_img")
												.length() == 4) {
											commit.setImg1(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(0).toString());
											commit.setImg2(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(1).toString());
											commit.setImg3(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(2).toString());
											commit.setImg4(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(3).toString());
										} else if (jsonArray
												.getJSONObject(i)
												.getJSONObject("remark_content")
												.getJSONArray("product_img")
												.length() >= 4) {
											commit.setImg1(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(0).toString());
											commit.setImg2(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(1).toString());
											commit.setImg3(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(2).toString());
											commit.setImg4(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(3).toString());
											commit.setImg5(jsonArray
													.getJSONObject(i)
													.getJSONObject(
															"remark_content")
													.getJSONArray("product_img")
													.get(4).toString());
										}
									}
									commits.add(commit);
								}
								// Code 1 tells the handler to redraw the list and counts from the
								// fields just filled.
								sendToHandler(1, "");
							} else if (jsonObject.getString("errcode").equals(
									"106")) {
								// The handler's 106 case ignores the message text and opens
								// LoginActivity.
								sendToHandler(106, jsonObject.getString("errmsg"));
							} else {
								// Same rollback as in onException, for a non-zero errcode other
								// than 106.
								if (type == 1) {
									page--;
								}
								sendToHandler(0, jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure is reported with code 0, like a network error, but
							// page is not rolled back here.
							sendToHandler(0, "解析异常");
						}
					}
				});
	}

	/**
	 * The Handler is created together with the activity, which binds it to the main thread. Every
	 * UI change caused by a network callback is posted through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure: shows the message and stops both pull indicators. The adapter is not
			// notified, so the list on screen stays as it was drawn.
			case 0:
				hideLoading();
				ToastUtil.showToast(ProductEvaluationActivity.this, msg.obj
						.toString());
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				break;
			case 1:
				hideLoading();
				// The same list is handed over again before notifyDataSetChanged so the adapter
				// draws the current contents.
				adapter.update(commits);
				adapter.notifyDataSetChanged();
				// The counts are refreshed on every successful load, whatever tab is selected.
				tv_all_num.setText("(" + all_num + ")");
				tv_comment_cha_num.setText("(" + comment_cha_num + ")");
				tv_comment_hao_num.setText("(" + comment_hao_num + ")");
				tv_comment_zhong_num.setText("(" + comment_zhong_num + ")");
				layout_refresh.onFooterRefreshComplete();
				layout_refresh.onHeaderRefreshComplete();
				break;
			case 106:// 需要重新登录
				gotoActivityWithFinishOtherAll(
						ProductEvaluationActivity.this,
						LoginActivity.class, false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wraps a code (0 for an error, 1 for success, 106 for login) and a text into a Message for
	 * the handler above.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		// Each tab case turns its own label, count and underline red, and sets the others back to
		// grey text with a white underline.
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.layout_all:
			tv_all.setTextColor(getResources().getColor(R.color.red));
			tv_comment_cha
					.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_hao
					.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_zhong
					.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_all_num.setTextColor(getResources().getColor(R.color.red));
			tv_comment_cha_num.setTextColor(getResources().getColor(
					R.color.text_hui3));
			tv_comment_hao_num.setTextColor(getResources().getColor(
					R.color.text_hui3));
			tv_comment_zhong_num.setTextColor(getResources().getColor(
					R.color.text_hui3));
			tv_all_line.setBackgroundColor(getResources().getColor(R.color.red));
			tv_comment_cha_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_comment_hao_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_comment_zhong_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			// The selected tab is made unclickable so tapping it again does not reload it; the
			// other three are enabled again.
			layout_all.setClickable(false);
			layout_comment_cha.setClickable(true);
			layout_comment_hao.setClickable(true);
			layout_comment_zhong.setClickable(true);
			// Switching filters starts again from page 1 in replace mode.
			commentType = "0";
			page = 1;
			getComment(0);
			break;
		case R.id.layout_comment_hao:
			tv_all.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_cha
					.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_hao.setTextColor(getResources().getColor(R.color.red));
			tv_comment_zhong
					.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_all_num.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_cha_num.setTextColor(getResources().getColor(
					R.color.text_hui3));
			tv_comment_hao_num.setTextColor(getResources()
					.getColor(R.color.red));
			tv_comment_zhong_num.setTextColor(getResources().getColor(
					R.color.text_hui3));
			tv_all_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_comment_cha_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_comment_hao_line.setBackgroundColor(getResources().getColor(
					R.color.red));
			tv_comment_zhong_line.setBackgroundColor(getResources().getColor(
					R.color.white));

			layout_all.setClickable(true);
			layout_comment_cha.setClickable(true);
			layout_comment_hao.setClickable(false);
			layout_comment_zhong.setClickable(true);
			// "3" is the good-review filter in the commentType mapping.
			commentType = "3";
			page = 1;
			showLoading();
			getComment(0);
			break;
		case R.id.layout_comment_zhong:
			tv_all.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_cha
					.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_hao
					.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_zhong.setTextColor(getResources()
					.getColor(R.color.red));
			tv_all_num.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_cha_num.setTextColor(getResources().getColor(
					R.color.text_hui3));
			tv_comment_hao_num.setTextColor(getResources().getColor(
					R.color.text_hui3));
			tv_comment_zhong_num.setTextColor(getResources().getColor(
					R.color.red));
			tv_all_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_comment_cha_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_comment_hao_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_comment_zhong_line.setBackgroundColor(getResources().getColor(
					R.color.red));
			layout_all.setClickable(true);
			layout_comment_cha.setClickable(true);
			layout_comment_hao.setClickable(true);
			layout_comment_zhong.setClickable(false);
			// "2" selects middle reviews.
			commentType = "2";
			page = 1;
			showLoading();
			getComment(0);
			break;
		case R.id.layout_comment_cha:
			tv_all.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_cha.setTextColor(getResources().getColor(R.color.red));
			tv_comment_hao
					.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_zhong
					.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_all_num.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_cha_num.setTextColor(getResources().getColor(R.color.red));
			tv_comment_hao_num.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_comment_zhong_num.setTextColor(getResources().getColor(R.color.text_hui3));
			tv_all_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_comment_cha_line.setBackgroundColor(getResources().getColor(R.color.red));
			tv_comment_hao_line.setBackgroundColor(getResources().getColor(R.color.white));
			tv_comment_zhong_line.setBackgroundColor(getResources().getColor(R.color.white));
			
			layout_all.setClickable(true);
			layout_comment_cha.setClickable(false);
			layout_comment_hao.setClickable(true);
			layout_comment_zhong.setClickable(true);
			// "1" selects bad reviews.
			commentType = "1";
			page = 1;
			showLoading();
			getComment(0);
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads page 1 of the tab that is already selected; commentType is not
		// changed.
		page = 1;
		getComment(0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Assumes 20 comments per page. For example, with page 2 and a count of 45, 40 < 45, so
		// page 3 is requested. With a count of 40, 40 < 40 is false, so only the footer indicator
		// is stopped.
		if (page * 20 < pageCount) {
			page++;
			getComment(1);
		} else {
			layout_refresh.onFooterRefreshComplete();
		}
	}
	
	/**
	 * The adapter passes the tapped image's index and the URL array of that review. Both are
	 * forwarded as image_index and image_urls to the pager screen.
	 */
	OnImageItemClickListener imageItemClickListener = new OnImageItemClickListener() {
		
		@Override
		public void imgClick(int position, String[] urls) {
			Bundle bundle = new Bundle();
			bundle.putInt("image_index", position);
			bundle.putStringArray("image_urls",urls);
			gotoActivityWithData(ProductEvaluationActivity.this,
					ImagePagerActivity.class, bundle,false);
			
		}
	};

}
