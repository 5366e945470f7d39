/*
 * Keeps a row of tab views in step with a ViewPager. setViewPager adds the tabs with equal widths,
 * wires each one to its page, and takes the pager's page change callbacks. Those callbacks record
 * the current page and scroll fraction and redraw the strip, then pass each event on to the
 * delegate listener. dispatchDraw reads the recorded state to place the indicator line under the
 * tabs.
 */
package com.bridevio.imall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of equal-width tabs over a ViewPager. Tapping a tab shows its page, and an indicator line
 * under the tabs follows the pager as it scrolls. Page changes are passed on to the listener set
 * with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends LinearLayout {

	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	/**
	 * Page index and scroll fraction (0 to under 1) last reported by the pager; dispatchDraw
	 * places the indicator from them.
	 */
	private int mCurrentPosition;
	private float mCurrentOffset;
	private ViewPager.OnPageChangeListener mDelegateListener;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mIndicatorPaint.setColor(Color.RED);
		// The indicator's height of 2 dp, in pixels.
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
	}

	public void setIndicatorColor(int color) {
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	/**
	 * Shows tabViews as the tabs, one per page in page order.
	 */
	public void setViewPager(final ViewPager pager, List<View> tabViews) {
		// Old tabs are removed, so a second call replaces the tab set instead of adding to it.
		removeAllViews();
		for (int i = 0; i < tabViews.size(); i++) {
			final int position = i;
			View tab = tabViews.get(i);
			tab.setOnClickListener(v -> pager.setCurrentItem(position));
			// Width 0 with weight 1 gives every tab an equal share of the strip's width.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Puts the indicator under the current tab before the pager reports any scroll.
		mCurrentPosition = pager.getCurrentItem();
		// This takes the pager's single page change listener. Other code should therefore listen
		// through setOnPageChangeListener on the strip, which gets every callback after the strip
		// has updated.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				invalidate();
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentPosition = position;
				// A selected page has no leftover fraction, so the line sits fully under its tab.
				mCurrentOffset = 0;
				invalidate();
				if (mDelegateListener != null) {
					mDelegateListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegateListener != null) {
					mDelegateListener.onPageScrollStateChanged(state);
				}
			}
		});
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		// The tab at the current page; the pager's pages and the tabs are expected to match one
		// for one.
		View tab = getChildAt(mCurrentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Between two pages the line slides towards the next tab.
		if (mCurrentOffset > 0 && mCurrentPosition < getChildCount() - 1) {
			View next = getChildAt(mCurrentPosition + 1);
			// Example: tab 0 spans 0 to 100, tab 1 spans 100 to 200, and the offset is 0.25, so
			// the line spans 25 to 125.
			left += (next.getLeft() - left) * mCurrentOffset;
			right += (next.getRight() - right) * mCurrentOffset;
		}
		// Drawn after the children, so the line lies on top of them along the bottom edge.
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
	}
}
