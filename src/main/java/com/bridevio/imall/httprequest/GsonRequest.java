package com.bridevio.imall.httprequest;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Volley request whose reply body is parsed by Gson into clazz. Form fields come from the
 * caller's getParams() override; nothing is added to them.
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson mGson = new Gson();
	private final Class<T> mClass;
	private final Listener<T> mListener;

	public GsonRequest(int method, String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mClass = clazz;
		this.mListener = listener;
	}

	/**
	 * Runs on Volley's network thread. The body is read in the charset the reply names, UTF-8 when
	 * it names none; a body that is not clazz's JSON becomes a ParseError for the ErrorListener.
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	/** Runs on the main thread. */
	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
