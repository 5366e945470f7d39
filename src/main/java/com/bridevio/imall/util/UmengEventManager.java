/*
 * Attaches click and item-click handlers that first run the caller's own listener and then log a
 * Umeng analytics event with the given tag through MobclickAgent.
 */
package com.bridevio.imall.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;

public class UmengEventManager {
	
	/**
	 * 友盟统计点击事件
	 */
	public static void setOnClick(final Context context,View v,final String uMengTag,final UmengEventManager.OnClickListener l){
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the caller's listener throws, no event is recorded, since logging comes after
				// it.
				l.onClick(v);
				MobclickAgent.onEvent(context, uMengTag);
			}
		});
	}
	
	/**
	 * 友盟统计item点击事件
	 */
	public static void setOnItemClick(final Context context,final AdapterView<?> v, final String uMengTag, final UmengEventManager.OnItemClickListener l){
		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position,
					long id) {
				l.onItemClick(av, view, position, id);
				MobclickAgent.onEvent(context, uMengTag);
			}
		});
	}
	
	/**
	 * Mirrors the platform listener, so callers pass their logic here while the wrapper owns the
	 * real view listener.
	 */
	public interface OnClickListener{
		void onClick(View v);
	}
	
	public interface OnItemClickListener{
		void onItemClick(AdapterView<?> av, View v, int position, long l);
	}

}
