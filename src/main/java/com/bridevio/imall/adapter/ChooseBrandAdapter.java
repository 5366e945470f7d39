/*
 * Lists ScreeningBrand rows from the inherited data list, grouped by the upper-cased first
 * character of each type_id, with '#' for an empty or null one. A row shows the group header only
 * when it is the first row in the list with that character, so rows of one group must be adjacent
 * for every header to appear once. A chosen brand gets the select_pre icon and a red title; any
 * other gets select_nol and black.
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
import com.bridevio.imall.bean.ScreeningBrand;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class ChooseBrandAdapter extends BaseListAdapter<ScreeningBrand> implements SectionIndexer {

	private Context context;

	public ChooseBrandAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.item_choose_brand, null);
			holder = new ViewHolder();
			holder.tv_head = (TextView) v.findViewById(R.id.tv_head);
			holder.tv_title = (TextView) v.findViewById(R.id.tv_brand_name);
			holder.img_brand = (ImageView) v.findViewById(R.id.img_brand);
			holder.im_choose = (ImageView) v.findViewById(R.id.im_choose);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		ScreeningBrand brand = data.get(position);
		int section = getSectionForPosition(position);
		// Example: type_ids "a", "A", "b" give sections 'A', 'A', 'B'; the first row with 'A' is
		// 0, so headers show on rows 0 and 2. The header text is the raw type_id, not the
		// upper-cased key.
		if (position == getPositionForSection(section)) {
			holder.tv_head.setVisibility(View.VISIBLE);
			holder.tv_head.setText(brand.getType_id());
		} else {
			holder.tv_head.setVisibility(View.GONE);
		}

		if(brand.getWhether_choose())
		{
			holder.im_choose.setImageResource(R.drawable.select_pre);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.red));
		}
		else
		{
			holder.im_choose.setImageResource(R.drawable.select_nol);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
		}

		holder.tv_title.setText(brand.getName());
		if(brand.getImg() != null) {
			BridevioImageLoader.getLoaer(context).displayImage(brand.getImg(),
					holder.img_brand);
		} else {
			// Clearing keeps a recycled row from showing the previous brand's image.
			holder.img_brand.setImageDrawable(null);
		}
		return v;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans linearly from the top on each call, and getView calls it for every bind; returns
		// -1 when no row starts with the section's character.
		for (int i = 0; i < getCount(); i++) {
			String sortStr;
			if (TextUtils.isEmpty(data.get(i).getType_id())) {
				sortStr = "#";
			} else {
				sortStr = data.get(i).getType_id();
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return !TextUtils.isEmpty(data.get(position).getType_id()) ? data
				.get(position).getType_id().toUpperCase().charAt(0) : "#".charAt(0);
	}

	private class ViewHolder {
		TextView tv_head;
		TextView tv_title;
		ImageView img_brand;
		ImageView im_choose;
	}
}
