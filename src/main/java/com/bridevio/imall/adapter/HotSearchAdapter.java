/*
 * Shows each PopOneList's name in an item_hot_search cell, which can be capped to one line.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

/**
 * Word cells (hot search words, sub-type names). setSingleLine keeps each cell to one line.
 */
public class HotSearchAdapter extends BaseListAdapter<PopOneList> {

	/**
	 * False by default. It is read only when a cell is inflated, so it must be set before the grid
	 * first asks for views; cells already created keep their old setting.
	 */
	boolean singleLine;

	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hot_search, null);
			holder = new ViewHolder();
			holder.tv_hot = (TextView) convertView.findViewById(R.id.tv_hot);
			holder.tv_hot.setSingleLine(singleLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rewritten on every bind, since the cell may be recycled from another position.
		holder.tv_hot.setText(data.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_hot;
	}
}
