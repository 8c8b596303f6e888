/*
 * Tests of the MainUI splash screen. Each one starts it in Robolectric, runs the main looper until
 * it finishes, and records the actions it broadcast. It then checks the files saved under the
 * files directory, the progress views, the content preferences and which screen opens next. The
 * server is static and shared, so tests that stop or replace it start a fresh one in finally for
 * the tests after them.
 */
package hu.selvolia.meetandeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.DiningServer;

public class MainUITest extends AppTest {
	/**
	 * Actions broadcast during the latest start; start empties the list first.
	 */
	private final List<String> broadcasts = new ArrayList<String>();

	/** Starts the app and runs it until the splash screen closes, and opens the next one if told. */
	private MainUI start(boolean opens) throws InterruptedException {
		broadcasts.clear();
		MainUI splash = Robolectric.buildActivity(MainUI.class).setup().get();
		// With opens set to false, only the finish is awaited, for runs that open no next screen.
		// peek leaves the intent in place so that started can still take it later.
		waitFor(() -> splash.isFinishing() && (!opens || shadowOf(splash).peekNextStartedActivity() != null));
		for (Intent i : shadowOf(splash).getBroadcastIntents()) broadcasts.add(i.getAction());
		// Cleared so that a later start collects only the broadcasts sent after this point.
		shadowOf(splash).clearBroadcastIntents();
		return splash;
	}

	private static SharedPreferences content(MainUI splash) {
		return splash.getSharedPreferences("content", 0);
	}

	@Test
	public void firstStartDownloadsTheUpdateAndOpensTheSearchScreen() throws Exception {
		MainUI splash = start(true);

		assertTrue(broadcasts.toString(), broadcasts.contains("UPDATE_NEED"));
		assertTrue(broadcasts.contains("UPDATE_SUCCESS"));
		for (String f : new String[] { "files/notice.txt", "files/regions.txt", "files/menus/daily.txt", "data.json" }) {
			assertTrue(f, new File(splash.getFilesDir(), f).isFile());
		}
		ProgressBar progress = splash.findViewById(R.id.updateProgressBar);
		// A maximum and a progress of 3 mean the bar ended full. The message's "137 B" has the
		// form formatBytes gives for sizes under 1024.
		assertEquals(broadcasts.toString(), 3, progress.getMax());
		assertEquals(3, progress.getProgress());
		assertTrue(((TextView) splash.findViewById(R.id.updateMsg)).getText().toString().endsWith("137 B/137 B"));
		assertTrue(content(splash).getBoolean("contentOK", false));
		assertTrue(content(splash).getLong("lastUpdated", 0) > 0);
		assertEquals(SearchFormActivity.class.getName(), started(splash).getComponent().getClassName());
		assertEquals("Chania", Data.globals.get("regions").get(1));
	}

	@Test
	public void laterStartDownloadsOnlyWhatChanged() throws Exception {
		// Copies stubs/web into a temporary directory so a served file can be edited without
		// touching stubs/web. Files.walk lists each directory before its contents, so every
		// directory exists before its files are copied into it.
		Path web = Files.createTempDirectory("web");
		for (Path p : (Iterable<Path>) Files.walk(Path.of("stubs/web"))::iterator) {
			Path to = web.resolve(Path.of("stubs/web").relativize(p).toString());
			if (Files.isDirectory(p)) Files.createDirectories(to);
			else Files.copy(p, to);
		}
		// The shared server is swapped for one that serves the copy. The finally puts back one
		// that serves stubs/web, even when an assertion fails.
		server.stop();
		server = new DiningServer(new File("stubs/content.json"), web.toFile());
		try {
			startTwiceAndChangeAFile(web);
		} finally {
			server.stop();
			startServer();
		}
	}

	private void startTwiceAndChangeAFile(Path web) throws Exception {
		MainUI splash = start(true);
		File regions = new File(splash.getFilesDir(), "files/regions.txt");
		File notice = new File(splash.getFilesDir(), "files/notice.txt");
		// Kept to prove later that an unchanged file is not downloaded again.
		long downloaded = regions.lastModified();

		splash = start(true);
		assertTrue(broadcasts.toString(), broadcasts.contains("UPDATE_NONEED"));
		assertFalse(broadcasts.contains("UPDATE_ONGOING"));
		assertEquals(SearchFormActivity.class.getName(), started(splash).getComponent().getClassName());

		File changed = web.resolve("files/notice.txt").toFile();
		Files.writeString(changed.toPath(), "Closed on Easter Monday.\n");
		// The new modification time lies ahead of the previous start's. Exactly one UPDATE_ONGOING
		// is expected, the new notice text must be saved, and the modification time of regions.txt
		// must be unchanged.
		changed.setLastModified(System.currentTimeMillis() + 5000);
		splash = start(true);
		assertTrue(broadcasts.contains("UPDATE_NEED"));
		assertEquals(1, broadcasts.stream().filter("UPDATE_ONGOING"::equals).count());
		assertEquals("Closed on Easter Monday.\n", Files.readString(notice.toPath()));
		assertEquals(downloaded, regions.lastModified());
	}

	@Test
	public void unreachableServerOpensSavedDataOnlyWhenContentIsOK() throws Exception {
		server.stop();
		try {
			// start is called with false because, with the server down, no next screen is
			// expected.
			MainUI splash = start(false);
			assertTrue(broadcasts.contains("UPDATE_CHECK_ERROR"));
			assertNull(started(splash));

			Files.copy(Path.of("stubs/content.json"), new File(splash.getFilesDir(), "data.json").toPath());
			content(splash).edit().putBoolean("contentOK", true).commit();
			// Cleared so the assertion below proves the places were read from the saved data.json.
			Data.restaurants = null;
			splash = start(true);
			assertEquals(SearchFormActivity.class.getName(), started(splash).getComponent().getClassName());
			assertEquals("Taverna Agora", Data.restaurants.get(101).getName());
		} finally {
			startServer();
		}
	}

	@Test
	public void cancelStopsTheUpdateAndChecksAgain() throws Exception {
		Queue<Runnable> background = new ArrayDeque<Runnable>();
		// Background tasks are queued instead of run, so each step happens only when the test
		// takes one task and runs it. The first task is the check, and after the looper idles one
		// more task is waiting.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		MainUI splash = Robolectric.buildActivity(MainUI.class).setup().get();
		background.remove().run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, background.size());

		splash.findViewById(R.id.cancelButton).performClick();
		background.remove().run();
		shadowOf(Looper.getMainLooper()).idle();

		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(splash).getBroadcastIntents()) sent.add(i.getAction());
		assertEquals(List.of("UPDATE_CHECK_BEGIN", "UPDATE_NEED", "UPDATE_CHECK_SUCCESS", "UPDATE_ERROR",
				"UPDATE_CHECK_BEGIN"), sent);
		// listFiles returns an empty list both for a missing directory and for an empty one, so
		// either passes this check.
		assertEquals(List.of(), BaseFunctions.listFiles(new File(splash.getFilesDir(), "files")));
		// The default is true, so this passes only when false was actually stored.
		assertFalse(content(splash).getBoolean("contentOK", true));
		assertEquals(1, background.size());

		// Drops the check that was queued after the cancel, so the task the update button queues
		// is the next one run.
		background.clear();
		splash.findViewById(R.id.updateButton).performClick();
		background.remove().run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(splash).getBoolean("contentOK", false));
		splash.findViewById(R.id.nextButton).performClick();
		// Drained in a loop because a task may queue further tasks.
		while (!background.isEmpty()) {
			background.remove().run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// UPDATE_SUCCESS and the next button each load the data and open the search screen.
		assertEquals(SearchFormActivity.class.getName(), started(splash).getComponent().getClassName());
		// Each call to started takes the next intent, so two openings are expected.
		assertEquals(SearchFormActivity.class.getName(), started(splash).getComponent().getClassName());
	}

	@Test
	public void unreadableDataKeepsTheSplashScreenOpen() throws Exception {
		MainUI splash = start(true);
		assertEquals(SearchFormActivity.class.getName(), started(splash).getComponent().getClassName());
		// Valid JSON that lacks the other sections the loader reads.
		Files.writeString(new File(splash.getFilesDir(), "data.json").toPath(), "{\"globals\":{}}");
		MainUI again = Robolectric.buildActivity(MainUI.class).setup().get();
		waitFor(() -> shadowOf(again).getBroadcastIntents().stream().anyMatch(i -> "UPDATE_NONEED".equals(i.getAction())));
		// The pause and the extra idle give any loading that follows UPDATE_NONEED time to finish
		// before the screen is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(again.isFinishing());
		assertNull(started(again));
	}
}
