package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that is as tall as all its rows, for use inside a ScrollView. setListViewHeight can cap
 * that height, and the list then scrolls within it.
 */
public class MyListView extends ListView {

	private int mMaxHeight;
	private boolean mLimited;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With limited true the list is at most maxHeight pixels tall; with false it is full height.
	 */
	public void setListViewHeight(int maxHeight, boolean limited) {
		mMaxHeight = maxHeight;
		mLimited = limited;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		if (mLimited && getMeasuredHeight() > mMaxHeight) {
			setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
		}
	}
}
