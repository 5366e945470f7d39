/*
 * Stand-in for ThinkAndroid's com.ta.util.http.AsyncHttpResponseHandler: the two callbacks the
 * app overrides. AsyncHttpClient calls exactly one of them per request, on its own worker thread
 * (no Looper is needed): onSuccess with the body of a 2xx answer, onFailure otherwise.
 */
package com.ta.util.http;

public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}
}
