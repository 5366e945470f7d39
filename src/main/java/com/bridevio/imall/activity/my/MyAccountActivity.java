/*
 * Android fragment for the shop's user account screen. It fills a logged-in or logged-out panel,
 * an avatar and count badges from values cached in the application's shared preferences, and
 * routes each tapped row to another screen. onCreateView binds every view and does a first fill.
 * onResume then calls initUI, which redraws everything from the cache, so values changed on other
 * screens appear when the user returns. A Handler lets other code update the views on the looper
 * thread through sendToHandler. The fragment observes ChattingSession from onCreateView until
 * onDestroy.
 */
package com.bridevio.imall.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidlibrary.util.image.UploadUtil;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.MainActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.chatting.ChatMainActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.db.ChatDBUtil;
import com.bridevio.imall.fragment.BaseFragment;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.ChattingSession;
import com.bridevio.imall.util.ChattingSessionInfo;
import com.bridevio.imall.util.IMManager;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

/**
 * The fragment listens to its own clicks and to ChattingSession. View fields are bound once in
 * onCreateView and then rewritten by initUI on each resume from shared-preference values.
 */
@SuppressLint("NewApi")
public class MyAccountActivity extends BaseFragment implements
		View.OnClickListener, Observer {
	Button btn_back;
	Button btn_right;
	Button btn_login;
	RelativeLayout layout_all, layout_mycart;
	FrameLayout layout_obligation, layout_delivery, layout_receipt,
			layout_appraise, layout_return;
	RelativeLayout layout_address, layout_collect, layout_feedback,
			layout_setting, layout_uninstall, layout_after_service;
	LinearLayout layout_islogin, layout_unlogin;
	private TextView tv_product, tv_shop, tv_conpon;
	/**
	 * Holds the extras for the next screen. Each click case assigns a new Bundle before filling
	 * it, so extras from an earlier click never carry over into a later one.
	 */
	private Bundle bundle;
	TextView tv_title, tv_username, tv_unread, tv_install, tv_collect;
	Button btn_obligation, btn_delivery, btn_receipt, btn_appraise, btn_return;
	RoundedImageView user_head;
	UploadUtil uploadUtil;
	/**
	 * Message code that handler turns into the new-message icon on btn_right. Codes 0 and 4 are
	 * matched as plain numbers in the same switch.
	 */
	private static final int NEW_MSG = 5;
	/**
	 * Chat database helper created in onCreateView. initUI asks it for the unread total, so initUI
	 * depends on onCreateView having run first; the fragment lifecycle gives that order for
	 * onResume.
	 */
	ChatDBUtil mSqlDBOperate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.activity_myaccount, container, false);
		MyApplication.getInstance().addActivity(getActivity());
		btn_back = (Button) view.findViewById(R.id.btn_back);
		// The left header button is reused as a settings button: it gets the settings icon here,
		// and onClick sends it to SettingActivity.
		btn_back.setBackgroundResource(R.drawable.seticon);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_install = (TextView) view.findViewById(R.id.tv_install);
		tv_collect = (TextView) view.findViewById(R.id.tv_collect);
		// Header title, meaning "User Center".
		tv_title.setText("用户中心");
		btn_right = (Button) view.findViewById(R.id.btn_right);
		// Starts with the plain message icon. initUI and the NEW_MSG handler case switch it to
		// msg_icon when there are new or unread messages.
		btn_right.setBackgroundResource(R.drawable.icon__msg);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_product = (TextView) view.findViewById(R.id.tv_product);
		tv_shop = (TextView) view.findViewById(R.id.tv_shop);
		tv_conpon = (TextView) view.findViewById(R.id.tv_conpon);
		tv_shop.setOnClickListener(this);
		tv_conpon.setOnClickListener(this);
		tv_product.setOnClickListener(this);
		btn_obligation = (Button) view.findViewById(R.id.btn_obligation);
		btn_delivery = (Button) view.findViewById(R.id.btn_delivery);
		btn_receipt = (Button) view.findViewById(R.id.btn_receipt);
		btn_appraise = (Button) view.findViewById(R.id.btn_appraise);
		btn_return = (Button) view.findViewById(R.id.btn_return);
		user_head = (RoundedImageView) view.findViewById(R.id.user_head);
		user_head.setOnClickListener(this);
		layout_mycart = (RelativeLayout) view.findViewById(R.id.layout_mycart);
		layout_mycart.setOnClickListener(this);

		layout_address = (RelativeLayout) view
				.findViewById(R.id.layout_address);
		layout_address.setOnClickListener(this);

		layout_all = (RelativeLayout) view.findViewById(R.id.layout_all);

		layout_collect = (RelativeLayout) view
				.findViewById(R.id.layout_collect);

		layout_obligation = (FrameLayout) view
				.findViewById(R.id.layout_obligation);
		layout_delivery = (FrameLayout) view
				.findViewById(R.id.layout_delivery);
		layout_receipt = (FrameLayout) view.findViewById(R.id.layout_receipt);
		layout_appraise = (FrameLayout) view
				.findViewById(R.id.layout_appraise);
		layout_return = (FrameLayout) view.findViewById(R.id.layout_return);

		layout_uninstall = (RelativeLayout) view
				.findViewById(R.id.layout_uninstall);

		layout_feedback = (RelativeLayout) view
				.findViewById(R.id.layout_feedback);

		layout_after_service = (RelativeLayout) view
				.findViewById(R.id.layout_after_service);

		layout_setting = (RelativeLayout) view
				.findViewById(R.id.layout_setting);
		// The settings row is hidden but still gets the click listener below. Its case opens the
		// same SettingActivity with the same request code as btn_back.
		layout_setting.setVisibility(View.GONE);

		layout_all.setOnClickListener(this);
		layout_obligation.setOnClickListener(this);
		layout_delivery.setOnClickListener(this);
		layout_receipt.setOnClickListener(this);
		layout_appraise.setOnClickListener(this);
		layout_return.setOnClickListener(this);
		layout_collect.setOnClickListener(this);
		layout_uninstall.setOnClickListener(this);
		layout_feedback.setOnClickListener(this);
		layout_after_service.setOnClickListener(this);
		layout_setting.setOnClickListener(this);
		layout_islogin = (LinearLayout) view
				.findViewById(R.id.layout_islogin);
		layout_unlogin = (LinearLayout) view
				.findViewById(R.id.layout_unlogin);
		btn_login = (Button) view.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		// The nickname is shown at once from the cache. initUI writes it again on resume, but only
		// when a token is present.
		tv_username.setText(MyApplication.getInstance()
				.getSharedPreferences().getString("nickname"));
		// Needs a non-null host activity, which onCreateView normally has.
		mSqlDBOperate = new ChatDBUtil(
				getActivity());
		// Badge rule, repeated for not_installed, collection, non_payment, non_delivery,
		// non_receiving, non_evaluation and refund. An empty value hides the badge without
		// parsing. Any other value must be a decimal integer, because Integer.valueOf throws
		// NumberFormatException on other text. Example: "3" sets the text to "3" and shows the
		// badge; "0" or "-2" hides it.
		if (!"".equals(MyApplication.getInstance()
				.getSharedPreferences().getString("not_installed"))) {
			if (Integer.valueOf(MyApplication
					.getInstance().getSharedPreferences()
					.getString("not_installed")) > 0) {
				tv_install.setText(MyApplication
						.getInstance().getSharedPreferences()
						.getString("not_installed"));
				tv_install.setVisibility(View.VISIBLE);
			} else {
				tv_install.setVisibility(View.GONE);
			}
		} else {
			tv_install.setVisibility(View.GONE);
		}
		if (!"".equals(MyApplication.getInstance()
				.getSharedPreferences().getString("collection"))) {
			if (Integer.valueOf(MyApplication
					.getInstance().getSharedPreferences()
					.getString("collection")) > 0) {
				tv_collect.setText(MyApplication
						.getInstance().getSharedPreferences()
						.getString("collection"));
				tv_collect.setVisibility(View.VISIBLE);
			} else {
				tv_collect.setVisibility(View.GONE);
			}
		} else {
			tv_collect.setVisibility(View.GONE);
		}
		if (!"".equals(MyApplication.getInstance()
				.getSharedPreferences().getString("non_payment"))) {
			if (Integer.valueOf(MyApplication
					.getInstance().getSharedPreferences()
					.getString("non_payment")) > 0) {
				btn_obligation
						.setText(MyApplication
								.getInstance()
								.getSharedPreferences()
								.getString("non_payment"));
				btn_obligation.setVisibility(View.VISIBLE);
			} else {
				btn_obligation.setVisibility(View.GONE);
			}
		} else {
			btn_obligation.setVisibility(View.GONE);
		}
		if (!"".equals(MyApplication.getInstance()
				.getSharedPreferences().getString("non_delivery"))) {
			if (Integer.valueOf(MyApplication
					.getInstance().getSharedPreferences()
					.getString("non_delivery")) > 0) {
				btn_delivery.setText(MyApplication
						.getInstance().getSharedPreferences()
						.getString("non_delivery"));
				btn_delivery.setVisibility(View.VISIBLE);
			} else {
				btn_delivery.setVisibility(View.GONE);
			}
		} else {
			btn_delivery.setVisibility(View.GONE);
		}
		if (!"".equals(MyApplication.getInstance()
				.getSharedPreferences().getString("non_receiving"))) {
			if (Integer.valueOf(MyApplication
					.getInstance().getSharedPreferences()
					.getString("non_receiving")) > 0) {
				btn_receipt
						.setText(MyApplication
								.getInstance()
								.getSharedPreferences()
								.getString("non_receiving"));
				btn_receipt.setVisibility(View.VISIBLE);
			} else {
				btn_receipt.setVisibility(View.GONE);
			}
		} else {
			btn_receipt.setVisibility(View.GONE);
		}
		if (!"".equals(MyApplication.getInstance()
				.getSharedPreferences().getString("non_evaluation"))) {
			if (Integer.valueOf(MyApplication
					.getInstance().getSharedPreferences()
					.getString("non_evaluation")) > 0) {
				btn_appraise
						.setText(MyApplication
								.getInstance()
								.getSharedPreferences()
								.getString("non_evaluation"));
				btn_appraise.setVisibility(View.VISIBLE);
			} else {
				btn_appraise.setVisibility(View.GONE);
			}
		} else {
			btn_appraise.setVisibility(View.GONE);
		}
		if (!"".equals(MyApplication.getInstance()
				.getSharedPreferences().getString("refund"))) {
			if (Integer.valueOf(MyApplication
					.getInstance().getSharedPreferences()
					.getString("refund")) > 0) {
				btn_return.setText(MyApplication.getInstance()
						.getSharedPreferences().getString("refund"));
				btn_return.setVisibility(View.VISIBLE);
			} else {
				btn_return.setVisibility(View.GONE);
			}
		} else {
			btn_return.setVisibility(View.GONE);
		}

		// The avatar URL is loaded only when non-empty. Otherwise the image declared by the layout
		// stays until initUI handles the logged-out case.
		if (!"".equals(MyApplication.getInstance()
				.getSharedPreferences().getString("user_head"))) {
			BridevioImageLoader
					.getLoaer(mContext)
					.displayImage(
							MyApplication
									.getInstance()
									.getSharedPreferences()
									.getString("user_head"), user_head);
		}
		// Only the logged-out case switches panels here. With a token, panel visibility stays as
		// the layout declares until initUI runs in onResume.
		if ("".equals(MyApplication
				.getInstance().getSharedPreferences().getString("token"))) {
			layout_unlogin.setVisibility(View.VISIBLE);
			layout_islogin.setVisibility(View.GONE);
		} 
		// Set only after every view field above is bound. setAccountCount checks it so that initUI
		// never writes to unbound fields.
		isInited = true;
		// Registers for chat-session notifications delivered to update. onDestroy removes it, not
		// onDestroyView, so the registration lasts until the fragment itself is destroyed.
		ChattingSession.getinstance().addObserver(this);
		return view;
	}

	public int TO_SELECT_PHOTO = 3;
	boolean isInited = false;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * fragment, and handleMessage runs on that thread. Posting through sendToHandler lets work on
	 * other threads reach the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 4 hides the host's loading indicator and reloads the avatar from the cached
			// "user_head" URL. The cast requires the host activity to be a MainActivity.
			case 4:
				((MainActivity) getActivity())
						.hideLoading();
				BridevioImageLoader
						.getLoaer(mContext)
						.displayImage(
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.getString("user_head"),
								user_head);
				break;

			// Code 0 shows msg.obj as a toast and then hides loading. toString is called on
			// msg.obj, so the message must carry a non-null object; sendToHandler stores its
			// String argument there.
			case 0:
				ToastUtil.showToast(getActivity(), msg.obj.toString());
				((MainActivity) getActivity()).hideLoading();
				break;
			// Only the icon changes here. initUI recomputes the icon from the has_new_msg flag and
			// the unread count on the next resume.
			case NEW_MSG:
				btn_right.setBackgroundResource(R.drawable.msg_icon);
				break;
			}
		}
	};

	/**
	 * Takes a pooled Message, stores the code and text, and queues it for handler. Only codes 0, 4
	 * and NEW_MSG have an effect; any other code matches no case and is dropped.
	 */
	public void sendToHandler(int what, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears any loading indicator the fragment started, so it does not stay on screen after
		// the view is gone.
		hideLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 设置
			MobclickAgent.onEvent(getActivity(), "set");
			gotoActivityForResult(getActivity(), SettingActivity.class, 1,
					false);
			break;
		// The message button also checks the token, but it logs "my_message" only on the logged-in
		// path, then opens the chat list without a result code.
		case R.id.btn_right:
			if ("".equals(MyApplication
					.getInstance().getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}else{
				MobclickAgent.onEvent(getActivity(), "my_message");
				gotoActivity(getActivity(), ChatMainActivity.class,false);
			}
			break;
		case R.id.layout_address:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "my_address");

			// MyAddressActivity receives "type" = "user".
			bundle = new Bundle();
			bundle.putString("type", "user");
			gotoActivityWithData(getActivity(), MyAddressActivity.class,
					bundle, false);
			break;
		case R.id.layout_all:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "my_order");
			// MyOrderActivity receives a "type" and an "orderType". The order cases below pair
			// them differently: obligation with wait_for_payment, receipt or install with
			// wait_for_receive, appraise with wait_for_comment.
			bundle = new Bundle();
			bundle.putString("type", "all");
			bundle.putString("orderType", "all");
			gotoActivityWithData(getActivity(),
					MyOrderActivity.class, bundle, false);
			break;
		case R.id.btn_login:
			MobclickAgent.onEvent(getActivity(), "login");
			gotoActivityForResult(getActivity(), LoginActivity.class, 1,
					false);
			break;
		case R.id.tv_shop:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "my_favorite");
			// tv_shop and tv_product open the same MyCollectActivity and log the same event. They
			// differ only in "type": "shop" versus "product".
			bundle = new Bundle();
			bundle.putString("type", "shop");
			gotoActivityWithData(getActivity(), MyCollectActivity.class,
					bundle, false);
			break;
		case R.id.user_head: 
			bundle = new Bundle();
			// The profile screen gets an empty "userid" and no token check, so it also opens for a
			// logged-out user.
			bundle.putString("userid", "");
			gotoActivityWithData(getActivity(),
					PersonalDataActivity.class, bundle, false);
			break;
		case R.id.tv_product:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "my_favorite");
			bundle = new Bundle();
			bundle.putString("type", "product");
			gotoActivityWithData(getActivity(), MyCollectActivity.class,
					bundle, false);
			break;
		case R.id.tv_conpon:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			// Coupons open with request code 1, like the login and settings screens, and log no
			// analytics event.
			gotoActivityForResult(getActivity(), CouponListActivity.class,
					1, false);
			break;
		case R.id.layout_obligation:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "wait_play");
			bundle = new Bundle();
			bundle.putString("type", "obligation");
			bundle.putString("orderType", "wait_for_payment");
			gotoActivityWithData(getActivity(),
					MyOrderActivity.class, bundle, false);
			break;
		case R.id.layout_receipt:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "wait_Confirm");
			bundle = new Bundle();
			bundle.putString("type", "receipt");
			bundle.putString("orderType", "wait_for_receive");
			gotoActivityWithData(getActivity(),
					MyOrderActivity.class, bundle, false);
			break;
		case R.id.layout_delivery:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "store_order");
			// layout_delivery sends the same extras as layout_uninstall, "install" with
			// "wait_for_receive". Its target is MyOrderActivity instead of InstallOrderActivity.
			bundle = new Bundle();
			bundle.putString("type", "install");
			bundle.putString("orderType", "wait_for_receive");
			gotoActivityWithData(getActivity(),
					MyOrderActivity.class, bundle, false);
			break;
		case R.id.layout_appraise:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "wait_Rate");
			bundle = new Bundle();
			bundle.putString("type", "appraise");
			bundle.putString("orderType", "wait_for_comment");
			gotoActivityWithData(getActivity(),
					MyOrderActivity.class, bundle, false);
			break;
		case R.id.layout_return:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			// Refunds open without extras or a result code.
			MobclickAgent.onEvent(getActivity(), "wait_refund");
			gotoActivity(getActivity(), MyRefundActivity.class, false);
			break;
		case R.id.layout_uninstall:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "store_order");
			bundle = new Bundle();
			bundle.putString("type", "install");
			bundle.putString("orderType", "wait_for_receive");
			gotoActivityWithData(getActivity(), InstallOrderActivity.class,
					bundle, false);
			break;
		case R.id.layout_after_service:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "After_sale_service");
			bundle = new Bundle();
			// FeedbackActivity serves two rows through the "is_feedback" flag: false for
			// after-sales service here, true for layout_feedback. layout_feedback also skips the
			// token check.
			bundle.putBoolean("is_feedback", false);
			gotoActivityWithData(getActivity(), FeedbackActivity.class,
					bundle, false);
			break;
		case R.id.layout_collect:
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "my_favorite");
			// Same extras and event as tv_product, so both entry points lead to the product
			// favourites list.
			bundle = new Bundle();
			bundle.putString("type", "product");
			gotoActivityWithData(getActivity(), MyCollectActivity.class,
					bundle, false);
			break;
		case R.id.layout_mycart:// 我的购物车
			if ("".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("token"))) {
				gotoActivityForResult(getActivity(),
						LoginActivity.class, 1, false);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "my_car");
			bundle = new Bundle();
			// Tells MyCarActivity which screen opened it.
			bundle.putString("intentName", "myAccountAvtivity");
			gotoActivityWithData(getActivity(), MyCarActivity.class, bundle, false);
			break;
		case R.id.layout_feedback:
			MobclickAgent.onEvent(getActivity(), "feedback");
			bundle = new Bundle();
			bundle.putBoolean("is_feedback", true);
			gotoActivityWithData(getActivity(), FeedbackActivity.class,
					bundle, false);
			break;
		case R.id.layout_setting:
			MobclickAgent.onEvent(getActivity(), "set");
			gotoActivityForResult(getActivity(), SettingActivity.class, 1,
					false);
			break;
		}
	}

	@Override
	public void onResume() {
		// initUI runs before super.onResume on every resume. Returning from any screen opened
		// above, including login with request code 1, therefore redraws the whole view from the
		// cache.
		initUI();
		super.onResume();
	}

	public void initUI() {
		// The loading indicator is hidden only while the fragment is attached; getActivity returns
		// null once it is detached.
		if ((MainActivity) getActivity() != null) {
			hideLoading();
		}

		if (!"".equals(MyApplication.getInstance()
				.getSharedPreferences().getString("user_head"))) {
			BridevioImageLoader
					.getLoaer(mContext)
					.displayImage(
							MyApplication
									.getInstance()
									.getSharedPreferences()
									.getString("user_head"), user_head);
		}
		
		// 如果token不为空
		if (!"".equals(MyApplication
				.getInstance().getSharedPreferences().getString("token"))) {
			// Each label joins a cached count and a caption with a line break. For example,
			// shop_collection "12" gives "12", then "collected shops" on the next line. These
			// counts are not parsed, so an empty value leaves the caption under an empty first
			// line.
			tv_shop.setText(MyApplication.getInstance()
					.getSharedPreferences().getString("shop_collection")
					+ "\n收藏的店铺");
			tv_product.setText(MyApplication
					.getInstance().getSharedPreferences()
					.getString("goods_collection") + "\n收藏的商品");
			tv_conpon.setText(MyApplication
					.getInstance().getSharedPreferences()
					.getString("coupons_amount") + "\n    优惠券    ");
			// A present token shows the logged-in panel and hides the login prompt, reversing what
			// onCreateView may have set.
			layout_unlogin.setVisibility(View.GONE);
			layout_islogin.setVisibility(View.VISIBLE);
			tv_username.setText(MyApplication.getInstance()
					.getSharedPreferences().getString("nickname"));
			// The icon first follows the cached has_new_msg flag.
			if(MyApplication.getInstance().getSharedPreferences()
					.getBoolean("has_new_msg")){
				btn_right.setBackgroundResource(R.drawable.msg_icon);
			}else{
				btn_right.setBackgroundResource(R.drawable.icon__msg);
			}
			// The chat database's unread count can only switch the icon on. msg_icon shows when
			// the flag is true or the count is above zero, and the plain icon only when both say
			// nothing is new.
			if(mSqlDBOperate.getAllUnReadCount() > 0){
				btn_right.setBackgroundResource(R.drawable.msg_icon);
			}
			
			// Same badge rules as in onCreateView, read again so that counts cached by other
			// screens appear on return. A non-numeric stored value throws here on every resume.
			if (!"".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("not_installed"))) {
				if (Integer.valueOf(MyApplication
						.getInstance().getSharedPreferences()
						.getString("not_installed")) > 0) {
					tv_install.setText(MyApplication
							.getInstance().getSharedPreferences()
							.getString("not_installed"));
					tv_install.setVisibility(View.VISIBLE);
				} else {
					tv_install.setVisibility(View.GONE);
				}
			} else {
				tv_install.setVisibility(View.GONE);
			}
			if (!"".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("collection"))) {
				if (Integer.valueOf(MyApplication
						.getInstance().getSharedPreferences()
						.getString("collection")) > 0) {
					tv_collect.setText(MyApplication
							.getInstance().getSharedPreferences()
							.getString("collection"));
					tv_collect.setVisibility(View.VISIBLE);
				} else {
					tv_collect.setVisibility(View.GONE);
				}
			} else {
				tv_collect.setVisibility(View.GONE);
			}
			if (!"".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("non_payment"))) {
				if (Integer.valueOf(MyApplication
						.getInstance().getSharedPreferences()
						.getString("non_payment")) > 0) {
					btn_obligation
							.setText(MyApplication
									.getInstance()
									.getSharedPreferences()
									.getString("non_payment"));
					btn_obligation.setVisibility(View.VISIBLE);
				} else {
					btn_obligation.setVisibility(View.GONE);
				}
			} else {
				btn_obligation.setVisibility(View.GONE);
			}
			if (!"".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("non_delivery"))) {
				if (Integer.valueOf(MyApplication
						.getInstance().getSharedPreferences()
						.getString("non_delivery")) > 0) {
					btn_delivery.setText(MyApplication
							.getInstance().getSharedPreferences()
							.getString("non_delivery"));
					btn_delivery.setVisibility(View.VISIBLE);
				} else {
					btn_delivery.setVisibility(View.GONE);
				}
			} else {
				btn_delivery.setVisibility(View.GONE);
			}
			if (!"".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("non_receiving"))) {
				if (Integer.valueOf(MyApplication
						.getInstance().getSharedPreferences()
						.getString("non_receiving")) > 0) {
					btn_receipt
							.setText(MyApplication
									.getInstance()
									.getSharedPreferences()
									.getString("non_receiving"));
					btn_receipt.setVisibility(View.VISIBLE);
				} else {
					btn_receipt.setVisibility(View.GONE);
				}
			} else {
				btn_receipt.setVisibility(View.GONE);
			}
			if (!"".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("non_evaluation"))) {
				if (Integer.valueOf(MyApplication
						.getInstance().getSharedPreferences()
						.getString("non_evaluation")) > 0) {
					btn_appraise
							.setText(MyApplication
									.getInstance()
									.getSharedPreferences()
									.getString("non_evaluation"));
					btn_appraise.setVisibility(View.VISIBLE);
				} else {
					btn_appraise.setVisibility(View.GONE);
				}
			} else {
				btn_appraise.setVisibility(View.GONE);
			}
			if (!"".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("refund"))) {
				if (Integer.valueOf(MyApplication
						.getInstance().getSharedPreferences()
						.getString("refund")) > 0) {
					btn_return.setText(MyApplication.getInstance()
							.getSharedPreferences().getString("refund"));
					btn_return.setVisibility(View.VISIBLE);
				} else {
					btn_return.setVisibility(View.GONE);
				}
			} else {
				btn_return.setVisibility(View.GONE);
			}
			if (!"".equals(MyApplication.getInstance()
					.getSharedPreferences().getString("user_head"))) {
				BridevioImageLoader
						.getLoaer(mContext)
						.displayImage(
								MyApplication
										.getInstance()
										.getSharedPreferences()
										.getString("user_head"), user_head);
			}
		} else{
			// Logged out: the counters read zero, every badge is hidden and the login prompt
			// replaces the account panel.
			tv_shop.setText("0\n收藏的店铺");
			tv_product.setText("0\n收藏的商品");
			tv_conpon.setText("0\n    优惠券    ");
			layout_unlogin.setVisibility(View.VISIBLE);
			layout_islogin.setVisibility(View.GONE);
			btn_obligation.setVisibility(View.GONE);
			btn_delivery.setVisibility(View.GONE);
			btn_receipt.setVisibility(View.GONE);
			btn_appraise.setVisibility(View.GONE);
			btn_return.setVisibility(View.GONE);
			tv_collect.setVisibility(View.GONE);
			tv_install.setVisibility(View.GONE);
			// Resets the avatar to the login logo so a previous account's picture does not stay
			// after logout.
			user_head.setImageResource(R.drawable.login_logo);
		}
		// Logged on every refresh, logged in or not. IMManager then receives the host activity for
		// its check, even on the logged-out path.
		MobclickAgent.onEvent(getActivity(), "User_center");
		IMManager.getInstance().checkIM(getActivity());
	}

	/**
	 * Entry point for outside code that wants a refresh. It does nothing before onCreateView has
	 * finished, because isInited is still false then.
	 */
	public void setAccountCount() {
		if (isInited) {
			initUI();
		} 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {


		super.onActivityResult(requestCode, resultCode, data);

	}



	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the addObserver call in onCreateView. Without it, ChattingSession would keep
		// a reference to the destroyed fragment.
		ChattingSession.getinstance().deleteObserver(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object data) {
		// data must be a ChattingSessionInfo or null; any other type makes this cast throw
		// ClassCastException.
		ChattingSessionInfo info = (ChattingSessionInfo)data;
	}

}
