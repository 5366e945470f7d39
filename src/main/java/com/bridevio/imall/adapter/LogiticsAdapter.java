/*
 * Binds each Logistics entry to an item_logistics row. Its content and time go into two text
 * views, which a holder caches after the first inflation.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.Logistics;

/**
 * Tracking entries: what happened and when.
 */
public class LogiticsAdapter extends BaseListAdapter<Logistics> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_logistics, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are rewritten on every bind, so a recycled row shows only this entry.
		holder.tv_content.setText(data.get(position).getContent());
		holder.tv_time.setText(data.get(position).getTime());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_content;
		TextView tv_time;
	}
}
