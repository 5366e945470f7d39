/*
 * Stand-in for AMap's com.amap.api.maps.model.Marker: a marker added by AMap.addMarker, with its
 * position and the period number the app stores in it (the index of its shop). Info windows are
 * not drawn: there is no map renderer.
 */
package com.amap.api.maps.model;

public final class Marker {

	private final LatLng position;
	private int period;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getPeriod() {
		return period;
	}

	public void showInfoWindow() {
	}

	/** Takes the marker off the map; with no map renderer there is nothing to erase. */
	public void remove() {
	}
}
