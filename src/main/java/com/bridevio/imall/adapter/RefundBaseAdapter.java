/*
 * Shows a plain list of strings, each placed in the tv_why text view of an item_refund_applyfor
 * row, with a ViewHolder cached in the view tag so recycled rows skip findViewById.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;

public class RefundBaseAdapter extends BaseListAdapter<String> {

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_refund_applyfor, null);
			holder = new ViewHolder();
			holder.tv_why = (TextView)convertView.findViewById(R.id.tv_why);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_why.setText(data.get(position));
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_why;
	}

}
