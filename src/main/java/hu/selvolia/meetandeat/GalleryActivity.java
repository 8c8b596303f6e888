/*
 * Shows the pictures whose URLs come in the intent's images list in a Gallery, with one
 * WebCacheImageView per item loading its URL, and then selects the position given as selected, or
 * 0 when that extra is absent.
 */
package hu.selvolia.meetandeat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import java.util.ArrayList;

/**
 * Full pictures of a place from the "images" URL list, opened at the "selected" index.
 */
public class GalleryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		ArrayList<String> images = getIntent().getStringArrayListExtra("images");
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ArrayAdapter<String>(this, 0, images) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored, so every call builds a fresh view and starts a new load
				// of its URL.
				WebCacheImageView image = new WebCacheImageView(getContext());
				image.openHttpImage(getItem(position));
				return image;
			}
		});
		gallery.setSelection(getIntent().getIntExtra("selected", 0));
	}
}
