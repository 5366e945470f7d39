/*
 * Lists PopOneList entries as car-name rows, each with a check image that reflects the entry's
 * selected flag. A view holder on the recycled row keeps the text view and the image view.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

/**
 * The user's cars, with a check mark on the selected one.
 */
public class SelectCarAdapter extends BaseListAdapter<PopOneList> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_car, null);
			holder = new ViewHolder();
			holder.tv_car = (TextView) convertView.findViewById(R.id.tv_car);
			holder.im_choose = (ImageView) convertView.findViewById(R.id.im_choose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_car.setText(data.get(position).getName());
		// Set on every bind, so a recycled row switches between the select_pre and select_nol
		// drawables as the flag changes.
		holder.im_choose.setImageResource(data.get(position).isSelected() ? R.drawable.select_pre : R.drawable.select_nol);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_car;
		ImageView im_choose;
	}
}
