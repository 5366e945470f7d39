/*
 * Binds coupon rows from GoodsCoupons.AvailableCoupons items. On each getView call, a recycled
 * row's timer is cancelled and its countdown text cleared. A new ViewHolder is then built whose
 * kind depends on the item: no timer, an upcoming-use countdown from coupon_preparing, or an
 * expiry countdown from coupon_duration. leaveTime reads and fills endTimes, keyed by object
 * identity. initView then looks up the row's views, and initData fills the texts and the received
 * badge.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.GoodsCoupons;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.HashMap;
import java.util.TimeZone;

public class VolumeAdapter extends BaseListAdapter<GoodsCoupons.AvailableCoupons> {

	private static final String TAG = "CouponAdapter";
	Context mContext;

	/**
	 * A fresh holder is built on every bind, so the views are looked up again each time and the
	 * timer belongs to this bind only.
	 */
	private class ViewHolder {
		CountDownTimer countDownTimer;
		ImageView img_top_bg, img_coupon_statu, img_close_out;
		TextView tv_coupon_shop_name, tv_coupon_desc, tv_coupon_use_rule,
				tv_coupon_price, tv_coupon_date, tv_coupon_countdown;

		public ViewHolder() {

		}

		/**
		 * type 即将过期 selects the red icon and red text, and any other string selects the yellow
		 * icon with orange text. The timer ticks every 1000 ms for time ms, and its callbacks run
		 * on the thread that created it, here the list's UI thread, so onTick may touch views.
		 */
		public ViewHolder(long time, final String type) {
			countDownTimer = new CountDownTimer(time, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The remaining milliseconds are shown as hours:minutes:seconds. 3,725,000 ms
					// shows 01:02:05, and 90,000,000 ms (25 h) shows 25:00:00.
					long seconds = millisUntilFinished / 1000;
					String time = String.format("%02d:%02d:%02d", seconds / 3600,
							seconds / 60 % 60, seconds % 60);
					String str;
					Drawable drawable;
					if (type.equals("即将过期")) {
						str = "即将过期" + " ";
						drawable = mContext.getResources().getDrawable(
								R.drawable.img_cuppon_time_red);
						tv_coupon_countdown.setTextColor(mContext
								.getResources().getColor(R.color.red));
					} else {
						str = "即将可用" + " ";
						drawable = mContext.getResources().getDrawable(
								R.drawable.img_cuppon_time_yellow);
						tv_coupon_countdown.setTextColor(mContext
								.getResources().getColor(R.color.orange));
					}
					// ImageSpan draws the drawable within its bounds, so without setBounds it
					// would have zero size.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					// 创建带有图片的富文本
					SpannableString spannable = new SpannableString(str
							+ "[img]" + " " + time + " ");
					// The span replaces the five-character placeholder [img] right after str. With
					// str being 即将过期 plus a space (5 chars), it covers indices 5 to 10, so the
					// icon sits between the label and the time.
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
					spannable.setSpan(span, str.length(),
							str.length() + "[img]".length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					tv_coupon_countdown.setText(spannable);
				}

				// Nothing changes on finish, so the last tick's text stays. A time of 0 finishes
				// at once, so no tick text is set at all.
				@Override
				public void onFinish() {
				}
			};
		}
	}

	/**
	 * Gates the received badge in initData, together with receive.
	 */
	boolean isUsed;
	/**
	 * The constructor replaces this empty map with the caller's map.
	 */
	HashMap<String, String> receive = new HashMap<String, String>();
	private SimpleDateFormat format;

	// When each coupon's countdown ends, fixed at its first bind, so a rebind resumes it.
	private final Map<GoodsCoupons.AvailableCoupons, Long> endTimes = new IdentityHashMap<>();

	/**
	 * seconds is parsed with Long.valueOf only on a bean's first call, so a later change to the
	 * string is ignored, and a non-numeric value throws NumberFormatException out of getView.
	 * Example: 90 first seen at elapsedRealtime 1,000,000 stores 1,090,000, a rebind at 1,030,000
	 * returns 60,000 ms, and any call after 1,090,000 returns 0. elapsedRealtime keeps counting in
	 * deep sleep and ignores wall-clock changes. A reloaded list with new bean objects starts
	 * fresh, because identity, not equals, is the key.
	 */
	private long leaveTime(GoodsCoupons.AvailableCoupons bean, String seconds) {
		Long end = endTimes.get(bean);
		if (end == null) {
			end = SystemClock.elapsedRealtime() + Long.valueOf(seconds) * 1000;
			endTimes.put(bean, end);
		}
		return Math.max(0, end - SystemClock.elapsedRealtime());
	}

	String store_name;

	public VolumeAdapter(Context context, boolean isUsed,
			HashMap<String, String> receive, String store_name) {
		this.mContext = context;
		this.isUsed = isUsed;
		this.receive = receive;
		this.store_name = store_name;
		format = new SimpleDateFormat("HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The timer kind is chosen on every bind. A recycled convertView has its old timer
		// cancelled first.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_volume, null);
		} else {
			// Rows built by this method always carry a holder tag, so old is set here.
			ViewHolder old = (ViewHolder) convertView.getTag();
			if (old.countDownTimer != null) {
				old.countDownTimer.cancel();
			}
			// Clearing the text stops a row that now has no countdown from showing the previous
			// item's time.
			old.tv_coupon_countdown.setText("");
		}
		{
			// The chain covers every case, so holder is set after it: both strings empty (null
			// counts as empty) gives a plain holder, and a non-empty coupon_preparing wins over
			// coupon_duration. For example, preparing 30 with duration 600 gives a 30-second 即将可用
			// countdown.
			if ((TextUtils.isEmpty(data.get(position).getCoupon_preparing()) && TextUtils
					.isEmpty(data.get(position).getCoupon_duration()))) {
				holder = new ViewHolder();
			} else if (!TextUtils.isEmpty(data.get(position)
					.getCoupon_preparing())) {
				long leaveTime = leaveTime(data.get(position), data.get(position)
						.getCoupon_preparing());
				holder = new ViewHolder(leaveTime, "即将可用");
				holder.countDownTimer.start();
			} else if (!TextUtils.isEmpty(data.get(position)
					.getCoupon_duration())) {
				long leaveTime = leaveTime(data.get(position), data.get(position)
						.getCoupon_duration());
				holder = new ViewHolder(leaveTime, "即将过期");
				holder.countDownTimer.start();
			}
			// initView must run before setTag and initData, because a new holder has no views yet.
			initView(convertView, holder);
			convertView.setTag(holder);
		}
		initData(convertView, holder, position);
		return convertView;
	}

	private void initData(View convertView, ViewHolder holder, int position) {
		GoodsCoupons.AvailableCoupons bean = data.get(position);
		holder.tv_coupon_shop_name.setText(bean.getCoupon_name());
		holder.tv_coupon_desc.setText(bean.getAvailable_price_desc());
		// The price gets the full-width yen sign in front, so 10 shows ￥10.
		holder.tv_coupon_price.setText("￥" + bean.getCoupon_price());

		holder.tv_coupon_date.setText(bean.getValidity_period());

		holder.img_top_bg.setImageResource(R.drawable.bg_coupon_item);

		// The received badge shows only when isUsed is set and the coupon id is a key in receive.
		// Otherwise it is hidden.
		if (isUsed && receive.get(bean.getCoupon_id()) != null) {
			holder.img_coupon_statu.setVisibility(View.VISIBLE);
			holder.img_coupon_statu.setImageResource(R.drawable.have_receive);
		} else {
			// A coupon id mapped to null also lands here, since the check is on the value and not
			// on the key.
			holder.img_coupon_statu.setVisibility(View.GONE);
		}

		holder.img_top_bg.setImageResource(R.drawable.bg_coupon_item);

		holder.tv_coupon_use_rule.setText(bean.getCoupon_desc());
	}

	/**
	 * Only looks views up. It must run on a holder before initData reads its fields.
	 */
	private void initView(View convertView, ViewHolder holder) {

		holder.img_top_bg = (ImageView) convertView
				.findViewById(R.id.img_top_bg);
		holder.img_coupon_statu = (ImageView) convertView
				.findViewById(R.id.img_coupon_statu);
		holder.img_close_out = (ImageView) convertView
				.findViewById(R.id.img_close_out);
		holder.tv_coupon_shop_name = (TextView) convertView
				.findViewById(R.id.tv_coupon_shop_name);
		holder.tv_coupon_desc = (TextView) convertView
				.findViewById(R.id.tv_coupon_desc);
		holder.tv_coupon_use_rule = (TextView) convertView
				.findViewById(R.id.tv_coupon_use_rule);
		holder.tv_coupon_price = (TextView) convertView
				.findViewById(R.id.tv_coupon_price);
		holder.tv_coupon_date = (TextView) convertView
				.findViewById(R.id.tv_coupon_date);
		holder.tv_coupon_countdown = (TextView) convertView
				.findViewById(R.id.tv_coupon_countdown);
	}
}
