/*
 * Stand-in for AMap's com.amap.api.maps.CameraUpdate: a camera move made by
 * CameraUpdateFactory, a new centre or a new zoom level (null when unchanged).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
