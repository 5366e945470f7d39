/*
 * Binds each feedback question type to an item_feedback_type row: its description goes in tv_type,
 * and isChoose picks the checked or unchecked icon. Rows are inflated once and their children are
 * cached in a holder tag.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.FeedbackQuType;

/**
 * Feedback question types. The chosen one shows the checked icon.
 */
public class FeedbackListAdapter extends BaseListAdapter<FeedbackQuType.DataEntity.TypeListEntity> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_feedback_type, null);
			holder = new ViewHolder();
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.im_choose = (ImageView) convertView.findViewById(R.id.im_choose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeedbackQuType.DataEntity.TypeListEntity type = data.get(position);
		holder.tv_type.setText(type.getDes());
		// One of the two icons is set on every bind, so a recycled row never keeps an earlier
		// type's check. The choice is read from isChoose, so a change shows only after the row is
		// bound again.
		holder.im_choose.setImageResource(type.isChoose() ? R.drawable.select_pre : R.drawable.select_nol);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_type;
		ImageView im_choose;
	}
}
