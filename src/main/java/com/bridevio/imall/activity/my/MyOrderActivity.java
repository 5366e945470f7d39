/*
 * Hosts six OrderListFragment pages in a ViewPager with a PagerSlidingTabStrip, colouring the
 * selected tab's title red and the others text_hui3. The starting page comes from the intent's
 * type extra, which also sets the static fragmentType. initRedRecord draws count badges on tabs 1
 * to 5 from strings in the application's shared preferences. updataRedRecord refreshes those
 * strings from usercenter/index and then redraws through the handler, and fragments ask for a
 * redraw through updateTabNum. initView must run before initData, which uses the pager and adapter
 * that initView builds.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.OrderViewPagerAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.fragment.OrderListFragment;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.view.DismissScrollViewPager;
import com.bridevio.imall.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单主界面
 */
public class MyOrderActivity extends FragmentActivity implements
		OrderListFragment.OnTabRedNumListener {
	private PagerSlidingTabStrip tabs;
	private DismissScrollViewPager viewPager;
	private List<Fragment> mFragmentList;
	private OrderViewPagerAdapter adapter;
	//0为全部,1为待付款,2为待发货,3为待收货,4为待安装,5为待评价
	public static int fragmentType = 0;
	private String orderType;
	
	/**
	 * 1 redraws the badges after updataRedRecord has stored new counts; 106 starts LoginActivity
	 * without finishing this screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initRedRecord();
				break;
			case 106:
				Intent intent = new Intent();
				intent.setClass(MyOrderActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};  

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_my_order);
		initView();
		initData();
	}

	private TextView txtTitle;

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tv_title);
		txtTitle.setText("我的订单");
		initViewPager();
		initTabs();
		initListener();
	}

	private void initViewPager() {
		viewPager = (DismissScrollViewPager) findViewById(R.id.view_pager);
		mFragmentList = new ArrayList<Fragment>();
		// Page i gets argument i + 1, so pages 0 to 5 carry 1 to 6; e.g. page 0 is built with 1.
		for (int i = 0; i < 6; i++) {
			mFragmentList.add(OrderListFragment.newInstance(i + 1));
		}
		adapter = new OrderViewPagerAdapter(this,
				getSupportFragmentManager(), mFragmentList);
		// A limit equal to the page count keeps all six fragments alive while swiping.
		viewPager.setOffscreenPageLimit(mFragmentList.size());
		viewPager.setDismissScroll(true);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
	}

	private void initTabs() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.pager_sliding_tab);
		tabs.setIndicatorColor(Color.RED);
		List<View> tabViews = new ArrayList<View>();
		// The adapter builds one tab view per page; the title and number views are later looked up
		// by the same index.
		for (int i = 0; i < adapter.getCount(); i++) {
			final View tabView = adapter.getTabView(i);
			tabViews.add(tabView);
		}
		// Title 0 starts red to match page 0 being current before initData may move to another
		// page.
		tabs.setViewPager(viewPager, tabViews);
		((TextView) adapter.getTabTitleView().get(0)).setTextColor(getResources().getColor(R.color.red));
	}
	
	private void initData(){
		Intent intent = getIntent();
		// getExtras() is null for an intent with no extras, which makes this line throw, so
		// callers must pass at least one extra.
		orderType = intent.getExtras().getString("orderType");
		
		// A type that is unknown or missing leaves page 0 current and keeps whatever value
		// fragmentType already held; e.g. type delivery selects page 2.
		if("all".equals(getIntent().getStringExtra("type"))){
			viewPager.setCurrentItem(0);
			fragmentType = 0;
		}else if("obligation".equals(getIntent().getStringExtra("type"))){
			viewPager.setCurrentItem(1);
			fragmentType = 1;
		}else if("delivery".equals(getIntent().getStringExtra("type"))){
			viewPager.setCurrentItem(2);
			fragmentType = 2;
		}else if("receipt".equals(getIntent().getStringExtra("type"))){
			viewPager.setCurrentItem(3);
			fragmentType = 3;
		}else if("install".equals(getIntent().getStringExtra("type"))){
			viewPager.setCurrentItem(4);
			fragmentType = 4;
		}else if("appraise".equals(getIntent().getStringExtra("type"))){
			viewPager.setCurrentItem(5);
			fragmentType = 5;
		}
		// Draws badges from counts already stored, with no network request.
		initRedRecord();
	}
	
	public void updataRedRecord(){
		// POST to usercenter/index; on errcode 0 it stores all order counts and the has_new_msg
		// flag, then message 1 triggers the redraw. Network and JSON errors are ignored, so badges
		// keep their stored values.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("api_version", "1.550");
		
		HttpRequest.getInstance().request(
				Constant.server_url + "usercenter"
						+ "/index", "POST", mHashMap, this,
				new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								// optString yields an empty string for a missing key, and
								// initRedRecord then leaves that badge untouched.
								MyApplication.getInstance().getSharedPreferences().setString("not_installed", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("not_installed"));
								MyApplication.getInstance().getSharedPreferences().setString("collection", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("collection"));
								MyApplication.getInstance().getSharedPreferences().setString("non_payment", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_payment"));
								MyApplication.getInstance().getSharedPreferences().setString("non_delivery", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_delivery"));
								MyApplication.getInstance().getSharedPreferences().setString("non_receiving", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_receiving"));
								MyApplication.getInstance().getSharedPreferences().setString("non_evaluation", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("non_evaluation"));
								// collection and refund are stored, but no tab in this file shows
								// them.
								MyApplication.getInstance().getSharedPreferences().setString("refund", jsonObject.getJSONObject("data").getJSONObject("user_order").optString("refund"));
								MyApplication.getInstance().getSharedPreferences().setBoolean("has_new_msg", jsonObject.getJSONObject("data").getJSONObject("user_info").optBoolean("has_new_msg"));
								sendToHandler(1, "");
							} else if(jsonObject.getString("errcode").equals("106")){
								sendToHandler(106,jsonObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	
	}

	public void sendToHandler(int what,String msg){
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	
	/**
	 * For each count key, an empty value leaves the badge untouched. A value above zero shows the
	 * badge with the count, and zero or less makes it INVISIBLE, which keeps its space. Any other
	 * non-numeric string makes Integer.valueOf throw NumberFormatException. E.g. non_payment "3"
	 * shows 3 on tab 1.
	 */
	private void initRedRecord() {
		if(!"".equals(MyApplication.getInstance().getSharedPreferences().getString("non_payment"))){
			if(Integer.valueOf(MyApplication.getInstance().getSharedPreferences().getString("non_payment"))>0){
				((TextView) adapter.getTabNumView().get(1)).setVisibility(View.VISIBLE);
				((TextView) adapter.getTabNumView().get(1)).setText(MyApplication.getInstance().getSharedPreferences().getString("non_payment"));
			}else{
				((TextView) adapter.getTabNumView().get(1)).setVisibility(View.INVISIBLE);
			}
		}
		if(!"".equals(MyApplication.getInstance().getSharedPreferences().getString("non_delivery"))){
			if(Integer.valueOf(MyApplication.getInstance().getSharedPreferences().getString("non_delivery"))>0){
				((TextView) adapter.getTabNumView().get(2)).setVisibility(View.VISIBLE);
				((TextView) adapter.getTabNumView().get(2)).setText(MyApplication.getInstance().getSharedPreferences().getString("non_delivery"));
			}else{
				((TextView) adapter.getTabNumView().get(2)).setVisibility(View.INVISIBLE);
			}
		}
		if(!"".equals(MyApplication.getInstance().getSharedPreferences().getString("non_receiving"))){
			if(Integer.valueOf(MyApplication.getInstance().getSharedPreferences().getString("non_receiving"))>0){
				((TextView) adapter.getTabNumView().get(3)).setVisibility(View.VISIBLE);
				((TextView) adapter.getTabNumView().get(3)).setText(MyApplication.getInstance().getSharedPreferences().getString("non_receiving"));
			}else{
				((TextView) adapter.getTabNumView().get(3)).setVisibility(View.INVISIBLE);
			}
		}
		// not_installed feeds tab 4, following the tab order rather than the order in which the
		// keys are saved.
		if(!"".equals(MyApplication.getInstance().getSharedPreferences().getString("not_installed"))){
			if(Integer.valueOf(MyApplication.getInstance().getSharedPreferences().getString("not_installed"))>0){
				((TextView) adapter.getTabNumView().get(4)).setVisibility(View.VISIBLE);
				((TextView) adapter.getTabNumView().get(4)).setText(MyApplication.getInstance().getSharedPreferences().getString("not_installed"));
			}else{
				((TextView) adapter.getTabNumView().get(4)).setVisibility(View.INVISIBLE);
			}	
		}
		if(!"".equals(MyApplication.getInstance().getSharedPreferences().getString("non_evaluation"))){
			if(Integer.valueOf(MyApplication.getInstance().getSharedPreferences().getString("non_evaluation"))>0){
				((TextView) adapter.getTabNumView().get(5)).setVisibility(View.VISIBLE);
				((TextView) adapter.getTabNumView().get(5)).setText(MyApplication.getInstance().getSharedPreferences().getString("non_evaluation"));
			}else{
				((TextView) adapter.getTabNumView().get(5)).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initListener() {
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Every title is recoloured on each selection, so only the selected title ends up
				// red.
				for (int i = 0; i < adapter.getTabTitleView().size(); i++) {
					if (i == position) {
						((TextView) adapter.getTabTitleView().get(position)).setTextColor(getResources().getColor(R.color.red));
					} else {
						((TextView) adapter.getTabTitleView().get(i)).setTextColor(getResources().getColor(R.color.text_hui3));
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Called by fragments; it redraws from the stored counts only and does not fetch new ones.
	 */
	@Override
	public void updateTabNum() {
		initRedRecord();
	}
}
