/*
 * Maps one plate prefix to its list of regions, each pairing a region name with its plate letter.
 * The fields have only getters, so only parsing fills them.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * 车牌简称及其城市字母（index/get_licence_plate_list，Gson 解析）
 */
public class AreaData {

	private String cars_short;
	private List<Child> childs;

	public String getCars_short() {
		return cars_short;
	}

	public List<Child> getChilds() {
		return childs;
	}

	public static class Child {

		private String region_name;
		private String cars_letter;

		public String getRegion_name() {
			return region_name;
		}

		public String getCars_letter() {
			return cars_letter;
		}
	}
}
