/*
 * Shows a bottom popup with two coupon lists taken from a GoodsCoupons: available_coupons go into
 * lv_brought through a VolumeAdapter built with true, and usable_coupons go into lv_available
 * through one built with false. VolumePopwindowData must run once first, because it inflates the
 * layout, binds every view, casts the activity to CouponsInterface, builds the adapters and sets
 * up the window. getData later refills those same views and adapters. A tap on a row is passed to
 * the activity's coupons callback with the list flag and the row position. The window closes from
 * btn_close or from a tap above rla_layout.
 */
package com.bridevio.imall.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.VolumeAdapter;
import com.bridevio.imall.bean.GoodsCoupons;
import com.bridevio.imall.view.MyListView;

import java.util.HashMap;

/**
 * 优惠券选择页面
 */
public class VolumePopwindow extends PopupWindow {

	/**
	 * Set from the activity in VolumePopwindowData; the cast there throws ClassCastException if
	 * the activity does not implement CouponsInterface.
	 */
	private CouponsInterface mCoupons;

	private Activity context;

	/**
	 * Hidden when available_coupons has entries and shown when it is empty, so it stands in for
	 * that list when there is nothing to show.
	 */
	private LinearLayout lla_brought;

	/**
	 * Hidden when usable_coupons has entries and shown when it is empty.
	 */
	private LinearLayout lla_available;

	private MyListView lv_brought;

	private MyListView lv_available;

	// 已购面值列表
	private VolumeAdapter broughtVolume;

	// 可用面值列表
	private VolumeAdapter availableVolume;

	private View mView;

	GoodsCoupons mGoodsCoupons;

	private ScrollView sl_coupons;

	/**
	 * Shown only when isLogin is true, both at setup and on each getData.
	 */
	private LinearLayout lla_with;

	private Button btn_close;

	/**
	 * Handed to each VolumeAdapter when it is constructed; getData replaces this field, but that
	 * does not give the new map to adapters already built.
	 */
	HashMap<String, String> receive = new HashMap<String, String>();
	
	/**
	 * Passed to each VolumeAdapter at construction, for both lists.
	 */
	String store_name;

	/**
	 * 更新数据
	 */
	public void getData(GoodsCoupons mGoodsCoupons, boolean isLogin, HashMap<String, String> receive) {
		// Needs VolumePopwindowData to have run, since every view and the context used below are
		// bound there; an exception thrown inside stops the refresh at that step and does not
		// reach the caller.
		this.receive = receive;
		try {
			// 判断是否有已购面值优惠券
			if (mGoodsCoupons.getAvailable_coupons().size() > 0) {
				lla_brought.setVisibility(View.GONE);
				// An adapter is created here only when setup found this list empty; later calls
				// update the same adapter.
				if (broughtVolume == null) {
					broughtVolume = new VolumeAdapter(this.context, true, receive, store_name);
					broughtVolume.setLayoutInflater(context.getLayoutInflater());
					lv_brought.setAdapter(broughtVolume);
				}
				// update gives the adapter the new list, and notifyDataSetChanged then makes the
				// list view redraw its rows.
				broughtVolume.update(mGoodsCoupons.getAvailable_coupons());
				broughtVolume.notifyDataSetChanged();
			} else {
				lla_brought.setVisibility(View.VISIBLE);
			}

			// 判断是否有可用面值优惠券
			if (mGoodsCoupons.getUsable_coupons().size() > 0) {
				lla_available.setVisibility(View.GONE);

				if (mGoodsCoupons.getUsable_coupons() != null) {
					if (availableVolume == null) {
						availableVolume = new VolumeAdapter(this.context, false, receive, store_name);
						availableVolume.setLayoutInflater(context.getLayoutInflater());
						lv_available.setAdapter(availableVolume);
					}
					availableVolume.update(mGoodsCoupons.getUsable_coupons());
					availableVolume.notifyDataSetChanged();
				}
			} else {
				lla_available.setVisibility(View.VISIBLE);
			}

			// 根据登录状态显示或隐藏区域
			if (isLogin) {
				lla_with.setVisibility(View.VISIBLE);
			} else {
				lla_with.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			;
		}

	}

	/**
	 * 初始化数据
	 */
	public void VolumePopwindowData(Activity context, GoodsCoupons mGoodsCoupons, boolean isLogin,
			HashMap<String, String> receive,String store_name) {
		// Must run before the window is shown and before any getData call.
		this.context = context;
		mCoupons = (CouponsInterface) context;
		this.mGoodsCoupons = mGoodsCoupons;
		this.receive = receive;
		this.store_name=store_name;
		// 加载布局
		mView = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popwindow_coupons, null);
		sl_coupons = (ScrollView) mView.findViewById(R.id.sl_coupons);
		lla_brought = (LinearLayout) mView.findViewById(R.id.lla_brought);
		lla_available = (LinearLayout) mView.findViewById(R.id.lla_available);
		lv_brought = (MyListView) mView.findViewById(R.id.lv_brought);
		lv_available = (MyListView) mView.findViewById(R.id.lv_available);
		lla_with = (LinearLayout) mView.findViewById(R.id.lla_with);

		btn_close = (Button) mView.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// position is the row index inside lv_brought; true tells the callback that the row comes
		// from available_coupons.
		lv_brought.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCoupons.coupons(true, position);

			}
		});

		lv_available.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// false tells the callback that the row comes from usable_coupons in lv_available.
				mCoupons.coupons(false, position);
			}
		});

		// 判断是否有已购面值优惠券
		if (mGoodsCoupons.getAvailable_coupons().size() > 0) {
			lla_brought.setVisibility(View.GONE);
			// An adapter is created only for a non-empty list. getData reuses these adapters and
			// creates any that is still missing.
			broughtVolume = new VolumeAdapter(this.context, true, receive,store_name);
			broughtVolume.setLayoutInflater(context.getLayoutInflater());
			broughtVolume.update(mGoodsCoupons.getAvailable_coupons());
			lv_brought.setAdapter(broughtVolume);
		} else {
			lla_brought.setVisibility(View.VISIBLE);
		}

		// 判断是否有可用面值优惠券
		if (mGoodsCoupons.getUsable_coupons().size() > 0) {
			lla_available.setVisibility(View.GONE);
			availableVolume = new VolumeAdapter(this.context, false, receive,store_name);
			availableVolume.setLayoutInflater(context.getLayoutInflater());
			availableVolume.update(mGoodsCoupons.getUsable_coupons());
			lv_available.setAdapter(availableVolume);
		} else {
			lla_available.setVisibility(View.VISIBLE);
		}

		// 根据登录状态显示或隐藏区域
		if (isLogin) {
			lla_with.setVisibility(View.VISIBLE);
		} else {
			lla_with.setVisibility(View.GONE);
		}

		// Brings the scroll view back to the top so that the popup opens on the first entries.
		sl_coupons.smoothScrollTo(0, 0);

		// 设置弹出窗体的View
		this.setContentView(mView);

		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// The colour is ARGB, and alpha 0xb0 is 176 of 255, which makes a black backdrop about 69
		// percent opaque.
		this.setBackgroundDrawable(dw);

		// mView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top of the coupon panel in mView coordinates. A release above it closes the
				// popup: with a top of 400, a tap at y 250 dismisses it and a tap at y 500 does
				// not.
				int height = mView.findViewById(R.id.rla_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches mView itself, not only the
				// releases that dismiss.
				return true;
			}
		});

	}

	/**
	 * 回调
	 */
	public interface CouponsInterface {
		/**
		 * isBrought is true for a row in the available_coupons list and false for a row in the
		 * usable_coupons list; position is its index in that list.
		 */
		public void coupons(boolean isBrought, int position);

	}

}
