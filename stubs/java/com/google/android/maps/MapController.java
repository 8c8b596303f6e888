/*
 * Stand-in for Google Maps v1's MapController: keeps the centre it is given.
 */
package com.google.android.maps;

public class MapController {
	private GeoPoint center;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		return zoomLevel;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
	}

	public GeoPoint getCenter() {
		return center;
	}
}
