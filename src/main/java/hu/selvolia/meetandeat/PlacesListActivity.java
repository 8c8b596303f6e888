/*
 * Shows the places from a PlacesAdapter both as a list and as a map overlay, and flips between the
 * two views with fade animations. The adapter is built from the "filters" int array in the
 * launching intent and the last network location. onCreate wires the list, the map overlays and
 * the buttons. onResume rebuilds the adapter, recentres the map and registers for location
 * updates, which onPause removes again. Each location fix is handed to the adapter through
 * setLocation.
 */
package hu.selvolia.meetandeat;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;

public class PlacesListActivity extends BaseActivity {

	private PlacesAdapter adapter;
	private LocationManager locationManager;
	private MapView mv;
	private PlacesOverlaylist pol;
	private String providerName = null;
	private List<Overlay> mapOverlays = null;
	private MyLocationOverlay myLocationOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.place_list);
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// The last network fix may be null before any fix exists; later fixes reach the adapter
		// through locationListener.
		adapter = new PlacesAdapter(getIntent().getIntArrayExtra("filters"), locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		((ListView) findViewById(R.id.place_list)).setAdapter(adapter);
		((ListView) findViewById(R.id.place_list)).setOnItemClickListener(itemClick);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PlacesListActivity.this, SuggestActivity.class));
			}
		});

		

		findViewById(R.id.btn_list).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchView(v);
			}
		});

		findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchView(v);
			}
		});

		mv = (MapView) findViewById(R.id.mapview);
		mapOverlays = mv.getOverlays();
		// This overlay is taken from the adapter created here, while onResume later assigns a new
		// adapter to the list.
		mapOverlays.add(adapter.getOverlays(mv));

		myLocationOverlay = new MyLocationOverlay(this, mv);
		myLocationOverlay.enableMyLocation();

		mv.getOverlays().add(myLocationOverlay);

		mv.invalidate();

		// Runs only after both mv and adapter are set, because it reads the places and moves the
		// map.
		centerOverlays();

		Animation animIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation animOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		((ViewFlipper) findViewById(R.id.list_map_flipper)).setInAnimation(animIn);
		((ViewFlipper) findViewById(R.id.list_map_flipper)).setOutAnimation(animOut);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onResume always follows onCreate, this adapter replaces the one from onCreate,
		// and the filters and last network fix are read again.
		adapter = new PlacesAdapter(getIntent().getIntArrayExtra("filters"), locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		((ListView) findViewById(R.id.place_list)).setAdapter(adapter);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setCostAllowed(false);
		// Can be null when no enabled provider is found, in which case no updates are requested.
		String providerName = locationManager.getBestProvider(criteria, true);

		centerOverlays();
		// Start listening for location updates.
		if (providerName != null) {
			// Updates arrive at most every 10000 ms and only after at least 100 metres of
			// movement.
			locationManager.requestLocationUpdates(providerName, 10000, 100, locationListener);
		}
		myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registrations in onResume, so no updates are delivered while paused.
		locationManager.removeUpdates(locationListener);
		myLocationOverlay.disableMyLocation();
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			adapter.setLocation(location);
		}
	};


	/**
	 * Advances the flipper and swaps the buttons: if btn_map was invisible it becomes visible and
	 * btn_list is hidden, otherwise the reverse.
	 */
	public void switchView(View v) {
		((ViewFlipper) findViewById(R.id.list_map_flipper)).showNext();
		if (findViewById(R.id.btn_map).getVisibility() == View.INVISIBLE) {
			findViewById(R.id.btn_map).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_list).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btn_map).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_list).setVisibility(View.VISIBLE);
		}
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View view, int index, long itemId) {
			Intent i = new Intent(PlacesListActivity.this, RestaurantActivity.class);
			// The adapter's long item id is narrowed to int and passed as the "restaurant" extra.
			i.putExtra("restaurant", (int) itemId);
			startActivity(i);
			Log.d("PLACESLIST", "Item launched");
		}
	};
	

	/**
	 * Builds a bounding box in microdegrees over every place plus the last network fix, zooms to
	 * 1.2 times its span and animates to its centre. For example, latitudes 47000000 and 47500000
	 * give a span of 500000, a zoom span of 600000 and a centre of 47250000.
	 */
	public void centerOverlays() {
		int maxLat = Integer.MIN_VALUE;
		int minLat = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;

		// The loop runs one extra time, with i equal to getCount, to add the device position.
		for (int i = 0; i < adapter.getCount() + 1; i++) {
			GeoPoint item = null;
			if (i == adapter.getCount()) {
				Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loc != null) {
					// Degrees are scaled to microdegrees and truncated, so 47.4979 becomes
					// 47497900.
					int lat = (int) (loc.getLatitude() * 1E6);
					int lng = (int) (loc.getLongitude() * 1E6);
					item = new GeoPoint(lat, lng);
				}
			} else {

				item = adapter.getItem(i).getGeoPoint();
			}

			// A missing point, such as a null location, leaves the bounds unchanged.
			if (item != null) {
				int lat = item.getLatitudeE6();
				int lon = item.getLongitudeE6();

				maxLat = Math.max(lat, maxLat);
				minLat = Math.min(lat, minLat);
				maxLon = Math.max(lon, maxLon);
				minLon = Math.min(lon, minLon);

			}
		}
		// With no place and no location there is nothing to frame, and the map stays as it is.
		if (maxLat < minLat) return;
		double fitFactor = 1.2;
		// A single point yields a zero span on both axes.
		mv.getController().zoomToSpan((int) (Math.abs(maxLat - minLat) * fitFactor), (int) (Math.abs(maxLon - minLon) * fitFactor));

		mv.getController().animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));

	}

	public PlacesAdapter getAdapter() {
		return adapter;
	}
}
