/*
 * Holds three string arrays of tire options (tread widths, aspect ratios and diameters), each read
 * and replaced as a whole array.
 */
package com.bridevio.imall.bean;

public class ScreeningTire {
	
	/**
	 * The getters hand back these same arrays, so writes made by callers are shared.
	 */
	String[] tread_width;
	String[] aspect_ratio;
	String[] diameter;
	
	public String[] getTread_width() {
		return tread_width;
	}
	public void setTread_width(String[] tread_width) {
		this.tread_width = tread_width;
	}
	public String[] getAspect_ratio() {
		return aspect_ratio;
	}
	public void setAspect_ratio(String[] aspect_ratio) {
		this.aspect_ratio = aspect_ratio;
	}
	public String[] getDiameter() {
		return diameter;
	}
	public void setDiameter(String[] diameter) {
		this.diameter = diameter;
	}
}
