package hu.selvolia.meetandeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchFormActivityTest extends AppTest {
	private SearchFormActivity form;

	@Before
	public void setUp() throws Exception {
		loadContent();
		form = Robolectric.buildActivity(SearchFormActivity.class).setup().get();
	}

	private static List<String> entries(Spinner spinner) {
		List<String> result = new ArrayList<String>();
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) result.add((String) adapter.getItem(i));
		return result;
	}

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
}
