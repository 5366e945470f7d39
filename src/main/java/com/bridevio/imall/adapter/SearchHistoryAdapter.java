/*
 * Shows each PopOneList entry's name as one text row. Recycled rows are reused through a holder
 * kept in the view's tag, so only the text is rebound while scrolling.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

/**
 * Past search words, one per row.
 */
public class SearchHistoryAdapter extends BaseListAdapter<PopOneList> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_history, null);
			holder = new ViewHolder();
			holder.tv_history = (TextView) convertView.findViewById(R.id.tv_history);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is rebound, because the layout carries no other per-item state.
		holder.tv_history.setText(data.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_history;
	}
}
