/*
 * Stand-in for Google Maps v1's MyLocationOverlay: the overlay of the user's own position. While
 * enabled it listens to the network provider, as the real one listens for fixes; it draws nothing.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return false;
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		return true;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Nothing is drawn, so a new fix needs no redraw.
	}
}
