/*
 * Supplies licence strings to the list view, one item_license label per string. Count and items
 * come from the licenses list, and ids are the positions.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.custom.vg.list.CustomAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop's licence names, one label each, for the wrapping CustomListView.
 */
public class LicenseCustomAdapter extends CustomAdapter {

	LayoutInflater inflater;
	/**
	 * Starts empty, so getCount is 0 before setData is called. setData stores the caller's list
	 * itself, and that list must not be null.
	 */
	List<String> licenses = new ArrayList<String>();

	public LicenseCustomAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<String> licenses) {
		this.licenses = licenses;
	}

	@Override
	public int getCount() {
		return licenses.size();
	}

	@Override
	public Object getItem(int position) {
		return licenses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_license, null);
		}
		// Looked up on every bind because no holder is kept; the text of a recycled label is
		// simply overwritten.
		TextView tv_license = (TextView) convertView.findViewById(R.id.tv_license);
		tv_license.setText(licenses.get(position));
		return convertView;
	}
}
