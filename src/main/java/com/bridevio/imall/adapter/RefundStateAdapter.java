/*
 * Renders each refund history entry as one list row, picking one of three layouts from the entry's
 * operator and then filling and showing or hiding views according to its operate code. Every call
 * inflates a new row, so convertView is never reused and each branch sets the visibility it needs.
 * In buyer rows, image taps go to the PreviewInterface set through setOrderInterface, which is
 * read without a null check. A single Timer field drives a per-minute countdown on the UI thread
 * of the hosting RefundStateActivity, and formatLessTime builds the remaining-time label both for
 * the first draw and for every tick.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.RefundStateActivity;
import com.bridevio.imall.bean.RefundState;
import com.bridevio.imall.view.MyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An entry whose operator matches none of 1 to 4 falls through every branch, and the passed-in
 * convertView is returned untouched.
 */
public class RefundStateAdapter extends
		BaseListAdapter<RefundState.Info> {

	/**
	 * Receives image taps from buyer rows; it is assigned only through setOrderInterface.
	 */
	PreviewInterface mPreviewInterface;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (data.get(position).getOperator()
				.equalsIgnoreCase("1")) {// 卖家信息
			// The layout is inflated with a null parent, so the root's layout_* attributes are not
			// applied and the row is rebuilt on each bind.
			convertView = inflater.inflate(
					R.layout.item_refund_seller, null);

			TextView tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			tv_time.setText(data.get(position).getInfo_date());
			TextView tv_action_title = (TextView) convertView
					.findViewById(R.id.tv_action_title);
			tv_action_title.setText(data.get(position).getAction_title());
			TextView tv_store_name = (TextView) convertView
					.findViewById(R.id.tv_store_name);
			tv_store_name.setText(data.get(position).getShop_name());

			View vi_line = convertView.findViewById(R.id.vi_line);
			TextView tv_refund_content = (TextView) convertView
					.findViewById(R.id.tv_refund_content);

			// Code 201 always shows the content and its divider. If the message contains 卖家说明, a
			// blank line is inserted before its first occurrence, so "原因X卖家说明Y" becomes
			// "原因X\n\n卖家说明Y".
			if (data.get(position).getOperate_code().equals("201")) {
				tv_refund_content.setVisibility(View.VISIBLE);
				vi_line.setVisibility(View.VISIBLE);
				String content = data.get(position).getRefund_message();
				if(content.contains("卖家说明")){
					StringBuilder contentBuilder = new StringBuilder(content);
					contentBuilder.insert(content.indexOf("卖家说明"), "\n\n");
					content = contentBuilder.toString();
				}
				tv_refund_content.setText(content);
			} else if (data.get(position).getOperate_code().equals("202")) {
				// Code 202 sets the text but leaves the content and divider with whatever
				// visibility the layout declares.
				tv_refund_content.setText(data.get(position)
						.getRefund_message());
			} else if (data.get(position).getOperate_code().equals("203")) {
				String content = data.get(position)
						.getRefund_message();
				// An empty message hides both the content and its divider, so no empty block with
				// a line is drawn. A null message would throw here.
				if (content.equals("")) {
					tv_refund_content.setVisibility(View.GONE);
					vi_line.setVisibility(View.GONE);
				} else {
					tv_refund_content.setVisibility(View.VISIBLE);
					vi_line.setVisibility(View.VISIBLE);
				}
				tv_refund_content.setText(content);
			}
		} else if (data.get(position).getOperator()
				.equalsIgnoreCase("2")) {// 买家信息
			convertView = inflater.inflate(
					R.layout.item_refund_buyers, null);

			TextView tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			tv_time.setText(data.get(position).getInfo_date());
			TextView tv_action_title = (TextView) convertView
					.findViewById(R.id.tv_action_title);
			tv_action_title.setText(data.get(position).getAction_title());

			// Full-width semicolons become line breaks, so "A；B" shows as two lines.
			String refundMessage = data.get(position).getRefund_message().replace("；","\n");
			View vi_line = convertView.findViewById(R.id.vi_line);
			MyTextView tv_refund_type = (MyTextView) convertView
					.findViewById(R.id.tv_refund_type);
			// Code 102 hides the message and its divider; every other buyer code shows them.
			if(data.get(position).getOperate_code().equals("102")){
				vi_line.setVisibility(View.GONE);
				tv_refund_type.setVisibility(View.GONE);
			}else{
				vi_line.setVisibility(View.VISIBLE);
				tv_refund_type.setVisibility(View.VISIBLE);
			}
			tv_refund_type.setText(refundMessage);

			LinearLayout la_picture = (LinearLayout) convertView
					.findViewById(R.id.la_picture);
			ImageView im_refund_img1 = (ImageView) convertView
					.findViewById(R.id.im_refund_img1);
			ImageView im_refund_img2 = (ImageView) convertView
					.findViewById(R.id.im_refund_img2);
			ImageView im_refund_img3 = (ImageView) convertView
					.findViewById(R.id.im_refund_img3);

			// Each thumbnail passes its fixed index together with the whole URL array, so the
			// previewer can open at the tapped image. The entry is read again at click time.
			im_refund_img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPreviewInterface.previewUrl(0,
							data.get(position).getRefund_img());
				}
			});

			im_refund_img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPreviewInterface.previewUrl(1,
							data.get(position).getRefund_img());
				}
			});

			im_refund_img3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPreviewInterface.previewUrl(2,
							data.get(position).getRefund_img());
				}
			});

			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.a01) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.a01) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.a01) // 设置图片Uri为空的时候显示的图片
				.build();
			// A thumbnail is loaded only when the URL array has an entry at its index, and URLs
			// past the third are ignored. Only this first check reveals la_picture, so with an
			// empty array the strip keeps its layout visibility.
			if (data.get(position).getRefund_img().length > 0) {
				la_picture.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						data.get(position).getRefund_img()[0], im_refund_img1,options);
			}
			if (data.get(position).getRefund_img().length > 1) {
				im_refund_img2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						data.get(position).getRefund_img()[1], im_refund_img2,options);
			}
			if (data.get(position).getRefund_img().length > 2) {
				im_refund_img3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						data.get(position).getRefund_img()[2], im_refund_img3,options);
			}
		} else if (data.get(position).getOperator()
				.equalsIgnoreCase("3")) {// 系统退款信息
			convertView = inflater.inflate(
					R.layout.item_refund_system, null);
			LinearLayout lla_successful = (LinearLayout) convertView
					.findViewById(R.id.lla_successful);
			LinearLayout lla_ongoing = (LinearLayout)  convertView
					.findViewById(R.id.lla_ongoing);
			LinearLayout lla_ongoing_302 = (LinearLayout)  convertView
					.findViewById(R.id.lla_ongoing_302);
			TextView tv_successful_state = (TextView) convertView
					.findViewById(R.id.tv_successful_state);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_type_less_time = (TextView) convertView.findViewById(R.id.tv_type_less_time);
			TextView tv_refund_type = (TextView) convertView.findViewById(R.id.tv_refund_type);
			TextView tv_type_state = (TextView) convertView.findViewById(R.id.tv_type_state);
			TextView tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
			TextView tv_system_msg = (TextView) convertView.findViewById(R.id.tv_system_msg);

			tv_time.setText(data.get(position)
					.getInfo_date());

			if (data.get(position).getOperate_code()
					.equals("301")) {
				// 退款成功
				TextView tv_successful_name = (TextView) convertView
						.findViewById(R.id.tv_successful_name);
				tv_successful_name.setText(data.get(position).getAction_title());
				lla_successful.setVisibility(View.VISIBLE);
				lla_ongoing.setVisibility(View.GONE);
				tv_type_state.setVisibility(View.VISIBLE);
				tv_successful_state.setVisibility(View.GONE);
			} else if (data.get(position).getOperate_code()
					.equals("302")) {
				// Codes 302 and 304 fill the same block from different fields: 302 uses the action
				// title and 304 the refund message.
				lla_ongoing_302.setVisibility(View.VISIBLE);
				tv_system_msg.setText(data.get(position).getAction_title());
			} else if (data.get(position).getOperate_code()
					.equals("304")) {
//				进行中
				lla_ongoing_302.setVisibility(View.VISIBLE);
				tv_system_msg.setText(data.get(position).getRefund_message());
			} else if (data.get(position).getOperate_code()
					.equals("303")) {
				lla_successful.setVisibility(View.GONE);
				lla_ongoing.setVisibility(View.VISIBLE);
				tv_type_name.setText(data.get(position).getAction_title());
				tv_refund_type.setText(data.get(position).getRefund_message());
				// The countdown depends on the list's final entry being 303, not on this row. When
				// it is, every 303 row starts the timer, and because startTimer stops the previous
				// one, only the row bound last keeps ticking.
				if(data.get(data.size() - 1).getOperate_code()
						.equals("303")){
					tv_type_less_time.setVisibility(View.VISIBLE);
					// The value is a count of minutes. It is split into days, hours and
					// minutes, so 90 gives "01 时 30 分".
					int min = data.get(position).getGoods_less_time();
					String time = formatLessTime(min);
					tv_type_less_time.setText(time);
					startTimer(tv_type_less_time,min);
				}
			}else{
				// Any other system code falls back to the 302-style block and shows the refund
				// message.
				lla_ongoing_302.setVisibility(View.VISIBLE);
				tv_system_msg.setText(data.get(position).getRefund_message());
			}
		} else if (data.get(position).getOperator()
				.equalsIgnoreCase("4")) {
			// Operator 4 reuses the system row layout but fills a different set of its views.
			convertView = inflater.inflate(
					R.layout.item_refund_system, null);
			LinearLayout lla_successful = (LinearLayout) convertView
					.findViewById(R.id.lla_successful);
			LinearLayout lla_ongoing = (LinearLayout) convertView
					.findViewById(R.id.lla_ongoing);
			TextView tv_refund_type = (TextView) convertView
					.findViewById(R.id.tv_refund_type);
			TextView tv_successful_state = (TextView) convertView
					.findViewById(R.id.tv_successful_state);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

			tv_time.setText(data.get(position)
					.getInfo_date());

			// Code 400 puts labels into the text, so an amount of 12.5 shows as 退款金额：12.5元.
			if (data.get(position).getOperate_code()
					.equals("400")) {
				TextView tv_action_title = (TextView) convertView.findViewById(R.id.tv_action_title);
				TextView tv_refund_amount = (TextView) convertView.findViewById(R.id.tv_refund_amount);
				TextView tv_refund_way = (TextView) convertView.findViewById(R.id.tv_refund_way);
				TextView tv_refund_sn = (TextView) convertView.findViewById(R.id.tv_refund_sn);
				LinearLayout lla_ongoing_400 = (LinearLayout) convertView.findViewById(R.id.lla_ongoing_400);
				lla_ongoing_400.setVisibility(View.VISIBLE);
				tv_action_title.setText(data.get(position).getAction_title());
				tv_refund_amount.setText("退款金额："+data.get(position).getRefund_amount()+"元");
				tv_refund_way.setText("退回："+data.get(position).getRefund_way());
				tv_refund_sn.setText("编号："+data.get(position).getRefund_sn());
			}else if (data.get(position).getOperate_code()
					.equals("402")) {
				// 退款成功
				TextView tv_successful_name = (TextView) convertView
						.findViewById(R.id.tv_successful_name);
				// Codes 402 and 403 are handled the same way: the action title goes into the
				// success state line and the success name is hidden.
				tv_successful_name.setVisibility(View.GONE);
				lla_successful.setVisibility(View.VISIBLE);
				lla_ongoing.setVisibility(View.GONE);
				tv_successful_state.setText(data.get(position)
						.getAction_title());
			} else if (data.get(position).getOperate_code()
					.equals("401")) {
//				退款中
				TextView tv_type_name = (TextView) convertView
						.findViewById(R.id.tv_type_name);
				TextView tv_type_state = (TextView) convertView
						.findViewById(R.id.tv_type_state);
				tv_type_state.setText(data.get(position).getAction_title());
				tv_type_name.setVisibility(View.GONE);
				lla_successful.setVisibility(View.GONE);
				lla_ongoing.setVisibility(View.VISIBLE);
				tv_successful_state.setText(data.get(position).getAction_title());
				// Builds a three-line summary of amount, return method and number. The runs of
				// spaces inside the labels appear in the displayed text.
				String da="退款金额: "+data.get(position).getRefund_amount()+"元 "+"\n返        回: "+data.get(position).getRefund_way()+
						"\n编        号: "+data.get(position).getRefund_sn()+"\n";
				data.get(position).getRefund_message().replace("；","\n");
				tv_refund_type.setText(da);
			} else if (data.get(position).getOperate_code()
					.equals("403")) {
				TextView tv_successful_name = (TextView) convertView
						.findViewById(R.id.tv_successful_name);
				tv_successful_name.setVisibility(View.GONE);
				lla_successful.setVisibility(View.VISIBLE);
				lla_ongoing.setVisibility(View.GONE);
				tv_successful_state.setText(data.get(position)
						.getAction_title());
			}
		}
		return convertView;
	}

	/**
	 * The host implements this to preview imageUrls starting at index position. This adapter
	 * passes 0, 1 or 2.
	 */
	public interface PreviewInterface {
		void previewUrl(int position, String[] imageUrls);
	}

	/**
	 * Must be called before any buyer-row image can be tapped.
	 */
	public void setOrderInterface(PreviewInterface mPreviewInterface) {
		this.mPreviewInterface = mPreviewInterface;
	}

	/**
	 * One timer for the whole adapter, not one per row. startTimer replaces it and stopTimer
	 * clears it.
	 */
	private Timer timer;
	/**
	 * The tick interval in milliseconds is one minute, which matches the one-minute step each tick
	 * subtracts.
	 */
	private static int period = 60 * 1000;

	/**
	 * After a first delay of one period, and then once per period, the task decrements its own
	 * copy of min on the UI thread and rewrites the label. context must be a RefundStateActivity,
	 * or the cast inside the task throws.
	 */
	private void startTimer(final TextView less_time,final int min){
		// getView may run again for the same row; drop the previous countdown first
		stopTimer();
		final SimpleDateFormat sdf = new SimpleDateFormat("剩 DD 天 HH 时 mm 分");
		final TimerTask timerTask = new TimerTask() {
			int mMin = min;
			public void run() {
				((RefundStateActivity)context).runOnUiThread(new Runnable() {
					public void run() {
						// When the activity is finishing, the timer is cancelled so later ticks
						// stop touching its views.
						if (((RefundStateActivity)context).isFinishing()){
							stopTimer();
							return;
						}
						mMin -=1;
						// At zero or below, the label is fixed at zero and the timer is cancelled.
						// For example, min 2 shows 剩 00 天 00 时 01 分 after one minute and the zero
						// label after two.
						if (mMin <= 0){
							less_time.setText("剩 0 天 0 时 0 分");
							timer.cancel();
						}else{
							String time = formatLessTime(mMin);
							less_time.setText(time);
						}
					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, period, period);
	}

	/**
	 * Splits minutes into whole days, leftover hours and leftover minutes, each padded to two
	 * digits. For example, 1500 gives 1500/1440 = 1 day, 25 % 24 = 1 hour and 0 minutes, which is
	 * 剩 01 天 01 时 00 分.
	 */
	private static String formatLessTime(int min){
		return String.format("剩 %02d 天 %02d 时 %02d 分", min / (24 * 60), min / 60 % 24, min % 60);
	}

	/**
	 * Cancels and clears the shared timer, and does nothing when no timer is set.
	 */
	private void stopTimer(){
		if (timer != null){
			timer.cancel();
			timer = null;
		}
	}
}
