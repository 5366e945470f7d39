/*
 * Models a paged store list response: errcode and errmsg wrap a DataEntity with paging counters
 * and a list of StoreListEntity items. Each store carries its name, company, location, image URL,
 * coordinates, ids, phone and average score as strings, plus a nested ScoresEntity with three
 * ratings. Two extra fields, store_distance and isCheck, sit beside the response fields. All
 * access goes through plain setters and getters with no checks.
 */
package com.bridevio.imall.bean;

import java.util.List;

public class CollectionAddress {

	/**
	 * Until set, errcode is 0 and data and errmsg are null, so callers must check data before
	 * reading its list.
	 */
	private int errcode;
	private DataEntity data;
	private String errmsg;

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public void setData(DataEntity data) {
		this.data = data;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public int getErrcode() {
		return errcode;
	}

	public DataEntity getData() {
		return data;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public static class DataEntity {

		/**
		 * Paging counters are ints, so an unset one reads 0, the same as a real zero.
		 */
		private int page_size;
		private int page_no;
		private int count;
		/**
		 * getStore_list returns this very list rather than a copy, so a caller's changes show
		 * here, and it is null until set.
		 */
		private List<StoreListEntity> store_list;

		public void setPage_size(int page_size) {
			this.page_size = page_size;
		}

		public void setPage_no(int page_no) {
			this.page_no = page_no;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setStore_list(List<StoreListEntity> store_list) {
			this.store_list = store_list;
		}

		public int getPage_size() {
			return page_size;
		}

		public int getPage_no() {
			return page_no;
		}

		public int getCount() {
			return count;
		}

		public List<StoreListEntity> getStore_list() {
			return store_list;
		}

		public static class StoreListEntity {

			/**
			 * Coordinates, ids and the average score are all kept as strings, so numeric use needs
			 * parsing first, for example Double.parseDouble on getLatitude().
			 */
			private String store;
			private String company;
			private String store_location;
			private String img_url;
			private String latitude;
			private String longutitude;
			private String store_id;
			private String shop_tel;
			private String region_id;
			private String average_score;
			private ScoresEntity scores;

			/**
			 * store_distance reads 0.0 and isCheck reads false until their setters are called.
			 */
			private double store_distance;
			private boolean isCheck;
			public double getStore_distance() {
				return store_distance;
			}

			public void setStore_distance(double store_distance) {
				this.store_distance = store_distance;
			}

			public boolean isCheck() {
				return isCheck;
			}

			public void setIsCheck(boolean isCheck) {
				this.isCheck = isCheck;
			}

			public void setStore(String store) {
				this.store = store;
			}

			public void setStore_location(String store_location) {
				this.store_location = store_location;
			}

			public void setCompany(String company) {
				this.company = company;
			}

			public void setImg_url(String img_url) {
				this.img_url = img_url;
			}

			public void setLatitude(String latitude) {
				this.latitude = latitude;
			}

			public void setLongutitude(String longutitude) {
				this.longutitude = longutitude;
			}

			public void setStore_id(String store_id) {
				this.store_id = store_id;
			}

			public void setShop_tel(String shop_tel) {
				this.shop_tel = shop_tel;
			}

			public void setRegion_id(String region_id) {
				this.region_id = region_id;
			}

			public void setAverage_score(String average_score) {
				this.average_score = average_score;
			}

			public void setScores(ScoresEntity scores) {
				this.scores = scores;
			}

			public String getStore() {
				return store;
			}

			public String getStore_location() {
				return store_location;
			}

			public String getCompany() {
				return company;
			}

			public String getImg_url() {
				return img_url;
			}

			public String getLatitude() {
				return latitude;
			}

			public String getLongutitude() {
				return longutitude;
			}

			public String getStore_id() {
				return store_id;
			}

			public String getShop_tel() {
				return shop_tel;
			}

			public String getRegion_id() {
				return region_id;
			}

			public String getAverage_score() {
				return average_score;
			}

			public ScoresEntity getScores() {
				return scores;
			}

			/**
			 * Holds the three per-aspect ratings as strings, with no parsing or range check.
			 */
			public static class ScoresEntity {
				/**
				 * store_environment : 5.0 service_attitude : 5.0
				 * technical_level : 5.0
				 */

				private String store_environment;
				private String service_attitude;
				private String technical_level;

				public void setStore_environment(String store_environment) {
					this.store_environment = store_environment;
				}

				public void setService_attitude(String service_attitude) {
					this.service_attitude = service_attitude;
				}

				public void setTechnical_level(String technical_level) {
					this.technical_level = technical_level;
				}

				public String getStore_environment() {
					return store_environment;
				}

				public String getService_attitude() {
					return service_attitude;
				}

				public String getTechnical_level() {
					return technical_level;
				}
			}
		}
	}
}
