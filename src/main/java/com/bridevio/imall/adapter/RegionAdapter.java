/*
 * Binds a list of PopOneList entries to rows that show only the entry's name. A view holder stored
 * as the row's tag caches both text views, so recycled rows skip the findViewById lookups.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

/**
 * District rows reuse the province item layout, with its catalog header hidden.
 */
public class RegionAdapter extends BaseListAdapter<PopOneList> {

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.item_province, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) v.findViewById(R.id.tv_province);
			holder.tv_head = (TextView) v.findViewById(R.id.tv_province_catalog);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.tv_title.setText(data.get(position).getName());
		// Hidden on every bind, not just when the row is inflated. Nothing in this adapter makes
		// it visible again.
		holder.tv_head.setVisibility(View.GONE);
		return v;
	}

	private class ViewHolder {
		TextView tv_head;
		TextView tv_title;
	}
}
