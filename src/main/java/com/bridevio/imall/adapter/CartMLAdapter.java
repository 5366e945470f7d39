/*
 * Shows each CartML from the inherited data list as one item_cart_ml row with its
 * getCars_infos_name text. Recycled rows are reused through a ViewHolder kept in the view's tag.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CartML;

public class CartMLAdapter extends BaseListAdapter<CartML> {

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is recycled; otherwise the stored holder saves repeated
		// view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cart_ml, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_cart_ml);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CartML d = data.get(position);
		holder.tv_title.setText(d.getCars_infos_name());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_carpart;
		TextView tv_title;
		TextView tv_price;
		TextView tv_time;
	}

}
