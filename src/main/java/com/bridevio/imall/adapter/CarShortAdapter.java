/*
 * Lists CartML records as item_car_short rows grouped by the upper-cased first character of each
 * carshort. Sections are plain char codes: getView asks getSectionForPosition for a row's code and
 * shows the header only when getPositionForSection, scanning from the top, returns that same row.
 * Rows sharing a first character need to be adjacent in the data for each group to get one header.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.CartML;

import java.util.List;

public class CarShortAdapter extends BaseListAdapter<CartML> implements SectionIndexer {
	CarShortCallback mCallback;
	Context context;
	List<List<CartML>> lists;
	CarShortGridAdapter adapter;
	public interface CarShortCallback{
		 void select(CartML cart);
	}
	public CarShortAdapter(CarShortCallback mCallback) {
		this.mCallback=mCallback;
	}
	public void setData(List<List<CartML>> lists){
		this.lists=lists;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row is inflated once and its children cached in the tag, so recycled rows skip the
		// lookups.
		if(convertView==null){
			 convertView=inflater.inflate(R.layout.item_car_short, null);
			holder=new ViewHolder();
			holder.tv_head=(TextView) convertView.findViewById(R.id.tv_head);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		CartML mCartML=data.get(position);
		holder.tv_head.setText(mCartML.getCarshort());
		  // The section is the char code of carshort's upper-cased first character, so 'B' gives 66. An empty
		  // carshort throws here.
		  int section=getSectionForPosition(position);
		  // only the first item of each section shows the header
		  if(position==getPositionForSection(section)){
			  holder.tv_head.setVisibility(View.VISIBLE);
			  holder.tv_head.setText(mCartML.getCarshort());
		  }else{
			  holder.tv_head.setVisibility(View.GONE);
		  }
		holder.tv_name.setText(mCartML.getCars_infos_name()+"("+mCartML.getShort_province()+")");
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_head;
		TextView tv_name;
	};
	@Override
	public Object[] getSections() {
		return null;
	}
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			
			String sortStr = data.get(i).getCarshort();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;

		
	}
	@Override
	public int getSectionForPosition(int position) {
		return data.get(position).getCarshort().toUpperCase().charAt(0);
	}
	
}
