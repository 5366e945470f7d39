/*
 * Binds MyNotice items to item_my_notice rows. Name and time are always set, while the content and
 * the unread badge are shown or hidden per item.
 */
package com.bridevio.imall.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MyNotice;

/**
 * Notice rows: name, time, the newest content where there is one, and the unread count unless it
 * is empty or "0".
 */
public class MyNoticeAdapter extends BaseListAdapter<MyNotice> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_notice, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyNotice notice = data.get(position);
		holder.tv_name.setText(notice.getNews_name());
		holder.tv_time.setText(notice.getNews_time());
		// Visibility is set in both branches because rows are recycled: a row that hid the content
		// for one notice must show it again for the next. TextUtils.isEmpty treats null and ""
		// alike.
		if (TextUtils.isEmpty(notice.getNews_content())) {
			holder.tv_content.setVisibility(View.GONE);
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText(notice.getNews_content());
		}
		// Example: "3" shows a badge reading 3, while "0", "" or null hide it. The value is
		// compared as text, so "00" would still show.
		if (TextUtils.isEmpty(notice.getNewest_unread()) || "0".equals(notice.getNewest_unread())) {
			holder.tv_unread.setVisibility(View.GONE);
		} else {
			holder.tv_unread.setVisibility(View.VISIBLE);
			holder.tv_unread.setText(notice.getNewest_unread());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
		TextView tv_unread;
	}
}
