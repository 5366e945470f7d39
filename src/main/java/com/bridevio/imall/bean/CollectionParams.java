/*
 * Holds two string request values, collection_store_id and rec_ids, each with a plain getter and
 * setter and no checks.
 */
package com.bridevio.imall.bean;

public class CollectionParams {
	private static final String TAG = "CollectionParams";

	private String collection_store_id; // 店铺ID
	private String rec_ids;

	public String getRec_ids() {
		return rec_ids;
	}

	public void setRec_ids(String rec_ids) {
		this.rec_ids = rec_ids;
	}

	public String getCollection_store_id() {
		return collection_store_id;
	}

	public void setCollection_store_id(String collection_store_id) {
		this.collection_store_id = collection_store_id;
	}

}
