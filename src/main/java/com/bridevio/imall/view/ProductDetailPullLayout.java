package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The product page's pull layout: a pull down at the top of the visible page and a pull up at
 * its bottom call the listeners (the page switches between its main view and its web detail), and
 * scrolling the page reports a nav bar alpha that grows from 0 to 255 over the ad view's height.
 */
public class ProductDetailPullLayout extends PullToRefreshView {

	private boolean mIsTop = true;
	private View mAdView;
	private DisplayMetrics mMetric;
	private OnScrollListener mOnScrollListener;

	public ProductDetailPullLayout(Context context) {
		this(context, null);
	}

	public ProductDetailPullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
		super.setOnHeaderRefreshListener(view -> listener.onHeaderRefresh(this));
	}

	public void setOnFooterRefreshListener(final OnFooterRefreshListener listener) {
		super.setOnFooterRefreshListener(view -> listener.onFooterRefresh(this));
	}

	public void setIsTop(boolean isTop) {
		mIsTop = isTop;
	}

	public boolean getIsTop() {
		return mIsTop;
	}

	/**
	 * adView's height (before it is laid out, the screen width it is given) is the scroll distance
	 * over which the reported alpha reaches 255.
	 */
	public void setAdView(View adView, DisplayMetrics metric) {
		mAdView = adView;
		mMetric = metric;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
		getViewTreeObserver().addOnScrollChangedListener(() -> {
			View target = getScrollTarget();
			if (target != null && mOnScrollListener != null) {
				mOnScrollListener.OnScrollListener(alphaFor(target.getScrollY()));
			}
		});
	}

	private int alphaFor(int scrollY) {
		int height = mAdView != null && mAdView.getHeight() > 0 ? mAdView.getHeight()
				: (mMetric != null ? mMetric.widthPixels : 0);
		if (height <= 0 || scrollY >= height) {
			return 255;
		}
		return Math.max(scrollY, 0) * 255 / height;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(ProductDetailPullLayout view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(ProductDetailPullLayout view);
	}

	public interface OnScrollListener {
		void OnScrollListener(int alpha);
	}
}
