package hu.selvolia.meetandeat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.DiningServer;

/**
 * Runs each test class against the server stand-in, serving stubs/content.json and stubs/web.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	static DiningServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new DiningServer(new File("stubs/content.json"), new File("stubs/web"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Fills Data from the content file, as MainUI.loadData does from data.json. */
	static void loadContent() throws Exception {
		JSONObject data = new JSONObject(BaseFunctions.readFileToString(new File("stubs/content.json")));
		Data.setGlobals(data.getJSONObject("globals"));
		Data.setRestaurants(data.getJSONObject("places"));
		Data.setBanners(data.getJSONArray("banners"));
		Data.shareUrl = data.getString("ANDROID_SHARE");
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity the intent names, as Android would. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
