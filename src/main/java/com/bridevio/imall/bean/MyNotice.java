/*
 * Holds one notice as five strings: id, name, time, content and an unread marker.
 */
package com.bridevio.imall.bean;

/**
 * 消息 / 通知
 */
public class MyNotice {

	private String news_id;
	private String news_name;
	private String news_time;
	private String news_content;
	/**
	 * Callers must compare this text themselves; nothing here turns it into a boolean, and null
	 * means it was never set.
	 */
	private String newest_unread; // "1" 未读

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getNews_name() {
		return news_name;
	}

	public void setNews_name(String news_name) {
		this.news_name = news_name;
	}

	public String getNews_time() {
		return news_time;
	}

	public void setNews_time(String news_time) {
		this.news_time = news_time;
	}

	public String getNews_content() {
		return news_content;
	}

	public void setNews_content(String news_content) {
		this.news_content = news_content;
	}

	public String getNewest_unread() {
		return newest_unread;
	}

	public void setNewest_unread(String newest_unread) {
		this.newest_unread = newest_unread;
	}
}
