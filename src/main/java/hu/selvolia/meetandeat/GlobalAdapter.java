/*
 * Feeds one global lookup table from Data.globals into a Spinner. The labels become the adapter's
 * items, and each row's id is the lookup key rather than its position. Rows wrap the platform
 * spinner layouts in a LinearLayout, and the closed view shows its text in a fixed color.
 */
package hu.selvolia.meetandeat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalAdapter extends ArrayAdapter<String> {

	private HashMap<Integer,String> data = new HashMap<Integer, String>();  
	/**
	 * Runs parallel to the adapter items: keySet.get(i) is the key whose label sits at position i.
	 */
	private ArrayList<Integer> keySet= new ArrayList<Integer>();
	
	public GlobalAdapter(final Context context, String global) {
        super(context,
                android.R.layout.simple_spinner_item);
		// Data.globals must already hold this category; otherwise get returns null and putAll
		// throws. Item order follows HashMap iteration, not key order.
		data.putAll(Data.globals.get(global));
		for (Integer key:data.keySet()){
			add(data.get(key));
			keySet.add(key);
		}
	}
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = new LinearLayout(parent.getContext());
            LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, ((LinearLayout) convertView));
        }
		final TextView label = (TextView) convertView.findViewById(android.R.id.text1);
        label.setText(getItem(position));
        return convertView;
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new LinearLayout(parent.getContext());
            LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_item, ((LinearLayout) convertView));
        }
        TextView label = (TextView) convertView.findViewById(android.R.id.text1);
        label.setText(getItem(position));
        label.setTextColor(0xfff45c02);
        
        return convertView;
    }
	
	/**
	 * Returns the global key, e.g. a label at position 0 with key 5 gives id 5, so callers can map
	 * a selection back to its id.
	 */
	@Override
	public long getItemId(int position)
    {
        return keySet.get(position);
    }

}
