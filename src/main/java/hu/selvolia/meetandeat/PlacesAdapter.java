/*
 * List adapter that builds its rows from the global Data.restaurants map. The map is filtered once
 * in the constructor by a positional filter array and then ordered: random picks first, then by
 * distance when nearby is set, otherwise featured first and then by name. getView fills each row
 * from a Restaurant plus names looked up in Data.globals, and shows distance only once a location
 * is known. getOverlays turns the same filtered list into map pins.
 */
package hu.selvolia.meetandeat;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Set;

public class PlacesAdapter extends BaseAdapter{
	/**
	 * These are positions in the filters array, not values: filters[i] is read with meaning i, and
	 * a value of 0 or less leaves that filter off.
	 */
	public static final int FILTER_REGIONS = 0;
	public static final int FILTER_CUISINE = 1;
	public static final int FILTER_PRICE = 2;
	public static final int FILTER_BESTFOR = 3;
	public static final int FILTER_NEARBY = 4;
	public static final int FILTER_FAVORITES = 5;
	public static final int FILTER_RANDOM = 6;

	private ArrayList<Restaurant> data;
	private Location location;
	private boolean nearby = false;
	private boolean random = false;

	public PlacesAdapter(int[] filters, Location loc){
		setLocation(loc);
		setFilters(filters);
	}

	/**
	 * Example: {3, 0, 2, 0, 0, 0, 0} keeps only restaurants in region 3 with price 2; positions
	 * past 6 fall to the default case and are ignored.
	 */
	private void setFilters(int[] filters){
		for(int val: filters){
			Log.d("FILTER", "VAL:"+ val);
		}
		data = new ArrayList<Restaurant>();
		Set<Integer> keys = Data.restaurants.keySet();
		for(Integer key: keys){
			boolean result = true;
			Restaurant rest = Data.restaurants.get(key);
			for(int i = 0; i < filters.length; i++){
				int filter = filters[i];
				switch(i){
				case PlacesAdapter.FILTER_REGIONS:
					if(filter > 0 && rest.getRegion() != filter){
						result = false;
					}
					break;
				case PlacesAdapter.FILTER_CUISINE:
					if(filter > 0 && !rest.getCuisine().contains(filter)){
						result = false;
					}
					break;
				case PlacesAdapter.FILTER_PRICE:
					if(filter > 0 && rest.getPrice() != filter){
						result = false;
					}
					break;
				case PlacesAdapter.FILTER_BESTFOR:
					if(filter > 0 && !rest.getBestfor().contains(filter)){
						result = false;
					}
					break;
				case PlacesAdapter.FILTER_NEARBY:
					// Excludes nothing; it only switches the ordering below to distance.
					if(filter > 0){
						nearby = true;
					}
					break;
				case PlacesAdapter.FILTER_FAVORITES:
					if(filter > 0 && !Data.favorites.contains(rest.getId())){
						result = false;
					}
					break;
				// Also only a flag, and unlike nearby it is reset when the value is 0 or less.
				case PlacesAdapter.FILTER_RANDOM:
					if(filter > 0){
						random = true;
					}else{
						random = false;
					}
					break;
				default:
					break;
				}
			}
			if(result){
				data.add(rest);
			}
		}

		//randomly chosen restaurants from the filtered ones, at most 10
		if(random){
			ArrayList<Restaurant> tmp = new ArrayList<Restaurant>();
			int max = 10;
			if(data.size() < max){
				max = data.size();
			}
			// Draws without repeats because each pick is removed from data: 25 matches give 10
			// distinct restaurants, and 4 matches give all 4 in random order.
			for(int i = 0; i < max; i++){
				Random r = new Random();
				int rnd = r.nextInt(data.size());
				tmp.add(data.get(rnd));
				data.remove(rnd);
			}
			data = tmp;
		}

		//ordering by distance if filter NEARBY is set, only 10 elements shown
		if(nearby){
			// With no location getDistanceMeters returns 0 for every restaurant, so each compare
			// is 0 and the stable sort keeps the current order.
			Collections.sort(data, new Comparator<Restaurant>(){
				@Override
				public int compare(Restaurant r1, Restaurant r2) {
					Log.d("SORTLOCATION", "nearby: "+getDistanceMeters(r1));
					return getDistanceMeters(r1) - getDistanceMeters(r2);
				}
			});
			ArrayList<Restaurant> tmp = new ArrayList<Restaurant>();
			int max = 10;
			if(data.size() < max){
				max = data.size();
			}
			for(int i = 0; i < max; i++){
				tmp.add(data.get(i));
			}
			data = tmp;
			// Returns so the featured/name ordering below does not undo the distance order.
			return;
		}

		//otherwise featured ones first, then orders by name asc

		Collections.sort(data, new Comparator<Restaurant>(){
			@Override
			public int compare(Restaurant r1, Restaurant r2) {
				// Featured status overrides the name comparison; the name order decides only when
				// both or neither are featured.
				int relation = r1.getName().compareTo(r2.getName());
				if(r1.getFeatured() && !r2.getFeatured()){
					relation = -1;
				}else if(!r1.getFeatured() && r2.getFeatured()){
					relation = 1;
				}
				return relation;
			}
		});
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Restaurant getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row id is the restaurant id, not the position.
		return data.get(index).getId();
	}

	@Override
	public View getView(int index, View convertView, ViewGroup vg) {
		// Rows are recycled: a new LinearLayout with place_list_item inflated into it is built
		// only when there is nothing to reuse, and every field is rewritten below.
		if(convertView == null){
			convertView = new LinearLayout(vg.getContext());
			LayoutInflater.from(vg.getContext())
				.inflate(R.layout.place_list_item, (ViewGroup)convertView);
		}
		((TextView)convertView.findViewById(R.id.title)).setText(data.get(index).getName());
		int regionId = data.get(index).getRegion();
		// Region and cuisine ids become display names through maps in Data.globals keyed "regions"
		// and "cusine".
		String regionString = Data.globals.get("regions").get(regionId);
		((TextView)convertView.findViewById(R.id.region)).setText(regionString);
		if(location!=null)((TextView)convertView.findViewById(R.id.distance)).setText(getDistance(data.get(index)));
		((TextView)convertView.findViewById(R.id.address)).setText(data.get(index).getAddress());
		String cuisine = "";
		boolean first = true;
		// first keeps a separator off the front, so two cuisines give "Name1, Name2".
		for(Integer key: data.get(index).getCuisine()){
			if(!first)
				cuisine = cuisine + ", ";
			first = false;
			cuisine = cuisine + Data.globals.get("cusine").get(key);
		}
		((TextView)convertView.findViewById(R.id.cuisine)).setText(cuisine);
		if(data.get(index).getFeatured()){
			convertView.findViewById(R.id.item_container).setBackgroundResource(R.drawable.list_bg_featured);
		}else{
			convertView.findViewById(R.id.item_container).setBackgroundResource(R.drawable.list_bg_normal);
		}

		((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return convertView;
	}

	/**
	 * The constructor calls this before setFilters, while nearby is still false; later calls only
	 * repaint the rows, and the filtered list and its order are not recomputed.
	 */
	public void setLocation(Location location) {
		this.location = location;
		if(nearby){
			this.notifyDataSetChanged();
		}
	}

	private String getDistance(Restaurant rest){
		if(this.location == null){
			return "Computing…";
		}
		Location myLocation = new Location("");
		myLocation.setLatitude(rest.getCoords().x);
		myLocation.setLongitude(rest.getCoords().y);
		// Coords x is used as latitude and y as longitude.
		int distance = (int)myLocation.distanceTo(this.location);
		String s = "" + distance + " m";
		// Integer division: 2500 m shows as "2 Km", while exactly 1000 stays "1000 m".
		if (distance > 1000)
			s = "" + (distance / 1000) + " Km";
		return s;
	}

	/**
	 * The same measure as getDistance, but as a number for sorting, and 0 without a location.
	 */
	private int getDistanceMeters(Restaurant rest){
		if(this.location==null){
			return 0;
		}
		Location myLocation = new Location("");
		myLocation.setLatitude(rest.getCoords().x);
		myLocation.setLongitude(rest.getCoords().y);
		return (int)myLocation.distanceTo(this.location);
	}

	public PlacesOverlaylist getOverlays(MapView mv){
		PlacesOverlaylist oList = new PlacesOverlaylist(mv.getContext(), new BitmapDrawable(
				BitmapFactory.decodeResource(mv.getContext().getResources(), R.drawable.pin)), mv);
		if(mv != null){
			oList.setMapView(mv);
		}
		// Restaurants without coords get no pin, so the pin count can be below getCount().
		for(int cnt = 0; cnt < data.size(); cnt++){
			if(data.get(cnt).getCoords() != null){
				OverlayItem overlayitem = new OverlayItem(data.get(cnt).getGeoPoint(), data.get(cnt).getName(), data.get(cnt).getAddress());
				oList.addOverlay(overlayitem);
			}
		}
		return oList;
	}
}
