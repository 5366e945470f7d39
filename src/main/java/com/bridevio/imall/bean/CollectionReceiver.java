/*
 * Holds one receiver record: an int rec_id that reads 0 until set, plus receiver_name and
 * receiver_tel strings, each with a plain setter and getter.
 */
package com.bridevio.imall.bean;

public class CollectionReceiver {

	private int rec_id;
	private String receiver_name;
	private String receiver_tel;

	public void setRec_id(int rec_id) {
		this.rec_id = rec_id;
	}

	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}

	public void setReceiver_tel(String receiver_tel) {
		this.receiver_tel = receiver_tel;
	}

	public int getRec_id() {
		return rec_id;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public String getReceiver_tel() {
		return receiver_tel;
	}
}
