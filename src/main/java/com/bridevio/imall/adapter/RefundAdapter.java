/*
 * Shows selectable options as tags, painting selected ones in white on red and the rest in black
 * on a rounded background. Tapping a tag marks its item selected, reports its id, name and
 * position to the callback given to the constructor, and redraws the list.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.PopOneList;

public class RefundAdapter extends BaseListAdapter<PopOneList> {
	RefundAdapterCallBack mCallBack;
	Context context;
	public RefundAdapter(Context context,RefundAdapterCallBack callBack){
		this.mCallBack = callBack;
		this.context = context;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tag, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_cart_ml);
			holder.layout_text = (LinearLayout)convertView.findViewById(R.id.layout_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PopOneList list = data.get(position);
		holder.tv_title.setText(list.getName());
		if(list.isSelected()){
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.white));
			holder.layout_text.setBackgroundColor(context.getResources().getColor(R.color.red));
		}else{
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
			holder.layout_text.setBackgroundResource(R.drawable.round_hui_btn);
		}
		// Only the tapped item's flag changes here; other items keep theirs. notifyDataSetChanged
		// runs after the callback, so the redraw also shows any data the callback changed.
		holder.layout_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				list.setSelected(true);
				mCallBack.select(list.getId(),list.getName(),position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
	
	/**
	 * Receives the tapped item's id, name and list position.
	 */
	public interface RefundAdapterCallBack{
		void select(String id,String name,int position);
	}
	private class ViewHolder {
		TextView tv_title;
		LinearLayout layout_text;
	}

}
