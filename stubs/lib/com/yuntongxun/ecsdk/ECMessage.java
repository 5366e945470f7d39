/*
 * Stand-in for Yuntongxun's IM SDK class com.yuntongxun.ecsdk.ECMessage: only the message type
 * enum. The app passes Type.ordinal() values around, so the order only has to stay fixed.
 */
package com.yuntongxun.ecsdk;

public class ECMessage {

	public enum Type {
		TXT, VOICE, IMAGE, FILE
	}
}
