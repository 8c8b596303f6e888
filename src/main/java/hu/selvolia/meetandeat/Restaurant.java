/*
 * Turns one restaurant record, given as a JSON object, into typed fields, and keeps the raw object
 * for callers that need keys this class does not parse. The constructor is the only writer; every
 * getter hands back the stored value, and the lists are returned as they are, not copied.
 * getCoords and getGeoPoint turn the parsed coordinates into map positions. getImageUrls builds
 * one URL per picture name from a template.
 */
package hu.selvolia.meetandeat;

import android.graphics.PointF;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Restaurant {
	private int id;
	private int price;
	private int region;
	private String name;
	private String address;
	private String pdf;
	private String open;
	/**
	 * Starts as "" so a caller can check its length even when parsing stops before pEMAIL.
	 */
	private String mail = "";
	private String facebook_share;
	private String facebook_page;
	private ArrayList<Integer> bestfor = new ArrayList<Integer>();
	private ArrayList<Integer> cuisine = new ArrayList<Integer>();
	private ArrayList<String> pictures = new ArrayList<String>();
	private ArrayList<Integer> features = new ArrayList<Integer>();
	private PointF coords;
	private JSONObject data;
	private int like;
	private int dislike;
	private boolean featured;
	
	/**
	 * Keeps the source object as data. A JSONException stops parsing at the failing key, so every
	 * later field keeps its default (0, false, null, or empty for the mail and the lists).
	 */
	public Restaurant(JSONObject restaurant) {
		data = restaurant;
		try {
			id = restaurant.getInt("pID");
			Log.d("RESTAURANT","id: "+id);
			name = restaurant.getString("pNAME");
			pdf = restaurant.getString("pPDF_FILENAME");
			address = restaurant.getString("pADDRESS");
			try {
				// This inner catch takes any exception, so a missing pOPEN becomes "" and parsing
				// goes on, unlike every other required key.
				open = restaurant.getString("pOPEN");
			} catch (Exception e) {
				open = "";
			}
			// The price arrives as a string; a NumberFormatException is not a JSONException, so a
			// non-numeric value leaves the constructor instead of being caught below.
			price = Integer.parseInt(restaurant.getString("pPRICE"));
			region = restaurant.getInt("pPLACEID2");
			like = restaurant.getInt("pLIKE");
			dislike = restaurant.getInt("pDISLIKE");
			facebook_share = restaurant.getString("rFACEBOOK_SHARE");
			facebook_page = restaurant.getString("pFACEBOOK_PAGE");
			mail = restaurant.getString("pEMAIL");
			featured = false;
			// Only the exact string "y" marks a restaurant as featured; "Y" or "yes" leaves it
			// false.
			if (restaurant.getString("pFEATURED").contentEquals("y")) featured = true;
			// The three integer arrays are optional: an absent key leaves its list empty instead
			// of stopping the parse.
			bestfor = new ArrayList<Integer>();
			JSONArray tmp;
			int i;
			if (restaurant.has("bestfor")) {
				tmp = restaurant.getJSONArray("bestfor");
				for(i=0;i<tmp.length();i++) {
					bestfor.add(tmp.getInt(i));
				}
			}
			cuisine = new ArrayList<Integer>();
			if (restaurant.has("cusine")) {
				tmp = restaurant.getJSONArray("cusine");
				for(i=0;i<tmp.length();i++) {
					cuisine.add(tmp.getInt(i));
				}
			}
			features = new ArrayList<Integer>();
			if (restaurant.has("features")) {
				tmp = restaurant.getJSONArray("features");
				for(i=0;i<tmp.length();i++) {
					features.add(tmp.getInt(i));
				}
			}
			// x holds the latitude (pLAT) and y the longitude (pLONG), both parsed from strings;
			// as with the price, a bad number escapes the catch below.
			coords = new PointF(Float.parseFloat(restaurant.getString("pLAT")),Float.parseFloat(restaurant.getString("pLONG")));
			pictures = new ArrayList<String>();
			if (restaurant.has("pictures")) {
				tmp = restaurant.getJSONArray("pictures");
				JSONObject pic;
				for(i=0;i<tmp.length();i++) {
					pic = tmp.getJSONObject(i);
					// Each picture entry is an object, and only its pPICNAME file name is kept.
					pictures.add(pic.getString("pPICNAME"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getId() {
		return id;
	}

	public int getPrice() {
		return price;
	}

	public int getRegion() {
		return region;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public ArrayList<Integer> getBestfor() {
		return bestfor;
	}

	public ArrayList<Integer> getCuisine() {
		return cuisine;
	}

	public ArrayList<Integer> getFeatures() {
		return features;
	}
	
	public PointF getCoords() {
		// Coordinates stay null when parsing stopped before them, so callers get the origin
		// instead of null.
		if (coords == null) {
			return new PointF(0,0);
		}
		return coords;
	}

	public JSONObject getData() {
		return data;
	}

	public boolean getFeatured() {
		return featured;
	}
	
	public GeoPoint getGeoPoint() {
		if(getCoords() == null) return new GeoPoint(0,0);
		// Scales degrees to microdegrees and truncates, for example a latitude of 47.5 becomes
		// 47500000.
		return new GeoPoint((int)(getCoords().x*1E6),(int)(getCoords().y*1E6));
	}

	public ArrayList<String> getPictures() {
		return pictures;
	}

	public String getPdf() {
		return pdf;
	}

	public int getLike() {
		return like;
	}

	public int getDislike() {
		return dislike;
	}

	public String getFacebookShare() {
		return facebook_share;
	}

	public String getFacebookPage() {
		return facebook_page;
	}

	public String getOpen() {
		return open;
	}

	public String getMail() {
		return mail;
	}

	public ArrayList<String> getImageUrls(String path) {
		ArrayList<String> tmp = new ArrayList<String>();
		for(String image : getPictures()) {
			tmp.add(path.replace("@PIC@", image));
		}
		return tmp;
	}
}
