/*
 * Renders each UserInfo in the inherited data list as an item_chat_user row showing an avatar
 * through the image loader, the name, the last message, a formatted time and an unread badge.
 * Views are found once per inflated row and reused through a ViewHolder tag. Every field, badge
 * visibility included, is set on each bind, so a recycled row never keeps another user's state.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.DateUtils;
import com.bridevio.imall.view.BadgeView;
import com.bridevio.imall.view.EmojiconTextView;
import com.bridevio.imall.view.RoundedImageView;

import java.util.Date;

public class FriendsAdapter extends BaseListAdapter<UserInfo> {

	Context mContext;

	public FriendsAdapter(Context cx) {
		super();
		this.mContext = cx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_user, null);
			holder = new ViewHolder();
			holder.mIvAvatar = (RoundedImageView) convertView
					.findViewById(R.id.user_item_iv_avatar);
			holder.mHtvName = (TextView) convertView
					.findViewById(R.id.user_item_htv_name);
			holder.mHtvTime = (TextView) convertView
					.findViewById(R.id.user_item_htv_time);
			holder.mHtvLastMsg = (EmojiconTextView) convertView
					.findViewById(R.id.user_item_htv_lastmsg);
			holder.mBadgeView=(BadgeView) convertView.findViewById(R.id.v_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mHtvName.setText(data.get(position).getName());
		BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getAvater(), holder.mIvAvatar);
		holder.mHtvLastMsg.setText(data.get(position).getLastMsg());
		// DateUtils.getTimestampString receives a Date built from getLastTime and supplies the
		// displayed text.
		holder.mHtvTime.setText(DateUtils.getTimestampString(new Date(data
				.get(position).getLastTime())));
		// Both branches set visibility, so a recycled row that showed a badge hides it when the
		// count is zero or negative.
		if (data.get(position).getUnread() > 0){ //该用户有未读消息
			holder.mBadgeView.setVisibility(View.VISIBLE);
			// Concatenating with an empty string turns the count into text, for example 3 becomes
			// "3".
			holder.mBadgeView.setText(data.get(position).getUnread()+"");
			holder.mBadgeView.setTextSize(10);
			holder.mBadgeView.setBadgePosition(BadgeView.POSITION_CENTER);
		}else
			holder.mBadgeView.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Caches the five child views of one row, so findViewById runs only when that row is inflated.
	 */
	class ViewHolder {
		RoundedImageView mIvAvatar;
		TextView mHtvName;
		EmojiconTextView mHtvLastMsg;
		TextView mHtvTime;
		BadgeView mBadgeView;
	}
}
