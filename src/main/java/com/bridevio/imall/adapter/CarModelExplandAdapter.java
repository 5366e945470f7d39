/*
 * Two-level adapter over a list of CarBrand: each group row shows getBrand, and its children are
 * the entries of getModels, each labelled by getName. The list is kept as passed, ids are plain
 * positions and hasStableIds is false. Rows reuse convertView but look up their TextView on every
 * call.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CarBrand;

import java.util.List;

/**
 * Car lines as groups (line name in brand) with their models as children.
 */
public class CarModelExplandAdapter extends BaseExpandableListAdapter {

	LayoutInflater inflater;
	List<CarBrand> carModels;

	public CarModelExplandAdapter(Context context, List<CarBrand> carModels) {
		this.inflater = LayoutInflater.from(context);
		this.carModels = carModels;
	}

	@Override
	public int getGroupCount() {
		return carModels.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getModels must not be null for any group; an empty list gives a group with no children.
		return carModels.get(groupPosition).getModels().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return carModels.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return carModels.get(groupPosition).getModels().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since only childPosition is used.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_car_model_group, null);
		}
		TextView tv_line_name = (TextView) convertView.findViewById(R.id.tv_line_name);
		tv_line_name.setText(carModels.get(groupPosition).getBrand());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_car_model_child, null);
		}
		TextView tv_model_name = (TextView) convertView.findViewById(R.id.tv_model_name);
		// Reads the same model that getChild returns for these positions.
		tv_model_name.setText(carModels.get(groupPosition).getModels().get(childPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so child taps reach the list's click listener.
		return true;
	}
}
