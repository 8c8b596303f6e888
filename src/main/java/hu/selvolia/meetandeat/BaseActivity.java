package hu.selvolia.meetandeat;

import android.os.Bundle;
import android.view.View;

import com.google.android.maps.MapActivity;

/**
 * Base of the app's screens. Gives Data the application context and the saved favorites.
 */
public class BaseActivity extends MapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Data.applicationContext = getApplicationContext();
		Data.loadFavorites();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * android:onClick handler of the layouts' back button.
	 */
	public void onButtonClick(View v) {
		finish();
	}
}
