/*
 * Shows the about-us HTML page bundled in the app's assets inside a WebView, and logs one
 * analytics event with category "ui_action" each time the screen is created.
 */
package hu.selvolia.meetandeat;

import android.os.Bundle;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/about_us/about_us.html");
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		EasyTracker.getTracker().constructEvent("ui_action", "activity", "AboutUs", 0L);

	}

}
