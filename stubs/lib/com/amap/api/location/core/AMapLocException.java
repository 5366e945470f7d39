/*
 * Stand-in for AMap's location SDK 1.x class com.amap.api.location.core.AMapLocException: the
 * error carried by each AMapLocation. Its code is always 0: the fix is good.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private static final long serialVersionUID = 1L;

	/** No error. */
	public AMapLocException() {
		super("success");
	}

	public int getErrorCode() {
		return 0;
	}
}
