/*
 * Stand-in for AMap's com.amap.api.maps.UiSettings: which map controls would be shown. Kept only;
 * there is no map renderer.
 */
package com.amap.api.maps;

public final class UiSettings {

	private boolean myLocationButtonEnabled;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		this.myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		this.zoomControlsEnabled = enabled;
	}
}
