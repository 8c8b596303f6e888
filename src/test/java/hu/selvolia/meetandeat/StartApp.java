/*
 * A Robolectric run with no asserts: it builds MainUI and polls until MainUI has started another
 * activity. It then opens that Intent as SearchFormActivity and prints the splash message, the
 * progress counts, the title and each spinner's items to standard output.
 */
package hu.selvolia.meetandeat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): starts the server stand-in and the app at MainUI, runs it until
 * the search screen opens, and prints what the two screens show.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		MainUI splash = Robolectric.buildActivity(MainUI.class).setup().get();
		// peek leaves the Intent queued, so getNextStartedActivity below still returns it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		ProgressBar progress = splash.findViewById(R.id.updateProgressBar);
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.updateMsg)).getText()
				+ " (" + progress.getProgress() + " of " + progress.getMax() + " files)");

		Intent next = shadowOf(splash).getNextStartedActivity();
		SearchFormActivity form = open(SearchFormActivity.class, next);
		System.out.println("Search screen: " + ((TextView) form.findViewById(R.id.title)).getText());
		print(form, "Location", R.id.filter_location_area);
		print(form, "Cuisine", R.id.filter_cuisine);
		print(form, "Price range", R.id.filter_price_range);
		print(form, "Best for", R.id.filter_best_for);
	}

	private static void print(SearchFormActivity form, String label, int id) {
		Spinner spinner = form.findViewById(id);
		StringBuilder line = new StringBuilder("  " + label + ":");
		// Each item is appended through StringBuilder's Object form, so no String cast is needed,
		// and each sits in brackets after the label.
		for (int i = 0; i < spinner.getCount(); i++) line.append(" [").append(spinner.getItemAtPosition(i)).append("]");
		System.out.println(line);
	}
}
