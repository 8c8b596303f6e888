/*
 * Builds the pop-up balloon for a map overlay item. The constructor inflates a fixed layout once
 * and keeps its title, snippet and icon views, and setData refills them for whichever item is
 * tapped. Title and snippet are hidden when the item has none, and the icon opens a given Intent
 * when clicked.
 */
package hu.selvolia.meetandeat;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	private LinearLayout layout;
	private ImageView icon;
	private TextView title;
	private TextView snippet;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);

		// The bottom padding is the caller's offset, which lifts the balloon content above its
		// anchor by that many pixels; the sides get a fixed 10.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing layout as root attaches the inflated views to it, so the lookups below search
		// that subtree.
		View v = inflater.inflate(R.layout.balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		icon = (ImageView) v.findViewById(R.id.balloon_icon);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}

	public void setData(Item item, final Intent intent) {
		layout.setVisibility(VISIBLE);
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(GONE);
		}
		if (item.getSnippet() != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(GONE);
		}
		// With a null intent, the icon keeps whatever listener an earlier call set.
		if (intent != null) {
			icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getContext().startActivity(intent);
				}
			});
		}
	}
}
