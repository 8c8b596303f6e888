/*
 * Keeps the app's shared in-memory data in static fields: lookup tables and restaurants built from
 * server JSON, banners, and the user's favorite and liked ids. The id lists persist in
 * SharedPreferences as semicolon-joined strings. Their load and save methods do nothing until
 * applicationContext has been set.
 */
package hu.selvolia.meetandeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {
	/**
	 * Maps each global category name to its table of numeric id to label, as built by setGlobals.
	 */
	public static Map<String,Map<Integer,String>> globals;
	public static Map<Integer,Restaurant> restaurants;
	public static ArrayList<Integer> favorites=null; 	
	public static ArrayList<Integer> likes=null; 	
	public static Context applicationContext=null;
	public static String  shareUrl="";
	public static ArrayList<Banner> banners=null;
	
	
	
	/**
	 * Replaces the whole table. A category whose value is not a JSON object still gets an empty
	 * map, because the put runs first. Sub-keys must be integer strings, since only JSONException
	 * is caught here.
	 */
	public static void setGlobals(JSONObject g){
		globals=new HashMap<String,Map<Integer,String>>();
		Iterator<String> iter=g.keys();
		while (iter.hasNext()){
			String key=iter.next();
			Log.d("GLOBAL","key:"+key);
			globals.put(key, new HashMap<Integer,String>());
			try {
				JSONObject mGlobal=g.getJSONObject(key);
				Iterator<String> iter2=mGlobal.keys();
				while(iter2.hasNext()){
					String k2=iter2.next();
					Log.d("GLOBAL","subkey:"+k2+"="+mGlobal.getString(k2));
					globals.get(key).put(Integer.parseInt(k2), mGlobal.getString(k2));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the map; an entry whose key is not an integer, or whose Restaurant fails to build,
	 * is logged and skipped.
	 */
	public static void setRestaurants(JSONObject rest){
		restaurants=new HashMap<Integer, Restaurant>();
		Iterator<String> iter = rest.keys();
		while (iter.hasNext()){
			try {
				int key=Integer.parseInt(iter.next());
				restaurants.put(key,new Restaurant(rest.getJSONObject(Integer.toString(key))));
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An empty stored string splits into one empty token that fails to parse, so no saved
	 * favorites gives an empty list; "3;12" gives [3, 12].
	 */
	public static void loadFavorites(){
		if (applicationContext!=null){
			favorites= new ArrayList<Integer>();
			String tmp=applicationContext.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("favorites", "");
			String[] fav=tmp.split(";");
			for (String f:fav){
				try{
					favorites.add(Integer.parseInt(f));
				}
				catch(Exception e){
					
				}
			}
		}
	}
	
	/**
	 * Joins ids with semicolons, e.g. [3, 12] becomes "3;12", which is the format loadFavorites
	 * reads back; commit writes synchronously.
	 */
	public static void saveFavorites(){
		if ((applicationContext!=null) && (favorites!=null)){
			String tmp="";
			for (int i=0;i<favorites.size();i++){
				if (i>0){
					tmp+=";";
				}
				tmp+=favorites.get(i).toString();
			}
			
			SharedPreferences prefs = applicationContext.getSharedPreferences("favorites", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit=prefs.edit();
			edit.putString("favorites", tmp);
			edit.commit();
		}
	}

	/**
	 * Uses the same format as favorites, kept in its own "likes" preferences file.
	 */
	public static void loadLikes(){
		if (applicationContext!=null){
			likes= new ArrayList<Integer>();
			String tmp=applicationContext.getSharedPreferences("likes", Context.MODE_PRIVATE).getString("likes", "");
			String[] fav=tmp.split(";");
			for (String f:fav){
				try{
					likes.add(Integer.parseInt(f));
				}
				catch(Exception e){
					
				}
			}
		}
	}
	
	public static void saveLikes(){
		if ((applicationContext!=null) && (likes!=null)){
			String tmp="";
			for (int i=0;i<likes.size();i++){
				if (i>0){
					tmp+=";";
				}
				tmp+=likes.get(i).toString();
			}
			
			SharedPreferences prefs = applicationContext.getSharedPreferences("likes", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit=prefs.edit();
			edit.putString("likes", tmp);
			edit.commit();
		}
	}
	public static void trackEvent() {
	}

	public static void setBanners(JSONArray array) {
		banners=Banner.createFromJSONArray(array);
		
	}

}
