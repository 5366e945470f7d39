package com.bridevio.imall.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson parsing into generic types (e.g. Response&lt;List&lt;AreaData&gt;&gt; from a TypeToken).
 */
public class JsonUtils {

	private static final Gson gson = new Gson();

	/**
	 * Throws JsonSyntaxException when json does not match type.
	 */
	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
