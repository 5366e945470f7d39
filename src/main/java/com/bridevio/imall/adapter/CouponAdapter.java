/*
 * Shows coupons in a list. Each row has a name, description, price and validity, a background
 * chosen by the isUsed flag, status images picked from the coupon's status code, and an optional
 * live countdown. getView rebuilds the row's ViewHolder on every bind: it cancels the timer of the
 * holder a recycled view carried, creates a holder with a new CountDownTimer when the coupon has a
 * preparing or duration time, then initView fills the holder's view fields and initData writes the
 * coupon data. endTimes keeps each coupon object's end point, so scrolling a row away and back
 * continues its countdown.
 */
package com.bridevio.imall.adapter;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.Coupon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 代金券适配器
 */
@SuppressLint("SimpleDateFormat")
public class CouponAdapter extends BaseListAdapter<Coupon.DataEntity.CouponListEntity> {

    private static final String TAG = "CouponAdapter";

    private Context mContext;

    private SimpleDateFormat format;

    // When each coupon's countdown ends, fixed at its first bind, so a rebind resumes it.
    private final Map<Coupon.DataEntity.CouponListEntity, Long> endTimes = new IdentityHashMap<>();

    /**
     * Returns the milliseconds left for a coupon, fixing its end at first call as elapsed time
     * plus the given seconds. E.g. "90" first seen at elapsed 10,000 ms fixes the end at 100,000;
     * asked again at 40,000 it returns 60,000, and after 100,000 it returns 0. Keys are object
     * identities, so a list refilled with new coupon objects starts fresh countdowns. A
     * non-numeric string throws NumberFormatException.
     */
    private long leaveTime(Coupon.DataEntity.CouponListEntity bean, String seconds) {
        Long end = endTimes.get(bean);
        if (end == null) {
            end = SystemClock.elapsedRealtime() + Long.valueOf(seconds) * 1000;
            endTimes.put(bean, end);
        }
        return Math.max(0, end - SystemClock.elapsedRealtime());
    }

    /**
     * Set once at construction; picks the used or normal top background for every row.
     */
    boolean isUsed;

    public CouponAdapter(Context mContext, boolean isUsed) {
        super();
        this.mContext = mContext;
        this.isUsed = isUsed;
        // Formatting in GMT+0 renders the minutes and seconds of a millisecond span with no
        // offset. Whole hours are counted in onTick, so 3,723,000 ms → "01:02:03" and
        // 25 hours (90,000,000 ms) shows as "25:00:00".
        format = new SimpleDateFormat("mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (null == convertView) {

            convertView = inflater.inflate(R.layout.item_list_coupon, null);

        } else {

            // Stops the previous coupon's timer so it no longer writes into this recycled view.
            // The text is cleared because a row without a countdown would otherwise keep showing
            // the old one.
            holder = (ViewHolder) convertView.getTag();
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
            }
            holder.tv_coupon_countdown.setText("");
        }

        // The countdown is picked each time a row is bound. A preparing time takes
        // precedence over a duration, and when both are empty the row gets no timer.
        if (TextUtils.isEmpty(data.get(position).getCoupon_preparing())
                && TextUtils.isEmpty(data.get(position).getCoupon_duration())) {
            // The three branches cover every case, so holder is never null after them; this holder
            // has no timer.
            holder = new ViewHolder();

        } else if (!TextUtils.isEmpty(data.get(position).getCoupon_preparing())) {

            long leaveTime = leaveTime(data.get(position), data.get(position).getCoupon_preparing());
            holder = new ViewHolder(leaveTime, "即将可用");
            // onTick writes into tv_coupon_countdown, which initView assigns just below on this
            // same holder.
            holder.countDownTimer.start();

        } else if (!TextUtils.isEmpty(data.get(position).getCoupon_duration())) {

            long leaveTime = leaveTime(data.get(position), data.get(position).getCoupon_duration());
            holder = new ViewHolder(leaveTime, "即将过期");
            holder.countDownTimer.start();
        }

        initView(convertView, holder);
        // The new holder replaces the old tag, so the next bind of this view finds and cancels
        // this holder's timer.
        convertView.setTag(holder);

        initData(convertView, holder, position);

        return convertView;
    }

    /**
     * 填充数据
     */
    private void initData(View convertView, ViewHolder holder, int position) {

        Coupon.DataEntity.CouponListEntity bean = data.get(position);
        holder.tv_coupon_shop_name.setText(bean.getCoupon_name());
        holder.tv_coupon_desc.setText(bean.getCoupon_desc());
        holder.tv_coupon_price.setText("￥" + bean.getPrice());
        holder.tv_coupon_date.setText(bean.getValidity_period());

        if (isUsed) {
            holder.img_top_bg.setImageResource(R.drawable.bg_coupon_item_used);
        } else {
            holder.img_top_bg.setImageResource(R.drawable.bg_coupon_item);
        }

        int status = bean.getCoupon_status();
        // Status 2, 3 or 4 shows the close-out overlay; any other code hides it, so a recycled row
        // never keeps a stale overlay.
        if (status == 2 ||status == 3 ||status == 4) {
            holder.img_close_out.setVisibility(View.VISIBLE);
        } else {
            holder.img_close_out.setVisibility(View.GONE);
        }

        // Status 5 and status 6 each show their own stamp image; any other code hides the stamp.
        if (status == 5) {
            holder.img_coupon_statu.setVisibility(View.VISIBLE);
            holder.img_coupon_statu.setImageResource((R.drawable.img_coupon_out));
        } else if (status == 6) {
            holder.img_coupon_statu.setVisibility(View.VISIBLE);
            holder.img_coupon_statu.setImageResource((R.drawable.img_coupon_used));
        } else {
            holder.img_coupon_statu.setVisibility(View.GONE);
        }

        // The use-rule text appears only when the coupon has no store id; INVISIBLE rather than
        // GONE keeps its space in the layout.
        if(TextUtils.isEmpty(bean.getStore_id())){
            holder.tv_coupon_use_rule.setVisibility(View.VISIBLE);
        }else {
            holder.tv_coupon_use_rule.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up every view for the holder. It runs on every bind because getView creates a new
     * holder each time.
     */
    private void initView(View convertView, ViewHolder holder) {
        holder.img_top_bg = (ImageView) convertView.findViewById(R.id.img_top_bg);
        holder.img_coupon_statu = (ImageView) convertView.findViewById(R.id.img_coupon_statu);
        holder.img_close_out = (ImageView) convertView.findViewById(R.id.img_close_out);

        holder.tv_coupon_shop_name = (TextView) convertView.findViewById(R.id.tv_coupon_shop_name);
        holder.tv_coupon_desc = (TextView) convertView.findViewById(R.id.tv_coupon_desc);
        holder.tv_coupon_use_rule = (TextView) convertView.findViewById(R.id.tv_coupon_use_rule);
        holder.tv_coupon_price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
        holder.tv_coupon_date = (TextView) convertView.findViewById(R.id.tv_coupon_date);
        holder.tv_coupon_countdown = (TextView) convertView.findViewById(R.id.tv_coupon_countdown);
    }

    private class ViewHolder {
        ImageView img_top_bg;
        ImageView img_coupon_statu;
        ImageView img_close_out;

        TextView tv_coupon_shop_name;
        TextView tv_coupon_desc;
        TextView tv_coupon_use_rule;
        TextView tv_coupon_price;
        TextView tv_coupon_date;
        TextView tv_coupon_countdown;

        CountDownTimer countDownTimer;

        public ViewHolder() {

        }

        /**
         * Builds a timer that ticks once a second over the given span. type selects the label,
         * icon and colour, and any value other than 即将过期 is shown as 即将可用.
         */
        public ViewHolder(long time, String type) {

            countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // 截留时间
                    Date date = new Date(millisUntilFinished);
                    String time = String.format("%02d:", millisUntilFinished / 3600000) + format.format(date);// 格式化为String，输出为04:04:12

                    String nameString = "";
                    Drawable drawable ;
                    if (type.equals("即将过期")) {
                        nameString = "即将过期 ";
                        drawable = mContext.getResources().getDrawable(R.drawable.img_cuppon_time_red);
                        tv_coupon_countdown.setTextColor(mContext.getResources().getColor(
                                R.color.red));
                    } else {
                        nameString = "即将可用 ";
                        drawable = mContext.getResources().getDrawable(R.drawable.img_cuppon_time_yellow);
                        tv_coupon_countdown.setTextColor(mContext.getResources().getColor(
                                R.color.orange));
                    }

                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    // The icon span covers the "[img]" placeholder right after the label. With the
                    // 5-character label "即将过期 " it runs from index 5 to 10, so the row reads
                    // label, icon, then the time.
                    SpannableString spannable = new SpannableString(nameString + "[img] " + time + " ");
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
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
