/*
 * One text row per tire size string, inflated from item_buy_tires with the inflater set through
 * setLayoutInflater.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;

/**
 * Recommended tire sizes, one size string per row.
 */
public class BuyTiresAdapter extends BaseListAdapter<String> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only for
		// new rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_buy_tires, null);
			holder = new ViewHolder();
			holder.tv_standard = (TextView) convertView.findViewById(R.id.tv_standard);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_standard.setText(data.get(position));
		return convertView;
	}

	private class ViewHolder {
		TextView tv_standard;
	}
}
