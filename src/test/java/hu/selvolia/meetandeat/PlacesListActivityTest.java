/*
 * Tests of the places list screen, its map pins, the rotating banner and location tracking. Before
 * each test the content file is loaded and a last known network location is set, so distances have
 * a fixed origin. list opens the screen with a filters array; all zeros list all six places.
 */
package hu.selvolia.meetandeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class PlacesListActivityTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		loadContent();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(35.5138);
		here.setLongitude(24.0180);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	static PlacesListActivity list(int... filters) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlacesListActivity.class);
		return open(PlacesListActivity.class, i.putExtra("filters", filters));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowFeaturedFirstThenByName() {
		// The test name expects the featured places first. The last four names are in alphabetical
		// order.
		PlacesListActivity activity = list(0, 0, 0, 0, 0, 0, 0);
		PlacesAdapter adapter = activity.getAdapter();
		String[] names = new String[adapter.getCount()];
		for (int i = 0; i < names.length; i++) names[i] = adapter.getItem(i).getName();
		org.junit.Assert.assertArrayEquals(new String[] { "Psarotaverna Limani", "Taverna Agora", "Bistro Akti",
				"Elia Mezedopoleio", "Kafeneio Plateia", "Mitato Sfakia" }, names);

		// A null convertView and a throwaway parent make the adapter build a fresh row.
		View row = adapter.getView(1, null, new FrameLayout(activity));
		assertEquals("Taverna Agora", text(row, R.id.title));
		assertEquals("Chania", text(row, R.id.region));
		assertEquals("Cretan, Greek", text(row, R.id.cuisine));
		assertEquals("Akti Tombazi 5, Chania", text(row, R.id.address));
		// The distance is measured from the location set in setUp.
		assertEquals("155 m", text(row, R.id.distance));
	}

	/**
	 * Depth-first search of the view tree for the first ReklamView; returns null when there is
	 * none.
	 */
	private static ReklamView banner(View v) {
		if (v instanceof ReklamView) return (ReklamView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ReklamView found = banner(g.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void bannerShowsEachBannerInTurnAndOpensItsAddress() throws Exception {
		PlacesListActivity activity = list(0, 0, 0, 0, 0, 0, 0);
		View screen = activity.getWindow().getDecorView();
		ReklamView reklam = banner(screen);
		// Drawing the decor view onto an offscreen bitmap forces a draw pass, which must write to
		// the DRAWNING log tag.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		assertFalse("the banner is drawn", ShadowLog.getLogsForTag("DRAWNING").isEmpty());
		ImageView image = reklam.container.findViewById(R.id.reklam_image);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Summer menus at the harbour", text(reklam.container, R.id.reklam_text));
		// Waits for the downloaded banner picture, which is 130 pixels wide.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 130);
		reklam.performClick();
		assertEquals("http://www.dining.example/offers/summer", started(activity).getDataString());

		// Advancing the looper clock by five seconds turns to the second banner, whose click
		// starts nothing. Three more seconds bring back the first banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Cretan wine week", text(reklam.container, R.id.reklam_text));
		reklam.performClick();
		assertNull(started(activity));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Summer menus at the harbour", text(reklam.container, R.id.reklam_text));

		// Attached again, the banner goes on turning.
		android.view.ViewGroup parent = (android.view.ViewGroup) reklam.getParent();
		// Detaching the banner and attaching it again at the same index must not stop the turning;
		// after an idle it shows the next banner.
		int at = parent.indexOfChild(reklam);
		parent.removeView(reklam);
		parent.addView(reklam, at);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Cretan wine week", text(reklam.container, R.id.reklam_text));
	}

	@Test
	public void mapShowsThePinsAndTheirBalloons() {
		PlacesListActivity activity = list(0, 0, 0, 0, 0, 0, 0);
		// The flipper's child 0 is the list and child 1 is the map. The button for the screen
		// already shown is hidden.
		ViewFlipper flipper = activity.findViewById(R.id.list_map_flipper);
		View listButton = activity.findViewById(R.id.btn_list);
		View mapButton = activity.findViewById(R.id.btn_map);
		assertEquals(View.INVISIBLE, listButton.getVisibility());
		mapButton.performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.INVISIBLE, mapButton.getVisibility());
		assertEquals(View.VISIBLE, listButton.getVisibility());
		listButton.performClick();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, mapButton.getVisibility());

		MapView map = activity.findViewById(R.id.mapview);
		// Overlay 0 holds the six pins and overlay 1 follows the user's location.
		PlacesOverlaylist pins = (PlacesOverlaylist) map.getOverlays().get(0);
		assertEquals(6, pins.size());
		assertTrue(map.getOverlays().get(1) instanceof MyLocationOverlay);
		GeoPoint center = map.getController().getCenter();
		// The expected centre is the midpoint of the two values: 35354300 for latitude and
		// 24867150 for longitude. The delta of 1 allows for integer rounding.
		assertEquals((35518000 + 35190600) / 2, center.getLatitudeE6(), 1);
		assertEquals((24017900 + 25716400) / 2, center.getLongitudeE6(), 1);

		pins.onTap(1);
		// The first tap adds the balloon as the map's last child.
		BalloonOverlayView<?> balloon = (BalloonOverlayView<?>) map.getChildAt(map.getChildCount() - 1);
		assertEquals(pins.getItem(1).getTitle(), text(balloon, R.id.balloon_item_title));
		assertEquals(pins.getItem(1).getSnippet(), text(balloon, R.id.balloon_item_snippet));
		assertEquals("Taverna Agora", pins.getItem(1).getTitle());

		MapView placeMap = RestaurantActivityTest.place(101).findViewById(R.id.map);
		// onTap returns false only when the balloon is disabled, so the place screen's pin overlay
		// must have disabled it, and no child view is added.
		PlacesOverlaylist placePin = (PlacesOverlaylist) placeMap.getOverlays().get(1);
		assertFalse(placePin.onTap(0));
		assertEquals(0, placeMap.getChildCount());
	}

	@Test
	public void newLocationUpdatesTheDistances() {
		// The moved location equals place 101's coordinates in the directions address, so its
		// distance must drop to 0 m.
		PlacesListActivity activity = list(0, 0, 0, 0, 1, 0, 0);
		assertEquals("Taverna Agora", activity.getAdapter().getItem(0).getName());
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(35.5152);
		moved.setLongitude(24.0179);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Delivers the fix to the registered listeners; the idle lets the list update before the
		// row is rebuilt.
		shadowOf(lm).simulateLocation(moved);
		shadowOf(Looper.getMainLooper()).idle();
		View row = activity.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("0 m", text(row, R.id.distance));
	}

	@Test
	public void myLocationIsFollowedOnlyWhileTheMapScreensShow() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// For each of the two screens, location requests must exist after setup and after resume,
		// and none may remain while the screen is paused.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Intent place = new Intent(RuntimeEnvironment.getApplication(), RestaurantActivity.class).putExtra("restaurant", 101);
		for (ActivityController<?> screen : List.of(Robolectric.buildActivity(PlacesListActivity.class,
				new Intent().putExtra("filters", new int[7])), Robolectric.buildActivity(RestaurantActivity.class, place))) {
			screen.setup();
			assertFalse(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
			screen.pause();
			assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
			screen.resume();
			assertFalse(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
			screen.pause().destroy();
		}
	}

	@Test
	public void rowOpensThePlaceAndSubmitOpensTheForm() {
		PlacesListActivity activity = list(0, 0, 0, 0, 0, 0, 0);
		ListView rows = activity.findViewById(R.id.place_list);
		// Position 1 is Taverna Agora, so the place screen must receive 101 as its restaurant
		// extra.
		rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
		Intent place = started(activity);
		assertEquals(RestaurantActivity.class.getName(), place.getComponent().getClassName());
		assertEquals(101, place.getIntExtra("restaurant", 0));

		activity.findViewById(R.id.submit).performClick();
		assertEquals(SuggestActivity.class.getName(), started(activity).getComponent().getClassName());
	}
}
