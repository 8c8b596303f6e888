/*
 * Robolectric test of SuggestActivity against the stub DiningServer held by AppTest. It fills the
 * form and submits it once with the server stopped and once with it running. It then checks the
 * fields the server recorded, the reply dialog, and that the positive button finishes the
 * activity.
 */
package hu.selvolia.meetandeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SuggestActivityTest extends AppTest {

	@Test
	public void sendsTheFormAndShowsTheReply() throws Exception {
		loadContent();
		SuggestActivity form = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		((TextView) form.findViewById(R.id.inp_name)).setText("Eleni");
		((TextView) form.findViewById(R.id.inp_mail)).setText("eleni@mail.example");
		((TextView) form.findViewById(R.id.inp_restaurant_name)).setText("To Steki");
		((TextView) form.findViewById(R.id.inp_restaurant_address)).setText("Odos Kornarou 3");
		Spinner region = form.findViewById(R.id.spinner_location);
		Spinner owner = form.findViewById(R.id.spinner_owner);
		assertEquals(4, region.getCount());
		// Unlike the search form, the region list here offers no "All", only four regions.
		for (int i = 0; i < region.getCount(); i++) assertFalse("All".equals(region.getItemAtPosition(i)));
		for (int i = 0; i < region.getCount(); i++) if ("Heraklion".equals(region.getItemAtPosition(i))) region.setSelection(i);
		assertEquals("No", owner.getItemAtPosition(0));
		owner.setSelection(1);

		// With the server away the form says so and stays open for another try.
		server.stop();
		try {
			form.findViewById(R.id.btn_submit).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			startServer();
		}
		assertEquals("The suggestion could not be sent.", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		form.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// The first submit never reached the server, so index 0 holds the second; Map.of equality
		// also requires exactly these six fields, with owner sent as "Yes" from item 1.
		assertEquals(Map.of("name", "Eleni", "email", "eleni@mail.example", "location", "Heraklion",
				"rest_name", "To Steki", "address", "Odos Kornarou 3", "owner", "Yes"), server.suggestions.get(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title matches the text the server builds from rest_name.
		assertEquals("Thank you! We will visit To Steki soon.", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(form::isFinishing);
	}
}
