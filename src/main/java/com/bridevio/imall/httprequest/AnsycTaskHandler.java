/*
 * Runs onExecute on a new background thread and reports its lifecycle on the main thread through a
 * Handler bound to the context's main looper. The worker posts a pre-execute message, then either
 * a success message with the result or an error message with the thrown exception. handleMessage
 * maps each message code to its hook. Subclasses implement onExecute and may call publishProgress
 * from it.
 */
package com.bridevio.imall.httprequest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class AnsycTaskHandler {

	private Handler mHandler;  
	  
	private static final int ACTION_ONPREEXECUTE = 1;  
	private static final int ACTION_ONPROGRESS = 2;  
	private static final int ACTION_ONSUCCESS = 3;  
	private static final int ACTION_ONERROR = 4;  
	  
	public AnsycTaskHandler(Context context) {  
		// Binding the Handler to the main looper makes every hook except onExecute run on the UI
		// thread, whichever thread calls start.
		mHandler = new Handler(context.getMainLooper()) {  
			@Override  
			public void handleMessage(Message msg) {  
				switch(msg.what) {  
					case ACTION_ONPREEXECUTE:  
						onPreExecute();  
						break;  
					case ACTION_ONPROGRESS:  
						onProgress((Long)msg.obj);  
						break;  
					// onCompleted always follows onSuccess (true) or onError (false), so cleanup
					// code can live in one place.
					case ACTION_ONSUCCESS:  
						onSuccess(msg.obj);  
						onCompleted(true);  
						break;  
					case ACTION_ONERROR:  
						onError((Exception)msg.obj);  
						onCompleted(false);  
						break;  
				}  
			}  
		};  
	}  
	  
	/**
	 * Each call starts a new thread. Messages from one Handler are delivered in order, so
	 * onPreExecute always arrives before success or error.
	 */
	public void start() {  
		new Thread(new Runnable() {  
			@Override  
			public void run() {  
				  
				try {  
					sendOnPreExecute();  
					  
					Object result = onExecute();  
					  
					sendOnSuccess(result);  
				} catch (Exception e) {  
					sendOnError(e);  
				}  
			}  
		}).start();  
	}  
	  
	protected abstract Object onExecute() throws Exception;  
	  
	protected void onPreExecute() {}  
	protected void onProgress(long progress) {}  
	protected void onSuccess(Object result) {}  
	protected void onError(Exception e) {}  
	protected void onCompleted(boolean success) {}  
	  
	private void sendOnPreExecute() {  
		mHandler.sendEmptyMessage(ACTION_ONPREEXECUTE);  
	}  
	  
	private void sendOnSuccess(Object result) {  
		Message msg = mHandler.obtainMessage();  
		msg.what = ACTION_ONSUCCESS;  
		msg.obj = result;  
		mHandler.sendMessage(msg);  
	}  
	  
	private void sendOnError(Exception e) {  
		Message msg = mHandler.obtainMessage();  
		msg.what = ACTION_ONERROR;  
		msg.obj = e;  
		mHandler.sendMessage(msg);  
	}  
	  
	protected void publishProgress(long progress) {  
		Message msg = mHandler.obtainMessage();  
		msg.what = ACTION_ONPROGRESS;  
		// The long is boxed to a Long, which matches the cast in handleMessage.
		msg.obj = progress;  
		mHandler.sendMessage(msg);  
	}  
}
