/*
 * Shows the name of each PopOneList from the inherited data list, using the province row layout.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

public class CityAdapter extends BaseListAdapter<PopOneList> {

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.item_province, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) v.findViewById(R.id.tv_province);
			holder.tv_head = (TextView) v
					.findViewById(R.id.tv_province_catalog);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		PopOneList city = data.get(position);
		holder.tv_title.setText(city.getName());
		// The layout's catalog header is hidden on every bind, so this list never shows group
		// headings.
		holder.tv_head.setVisibility(View.GONE);
		return v;
	}

	private class ViewHolder {
		TextView tv_head;
		TextView tv_title;
	}
}
