/*
 * Brand list rows with a header per letter, reusing row views through a ViewHolder and loading
 * each brand image by URL. The comparison is exact and case-sensitive, so the data must already be
 * grouped by letter: the order A, B, A shows three headers.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CartBrandGrid;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * Brand rows in the order given. A row whose sort letter differs from the row above shows that
 * letter as a header.
 */
public class CartBrandElAdapter extends BaseListAdapter<CartBrandGrid> {

	Context mContext;

	public CartBrandElAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cart_brand, null);
			holder = new ViewHolder();
			holder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
			holder.img_brand = (ImageView) convertView.findViewById(R.id.img_brand);
			holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CartBrandGrid brand = data.get(position);
		String letter = brand.getSortLetters();
		// Row 0 always shows a header. TextUtils.equals treats two null letters as equal, but null
		// against A as different.
		if (position == 0 || !TextUtils.equals(letter, data.get(position - 1).getSortLetters())) {
			holder.tv_catalog.setVisibility(View.VISIBLE);
			holder.tv_catalog.setText(letter);
		} else {
			// A recycled row may have shown a header before, so it must be hidden explicitly.
			holder.tv_catalog.setVisibility(View.GONE);
		}
		holder.tv_brand_name.setText(brand.getBrand());
		BridevioImageLoader.getLoaer(mContext).displayImage(brand.getBrand_img(), holder.img_brand);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_catalog;
		ImageView img_brand;
		TextView tv_brand_name;
	}
}
