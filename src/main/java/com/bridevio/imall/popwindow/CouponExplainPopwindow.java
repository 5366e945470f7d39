/*
 * Static popup that renders a fixed HTML explanation of how batch orders are split and how coupons
 * apply, in a translucent window as wide as the screen. The constructor inflates the layout, fills
 * its text view once through Html.fromHtml and wraps it in a ViewFlipper used as the content view.
 * showAtLocation starts that flipper, and nothing in the window can change after construction.
 */
package com.bridevio.imall.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridevio.imall.activity.R;

@SuppressLint({ "SimpleDateFormat" })
public class CouponExplainPopwindow extends PopupWindow {

	private TextView tv_coupon_explain;

	private Activity mContext;

	private View mMenuView;

	private ViewFlipper viewfipper;
	
	// Html.fromHtml treats the \n characters as ordinary whitespace, so line breaks come from the
	// p tags. The font tags give the two section titles their red colour.
	private static final String COUPON_EXPLAIN = "<font color=\"#E50418\">一、批量下单，自动拆单规则</font>\n" +
			"<p><a>1. 店铺不同；</a></p>\n" +
			"<p><a>2. 安装方式不同（需要安装，不需要安装）;</a></p>\n" +
			"<p><a>3. 快递方式不同。</a></p>\n\n" +
			"<font color=\"#E50418\">二、优惠券使用规则</font>\n" +
			"<p><a>1. 优惠券使用，满足以下条件：</a></p>\n" +
			"<p><a></t></t>（1）此优惠券未使用（或者未被其他订单占用）</a></p>\n" +
			"<p><a></t></t>（2）此订单中，含有部分商品符合此卡券的适用范围，且这类商品的总金额满足此卡券的使用条件（如满100减20元）；</a></p>\n" +
			"<p><a>2. 优惠券不可叠加使用；</a></p>\n" +
			"<a>3. 差额：券金额大于订单应付金额时，差额不予退回。</a>";
	
	public CouponExplainPopwindow(Activity context) {
		super(context);
		this.mContext = context;
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popwindow_coupon_explain, null);
		
		viewfipper = new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		tv_coupon_explain = (TextView)mMenuView.findViewById(R.id.tv_coupon_explain);
		
		// Converted once here, so the text cannot be replaced after construction.
		tv_coupon_explain.setText(Html.fromHtml(COUPON_EXPLAIN));    		
		
		viewfipper.addView(mMenuView);
		viewfipper.setFlipInterval(6000000);
		// 设置弹出窗体的View
		this.setContentView(viewfipper);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// No animation style is set, so this window opens with the platform default rather than
		// AnimBottom.
		update();
	}

	@Override
	public void showAtLocation(View parent, final int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Flipping starts only after the window is on screen.
		viewfipper.startFlipping();
	}
		
}
