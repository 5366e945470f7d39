/*
 * Binds PopOneList promises to item_product_desc rows. The name goes into tv_desc, and the id is
 * used as an image URL, passed with img_icon to BridevioImageLoader.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * Product promises: icon URL (kept in id) and text (kept in name).
 */
public class ProductDescAdapter extends BaseListAdapter<PopOneList> {

	/**
	 * Used only to get the image loader on each bind.
	 */
	Context mContext;

	public ProductDescAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_desc, null);
			holder = new ViewHolder();
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_desc.setText(data.get(position).getName());
		// The id field carries a URL here, so items must be built that way; whatever id holds is
		// passed to the loader as the image URL.
		BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getId(), holder.img_icon);
		return convertView;
	}

	private class ViewHolder {
		ImageView img_icon;
		TextView tv_desc;
	}
}
