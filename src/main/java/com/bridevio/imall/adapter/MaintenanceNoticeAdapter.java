/*
 * Binds each PopOneList to an item_maintenance_notice row as a title and a content line. Both text
 * views are cached in a holder tag for reuse.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

/**
 * Maintenance notices: the title is kept in name and the content in type.
 */
public class MaintenanceNoticeAdapter extends BaseListAdapter<PopOneList> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_maintenance_notice, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(data.get(position).getName());
		// The content comes from getType, so callers must build the item with the notice text in
		// type.
		holder.tv_content.setText(data.get(position).getType());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_title;
		TextView tv_content;
	}
}
