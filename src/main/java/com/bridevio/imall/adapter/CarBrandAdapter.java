/*
 * Each brand's section key is the upper-cased first character of its sort letters, or # when they
 * are empty. getView asks getPositionForSection for the first row with the row's key, using a
 * linear scan from the top. It shows the header only on that row.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CarBrand;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * Car brands grouped by sort letter. The first row of each letter shows the letter as a header,
 * and getPositionForSection gives the side bar that row.
 */
public class CarBrandAdapter extends BaseListAdapter<CarBrand> implements SectionIndexer {

	Context mContext;

	public CarBrandAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_car_brand, null);
			holder = new ViewHolder();
			holder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
			holder.img_brand = (ImageView) convertView.findViewById(R.id.img_brand);
			holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarBrand brand = data.get(position);
		// Example: sort letters a, A, B give keys 65, 65, 66. Row 1 finds row 0 first and hides
		// its header, and row 0 shows the raw text a, not A.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tv_catalog.setVisibility(View.VISIBLE);
			holder.tv_catalog.setText(brand.getSortLetters());
		} else {
			holder.tv_catalog.setVisibility(View.GONE);
		}
		holder.tv_brand_name.setText(brand.getBrand());
		BridevioImageLoader.getLoaer(mContext).displayImage(brand.getBrand_img(), holder.img_brand);
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// With no section objects, callers pass the key character itself as the section.
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		// -1 means no row has that key.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String letter = data.get(position).getSortLetters();
		// The char widens to its code, so b becomes 66 and an empty or null value becomes 35.
		return TextUtils.isEmpty(letter) ? '#' : letter.toUpperCase().charAt(0);
	}

	private class ViewHolder {
		TextView tv_catalog;
		ImageView img_brand;
		TextView tv_brand_name;
	}
}
