/*
 * Binds ScreeningBrand items to item_oil_screening cells. The name is shown as text, and
 * getWhether_choose picks the background and text colour. The chosen state lives in the items, so
 * the caller changes it and rebinds.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.ScreeningBrand;

/**
 * Brand cells of the oil filter. A chosen brand shows red with white text.
 */
public class OilScreeningAdapter extends BaseListAdapter<ScreeningBrand> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_oil_screening, null);
			holder = new ViewHolder();
			holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScreeningBrand brand = data.get(position);
		holder.tv_brand_name.setText(brand.getName());
		// Both branches set the background and the colour, so a recycled cell that was red turns
		// grey again. The context used here is inherited from the base class.
		if (brand.getWhether_choose()) {
			holder.tv_brand_name.setBackgroundResource(R.drawable.btn_screening_background_red);
			holder.tv_brand_name.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.tv_brand_name.setBackgroundResource(R.drawable.bg_conner_grey);
			holder.tv_brand_name.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_brand_name;
	}
}
