/*
 * Adapts a list to an AdapterView using one layout for every row. getView gets a row holder from
 * ViewHolder.get for the position and layout, passes it with the item to the subclass's convert,
 * and returns the holder's view. The count and items are read from mDatas on each call.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridevio.imall.view.ViewHolder;

import java.util.List;

/**
 * A list adapter over mDatas whose rows all use one item layout. Subclasses fill a row in convert,
 * through the row's ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * Stored as given, not copied. getCount and getItem read it on every call, so it must not be
	 * null.
	 */
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}
