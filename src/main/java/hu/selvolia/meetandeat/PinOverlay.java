/*
 * Map overlay whose items live in a list filled one at a time through addOverlay; ItemizedOverlay
 * reads them back through size and createItem.
 */
package hu.selvolia.meetandeat;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/*
 * MapOverlay with adding option
 */
public class PinOverlay extends ItemizedOverlay<OverlayItem>{
	private List<OverlayItem> list = new ArrayList<OverlayItem>();

	public PinOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return list.get(i);
	}

	@Override
	public int size() {
		return list.size();
	}

	public void addOverlay(OverlayItem overlay) {
		list.add(overlay);
		// Needed after each add so the base class re-reads the items.
		this.populate();
	}
}
