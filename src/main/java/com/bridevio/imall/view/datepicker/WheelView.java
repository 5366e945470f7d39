package com.bridevio.imall.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A wheel of the adapter's items: the current item in the middle row between two lines, its
 * neighbours above and below (empty items past either end). Dragging moves the current item by
 * one per row height.
 */
public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5;

	private final int mDefaultItemHeight;
	private final Paint mLinePaint = new Paint();
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private float mLastY;
	private float mMoveLen;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mDefaultItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		mLinePaint.setColor(Color.LTGRAY);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		buildItems();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter != null && index >= 0 && index < mAdapter.getItemsCount()) {
			mCurrentItem = index;
			buildItems();
		}
	}

	private void buildItems() {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			int index = mCurrentItem - VISIBLE_ITEMS / 2 + i;
			View convertView = i < old.length ? old[i] : null;
			View item = index >= 0 && index < mAdapter.getItemsCount()
					? mAdapter.getItem(index, convertView, this)
					: mAdapter.getEmptyItem(convertView, this);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows share the height; without a fixed height each row gets the default height.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mDefaultItemHeight * VISIBLE_ITEMS,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float itemHeight = (float) getHeight() / VISIBLE_ITEMS;
		float top = itemHeight * (VISIBLE_ITEMS / 2);
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, mLinePaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float itemHeight = (float) getHeight() / VISIBLE_ITEMS;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mMoveLen = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// A drag down brings earlier items to the middle, a drag up later ones.
			int steps = (int) (mMoveLen / itemHeight);
			if (steps != 0 && mAdapter != null) {
				mMoveLen -= steps * itemHeight;
				int index = Math.max(0, Math.min(mAdapter.getItemsCount() - 1, mCurrentItem - steps));
				if (index != mCurrentItem) {
					mCurrentItem = index;
					buildItems();
				}
			}
			break;
		}
		return true;
	}
}
