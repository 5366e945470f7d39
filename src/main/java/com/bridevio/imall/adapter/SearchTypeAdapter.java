/*
 * Draws each search kind as an icon plus a label. The entry's selected flag picks one of its two
 * image resources and a red or black label colour, and the holder caches both views on the
 * recycled row.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

/**
 * Search kinds (goods, shops): icon and name, red with the pressed icon when selected.
 */
public class SearchTypeAdapter extends BaseListAdapter<PopOneList> {

	/**
	 * Supplied by the constructor and used only to resolve the label colours.
	 */
	Context mContext;

	public SearchTypeAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_type, null);
			holder = new ViewHolder();
			holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PopOneList type = data.get(position);
		holder.tv_type.setText(type.getName());
		// Both branches set the icon and the colour, so a recycled row never keeps the other
		// state. getImg_pre and getImg_nol are passed straight to setImageResource, so they must
		// hold drawable resource ids.
		if (type.isSelected()) {
			holder.img_type.setImageResource(type.getImg_pre());
			holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			holder.img_type.setImageResource(type.getImg_nol());
			holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img_type;
		TextView tv_type;
	}
}
