/*
 * Lists coupons the user can pick from, showing title, usage range, end date, a selection marker
 * and an optional countdown. getView keeps one ViewHolder per row view. On every bind it cancels
 * and drops the holder's timer, clears the countdown text, then has initCountDown attach a new
 * CountDownTimer when the coupon has a preparing or duration time. endTimes fixes each coupon
 * object's end point at its first bind, so a later bind resumes the remaining time. The selection
 * marker reads two flags, is_selected and is_chooseed; is_chooseed also switches the card
 * background and shows a tip.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CouponChoose;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TimeZone;

public class CouponChooseAdapter extends BaseListAdapter<CouponChoose> {

	private Context mContext;

	private SimpleDateFormat format;

	// When each coupon's countdown ends, fixed at its first bind, so a rebind resumes it.
	private final Map<CouponChoose, Long> endTimes = new IdentityHashMap<>();

	/**
	 * Same rule as in CouponAdapter: e.g. "30" first bound at elapsed 5,000 ms ends at 35,000, a
	 * rebind at 20,000 gets 15,000 ms, and after the end it gets 0. Identity keys mean new coupon
	 * objects start over, and non-numeric text throws NumberFormatException.
	 */
	private long leaveTime(CouponChoose bean, String seconds) {
		Long end = endTimes.get(bean);
		if (end == null) {
			end = SystemClock.elapsedRealtime() + Long.valueOf(seconds) * 1000;
			endTimes.put(bean, end);
		}
		return Math.max(0, end - SystemClock.elapsedRealtime());
	}

	public CouponChooseAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		// In GMT+0 the remaining milliseconds print as HH:mm:ss, for example 61,000 ms →
		// "00:01:01". The hour field is replaced by the total hours, so longer spans do not wrap.
		format = new SimpleDateFormat("HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (null == convertView) {

			convertView = inflater.inflate(R.layout.item_coupon_choose, null);
			holder = new ViewHolder();
			// These lookups run once for each new row view.
			holder.tv_coupon_name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
			holder.tv_coupon_range = (TextView) convertView.findViewById(R.id.tv_coupon_range);
			holder.tv_coupon_end_date = (TextView) convertView.findViewById(R.id.tv_coupon_end_date);
			holder.tv_coupon_countdown = (TextView) convertView.findViewById(R.id.tv_coupon_countdown);
			holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);

			holder.tv_select = (TextView) convertView.findViewById(R.id.btn_select);
			holder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// The timer is chosen on every bind. A preparing time wins over a duration, and both
		// values are seconds multiplied into milliseconds.
		if (holder.countDownTimer != null) {
			holder.countDownTimer.cancel();
			// Dropped so that a coupon with no countdown leaves the holder with no timer.
			holder.countDownTimer = null;
		}
		// Wipes the previous coupon's countdown text from the recycled view.
		holder.tv_coupon_countdown.setText("");
		if (TextUtils.isEmpty(data.get(position).getCoupon_preparing())
				&& TextUtils.isEmpty(data.get(position).getCoupon_duration())) {

		} else if (!TextUtils.isEmpty(data.get(position).getCoupon_preparing())) {

			long leaveTime = leaveTime(data.get(position), data.get(position).getCoupon_preparing());
			// Replaces the holder's timer in place; the holder's view fields stay as found at
			// first inflation.
			holder.initCountDown(leaveTime, "即将可用");
			holder.countDownTimer.start();

		} else if (!TextUtils.isEmpty(data.get(position).getCoupon_duration())) {

			long leaveTime = leaveTime(data.get(position), data.get(position).getCoupon_duration());
			holder.initCountDown(leaveTime, "即将过期");
			holder.countDownTimer.start();
		}
		holder.tv_coupon_name.setText(data.get(position).getCoupon_title());

		// Limited coupons get a note appended after the range.
		if (data.get(position).isLimit_in_product()) {
			holder.tv_coupon_range.setText("使用范围：" + data.get(position).getCoupon_range() + "(限部分商品)");
		} else {
			holder.tv_coupon_range.setText("使用范围：" + data.get(position).getCoupon_range());
		}

		holder.tv_coupon_end_date.setText("有效期至：" + data.get(position).getEnd_date());
		// Either flag shows the selected marker.
		if (data.get(position).isIs_selected() || data.get(position).isIs_chooseed()) {
			holder.tv_select.setBackgroundResource(R.drawable.select_pre2);
		} else {
			holder.tv_select.setBackgroundResource(R.drawable.select_nol2);
		}
		
		// is_chooseed alone also shows the tip and the used background. Both branches set both
		// views, so recycled rows do not carry an old state.
		if (data.get(position).isIs_chooseed()) {
			holder.tv_tip.setVisibility(View.VISIBLE);
			holder.rl_bg.setBackgroundResource(R.drawable.bg_coupon_used);
		} else {
			holder.tv_tip.setVisibility(View.GONE);
			holder.rl_bg.setBackgroundResource(R.drawable.bg_coupon);
		}
		return convertView;
	}

	private class ViewHolder {

		TextView tv_coupon_name, tv_coupon_range, tv_coupon_end_date, tv_coupon_countdown, tv_tip;

		TextView tv_select;
		RelativeLayout rl_bg;

		CountDownTimer countDownTimer;

		public ViewHolder() {

		}

		public ViewHolder(long time, String type) {
			initCountDown(time, type);
		}

		/**
		 * Creates, without starting, a timer that ticks once a second over time ms. type selects
		 * the label and colour, and anything other than 即将过期 falls to 即将可用.
		 */
		private void initCountDown(long time, String type) {

			countDownTimer = new CountDownTimer(time, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

					// 截留时间
					Date date = new Date(millisUntilFinished);
					// substring(2) drops the two hour digits of HH, keeping ":mm:ss" after the
					// total hours.
					String time = String.format("%02d", millisUntilFinished / 3600000) + format.format(date).substring(2);// 格式化为String，输出为04:04:12

					String nameString = "";
					Drawable drawable;
					if (type.equals("即将过期")) {
						nameString = "即将过期 ";
						drawable = mContext.getResources().getDrawable(R.drawable.img_cuppon_time_red);
						tv_coupon_countdown.setTextColor(mContext.getResources().getColor(R.color.red));
					} else {
						nameString = "即将可用 ";
						drawable = mContext.getResources().getDrawable(R.drawable.img_cuppon_time_yellow);
						tv_coupon_countdown.setTextColor(mContext.getResources().getColor(R.color.orange));
					}

					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					SpannableString spannable = new SpannableString(nameString + "[img] " + time + " ");
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					// The icon covers the "[img]" placeholder right after the label, e.g. index 5
					// to 10 for a 5-character label.
					spannable.setSpan(span, nameString.length(), nameString.length() + "[img]".length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					tv_coupon_countdown.setText(spannable);
				}

				@Override
				public void onFinish() {
				}
			};
		}

	}

}
