/*
 * Turns an incoming chat message into a system notification. It copies the sender fields into a
 * UserInfo, wraps that in an intent that reopens ChatActivity, picks a one-line summary by message
 * style, builds and posts the notification through NotificationUtil, then vibrates and plays a
 * sound.
 */
package com.bridevio.imall.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.chatting.ChatActivity;
import com.bridevio.imall.bean.ChattingInfo;
import com.bridevio.imall.bean.UserInfo;

public class NotificationTool {

	/**
	 * Used both as the PendingIntent request code and as the notification id, so each new message
	 * replaces the previous notification instead of stacking.
	 */
	public static final int NOTIFY_ID_PUSHCONTENT = 0x23;
	
	private static class SingleTonHolder{
		public static final NotificationTool instance = new NotificationTool();
	}
	
	public static NotificationTool getInstance(){
		return SingleTonHolder.instance;
	}

	public void showNotification(Context mContext, ChattingInfo mChattingInfo) { 
		UserInfo userInfo = new UserInfo(); 
		userInfo.setAvater(mChattingInfo.getAvater());
		userInfo.setClient_id(mChattingInfo.getSendID());
		userInfo.setLastMsg(mChattingInfo.getInfo());
		userInfo.setName(mChattingInfo.getSendName());

		Intent it = new Intent(mContext, ChatActivity.class);
		
		it.putExtra("USER_INFO", userInfo);

		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //用来清掉任务栈上目标activity之上的activity
		
		// A style outside 0 to 4 leaves the content text empty.
		String info = "";
		// 0 文本, 1 图片, 2 文件, 3 语音, 4 商品
		if(mChattingInfo.getStyle()==0){
			info = userInfo.getName()+": "+mChattingInfo.getInfo();
		}else if(mChattingInfo.getStyle()==1){
			info = userInfo.getName()+" 发来了一张图片";
		}else if(mChattingInfo.getStyle()==2){
			info = userInfo.getName()+" 发来了一个文件";
		}else if(mChattingInfo.getStyle()==3){
			info = userInfo.getName()+" 发来了一段语音";
		}else if(mChattingInfo.getStyle()==4){
			info = userInfo.getName()+" 发来了一个商品";
		}
		// FLAG_UPDATE_CURRENT overwrites the extras of the existing pending intent, so a tap opens
		// the chat of the latest sender.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIFY_ID_PUSHCONTENT, it, PendingIntent.FLAG_UPDATE_CURRENT);

		// silent is true, so DEFAULT_SOUND (1) masked with DEFAULT_VIBRATE (2) gives 0 and no
		// default effect is applied; vibration and sound come from VibratorAndSoundUtil below.
		Notification notification = NotificationUtil.buildNotification(mContext, R.drawable.logo, Notification.DEFAULT_SOUND, true, "您有新消息", "您有新消息", info, null, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID_PUSHCONTENT, notification);

		VibratorAndSoundUtil.showVibrator(mContext);
	}
}
