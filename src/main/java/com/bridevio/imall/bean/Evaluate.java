/*
 * Holds a paged evaluation response: errcode, errmsg and data, whose list entries each carry a
 * user's name, icon, text, time and four string scores in evl_score.
 */
package com.bridevio.imall.bean;

import java.util.List;

public class Evaluate {

	public int errcode;
	public String errmsg;
	public NewBeanItem data;

	public class NewBeanItem {

		public int page_count;

		public List<Data> data;

		public class Data {

			public class evl_score {
				public String score_tech;
				public String score_svc;
				public String score_env;
				public String score_avg;
			}

			public evl_score evl_score;
			public String evl_time;
			public String user_icon;
			public String evl_text;
			public String user_name;
		}
	}
}
