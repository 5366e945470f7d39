/*
 * Shows each PopOneList's name in an item_express row. The row is inflated the first time and its
 * TextView is cached in a holder tag, which is read back when the list recycles the row.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

/**
 * Express companies, one name per row.
 */
public class ExpressAdapter extends BaseListAdapter<PopOneList> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_express, null);
			holder = new ViewHolder();
			holder.tv_express_name = (TextView) convertView.findViewById(R.id.tv_express_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, because a recycled row still carries the previous position's name.
		holder.tv_express_name.setText(data.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_express_name;
	}
}
