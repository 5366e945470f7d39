/*
 * Maps a paged response: a status, info and error message wrap a TData page count and size with a
 * list of TPage workers, each with a star score, id, image URL and name.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * 
 * 描述 ：技师
 *
 */
public class StoreExpert {

	public int status;
	public String info;
	public String errmsg;
	public TData data;
	
	 public class TData {
		public int page_count;
		public int page_size;
		public List<TPage> page;

      public class TPage {
      	public float star_score;
      	public String worker_id;
      	public String worker_imgurl;
      	public String worker_name;
      }
	 }
}
