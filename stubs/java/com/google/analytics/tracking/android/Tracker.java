/*
 * Stand-in for Google Analytics v2's Tracker: logs the views and events it is given, sends
 * nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendView(String appScreen) {
		Log.d("Tracker", "view: " + appScreen);
	}

	public void constructEvent(String category, String action, String label, Long value) {
		Log.d("Tracker", "event: " + category + "/" + action + "/" + label + "/" + value);
	}
}
