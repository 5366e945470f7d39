/*
 * Shows each PopOneList's name in an item_pop_one_list row. The text view is cached in a holder
 * tag on first inflation and read back on reuse.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

/**
 * One name per row, for the bottom pickers.
 */
public class PopOneListAdapter extends BaseListAdapter<PopOneList> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pop_one_list, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rewritten on every bind, since the row may be recycled from another position.
		holder.tv_name.setText(data.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
	}
}
