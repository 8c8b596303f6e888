/*
 * Robolectric tests of SearchFormActivity: setUp loads content, registers an accelerometer and
 * builds a resumed activity, which each test drives by clicks, a touch, sensor events or the main
 * looper's clock. Most tests then check the Intent that started returns, and open it to count and
 * name the rows of the PlacesListActivity adapter; entries and choose read and pick spinner items
 * by their text.
 */
package hu.selvolia.meetandeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchFormActivityTest extends AppTest {
	private SearchFormActivity form;

	private SensorManager sensors;

	@Before
	public void setUp() throws Exception {
		loadContent();
		// The accelerometer is added before the activity is built, so it is already listed when
		// setup() runs create, start and resume; move later fetches the same sensor with
		// getDefaultSensor.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		form = Robolectric.buildActivity(SearchFormActivity.class).setup().get();
	}

	/**
	 * Each item is cast to String, so a spinner holding other item types would throw
	 * ClassCastException here.
	 */
	private static List<String> entries(Spinner spinner) {
		List<String> result = new ArrayList<String>();
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) result.add((String) adapter.getItem(i));
		return result;
	}

	/**
	 * An entry the spinner lacks gives indexOf -1, which goes to setSelection unchecked.
	 */
	private static void choose(Spinner spinner, String entry) {
		spinner.setSelection(entries(spinner).indexOf(entry));
	}

	@Test
	public void showResultsOpensTheListFilteredByTheSpinners() {
		Spinner region = form.findViewById(R.id.filter_location_area);
		Spinner cuisine = form.findViewById(R.id.filter_cuisine);
		Spinner price = form.findViewById(R.id.filter_price_range);
		Spinner bestFor = form.findViewById(R.id.filter_best_for);
		assertTrue(entries(region).containsAll(List.of("All", "Chania", "Rethymno", "Heraklion", "Lasithi")));
		assertTrue(entries(cuisine).containsAll(List.of("All", "Cretan", "Seafood")));
		assertTrue(entries(price).containsAll(List.of("All", "10-20", "35-60")));
		assertTrue(entries(bestFor).containsAll(List.of("All", "Families", "Groups")));
		choose(region, "Chania");
		choose(cuisine, "Cretan");
		choose(price, "All");
		choose(bestFor, "Groups");

		form.findViewById(R.id.btn_show_result).performClick();

		Intent list = started(form);
		assertEquals(PlacesListActivity.class.getName(), list.getComponent().getClassName());
		// The first four slots follow the four spinners: Chania 1, Cretan 1, All 0, Groups 3;
		// slots 4 to 6 stay 0, and the shake tests set slot 6 to 1.
		assertArrayEquals(new int[] { 1, 1, 0, 3, 0, 0, 0 }, list.getIntArrayExtra("filters"));
		PlacesAdapter rows = open(PlacesListActivity.class, list).getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("Taverna Agora", rows.getItem(0).getName());
		assertEquals("Mitato Sfakia", rows.getItem(1).getName());
	}

	@Test
	public void shareInfoAndPriceQuestion() {
		form.findViewById(R.id.btn_share).performClick();
		Intent share = started(form);
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertEquals("http://www.dining.example/share", share.getDataString());

		form.findViewById(R.id.btn_info).performClick();
		Intent info = started(form);
		assertEquals(AboutUsActivity.class.getName(), info.getComponent().getClassName());
		AboutUsActivity about = open(AboutUsActivity.class, info);
		assertEquals("file:///android_asset/about_us/about_us.html",
				shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());

		form.findViewById(R.id.price_range_question).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Price Range", dialog.getTitle());
		assertTrue(dialog.getMessage().toString().contains("per person price"));
	}

	@Test
	public void favoritesButtonListsOnlyTheFavorites() {
		assertFalse(form.findViewById(R.id.btn_favorites).isEnabled());
		Data.favorites.add(104);
		Data.favorites.add(102);
		Data.saveFavorites();
		// The form is built again after saving, so the check runs on an activity created with the
		// two favorites in place.
		form = Robolectric.buildActivity(SearchFormActivity.class).setup().get();
		assertTrue(form.findViewById(R.id.btn_favorites).isEnabled());

		form.findViewById(R.id.btn_favorites).performClick();
		PlacesAdapter rows = open(PlacesListActivity.class, started(form)).getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("Psarotaverna Limani", rows.getItem(0).getName());
		assertEquals("Elia Mezedopoleio", rows.getItem(1).getName());
	}

	@Test
	public void nearbySwitchSortsByDistance() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(35.36);
		here.setLongitude(24.47);
		// The network fix is set before the click below, so the list it opens is built with this
		// point as the last known location.
		shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// Switch here is the app's own class from this package, not android.widget.Switch.
		Switch nearby = form.findViewById(R.id.nearby_switch);
		assertTrue(nearby.getValue());
		// With the view at x 0, a lone ACTION_UP at (0, 0), with no ACTION_DOWN before it, flips
		// the value from true to false; the asserts below tie scrollX 0 to false.
		nearby.scrollTo(0, 0);
		nearby.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(nearby.getValue());
		// A new layout pass keeps the knob at the end that the value names.
		nearby.forceLayout();
		// Exact specs of the current width and height remeasure the view at an unchanged size,
		// which must leave scrollX at 0.
		nearby.measure(MeasureSpec.makeMeasureSpec(nearby.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(nearby.getHeight(), MeasureSpec.EXACTLY));
		assertEquals(0, nearby.getScrollX());

		form.findViewById(R.id.btn_show_result).performClick();
		PlacesAdapter rows = open(PlacesListActivity.class, started(form)).getAdapter();
		assertEquals(6, rows.getCount());
		assertEquals("Kafeneio Plateia", rows.getItem(0).getName());
		assertEquals("Mitato Sfakia", rows.getItem(1).getName());
		assertEquals("Elia Mezedopoleio", rows.getItem(5).getName());
	}

	private void move(float z) {
		// One accelerometer reading, with x and y at 0 and the given z, goes to every listener on
		// the shadow SensorManager.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, 0, z }).build());
	}

	@Test
	public void shakingListsRandomPlaces() {
		Vibrator vibrator = (Vibrator) form.getSystemService(Context.VIBRATOR_SERVICE);
		// Three rounds alternate z between 9.8 and 13, six readings in all, which must count as a
		// shake.
		for (int i = 0; i < 3; i++) {
			move(9.8f);
			move(13f);
		}
		// The shake vibrates for 300 ms and starts the list with slot 6 of filters set to 1, which
		// lists six places.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		Intent list = started(form);
		assertEquals(1, list.getIntArrayExtra("filters")[6]);
		assertEquals(6, open(PlacesListActivity.class, list).getAdapter().getCount());
		// After the shake the activity is no longer a listener on the SensorManager.
		assertFalse(shadowOf(sensors).hasListener(form));

		form.findViewById(R.id.shake).performClick();
		assertEquals(1, started(form).getIntArrayExtra("filters")[6]);
	}

	@Test
	public void spotlightPicturesCycle() {
		PictureFlipper spotlight = form.findViewById(R.id.spotlightImage);
		int shown = spotlight.getDisplayedChild();
		assertNotNull(((ImageView) spotlight.getChildAt(shown)).getDrawable());
		// At 2 s the hidden picture already has a drawable; the flip is checked at 4 s and the
		// flip back at 8 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(((ImageView) spotlight.getChildAt(1 - shown)).getDrawable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1 - shown, spotlight.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(shown, spotlight.getDisplayedChild());

		// A restart keeps one cycle: a single flip in the next five seconds.
		spotlight.stop();
		spotlight.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1 - shown, spotlight.getDisplayedChild());
	}
}
