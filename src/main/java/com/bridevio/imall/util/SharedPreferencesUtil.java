/*
 * Wraps one private preferences file opened by name. Each setter writes its key with commit(),
 * which stores the value synchronously before returning.
 */
package com.bridevio.imall.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named preferences file. Missing keys read as "", false or 0.
 */
public class SharedPreferencesUtil {

	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		// A key stored with another type throws ClassCastException instead of giving the default.
		return sp.getString(key, "");
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
