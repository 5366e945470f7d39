/*
 * Binds each MyNotice of one kind to an item_notice_detail row: news_name, news_time and
 * news_content go into three text views cached in a holder. Content is set even when empty, and no
 * unread count is shown.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MyNotice;

/**
 * Notices of one kind: sender type, time and content.
 */
public class MyNoticeDetailAdapter extends BaseListAdapter<MyNotice> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notice_detail, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three are set on every bind, so a recycled row keeps nothing from the notice it
		// showed before.
		holder.tv_name.setText(data.get(position).getNews_name());
		holder.tv_time.setText(data.get(position).getNews_time());
		holder.tv_content.setText(data.get(position).getNews_content());
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}
}
