/*
 * Stand-in for AMap's com.amap.api.maps.LocationSource: what the map asks for fixes once its
 * location layer is enabled (AMap.setMyLocationEnabled(true) calls activate, false or
 * MapView.onDestroy calls deactivate).
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
