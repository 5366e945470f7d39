/*
 * Binds Maintenance items to item_maintenance rows and turns taps into Callback calls. Each bind
 * sets the check icon from isSelected, the name, and the icon through BridevioImageLoader. It then
 * attaches two new listeners that carry this bind's position. The adapter only reports the
 * position; the selection stays in the items, so the caller must update isSelected and refresh for
 * the check to change.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.Maintenance;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * Maintenance projects: check mark, icon, name and a link to the project's description. A tap on
 * the row goes to Callback.select, a tap on the link to Callback.desc.
 */
public class MaintenanceAdapter extends BaseListAdapter<Maintenance> {

	Context mContext;
	/**
	 * Set through setCallBack. This must happen before any row is tapped, because both listeners
	 * call it without a null check.
	 */
	Callback mCallback;

	public interface Callback {
		void select(int position);

		void desc(int position);
	}

	public MaintenanceAdapter(Context context) {
		this.mContext = context;
	}

	public void setCallBack(Callback callback) {
		this.mCallback = callback;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_maintenance, null);
			holder = new ViewHolder();
			holder.im_select = (ImageView) convertView.findViewById(R.id.im_select);
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Maintenance maintenance = data.get(position);
		holder.im_select.setImageResource(maintenance.isSelected() ? R.drawable.select_pre : R.drawable.select_nol);
		holder.tv_name.setText(maintenance.getMaintain_project_name());
		BridevioImageLoader.getLoaer(mContext).displayImage(maintenance.getMaintain_project_icon(), holder.img_icon);
		// The row and tv_desc have separate listeners, so a tap on the link reaches only desc and
		// not also select.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.select(position);
			}
		});
		holder.tv_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.desc(position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView im_select;
		ImageView img_icon;
		TextView tv_name;
		TextView tv_desc;
	}
}
