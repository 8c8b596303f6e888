/*
 * Holds one promotional banner parsed from the server's JSON. The static factories turn a JSON
 * array or object into Banner instances, and every field starts at a default, so a partly parsed
 * record is still usable.
 */
package hu.selvolia.meetandeat;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
	
	private long banner_id=0;
	private long display_mobile_date=0;
	private String imagefile="";
	private String url="";
	private int mobile_duration=5000;
	private String banner_text="";
	
	/**
	 * Elements that are not JSON objects are logged and dropped, so the list can be shorter than
	 * the array; an empty array yields an empty list.
	 */
	public static ArrayList<Banner> createFromJSONArray(JSONArray json) {
		ArrayList<Banner> result = new ArrayList<Banner>();
		for (int i = 0; i < json.length(); i++) {
			try {
				result.add(Banner.createFromJSON(json.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Never returns null: fields are set in order until the first missing key or bad date, and
	 * every field after that point keeps its default.
	 */
	public static Banner createFromJSON(JSONObject json) {
		
		Banner result = new Banner();
		try {
			result.setBanner_id(json.getLong("banner_id"));
			// The date string is parsed with the shared phpDate format and stored as epoch
			// milliseconds.
			result.setDisplay_mobile_date(BaseFunctions.phpDate.parse(json.getString("display_mobile_date")).getTime());
			result.setImagefile(json.getString("imagefile"));
			result.setUrl(json.getString("url"));
			// The server sends seconds and this stores milliseconds, e.g. 7 becomes 7000, the same
			// unit as the 5000 default.
			result.setMobile_duration(json.getInt("mobile_duration")*1000);
			result.setBanner_text(json.getString("banner_text"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;

	}

	public long getBanner_id() {
		return banner_id;
	}

	public void setBanner_id(long banner_id) {
		this.banner_id = banner_id;
	}

	public long getDisplay_mobile_date() {
		return display_mobile_date;
	}

	public void setDisplay_mobile_date(long display_mobile_date) {
		this.display_mobile_date = display_mobile_date;
	}

	public String getImagefile() {
		return imagefile;
	}

	public void setImagefile(String imagefile) {
		this.imagefile = imagefile;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMobile_duration() {
		return mobile_duration;
	}

	public void setMobile_duration(int mobile_duration) {
		this.mobile_duration = mobile_duration;
	}

	public String getBanner_text() {
		return banner_text;
	}

	public void setBanner_text(String banner_text) {
		this.banner_text = banner_text;
	}
	
	
}
