/*
 * Stand-in for Google Maps v1's MyLocationOverlay: the overlay of the user's own position. It
 * draws nothing.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		return true;
	}
}
