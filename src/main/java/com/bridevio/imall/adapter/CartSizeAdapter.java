/*
 * Shows each CartSize from the inherited data list as one item_cart_size row with its
 * getCars_model_name text. Recycled rows are reused through a ViewHolder kept in the view's tag.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CartSize;

public class CartSizeAdapter extends BaseListAdapter<CartSize> {
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cart_size, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_cart_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every call, so a reused row never keeps the previous item's name.
		CartSize d = data.get(position);
		holder.tv_title.setText(d.getCars_model_name());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_carpart;
		TextView tv_title;
		TextView tv_price;
		TextView tv_time;
	}
}
