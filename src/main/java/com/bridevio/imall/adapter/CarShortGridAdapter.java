/*
 * Lists CartML records as item_car_short_grid cells showing name and short province, grouped by
 * the upper-cased first character of cars_infos_name; the first cell of each group also reveals a
 * catalog header. Sections are char codes found by a top-down scan, so same-letter records need to
 * be adjacent.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CartML;

public class CarShortGridAdapter extends BaseListAdapter<CartML> implements SectionIndexer {
	
	public interface CarShortCallback{
		 void select(CartML cart);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Cells inflate once and reuse the cached TextViews through the view tag.
		if(convertView==null){
			 convertView=inflater.inflate(R.layout.item_car_short_grid, null);
			holder=new ViewHolder();
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_cart_short);
			holder.tv_catalog=(TextView) convertView.findViewById(R.id.tv_catalog);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		CartML ml=data.get(position);
		// The section is the char code of the upper-cased name's first character. An empty name throws here.
		int section=getSectionForPosition(position);
		    // only the first item of each section shows the catalog header
		    if(position==getPositionForSection(section)){
		    	holder.tv_catalog.setVisibility(View.VISIBLE);
			  // The header shows the group's first full name rather than the single letter.
			  holder.tv_catalog.setText(ml.getCars_infos_name());
		    }else{
		    	holder.tv_catalog.setVisibility(View.GONE);
		    }
		    holder.tv_title.setText(ml.getCars_infos_name()+"("+ml.getShort_province()+")");
		return convertView;
	}
	
	 private class ViewHolder{
		TextView tv_title;
		TextView tv_catalog;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first index whose name starts with the code, or -1; an empty name met before
		// a match throws StringIndexOutOfBoundsException.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).getCars_infos_name();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return data.get(position).getCars_infos_name().toUpperCase().charAt(0);
	}

}
