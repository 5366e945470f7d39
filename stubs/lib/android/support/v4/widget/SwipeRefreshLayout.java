/*
 * Stand-in for the support library's android.support.v4.widget.SwipeRefreshLayout (not in
 * support-v4 r7): a FrameLayout around the refreshable content, holding the refresh listener,
 * the indicator colours and the refreshing state. No pull gesture and no indicator are drawn; a
 * user's pull is the listener's onRefresh being called. setEnabled is View's.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	private OnRefreshListener listener;
	private int[] colorResIds = new int[0];
	private boolean refreshing;

	public SwipeRefreshLayout(Context context) {
		super(context);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setColorScheme(int... colorResIds) {
		this.colorResIds = colorResIds;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
