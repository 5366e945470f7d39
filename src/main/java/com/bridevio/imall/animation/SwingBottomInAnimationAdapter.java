/*
 * Wraps another BaseAdapter and hands counts, items, ids, view types and observer registration to
 * it. In getView it adds a one-time entrance animation. Rows animate only once setListView has
 * been given a non-null list, and only when their position is beyond the highest position already
 * animated.
 */
package com.bridevio.imall.animation;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 包装一个列表适配器：每一行第一次出现时从列表底部滑入并淡入。
 * 数据和变化通知都直接来自被包装的适配器。
 */
public class SwingBottomInAnimationAdapter extends BaseAdapter {

	private static final long DURATION = 300;

	private final BaseAdapter mAdapter;
	private ListView mListView;
	/** 已播放过动画的最后一行 */
	private int mLastAnimatedPosition = -1;

	public SwingBottomInAnimationAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	/**
	 * Observers are registered on the wrapped adapter, so its change notifications reach the list
	 * without passing through this class.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mAdapter.getView(position, convertView, parent);
		// Example: the first screen shows rows 0 to 5, each one animates, and the mark ends at 5.
		// Scrolling back to row 3 skips it, while row 6 animates. The mark is never reset here, so
		// rows already passed do not animate again after a data change.
		if (mListView != null && position > mLastAnimatedPosition) {
			mLastAnimatedPosition = position;
			AnimatorSet set = new AnimatorSet();
			// Each row starts one parent height below its place and rises to translation 0 while
			// fading from 0 to 1 over 300 ms.
			set.playTogether(ObjectAnimator.ofFloat(view, "translationY", parent.getHeight(), 0),
					ObjectAnimator.ofFloat(view, "alpha", 0, 1));
			set.setDuration(DURATION);
			set.start();
		}
		return view;
	}
}
