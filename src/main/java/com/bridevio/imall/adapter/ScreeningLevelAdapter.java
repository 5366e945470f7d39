/*
 * Renders each attribute value as a single text cell whose look follows the value's choose flag.
 * The cell's text view is cached in a holder on the recycled view, and context and data come from
 * the base adapter.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.ScreeningLevel;

/**
 * Attribute value cells of the filter. A chosen value shows red with white text.
 */
public class ScreeningLevelAdapter extends BaseListAdapter<ScreeningLevel.AttrValues> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_screening_level, null);
			holder = new ViewHolder();
			holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScreeningLevel.AttrValues value = data.get(position);
		holder.tv_value.setText(value.getName());
		// Both branches set the background and the text colour. A recycled cell that was chosen
		// before therefore cannot keep its red styling when it shows an unchosen value.
		if (value.getWhether_choose()) {
			holder.tv_value.setBackgroundResource(R.drawable.btn_screening_background_red);
			holder.tv_value.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.tv_value.setBackgroundResource(R.drawable.bg_conner_grey);
			holder.tv_value.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_value;
	}
}
