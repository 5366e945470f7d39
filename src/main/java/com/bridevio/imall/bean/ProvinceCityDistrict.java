/*
 * Maps a nested JSON tree for Gson: a top-level data array of provinces, each holding an id, a
 * name and a cities array, and each city holding an id, a name and a districts array.
 */
package com.bridevio.imall.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @description:  省 市 地区 实体类
 */

public class ProvinceCityDistrict {
	
	
	public class Province {
		@SerializedName("id")
		public String id;
		@SerializedName("name")
		public String name;
		@SerializedName("cities")
		public ArrayList<City> cities;

		public class City {
			@SerializedName("id")
			public String id;
			@SerializedName("name")
			public String name;
			@SerializedName("districts")
			public ArrayList<District> districts;

			public class District {
				@SerializedName("id")
				public String id;
				@SerializedName("name")
				public String name;
			}
		}
	}
	
	/**
	 * Bound to the JSON key data, so renaming this field keeps the mapping.
	 */
	@SerializedName("data")
	public ArrayList<Province> provinces;

}
