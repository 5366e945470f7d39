/*
 * Shows a full-width bottom popup with two wheels for picking a year and a month, and reports the
 * pick through DateCallBack. The constructor inflates the layout, routes both buttons to onClick,
 * and fills each wheel with a NumberAdapter range. It then opens both wheels on the current year
 * and month. Wheel positions are plain offsets: the value is the year index plus START_YEAR, and
 * the month index plus 1. Confirm turns the two positions back into values, passes both strings to
 * the callback, and closes the popup.
 */
package com.bridevio.imall.popwindow;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.view.datepicker.WheelView;
import com.bridevio.imall.view.datepicker.WheelViewAdapter;

import java.util.Calendar;

/**
 * Bottom year/month chooser. Confirm reports the choice both as shown text ("2016年05月") and as
 * the value sent to the server ("2016-05").
 */
public class DatePopwindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Value at wheel index 0. Both the constructor and onClick offset by this same constant, so
	 * changing it keeps them in step.
	 */
	private static final int START_YEAR = 1990;

	DateCallBack mCallBack;
	WheelView wv_year, wv_month;
	Button btn_cancel, btn_confirm;

	public interface DateCallBack {
		public void selectTime(String time, String date);
	}

	public DatePopwindow(Context context, DateCallBack callBack) {
		super(context);
		mCallBack = callBack;
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_date, null);
		wv_year = (WheelView) view.findViewById(R.id.wv_year);
		wv_month = (WheelView) view.findViewById(R.id.wv_month);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		// Years run from START_YEAR to this year; both wheels open on the current month.
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		wv_year.setViewAdapter(new NumberAdapter(context, START_YEAR, year, "年"));
		// Puts the wheel on this year; for 2024 the index is 34, the last of the 35 items from
		// 1990 to 2024.
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setViewAdapter(new NumberAdapter(context, 1, 12, "月"));
		// Calendar.MONTH counts from 0, so it is already the index on the 1..12 wheel; May gives
		// 4, which shows "5月".
		wv_month.setCurrentItem(now.get(Calendar.MONTH));

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.AnimBottom);
		// Focus lets the popup take key events such as Back; with outside touch enabled, a tap
		// outside closes it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Index 26 gives 2016.
			int year = START_YEAR + wv_year.getCurrentItem();
			// Index 4 gives month 5.
			int month = wv_month.getCurrentItem() + 1;
			// With %02d the month is zero-padded, so 2016 and 5 give "2016年05月" and "2016-05". The
			// callback runs before the popup closes.
			mCallBack.selectTime(String.format("%d年%02d月", year, month), String.format("%d-%02d", year, month));
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}

	/** Wheel items min..max, each shown with its unit, e.g. "5月". */
	static class NumberAdapter implements WheelViewAdapter {
		Context context;
		int min, max;
		String unit;
		/**
		 * Holds the observers the wheel registers; nothing here notifies them, since the range
		 * never changes.
		 */
		DataSetObservable observable = new DataSetObservable();

		NumberAdapter(Context context, int min, int max, String unit) {
			this.context = context;
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			// Both ends are included: 1..12 gives 12 items, and 1990..2016 gives 27.
			return max - min + 1;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Reuses the recycled view when it is a TextView, and otherwise builds a new one;
			// style and text are set again either way.
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setText((min + index) + unit);
			return tv;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			// Blank TextView, reusing the recycled view in the same way.
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			tv.setText("");
			return tv;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
