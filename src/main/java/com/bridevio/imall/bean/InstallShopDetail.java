/*
 * Models a store detail response: errcode, errmsg and a Data block with store info, scores,
 * opening time, license and picture lists and a description.
 */
package com.bridevio.imall.bean;

import java.util.ArrayList;

/**
 * 安装门店详情
 */
public class InstallShopDetail {

	public int errcode;
	public String errmsg;
	public Data data;

	/**
	 * Data declares Store and store, and Store_score and store_score, as separate fields since
	 * Java names are case-sensitive; setting one leaves the other null.
	 */
	public class Data {
		public Store Store;
		public Store_score Store_score;
		public Store store;
		public String store_open_time;
		public String business_license_logo;
		public ArrayList<String> license;
		public ArrayList<String> store_picture;
		public String store_decription;
		public Store_score store_score;

		public class Store_score {
			public String score_avg;
			public String score_env;
			public String score_svc;
			public String score_tech;

		}

		public class Store {

			public String store_id;
			public String store_name;
			public String latitude;
			public String longitude;
			/**
			 * The average score is a float here, while Store_score holds its scores as strings.
			 */
			public float store_score_avg;
			public String store_bonus_used;
			public String store_store_used;
			public String store_platform_used;
			public String store_address;
			public String store_logo;
			public String store_open_format;
			public int store_open_type;
			public int distance;
			/** region_id : 222
			   region_name : 西安市 */

			public String region_id;
			public String region_name;

		}
	}

}
