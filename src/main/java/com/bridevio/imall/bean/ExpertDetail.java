/*
 * Holds one worker's detail response. status is an Integer, so it may be null, and the nested
 * TScore keeps star_score as a float beside three string ratings.
 */
package com.bridevio.imall.bean;

public class ExpertDetail {
	public Integer status;
	public String errmsg;
	public String info;
	public TData data;

	public class TData {

		public String worker_id;
		public String worker_name;
		public String worker_img;
		public String worker_phone;
		public String technical;
		public String work_load;
		public String desc;
		public TScore score;
		public String sstore_id;

		public class TScore {
			public String technical;
			public float star_score;
			public String attitude;
			public String environment;
		}
	}
}
