/*
 * Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory: wraps a drawable resource
 * id or a view as a BitmapDescriptor.
 */
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(0, view);
	}
}
