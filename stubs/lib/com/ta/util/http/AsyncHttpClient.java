/*
 * Stand-in for ThinkAndroid's com.ta.util.http.AsyncHttpClient, a real HTTP client on
 * HttpURLConnection. Each request runs on a new background thread:
 *   get   appends the url-encoded params to the url ("?" or "&" as the url needs);
 *   post  sends the params as an application/x-www-form-urlencoded UTF-8 body;
 *   post  with an HttpEntity writes the entity as the body under the given Content-Type.
 * A 2xx answer calls onSuccess with the body read as UTF-8; any other status (an IOException
 * naming it) or an IOException calls onFailure. The callbacks run on that worker thread, one at a
 * time under REPLIES: the app changes its lists there, so a host that runs the main thread under
 * the same lock never lays a list out while a reply is half handed over.
 * setTimeout sets both the connect and the read timeout, in milliseconds (default 10000).
 */
package com.ta.util.http;

import android.content.Context;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class AsyncHttpClient {

	public static final Object REPLIES = new Object();

	private int timeout = 10000;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		sendRequest(url, "GET", null, null, null, responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String form = params == null ? "" : params.getParamString();
		sendRequest(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8",
				form.getBytes(Charset.forName("UTF-8")), null, responseHandler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		sendRequest(url, "POST", contentType, null, entity, responseHandler);
	}

	private void sendRequest(final String url, final String method, final String contentType, final byte[] form,
			final HttpEntity entity, final AsyncHttpResponseHandler handler) {
		new Thread("AsyncHttpClient") {
			@Override
			public void run() {
				String content;
				try {
					content = execute(url, method, contentType, form, entity);
				} catch (IOException e) {
					synchronized (REPLIES) {
						handler.onFailure(e);
					}
					return;
				}
				synchronized (REPLIES) {
					handler.onSuccess(content);
				}
			}
		}.start();
	}

	private String execute(String url, String method, String contentType, byte[] form, HttpEntity entity)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			if (form != null || entity != null) {
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				OutputStream out = conn.getOutputStream();
				try {
					if (entity != null) {
						entity.writeTo(out);
					} else {
						out.write(form);
					}
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buf.write(chunk, 0, n);
				}
				return new String(buf.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
