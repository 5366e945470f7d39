/*
 * Fills item_find_type cells from SearchType items: the type name as text, and the icon URL handed
 * to BridevioImageLoader with the image view. The constructor used decides the click path, since
 * getView attaches a cell listener only when mCallBack is set.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.SearchType;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * Product type cells: icon and name. With a CallBack, a tap on a cell goes to typeOnclick;
 * without one, the grid's own item click handles it.
 */
public class FindTypeAdapter extends BaseListAdapter<SearchType> {

	Context mContext;
	/**
	 * Null when the one-argument constructor was used.
	 */
	CallBack mCallBack;

	public interface CallBack {
		void typeOnclick(int position);
	}

	public FindTypeAdapter(Context context) {
		this.mContext = context;
	}

	public FindTypeAdapter(Context context, CallBack callBack) {
		this.mContext = context;
		this.mCallBack = callBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_find_type, null);
			holder = new ViewHolder();
			holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_type.setText(data.get(position).getType_name());
		BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getIcon(), holder.img_type);
		// The listener is replaced on each bind and captures this bind's position, so a recycled
		// cell reports the item it now shows. With no callback, no listener is set at all.
		if (mCallBack != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallBack.typeOnclick(position);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img_type;
		TextView tv_type;
	}
}
