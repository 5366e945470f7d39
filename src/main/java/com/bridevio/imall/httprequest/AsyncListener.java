/*
 * Callback for HttpRequest.request: response text, or the error.
 */
package com.bridevio.imall.httprequest;

public interface AsyncListener {
	public void onComplete(String content);
	
	public void onException(Object error);
}
