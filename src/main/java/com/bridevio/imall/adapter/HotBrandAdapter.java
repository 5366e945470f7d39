/*
 * Binds each CarBrand to an item_hot_brand cell: the brand name goes in tv_brand_name, and the
 * brand_img URL goes with img_brand to BridevioImageLoader. The first use of a cell inflates it
 * and tags it with a holder for both children; later uses read the holder back.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CarBrand;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * Hot brand cells: logo and name.
 */
public class HotBrandAdapter extends BaseListAdapter<CarBrand> {

	Context mContext;

	public HotBrandAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hot_brand, null);
			holder = new ViewHolder();
			holder.img_brand = (ImageView) convertView.findViewById(R.id.img_brand);
			holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and logo are both rebound every time, since a recycled cell still holds another
		// brand's.
		holder.tv_brand_name.setText(data.get(position).getBrand());
		BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getBrand_img(), holder.img_brand);
		return convertView;
	}

	private class ViewHolder {
		ImageView img_brand;
		TextView tv_brand_name;
	}
}
