/*
 * Stand-in for AMap's com.amap.api.maps.model.MyLocationStyle: how the location dot would be
 * drawn (icon, accuracy circle colours and stroke width). Kept only; there is no map renderer.
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {

	private BitmapDescriptor myLocationIcon;
	private int strokeColor;
	private int radiusFillColor;
	private float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor myLocationIcon) {
		this.myLocationIcon = myLocationIcon;
		return this;
	}

	public MyLocationStyle strokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	public MyLocationStyle radiusFillColor(int radiusFillColor) {
		this.radiusFillColor = radiusFillColor;
		return this;
	}

	public MyLocationStyle strokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}
}
