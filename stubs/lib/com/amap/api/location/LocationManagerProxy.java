/*
 * Stand-in for AMap's location SDK 1.x class com.amap.api.location.LocationManagerProxy. The
 * position comes from a device, which this stand-in does not have: a proxy only keeps the
 * listeners registered through it, and nothing is delivered by itself. A test or the launcher
 * hands a fix to every listener registered at that moment with the static
 * LocationManagerProxy.deliver(AMapLocation), on the calling thread. removeUpdates drops one
 * listener; destroy drops all those registered through this proxy. The provider, interval,
 * distance and GPS setting are accepted and not used.
 */
package com.amap.api.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationManagerProxy {

	/** Listeners of every proxy, in registration order. */
	private static final List<AMapLocationListener> registered = new CopyOnWriteArrayList<AMapLocationListener>();

	private final List<AMapLocationListener> mine = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		if (!mine.contains(listener)) {
			mine.add(listener);
		}
		if (!registered.contains(listener)) {
			registered.add(listener);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		mine.remove(listener);
		registered.remove(listener);
	}

	public void destroy() {
		registered.removeAll(mine);
		mine.clear();
	}

	/**
	 * Hands the fix to each listener registered now; one that a listener removes while the fix
	 * is being handed out still gets it. Returns how many listeners were called.
	 */
	public static int deliver(AMapLocation location) {
		int count = 0;
		for (AMapLocationListener listener : registered) {
			listener.onLocationChanged(location);
			count++;
		}
		return count;
	}
}
