/*
 * Stand-in for ThinkAndroid's com.ta.util.http.RequestParams: the string fields of one request,
 * kept in insertion order and url-encoded (UTF-8) by AsyncHttpClient for a query string or a
 * form body.
 */
package com.ta.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	/**
	 * "k1=v1&k2=v2", keys and values url-encoded in UTF-8; "" when empty.
	 */
	String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> kv : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(kv.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(kv.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
