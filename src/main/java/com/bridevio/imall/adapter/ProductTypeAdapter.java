/*
 * Binds product category rows, each a category name with a colored marker and a grid of its
 * subcategories. Every getView builds a new HotSearchAdapter for that row's subcategory list and
 * installs a click listener that reports the row index and the tapped grid index through the
 * ProductTypeCallBack given to setCallBack.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.ProductType;
import com.bridevio.imall.view.MyGridView;

public class ProductTypeAdapter extends BaseListAdapter<ProductType> {
	Context mContext;
	/**
	 * Receiver of subcategory taps; it must be set through setCallBack before any grid item is
	 * tapped, since the click handler calls it without a null check.
	 */
	ProductTypeCallBack mCallBack;
	/**
	 * Holds only the adapter built by the latest getView call; each row's grid keeps its own
	 * instance.
	 */
	HotSearchAdapter adapter;
	public ProductTypeAdapter(Context context){
		mContext = context;
	}
	public void setCallBack(ProductTypeCallBack callBack){
		this.mCallBack = callBack;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_type, null);
			holder = new ViewHolder();
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.grid_type = (MyGridView) convertView.findViewById(R.id.grid_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_type.setText(data.get(position).getProduct_type_name());
		// Rows 0 to 9 get color_01 to color_10, and rows from 10 on have the marker cleared. setBounds
		// is required because setCompoundDrawables draws with the bounds already on the drawable.
		if(position == 0){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.color_01);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_type.setCompoundDrawables(drawable, null, null, null);
		}else if(position == 1){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.color_02);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_type.setCompoundDrawables(drawable, null, null, null);
		}else if(position == 2){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.color_03);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_type.setCompoundDrawables(drawable, null, null, null);
		}else if(position == 3){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.color_04);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_type.setCompoundDrawables(drawable, null, null, null);
		}else if(position == 4){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.color_05);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_type.setCompoundDrawables(drawable, null, null, null);
		}else if(position == 5){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.color_06);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_type.setCompoundDrawables(drawable, null, null, null);
		}else if(position == 6){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.color_07);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_type.setCompoundDrawables(drawable, null, null, null);
		}else if(position == 7){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.color_08);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_type.setCompoundDrawables(drawable, null, null, null);
		}else if(position == 8){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.color_09);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_type.setCompoundDrawables(drawable, null, null, null);
		}else if(position == 9){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.color_10);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_type.setCompoundDrawables(drawable, null, null, null);
		}else{
			holder.tv_type.setCompoundDrawables(null, null, null, null);
		}
		 // A new grid adapter is made on each bind, set to single line and fed this row's getType
		 // list, so a recycled row shows only the current category's subcategories.
		 adapter = new HotSearchAdapter();
		 
		 adapter.setSingleLine(true);
		 adapter.setLayoutInflater(inflater);
		 adapter.update(data.get(position).getType());
		
		holder.grid_type.setAdapter(adapter);
		
		// The listener is replaced on each bind and captures the final position, so a tap reports
		// this row's index as type and the grid index as secondType; tapping the third subcategory
		// of the second row sends 1 and 2.
		holder.grid_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
				mCallBack.toProductList(position,position1);
			}
		});
		return convertView;
	}
	
	/**
	 * Carries a category index and a subcategory index, both zero-based: one into this adapter's
	 * data, the other into that row's grid.
	 */
	public interface ProductTypeCallBack{
		void toProductList(int type,int secondType);
		
	}
	
	/**
	 * Row views cached in the convertView tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_type;
		MyGridView grid_type;
	}
}
