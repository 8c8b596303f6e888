/*
 * Tests of the place detail screen: its labels, link rows, thumbnails and gallery, fetching a
 * picture again after a cut reply, votes, the reviews page, link intents and saved favorites.
 * Content is loaded before each test, and place opens the screen for an id. Some tests read the
 * server's pages over HTTP to check what the app sent.
 */
package hu.selvolia.meetandeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RestaurantActivityTest extends AppTest {

	/** The rows of a place's links, each hidden when its link is empty. */
	private static final int[] LINK_ROWS = { R.id.phone_container, R.id.web_container, R.id.mail_container,
			R.id.facebook_container, R.id.pdf_container, R.id.revierw_container };

	@Before
	public void setUp() throws Exception {
		loadContent();
	}

	static RestaurantActivity place(int id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RestaurantActivity.class);
		return open(RestaurantActivity.class, i.putExtra("restaurant", id));
	}

	private static String text(RestaurantActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(RestaurantActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void showsEveryRowAndHidesTheEmptyOnes() {
		// Place 101 has every label and all six link rows. Place 103 has every link row set to
		// GONE.
		RestaurantActivity full = place(101);
		assertEquals("Taverna Agora", text(full, R.id.title));
		assertEquals("Location: Chania", text(full, R.id.location));
		assertEquals("Address: Akti Tombazi 5, Chania", text(full, R.id.address));
		assertEquals("Opening hours: 12:00-24:00", text(full, R.id.hours));
		assertEquals("Cuisine: Cretan, Greek", text(full, R.id.cuisine));
		assertEquals("Open: All year", text(full, R.id.open));
		assertEquals("Best for: Families, Groups", text(full, R.id.bestfor));
		assertEquals("Price range: 20-35 \u20ac", text(full, R.id.price));
		assertEquals("Features: Sea view, Live music", text(full, R.id.features));
		// Trimmed because only the text between any surrounding whitespace is compared.
		assertEquals("Family taverna by the old harbour.\n\nFresh Cretan dishes.", text(full, R.id.description).trim());
		assertEquals("+30 28210 12345", text(full, R.id.btn_phone));
		for (int row : LINK_ROWS) {
			assertTrue(shown(full, row));
		}

		RestaurantActivity bare = place(103);
		assertEquals("Kafeneio Plateia", text(bare, R.id.title));
		for (int row : LINK_ROWS) {
			assertEquals(View.GONE, bare.findViewById(row).getVisibility());
		}

		// A place whose data lacks a key keeps what came before it, and lists and opens.
		org.json.JSONObject akti = Data.restaurants.get(105).getData();
		akti.remove("pEMAIL");
		Data.restaurants.put(105, new Restaurant(akti));
		assertEquals(1, new PlacesAdapter(new int[] { 0, 4, 0, 0, 0, 0, 0 }, null).getCount());
		RestaurantActivity half = place(105);
		assertEquals("Bistro Akti", text(half, R.id.title));
		assertEquals(View.GONE, half.findViewById(R.id.mail_container).getVisibility());
		// The rebuilt place shows no thumbnails.
		assertEquals(0, ((ViewGroup) half.findViewById(R.id.gallery)).getChildCount());
	}

	@Test
	public void thumbnailsShowTheDownloadedPicturesAndOpenTheGallery() throws Exception {
		RestaurantActivity featured = place(101);
		ViewGroup gallery = featured.findViewById(R.id.gallery);
		// The strip shows six thumbnails of 101 while the intent carries all seven URLs; place 103
		// shows one.
		assertEquals(6, gallery.getChildCount());
		assertEquals(1, ((ViewGroup) place(103).findViewById(R.id.gallery)).getChildCount());
		waitFor(() -> {
			for (int i = 0; i < 6; i++) {
				WebCacheImageView image = gallery.getChildAt(i).findViewById(R.id.webCacheImageView);
				if (image.getDrawable() == null) return false;
			}
			return true;
		});

		// The third thumbnail sends index 2 as selected. GalleryActivity opened from the same
		// intent must select that position and create its view.
		gallery.getChildAt(2).performClick();
		Intent intent = started(featured);
		ArrayList<String> images = intent.getStringArrayListExtra("images");
		assertEquals(7, images.size());
		assertEquals("http://www.dining.example/pictures/101/medium/agora3.jpg", images.get(2));
		GalleryActivity shown = open(GalleryActivity.class, intent);
		Gallery pictures = shown.findViewById(R.id.gallery);
		assertEquals(2, pictures.getSelectedItemPosition());
		assertNotNull(pictures.getSelectedView());
	}

	@Test
	public void aPictureCutShortIsFetchedAgain() throws Exception {
		byte[] jpeg = java.nio.file.Files.readAllBytes(new java.io.File("stubs/web/pictures/103/medium/plateia1.jpg").toPath());
		// Port 0 picks a free port, and the backlog of 2 covers the two connections. Each
		// connection reads the request once before writing its reply. The first reply declares a
		// chunk longer than the 200 bytes it sends; the second carries the whole JPEG with its
		// length.
		try (ServerSocket web = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			// The first reply breaks off inside its chunk; the second is whole.
			new Thread(() -> {
				for (String reply : new String[] { "Transfer-Encoding: chunked\r\n\r\n400\r\n" + "x".repeat(200),
						"Content-Length: " + jpeg.length + "\r\n\r\n" }) {
					try (Socket c = web.accept()) {
						c.getInputStream().read(new byte[4096]);
						c.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + reply).getBytes());
						if (reply.startsWith("Content-Length")) c.getOutputStream().write(jpeg);
					} catch (java.io.IOException e) {
						return;
					}
				}
			}).start();
			WebCacheImageView image = new WebCacheImageView(place(103));
			String url = "http://" + web.getInetAddress().getHostAddress() + ":" + web.getLocalPort() + "/plateia1.jpg";
			image.openHttpImage(url);
			// Two requests, one for each reply the thread serves.
			image.openHttpImage(url);
			// The cut reply clears the image first; the whole 200x150 picture follows, decoded at half size.
			waitFor(() -> image.getDrawable() != null
					&& ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap() != null);
			assertEquals(75, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
		}
	}

	/**
	 * Reads the whole body as UTF-8 and closes the stream.
	 */
	private static String fetch(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	@Test
	public void votesReachTheServerOnce() throws Exception {
		RestaurantActivity agora = place(101);
		agora.findViewById(R.id.like).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Thank you for your vote on Taverna Agora!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The counts shown after the vote must match the numbers the server later reports for 101.
		assertEquals("13", text(agora, R.id.like));
		assertEquals("3", text(agora, R.id.dislike));
		assertTrue(Data.likes.contains(101));

		agora.findViewById(R.id.dislike).performClick();
		// A dislike on the same page and a like on a new page of 101 follow. After the pause, the
		// server must still report 13 and 3, so neither of these votes counted.
		place(101).findViewById(R.id.like).performClick();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(fetch("http://www.dining.example/mobile/index.php?r_id=101").contains("13 liked it, 3 did not."));

		RestaurantActivity limani = place(102);
		limani.findViewById(R.id.dislike).performClick();
		waitFor(() -> "2".equals(text(limani, R.id.dislike)));
		assertEquals("20", text(limani, R.id.like));

		// A reply to a page already closed is kept, with no dialog.
		android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		RestaurantActivity akti = place(105);
		akti.findViewById(R.id.like).performClick();
		akti.findViewById(R.id.btn_back).performClick();
		waitFor(() -> Data.likes.contains(105));
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void reviewsOpenTheServersPageOfAFeaturedPlace() throws Exception {
		RestaurantActivity agora = place(101);
		agora.findViewById(R.id.btn_reviews).performClick();
		// The review screen must load the server's page for id 101, and that page must name the
		// place. Place 103 has no review row.
		ReviewActivity review = open(ReviewActivity.class, started(agora));
		String url = shadowOf((WebView) review.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("http://www.dining.example/mobile/index.php?r_id=101", url);
		assertTrue(fetch(url).contains("<h1>Taverna Agora</h1>"));
		assertEquals(View.GONE, place(103).findViewById(R.id.revierw_container).getVisibility());
	}

	/**
	 * Returns the next started intent and removes it, so each click is checked on its own.
	 */
	private static Intent click(RestaurantActivity a, int id) {
		a.findViewById(id).performClick();
		return started(a);
	}

	@Test
	public void linksOpenTheirAddresses() {
		RestaurantActivity a = place(101);
		Intent dial = click(a, R.id.btn_phone);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+30 28210 12345", dial.getDataString());
		assertEquals("http://www.agora.example", click(a, R.id.btn_web).getDataString());
		assertEquals("https://facebook.com/agora.taverna", click(a, R.id.btn_facebook).getDataString());
		assertEquals("https://facebook.com/sharer.php?u=http://www.dining.example/place/101",
				click(a, R.id.btn_share).getDataString());
		assertEquals("http://www.dining.example/menus/agora.pdf", click(a, R.id.pdf).getDataString());
		Intent chooser = click(a, R.id.btn_mail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@agora.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The map overlay and the directions button must both open the same maps address with the
		// place's coordinates.
		for (int id : new int[] { R.id.map_overlay, R.id.get_directions }) {
			Intent directions = click(a, id);
			assertEquals("http://maps.google.com/maps?daddr=35.5152,24.0179", directions.getDataString());
		}
		assertEquals("http://limani.example", click(place(102), R.id.btn_web).getDataString());

		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	private static int background(RestaurantActivity a) {
		// The resource id the favorites button's background was created from tells the added state
		// from the add state.
		return shadowOf(a.findViewById(R.id.btn_favorites).getBackground()).getCreatedFromResId();
	}

	@Test
	public void favoriteIsKeptAcrossStarts() {
		RestaurantActivity a = place(104);
		a.findViewById(R.id.btn_favorites).performClick();
		assertEquals(R.drawable.btn_favorites_added, background(a));
		// BaseActivity.onCreate calls Data.loadFavorites, so clearing the list here makes the next
		// screen read the favorites back from saved storage.
		Data.favorites = null;
		RestaurantActivity again = place(104);
		assertEquals(List.of(104), Data.favorites);
		assertEquals(R.drawable.btn_favorites_added, background(again));

		again.findViewById(R.id.btn_favorites).performClick();
		assertEquals(R.drawable.btn_favorites_add, background(again));
		Data.favorites = null;
		place(104);
		// Removing the favorite must also be saved, so reloading gives an empty list.
		assertEquals(List.of(), Data.favorites);
	}
}
