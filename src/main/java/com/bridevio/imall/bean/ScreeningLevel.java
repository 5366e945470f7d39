/*
 * Describes one filter attribute by name, with a list of AttrValues options, each carrying an id,
 * display name, attribute name and chosen flag. It also holds a speedNumber count that defaults to
 * 6.
 */
package com.bridevio.imall.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述 ：轮胎筛选
 *
 */
public class ScreeningLevel implements Serializable{
	
	private String attr_name;
	/**
	 * Package-private and starting empty, so code in the same package can change the list
	 * directly.
	 */
	List<AttrValues> attr_values = new ArrayList<AttrValues>();
	private int speedNumber = 6;// 选择速度长度为6
	
	public String getAttr_name() {
		return attr_name;
	}
	
	public void setAttr_name(String attr_name) {
		this.attr_name = attr_name;
	}
	
	public List<AttrValues> getAttr_values() {
		return attr_values;
	}
	
	public void setAttr_values(List<AttrValues> attr_values) {
		this.attr_values = attr_values;
	}
	
	public int getSpeedNumber() {
		return speedNumber;
	}
	
	public void setSpeedNumber(int speedNumber) {
		this.speedNumber = speedNumber;
	}
	
	/**
	 * A non-static inner class: serializing it also serializes its enclosing ScreeningLevel, which
	 * works only because ScreeningLevel is Serializable too.
	 */
	public class AttrValues implements Serializable{
		
		private String id;
		private String name;
		private String attr_name;
		private boolean whether_choose;

		public AttrValues() {
		}
		/**
		 * Leaves attr_name null and whether_choose false.
		 */
		public AttrValues(String id,String name){
			this.id = id;
			this.name = name;
		}

		public String getAttr_name() {
			return attr_name;
		}

		public void setAttr_name(String attr_name) {
			this.attr_name = attr_name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean getWhether_choose() {
			return whether_choose;
		}

		public void setWhether_choose(boolean whether_choose) {
			this.whether_choose = whether_choose;
		}
		
	}

}
