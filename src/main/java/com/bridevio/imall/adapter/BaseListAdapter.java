/*
 * Base for the list adapters here: it stores the rows, a context and an inflater, and subclasses
 * only supply getView. The context and inflater are not set by a constructor, so setLayoutInflater
 * must be called before rows are drawn.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类用inflater生成每一行，数据在data里
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> data = new ArrayList<T>();

	public void setContext(Context context) {
		this.context = context;
	}

	public void setLayoutInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * 换成新的数据，需再调用notifyDataSetChanged
	 */
	public void update(List<T> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list passed to update counts as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
