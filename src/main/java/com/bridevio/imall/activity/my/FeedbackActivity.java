/*
 * Collects a feedback or after-sale service request. The boolean intent extra sets the mode, which
 * picks the title, hint, analytics event and the "type" value sent to the server. Tapping the type
 * row fetches the problem types once and then reopens the cached popup. The popup's select
 * callback stores the chosen id in quType. Submit checks the form and then posts it. Both network
 * callbacks report back through sendToHandler, whose handler hides the loading indicator and then
 * shows a toast, opens the popup, closes the screen or goes to login.
 */
package com.bridevio.imall.activity.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.FeedbackQuType;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.popwindow.FeedbackPopWindow;
import com.bridevio.imall.util.CheckUtil;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈、售后服务
 */
@SuppressLint("NewApi")
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
		FeedbackPopWindow.Callback {

	TextView tv_title;
	Button btn_back;
	Button btn_submit_feedback;
	private EditText et_feedback_content;
	private EditText et_phone_num;
	private EditText et_email;
	private EditText et_qq;
	private FeedbackPopWindow popWindow;
	TextView tv_qu_type;
	private RelativeLayout layout_choose_qu_type;
	private ImageView img_arrow;
	TextView tv_txt_num;

	private boolean isFeedback;
	/**
	 * Null until the first successful type fetch, so each tap on the type row fetches again until
	 * one succeeds; select indexes into it by popup position.
	 */
	private List<FeedbackQuType.DataEntity.TypeListEntity> datas;
	/**
	 * Id of the chosen problem type as text, set only in select; submit stops while it is null or
	 * empty.
	 */
	private String quType;

	private RelativeLayout rl_alpha;
	/**
	 * Analytics event name for the current mode, chosen in initData and logged on each submit tap.
	 */
	private String statistical = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		MyApplication.getInstance().addActivity(this);
		initUI();
		initData();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_submit_feedback = (Button) findViewById(R.id.btn_submit_feedback);
		btn_submit_feedback.setOnClickListener(this);
		tv_qu_type = (TextView) findViewById(R.id.tv_qu_type);
		tv_txt_num = (TextView) findViewById(R.id.tv_txt_num);
		layout_choose_qu_type = (RelativeLayout) findViewById(R.id.layout_choose_qu_type);
		rl_alpha = (RelativeLayout) findViewById(R.id.rl_alpha);
		img_arrow = (ImageView) findViewById(R.id.img_arrow);
		et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
		// Puts the cursor after any text already in the field.
		et_feedback_content.setSelection(et_feedback_content.length());
		et_feedback_content.addTextChangedListener(mTextWatcher);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_email = (EditText) findViewById(R.id.et_email);
		et_qq = (EditText) findViewById(R.id.et_qq);
	}

	private void initData() {
		// A missing extra reads as false, so the screen falls back to after-sale mode.
		isFeedback = getIntent().getBooleanExtra("is_feedback", false);
		if (isFeedback) {
			statistical = "feedback_submit";
			tv_title.setText(R.string.title_feedback);
		} else {
			statistical = "After_sale_service_Submit";
			tv_title.setText(R.string.title_after_service);
			tv_qu_type.setText("请选择售后服务类型");
			et_feedback_content.setHint(R.string.et_after_service_hint);
		}
		popWindow = new FeedbackPopWindow(this, this);
		// However the popup is dismissed, this hides the dim overlay and turns the arrow back
		// down, undoing what showPopWindow set.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rl_alpha.setVisibility(View.GONE);
				img_arrow.setBackground(getResources().getDrawable(R.drawable.ic_gray_arrow_down));
			}
		});
	}

	private void getData() {
		showLoading();
		MyApplication.getInstance().getSharedPreferences().getString("token");
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		// The type mirrors the mode, "2" for feedback and "3" for after-sale; only after-sale also
		// sends the saved token.
		if (isFeedback) {
			mHashMap.put("type", "2");
		} else {
			mHashMap.put("type", "3");
			mHashMap.put("token",MyApplication.getInstance().getSharedPreferences().getString("token"));
		}
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(
				Constant.server_url+"usercenter/get_feedback_problem_type",
				"POST", mHashMap, this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						Gson gson = new Gson();
						FeedbackQuType feedbackQuType = gson.fromJson(values, FeedbackQuType.class);
						// Code 106 goes to the login redirect; any other nonzero code shows the
						// server's errmsg.
						if (feedbackQuType.getErrcode() == 0) {
							sendToHandler(1, "");
							datas = feedbackQuType.getData().getType_list();
						} else if (feedbackQuType.getErrcode() == 106) {
							sendToHandler(106, feedbackQuType.getErrmsg());
						} else {
							sendToHandler(0, feedbackQuType.getErrmsg());
						}
					}
			});
	}

	/**
	 * Takes a View so it can act as a click handler. With no types loaded it fetches them, and the
	 * handler opens the popup when they arrive; later taps reopen the cached list at once.
	 */
	public void onChooseQuType(View view) {
		if (datas == null) {
			getData();
		} else {
			showPopWindow();
		}
	}

	private void showPopWindow() {
		img_arrow.setBackground(getResources().getDrawable(R.drawable.ic_gray_arrow_up));
		popWindow.showAsDropDown(layout_choose_qu_type);
		rl_alpha.setVisibility(View.VISIBLE);
	}

	public void onSubmitClick() {
		// Checks run in order: type, then content, then phone. The first failure shows a toast and
		// returns before the loading indicator appears.
		if (quType != null && !"".equals(quType)) {
			if ("".equals(et_feedback_content.getText().toString())) {
				if (isFeedback) {
					ToastUtil.showToast(this, "请输入您需要反馈的内容");
				} else {
					ToastUtil.showToast(this, "请输入需要售后服务的内容");
				}
				return;
			} else if (!"".equals(et_phone_num.getText().toString()) && !CheckUtil.isMobileNO(et_phone_num.getText().toString())) {
				ToastUtil.showToast(this, "您输入的手机号码格式有误，请重新输入");
				return;
			}
			showLoading();
			String token = MyApplication.getInstance().getSharedPreferences().getString("token");
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			if (isFeedback) {
				mHashMap.put("type", "2");
			} else {
				mHashMap.put("type", "3");
			}
			// The token is added only when one is saved, so a submission can go out without a
			// login.
			if (token != null && !"".equals(token)) {
				mHashMap.put("token", token);
			}
			mHashMap.put("content", et_feedback_content.getText().toString());
			mHashMap.put("problem_type", quType);
			mHashMap.put("qq", et_qq.getText().toString());
			mHashMap.put("tel", et_phone_num.getText().toString());
			mHashMap.put("email", et_email.getText().toString());
			mHashMap.put("api_version", "1.550");
			HttpRequest.getInstance().request(
					Constant.server_url+"usercenter/submit_user_feedback",
					"POST", mHashMap, this, new AsyncListener() {

						@Override
						public void onException(Object exceptionInfo) {
							sendToHandler(0, "网络异常");
						}

						@Override
						public void onComplete(String values) {
							try {
								JSONObject jsonObject = new JSONObject(values);
								// getString turns a numeric errcode into text, so a reply with 0
								// or "0" both count as success.
								if (jsonObject.getString("errcode").equals("0")) {
									sendToHandler(3, jsonObject.getString("errmsg"));
								} else {
									sendToHandler(0, jsonObject.getString("errmsg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								sendToHandler(0, "解析异常");
							}
						}
					});
		} else {
			ToastUtil.showToast(this, "请选择问题的类型");
			return;
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, the login redirect included, first hides the loading indicator
			// started by getData or onSubmitClick.
			hideLoading();
			switch (msg.what) {
				case 0:
					// 返回错误
					ToastUtil.showToast(FeedbackActivity.this, msg.obj.toString());
					break;
				case 1:
					// 回调类型数据
					popWindow.setData(datas);
					showPopWindow();
					break;
				case 3:
					// An empty errmsg gets a thank-you for the current mode, otherwise the
					// server's text is shown; the screen closes in all three cases.
					if("".equals(msg.obj.toString()) && !isFeedback){
						ToastUtil.showToast(FeedbackActivity.this,"非常感谢您的提交，我们将在2个工作日内联系您");
					}else if("".equals(msg.obj.toString())){
						ToastUtil.showToast(FeedbackActivity.this,"非常感谢您的反馈！");
					}else{
						ToastUtil.showToast(FeedbackActivity.this,msg.obj.toString());
					}
					finish();
					break;
				case 106:
					gotoActivityWithFinishOtherAll(FeedbackActivity.this,LoginActivity.class, false);
					break;
			}
		}
	};

	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	private static final int MAX_COUNT = 200;

	/**
	 * Caps the content at MAX_COUNT characters. For example, pasting to 205 characters first sets
	 * the label to "205/200". The text is then cut to its first 200 characters and set back, which
	 * runs this watcher again. That pass sees 200, sets "200/200" and stops, and the cursor goes
	 * to the end.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			setTxtCount(s.length());
			if (temp.length() > MAX_COUNT) {
				temp = temp.subSequence(0, MAX_COUNT);
				et_feedback_content.setText(temp);
				et_feedback_content.setSelection(MAX_COUNT);
			}
		}
	};

	/**
	 * Shows the length against the limit, e.g. "37/200".
	 */
	private void setTxtCount(int len) {
		tv_txt_num.setText(len + "/" + MAX_COUNT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				MobclickAgent.onEvent(FeedbackActivity.this,"return");
				onBackPressed();
				break;
			case R.id.btn_submit_feedback:
				// Each submit tap logs both fixed event names and then the mode's name, before any
				// checks, so taps that fail validation are counted too.
				MobclickAgent.onEvent(FeedbackActivity.this,"After_sale_service_Submit");
				MobclickAgent.onEvent(FeedbackActivity.this,"feedback_submit");
				MobclickAgent.onEvent(FeedbackActivity.this,statistical);
				onSubmitClick();
				break;
		}

	}

	@Override
	public void select(int position) {
		// The popup position indexes datas; the id becomes text for the problem_type field.
		quType = datas.get(position).getId() + "";
		tv_qu_type.setText(datas.get(position).getDes());
		popWindow.dismiss();
	}
}
