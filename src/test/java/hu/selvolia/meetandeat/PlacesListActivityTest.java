package hu.selvolia.meetandeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
		PlacesListActivity activity = list(0, 0, 0, 0, 0, 0, 0);
		PlacesAdapter adapter = activity.getAdapter();
		String[] names = new String[adapter.getCount()];
		for (int i = 0; i < names.length; i++) names[i] = adapter.getItem(i).getName();
		org.junit.Assert.assertArrayEquals(new String[] { "Psarotaverna Limani", "Taverna Agora", "Bistro Akti",
				"Elia Mezedopoleio", "Kafeneio Plateia", "Mitato Sfakia" }, names);

		View row = adapter.getView(1, null, new FrameLayout(activity));
		assertEquals("Taverna Agora", text(row, R.id.title));
		assertEquals("Chania", text(row, R.id.region));
		assertEquals("Cretan, Greek", text(row, R.id.cuisine));
		assertEquals("Akti Tombazi 5, Chania", text(row, R.id.address));
		assertEquals("155 m", text(row, R.id.distance));
	}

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
		ReklamView reklam = banner(activity.getWindow().getDecorView());
		ImageView image = reklam.container.findViewById(R.id.reklam_image);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Summer menus at the harbour", text(reklam.container, R.id.reklam_text));
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 130);
		reklam.performClick();
		assertEquals("http://www.dining.example/offers/summer", started(activity).getDataString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Cretan wine week", text(reklam.container, R.id.reklam_text));
		reklam.performClick();
		assertNull(started(activity));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Summer menus at the harbour", text(reklam.container, R.id.reklam_text));
	}
}
