/*
 * Holds one tracking record as two strings, content and time; time stays text and is never parsed
 * here.
 */
package com.bridevio.imall.bean;

/**
 * 一条物流跟踪记录
 */
public class Logistics {

	private String content;
	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
