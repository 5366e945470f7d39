/*
 * Stand-in for AMap's location SDK 1.x interface com.amap.api.location.AMapLocationListener: an
 * android.location.LocationListener that also takes AMap's own fixes, which
 * LocationManagerProxy delivers.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
