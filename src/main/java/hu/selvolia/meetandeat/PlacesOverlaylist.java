/*
 * A pin overlay whose tap shows a balloon holding the tapped item. The balloon is created on the
 * first tap, added to the map view held at that moment, and reused afterwards. Once disableBalloon
 * has been called, taps return false and are left unhandled.
 */
package hu.selvolia.meetandeat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Pin overlay that shows a balloon with the tapped pin's title and snippet.
 */
public class PlacesOverlaylist extends PinOverlay {
	private Context context;
	private MapView mapView;
	private BalloonOverlayView<OverlayItem> balloon;
	private boolean balloonEnabled = true;

	public PlacesOverlaylist(Context context, Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.context = context;
		this.mapView = mapView;
	}

	/**
	 * Only a balloon not yet created is added to the new view; a balloon that already exists stays
	 * in the view it was added to.
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public void disableBalloon() {
		balloonEnabled = false;
	}

	@Override
	protected boolean onTap(int index) {
		if (!balloonEnabled) {
			return false;
		}
		if (balloon == null) {
			balloon = new BalloonOverlayView<OverlayItem>(context, 0);
			mapView.addView(balloon);
		}
		balloon.setData(getItem(index), null);
		return true;
	}
}
