package hu.selvolia.meetandeat;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter of the suggestion form's owner question.
 */
public class OwnerAdapter extends ArrayAdapter<String> {

	public OwnerAdapter(Context context) {
		super(context, R.layout.spinner_textview);
	}
}
