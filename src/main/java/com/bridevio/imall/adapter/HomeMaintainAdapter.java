/*
 * Binds each HomeMaintain item to an item_home_maintain cell. Its title goes in the text view, and
 * its image URL goes with the image view to BridevioImageLoader. Cells are inflated once and their
 * two children are cached in a holder tag for reuse.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.HomeMaintain;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * Home maintenance menu cells: image and title.
 */
public class HomeMaintainAdapter extends BaseListAdapter<HomeMaintain> {

	/**
	 * Used only to get the image loader on each bind.
	 */
	Context mContext;

	public HomeMaintainAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_maintain, null);
			holder = new ViewHolder();
			holder.img_maintain = (ImageView) convertView.findViewById(R.id.img_maintain);
			holder.tv_maintain = (TextView) convertView.findViewById(R.id.tv_maintain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Title and image are both set on every bind, so a recycled cell drops the previous
		// item's.
		holder.tv_maintain.setText(data.get(position).getTitle());
		BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImage(), holder.img_maintain);
		return convertView;
	}

	private class ViewHolder {
		ImageView img_maintain;
		TextView tv_maintain;
	}
}
