package com.bridevio.imall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; setCurrentItem still changes pages.
 */
public class DismissScrollViewPager extends ViewPager {

	private boolean mDismissScroll;

	public DismissScrollViewPager(Context context) {
		super(context);
	}

	public DismissScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * true stops the pages following the finger.
	 */
	public void setDismissScroll(boolean dismissScroll) {
		mDismissScroll = dismissScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mDismissScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !mDismissScroll && super.onTouchEvent(ev);
	}
}
