/*
 * Opens the reviews web page for the restaurant id passed as the string extra "id", and closes at
 * once when it is missing. The page is scaled so a layout 640 pixels wide fits the screen.
 */
package hu.selvolia.meetandeat;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

public class ReviewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review);
		
		String id = getIntent().getStringExtra("id");
		if(id == null) {
			finish();
			return;
		}
		
		WebView webView = (WebView)findViewById(R.id.webView);
	    String url = "http://www.dining.example/mobile/index.php?r_id="+id;
		webView.loadUrl(url);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The scale is a percentage, for example a 480-pixel-wide screen gives 48000 / 640 = 75.
		int width = display.getWidth()*100;
		webView.setInitialScale(width/640);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}
}
