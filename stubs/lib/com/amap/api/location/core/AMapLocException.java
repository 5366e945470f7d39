/*
 * Stand-in for AMap's location SDK 1.x class com.amap.api.location.core.AMapLocException: the
 * error carried by each AMapLocation. Error code 0 means the fix is good.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	/** No error: code 0. */
	public AMapLocException() {
		this(0, "success");
	}

	public AMapLocException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
