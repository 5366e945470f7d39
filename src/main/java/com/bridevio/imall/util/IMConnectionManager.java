/*
 * Keeps the IM session in step with connectivity changes. init registers a broadcast receiver
 * once, and each CONNECTIVITY_ACTION broadcast runs connectImEvent. That method stores the network
 * state in MyApplication.mNetWorkState, tells IMManager to exit or reconnect, and then calls every
 * registered NetEventHandler. The listener set is static and shared by all callers; terminate
 * clears it and unregisters the receiver.
 */
package com.bridevio.imall.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bridevio.imall.application.MyApplication;
import com.litesuits.android.log.Log;

import java.util.HashSet;

public class IMConnectionManager {

	/**
	 * Unsynchronised. A listener must not add or remove listeners from inside a callback, because
	 * connectImEvent iterates this set directly and a change during the loop throws
	 * ConcurrentModificationException.
	 */
	private static HashSet<NetEventHandler> mListeners = new HashSet<NetEventHandler>();
	private static IMConnectionManager instance = null;
	private Context context;
	private IMConnectionManager(Context context) {
		this.context = context;
		
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		context.registerReceiver(networkStateListener, intentFilter); 
	}
	
	/**
	 * Only the first call creates the manager and registers the receiver; later calls, even with
	 * another context, are ignored, and getInstance returns null until this has run.
	 */
	public static synchronized void init(Context context){
		if(instance==null){
			instance = new IMConnectionManager(context);
		}
	}
	
	public static IMConnectionManager getInstance(){
		return instance;
	}
	
	
	private BroadcastReceiver networkStateListener = new BroadcastReceiver(){   
        @Override   
        public void onReceive(Context context, Intent intent) {   
        	connectImEvent(intent);
        }   
    };
	
    public void addNetEventListener(NetEventHandler listener){
    	mListeners.add(listener);
    }
    public void removeNetEventListener(NetEventHandler listener){
    	mListeners.remove(listener);
    }
    
	private synchronized void connectImEvent(Intent intent){
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			boolean netConnectedState = true;
			MyApplication.mNetWorkState = NetUtil.getNetworkState(context);
			// 0 means no network
			if(MyApplication.mNetWorkState == 0){
				netConnectedState = false;
				IMManager.getInstance().exit();
				Log.e("[IMConnectionManager]", "IM exit");
			}else{
				netConnectedState = true;
				IMManager.getInstance().reConnect();
				Log.e("[IMConnectionManager]", "IM try to reConnect");
			}
			// Listeners run after the IM exit or reconnect has been started, so they already see
			// the updated MyApplication.mNetWorkState.
			for(NetEventHandler listener:mListeners){
				if(netConnectedState)
					listener.netConnetc();
				else
					listener.netDisConnect();
			}
		}
	}
	public static interface NetEventHandler{
		public void netConnetc();
		public void netDisConnect();
	}
	public void terminate(){
		mListeners.clear();
		context.unregisterReceiver(networkStateListener);
	}
}
