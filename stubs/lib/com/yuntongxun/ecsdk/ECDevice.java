/*
 * Stand-in for Yuntongxun's IM SDK class com.yuntongxun.ecsdk.ECDevice: only the connection
 * state enum that the app compares with ==.
 */
package com.yuntongxun.ecsdk;

public class ECDevice {

	public enum ECConnectState {
		CONNECT_FAILED, CONNECT_SUCCESS
	}
}
