/*
 * Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor: the icon of a marker or of the
 * location dot, as given to BitmapDescriptorFactory (a drawable resource id or a view). Nothing is
 * drawn: there is no map renderer.
 */
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptor {

	final int resourceId;
	final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}
}
