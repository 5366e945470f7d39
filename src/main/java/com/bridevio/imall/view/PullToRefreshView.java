/*
 * Moves the header, content and footer together by changing one value, the header's top margin.
 * Minus the header height is the rest position, 0 shows the whole header, and values below the
 * rest position lift the content to show the footer. onInterceptTouchEvent takes a gesture once
 * startPull finds a pull the content cannot scroll itself. onTouchEvent then drags the margin, and
 * on release either calls a listener or springs back. The refreshing flags block new pulls until
 * the matching complete method runs.
 */
package com.bridevio.imall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;

/**
 * Vertical layout of a header, the content child from the layout and a footer. Pulling down while
 * the content is at its top shows the header; let go once it is fully shown and the header
 * listener is called. Pulling up at the bottom does the same with the footer. The header stays
 * shown until onHeaderRefreshComplete, the footer until onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * mPullState holds one of these for the current gesture; each down and each release reset it
	 * to PULL_NONE.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	// A pull moves the views by this share of the finger's way.
	private static final float RESISTANCE = 0.3f;

	/**
	 * The header fields are set in the constructor, the footer fields in onFinishInflate.
	 */
	private View mHeaderView, mFooterView;
	private TextView mHeaderText, mFooterText;
	private ProgressBar mHeaderProgress, mFooterProgress;
	/**
	 * Natural heights, fixed at creation; every margin limit below is built from them.
	 */
	private int mHeaderHeight, mFooterHeight;
	private int mLastMotionY;
	private int mPullState = PULL_NONE;
	/**
	 * True from the release that starts a refresh until the matching complete call.
	 */
	private boolean mHeaderRefreshing, mFooterRefreshing;
	private boolean mEnablePullBottom = true;
	private final int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.view_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.refresh_text);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.refresh_progress);
		mHeaderHeight = measureHeight(mHeaderView);
		// A fixed height equal to the measured one keeps the margin limits in step with what is
		// drawn.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// The header sits above the top edge until pulled.
		params.topMargin = -mHeaderHeight;
		// Index 0 puts the header before the children that inflation adds after the constructor.
		addView(mHeaderView, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer goes after the content child, so it is below the bottom edge until pulled.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.refresh_text);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.refresh_progress);
		mFooterHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	/**
	 * UNSPECIFIED specs let the view report its natural size before any layout.
	 */
	private static int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * false stops pulling up, e.g. when the last page is loaded.
	 */
	public void setEnablePullBottom(boolean enable) {
		mEnablePullBottom = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// A disabled view neither takes gestures from the content nor handles them.
		if (!isEnabled()) {
			return false;
		}
		int y = (int) e.getRawY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the content. mLastMotionY still
			// holds the down point, so the first move in onTouchEvent applies the whole distance
			// since the down.
			return startPull(y - mLastMotionY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isEnabled()) {
			return false;
		}
		int y = (int) e.getRawY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Until a pull starts, the distance keeps growing from the down point until it passes
			// the slop.
			if (mPullState == PULL_NONE && !startPull(deltaY)) {
				return true;
			}
			mLastMotionY = y;
			// Example: a 100 px finger move with RESISTANCE 0.3 moves the views 30 px.
			int topMargin = getHeaderTopMargin() + (int) (deltaY * RESISTANCE);
			if (mPullState == PULL_DOWN) {
				// Pulling down may pass 0, but it never pushes the header above its rest position.
				setHeaderTopMargin(Math.max(topMargin, -mHeaderHeight));
				// The prompt switches once the header is fully shown, at a margin of 0 or more.
				mHeaderText.setText(getHeaderTopMargin() >= 0 ? "松开刷新" : "下拉刷新");
			} else {
				// Pulling up only lowers the margin below rest. The footer is fully shown once the
				// content has risen by the footer height; with a header of 60 and a footer of 50,
				// that is a margin of -110 or less.
				setHeaderTopMargin(Math.min(topMargin, -mHeaderHeight));
				mFooterText.setText(-getHeaderTopMargin() >= mHeaderHeight + mFooterHeight
						? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int margin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				// A release with the header fully shown starts the refresh; otherwise the views
				// spring back to rest.
				if (margin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderHeight);
				}
			} else if (mPullState == PULL_UP) {
				// The same rule applies to the footer: only a fully shown footer starts loading.
				if (-margin >= mHeaderHeight + mFooterHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderHeight);
				}
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Decides whether a move of deltaY starts a pull: down when the content cannot scroll further
	 * up, up when it cannot scroll further down.
	 */
	private boolean startPull(int deltaY) {
		// No pull starts while either refresh runs, or below the touch slop.
		if (mHeaderRefreshing || mFooterRefreshing || Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		View target = getScrollTarget();
		// A down pull needs a header listener and content already at its top. With no target, the
		// content counts as unable to scroll.
		if (deltaY > 0 && mOnHeaderRefreshListener != null
				&& (target == null || !target.canScrollVertically(-1))) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mEnablePullBottom && mOnFooterRefreshListener != null
				&& (target == null || !target.canScrollVertically(1))) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	/**
	 * The first visible list, scroll view or web view in the content, else the content child.
	 */
	protected View getScrollTarget() {
		// The fallback is the first visible child that is neither header nor footer.
		View content = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView || child == mFooterView || child.getVisibility() != VISIBLE) {
				continue;
			}
			View found = findScrollable(child);
			if (found != null) {
				// A scrollable view found depth-first wins over the fallback, even when it sits
				// inside a later child.
				return found;
			}
			if (content == null) {
				content = child;
			}
		}
		return content;
	}

	private static View findScrollable(View view) {
		if (view.getVisibility() != VISIBLE) {
			return null;
		}
		// These types count as scrollable whatever they hold, and the search does not look inside
		// them.
		if (view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findScrollable(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again requests a new layout, which moves all three views.
		mHeaderView.setLayoutParams(params);
	}

	private void headerRefreshing() {
		mHeaderRefreshing = true;
		// Margin 0 holds the header fully shown while refreshing, even after an over-pull past 0.
		setHeaderTopMargin(0);
		mHeaderText.setText("正在刷新...");
		mHeaderProgress.setVisibility(VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterRefreshing = true;
		// Keeps the content lifted by the footer's height, so the footer stays fully shown.
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterText.setText("正在加载...");
		mFooterProgress.setVisibility(VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * Must follow each header refresh; until then startPull starts no new pull.
	 */
	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderText.setText("下拉刷新");
		mHeaderProgress.setVisibility(GONE);
	}

	/**
	 * Putting the margin back at rest lowers the content and hides the footer again.
	 */
	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		mFooterText.setText("上拉加载更多");
		mFooterProgress.setVisibility(GONE);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
