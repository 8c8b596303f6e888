/*
 * Stand-in for Google Maps v1's OverlayItem: a title and a snippet; the point isn't kept, as
 * nothing renders the map.
 */
package com.google.android.maps;

public class OverlayItem {
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
