/*
 * Binds shipping options held in PopOneList to item_one_list_dialog rows: name, price and a check
 * icon picked from isSelected. The three views are cached in a holder.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

/**
 * Shipping options: name, fee (kept in id) and the check mark of the selected one.
 */
public class OneListDialogAdapter extends BaseListAdapter<PopOneList> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_one_list_dialog, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.im_choose = (ImageView) convertView.findViewById(R.id.im_choose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PopOneList item = data.get(position);
		holder.tv_name.setText(item.getName());
		// The id string is shown as is after the yuan sign, with no number formatting: id "10"
		// becomes ￥10, and "10.5" stays ￥10.5.
		holder.tv_price.setText("￥" + item.getId());
		// Set on every bind, so a recycled row loses an earlier check.
		holder.im_choose.setImageResource(item.isSelected() ? R.drawable.select_pre : R.drawable.select_nol);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_price;
		ImageView im_choose;
	}
}
