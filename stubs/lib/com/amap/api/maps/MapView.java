/*
 * Stand-in for AMap's 3D map view com.amap.api.maps.MapView: an empty FrameLayout holding one
 * AMap (see AMap: there is no map renderer). The activity passes its lifecycle on; onDestroy
 * switches the map's location layer off, which deactivates its LocationSource.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final AMap map = new AMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.destroy();
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
