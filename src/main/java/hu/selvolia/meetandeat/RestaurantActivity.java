/*
 * Shows the detail page of one restaurant, found in Data.restaurants by the "restaurant" intent
 * extra. onCreate fills the text rows from the parsed fields and the raw JSON, hides rows whose
 * value is empty, and wires buttons to dial, browser, mail, share, review and map intents. It also
 * toggles the favorite state, centers a map on a pin next to the user's location, and builds a
 * thumbnail gallery. A like or dislike is sent on a background thread, and httpResponseHandler
 * applies the reply on the UI thread. The start flag picks the slide animation, and onResume and
 * onPause switch location tracking on and off.
 */
package hu.selvolia.meetandeat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantActivity extends BaseActivity {
	/**
	 * Set once in onCreate; every listener and the reply handler read it.
	 */
	Restaurant restaurant;
	private Button favorites;
	private MyLocationOverlay myOverlay;
	/**
	 * True only until the first onResume, so the slide-back animation plays only when the user
	 * returns to this page.
	 */
	boolean start;
	// Raised by a vote's tap, so a second tap sends nothing while the first waits for its reply.
	private boolean voting;

	//called after like api request
	Handler httpResponseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// The handler is created while the activity is built on the main thread, so this
				// runs on the UI thread. The reply must hold msg, like and dislike; a missing key
				// throws before the id is recorded.
				JSONObject response = new JSONObject((String)msg.obj);
				AlertDialog.Builder d = new AlertDialog.Builder(RestaurantActivity.this);
				d.setTitle(response.getString("msg"));
				((TextView)findViewById(R.id.like)).setText(response.getString("like"));
				((TextView)findViewById(R.id.dislike)).setText(response.getString("dislike"));
				// Once the id is saved, likeListener and onCreate both see it and send no further
				// vote for this restaurant. Voting stays raised after a success.
				Data.likes.add(restaurant.getId());
				Data.saveLikes();
				d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
				// A page closed before the reply has no window for the dialog.
				if (!isFinishing()) d.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener likeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reloads the saved likes first, so a vote recorded since this page opened is seen
			// before anything is sent.
			Data.loadLikes();
			Integer id = restaurant.getId();
			if (!Data.likes.contains(id) && !voting) {
				voting = true;
				String likeUrl;
				// Both buttons share this listener, and the tapped view's id picks like=1 or
				// like=0.
				if(v.getId() == R.id.like) likeUrl = "http://dining.example/mobile/like.php?r_id="+restaurant.getId()+"&like=1";
				else likeUrl = "http://dining.example/mobile/like.php?r_id="+restaurant.getId()+"&like=0";
				final String url = likeUrl;
				Thread myThread = new Thread(new Runnable(){
					public void run(){
						final HttpClient httpclient = new DefaultHttpClient();
						try {
							HttpGet httpget = new HttpGet(url);
							ResponseHandler<String> responseHandler = new BasicResponseHandler();
							HttpResponse resp = httpclient.execute(httpget);
							// BasicResponseHandler throws for status 300 and above, so errors end
							// in the catch, which tells the user and allows another vote.
							final String responseBody = responseHandler.handleResponse(resp);
							Message msg = new Message();
							msg.obj = responseBody;
							// A 2xx status other than 200 sends no message, so voting stays raised
							// and the counts are not updated.
							if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
								httpResponseHandler.sendMessage(msg);
						}
						catch(Exception e){
							e.printStackTrace();
							// voting and the toast are touched on the UI thread, not on this
							// worker thread.
							runOnUiThread(new Runnable() {
								public void run() {
									voting = false;
									Toast.makeText(RestaurantActivity.this, "The vote could not be sent.", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				});
				myThread.start();

			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		start = true;
		Log.d("RESTAURANTACTIVITY", "started");
		// A missing extra looks up 0. A null result closes the page and returns before any view or
		// overlay is set up.
		restaurant = Data.restaurants.get(getIntent().getIntExtra("restaurant", 0));
		if (restaurant == null) {
			finish();
			return;
		}
		setContentView(R.layout.restaurant);
		((TextView)findViewById(R.id.nav_title)).setText(restaurant.getName());
		EasyTracker.getTracker().sendView(restaurant.getName());
		((TextView)findViewById(R.id.title)).setText(restaurant.getName());
		((TextView)findViewById(R.id.location)).setText(Html.fromHtml("<b>Location:</b> "+Data.globals.get("regions").get(restaurant.getRegion())));


		// The raw JSON keys read in this block are not parsed by Restaurant. A missing one throws
		// and skips the rest of the block, but the favorites, map, gallery and vote setup after
		// the catch still run.
		try {
			((TextView)findViewById(R.id.address)).setText(Html.fromHtml("<b>Address:</b> "+restaurant.getData().getString("pADDRESS")));
			((TextView)findViewById(R.id.hours)).setText(Html.fromHtml("<b>Opening hours:</b> "+restaurant.getData().getString("pOPENINGDATA")));
			String tmp = restaurant.getData().getString("pCONTACT");
			// An empty contact hides the whole phone row. Otherwise the button's own text becomes
			// the number in the dial intent.
			if(tmp.length()>0) {
				((TextView)findViewById(R.id.btn_phone)).setText(tmp);
				findViewById(R.id.btn_phone).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:"+((TextView) v).getText().toString()));
						startActivity(callIntent);
					}
				});
			} else findViewById(R.id.phone_container).setVisibility(View.GONE);

			findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = restaurant.getFacebookShare().replace("#!", "https://facebook.com");
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
			tmp = restaurant.getData().getString("pURL");
			if(tmp.length()>0) {
				((TextView)findViewById(R.id.btn_web)).setText(tmp);
				findViewById(R.id.btn_web).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String url = ((TextView)v).getText().toString();
						if(!url.contains("://")) url = "http://"+url;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				});
			} else findViewById(R.id.web_container).setVisibility(View.GONE);

			tmp = restaurant.getMail();
			if(tmp.length()>0) {
				((TextView)findViewById(R.id.btn_mail)).setText(tmp);
				((TextView)findViewById(R.id.btn_mail)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/html");
						intent.putExtra(Intent.EXTRA_EMAIL, new String[] { restaurant.getMail() });
						startActivity(Intent.createChooser(intent, "Send Email"));
					}
					

				});
			} else findViewById(R.id.mail_container).setVisibility(View.GONE);
			// A page value of zero or one character hides the Facebook row.
			if(restaurant.getFacebookPage().length()>1) {
				findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							String url = restaurant.getFacebookPage().replace("#!", "https://facebook.com");
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else findViewById(R.id.facebook_container).setVisibility(View.GONE);
			
			tmp = "";
			boolean first = true;
			// Joins the names looked up for each cuisine id with ", ", so ids [2, 5] give "name2,
			// name5". An empty list leaves only the label.
			for(Integer key : restaurant.getCuisine()) {
				if(!first) tmp+=", ";
				first = false;
				tmp += Data.globals.get("cusine").get(key);
			}
			((TextView)findViewById(R.id.cuisine)).setText(Html.fromHtml("<b>Cuisine:</b> "+tmp));

			((TextView)findViewById(R.id.open)).setText(Html.fromHtml("<b>Open:</b> "+restaurant.getOpen()));
			
			tmp = "";
			first = true;
			for(Integer key : restaurant.getBestfor()) {
				if(!first) tmp+=", ";
				first = false;
				tmp += Data.globals.get("bestfor").get(key);
			}
			((TextView)findViewById(R.id.bestfor)).setText(Html.fromHtml("<b>Best for:</b> "+tmp));

			((TextView)findViewById(R.id.price)).setText(Html.fromHtml("<b>Price range:</b> "+Data.globals.get("prices").get(restaurant.getPrice())+" \u20ac"));
			// Logs every entry of the prices table and then the restaurant's price, which the row
			// above uses as the index into that table.
			for(int i=0;i<Data.globals.get("prices").size();i++) Log.d("PRICE",Data.globals.get("prices").get(i));
			Log.d("PRICE","restPrice:"+restaurant.getPrice());
			
			tmp = "";
			first = true;
			for(Integer key : restaurant.getFeatures()) {
				if(!first) tmp+=", ";
				first = false;
				tmp += Data.globals.get("features").get(key);
			}
			((TextView)findViewById(R.id.features)).setText(Html.fromHtml("<b>Features:</b> "+tmp));
			
			// Break tags, empty paragraphs and CRLF pairs are stripped before the HTML is parsed,
			// and toString then drops the styling, so plain text is shown.
			Spanned html = Html.fromHtml(restaurant.getData().getString("pDESC").replaceAll("<br />", "").replaceAll("<p>&nbsp;</p>", "").replaceAll("\r\n", ""));
			((TextView)findViewById(R.id.description)).setText(html.toString());
			
			Button pdf = (Button)findViewById(R.id.pdf);
			// pdf is null when the constructor stopped early, and the row is hidden in that case.
			if(restaurant.getPdf() != null && restaurant.getPdf().length()>0) {
				pdf.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String url = restaurant.getPdf();
						if(!url.contains("://")) url = "http://"+url;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				});
			} else findViewById(R.id.pdf_container).setVisibility(View.GONE);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		favorites = (Button)findViewById(R.id.btn_favorites);
		// The button's background shows whether the id is already a favorite when the page opens.
		if(Data.favorites.contains(restaurant.getId())) favorites.setBackgroundResource(R.drawable.btn_favorites_added);
		favorites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Data.favorites.contains(restaurant.getId())) {
					// Each tap flips the state, saves the list and swaps the drawable to match.
					for(int i=0;i<Data.favorites.size();i++) {
						if(Data.favorites.get(i) == restaurant.getId()) Data.favorites.remove(i);
					}
					Data.saveFavorites();
					favorites.setBackgroundResource(R.drawable.btn_favorites_add);
				} else {
					Data.favorites.add(restaurant.getId());
					Data.saveFavorites();
					favorites.setBackgroundResource(R.drawable.btn_favorites_added);
				}
			}
		});
		
		MapView map = (MapView)findViewById(R.id.map);
		// Same microdegree scaling as Restaurant.getGeoPoint; a restaurant without coordinates is
		// centered at the origin.
		GeoPoint gp = new GeoPoint((int)(restaurant.getCoords().x*1E6),(int)(restaurant.getCoords().y*1E6));
		map.getController().setCenter(gp);
		map.getController().setZoom(16);
		// Tracking of the user's location starts here and again in onResume, and stops in onPause,
		// so updates do not run while the page is hidden.
		myOverlay = new MyLocationOverlay(this, map);
		myOverlay.enableMyLocation();
		map.getOverlays().add(myOverlay);
		PlacesOverlaylist oList = new PlacesOverlaylist(this,new BitmapDrawable(BitmapFactory.decodeResource( getResources(), R.drawable.pin )),map);
		oList.disableBalloon();
		oList.addOverlay(new OverlayItem(gp, restaurant.getName(), restaurant.getAddress()));
		map.getOverlays().add(oList);
		map.invalidate();
		
		if(!restaurant.getFeatured()) {
			// Only featured restaurants keep the reviews row.
			findViewById(R.id.revierw_container).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_reviews).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(RestaurantActivity.this,ReviewActivity.class);
					// The id is passed as a String because ReviewActivity reads it with
					// getStringExtra.
					i.putExtra("id",String.valueOf(restaurant.getId()));
					startActivity(i);
				}
			});
		}
		
		LinearLayout gallery = (LinearLayout)findViewById(R.id.gallery);
		ArrayList<String> pictures = restaurant.getPictures();
		// For non-featured restaurants, the gallery is taken out of its scroll view and added
		// straight to gallery_toplevel, filled and centered, so the one thumbnail sits in the
		// middle. It must be removed from the scroll view first, because a view that still has a
		// parent cannot be added elsewhere.
		if(!restaurant.getFeatured()) {
			((HorizontalScrollView)findViewById(R.id.gallery_scrollview)).removeAllViews();
			((ViewGroup)findViewById(R.id.gallery_toplevel)).removeAllViews();
			((ViewGroup)findViewById(R.id.gallery_toplevel)).addView(gallery);
			gallery.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			gallery.setGravity(Gravity.CENTER);
		}
		String picUrl;
		// featured restaurants show up to six thumbnails, others only one
		for(int i=0;i<pictures.size();i++) {
			if(restaurant.getFeatured()&&i>5) continue;
			if(!restaurant.getFeatured()&&i>0) continue;
			picUrl = pictures.get(i);
			RelativeLayout rel = new RelativeLayout(this);
			rel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LayoutInflater l = LayoutInflater.from(this);
			l.inflate(R.layout.image_thumb, rel);
			WebCacheImageView thumb = (WebCacheImageView)rel.findViewById(R.id.webCacheImageView);
			// The full thumbnail URL is base_domain, then pic_medium_path with @ID@ replaced by
			// the restaurant id, then the file name.
			picUrl = getString(R.string.base_domain)+getString(R.string.pic_medium_path).replace("@ID@", String.valueOf(restaurant.getId()))+picUrl;
			Log.d("RESTAURANT","pic: "+picUrl);
			thumb.openHttpImage(picUrl);
			// The loop index is copied to a final local so the click listener can pass the tapped
			// thumbnail's position.
			final int index = i;
			rel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(RestaurantActivity.this,GalleryActivity.class);
					// The gallery gets URLs for all pictures, even when only one thumbnail is
					// shown, and opens at the tapped one. The "@PIC@" placeholder is filled per
					// picture by getImageUrls.
					intent.putExtra("images",restaurant.getImageUrls(getString(R.string.base_domain)+getString(R.string.pic_medium_path).replace("@ID@", String.valueOf(restaurant.getId()))+"@PIC@"));
					intent.putExtra("selected", index);
					startActivity(intent);
				}
			});
			gallery.addView(rel);
		}
		Data.loadLikes();
		Integer id = restaurant.getId();

		Button like = (Button)findViewById(R.id.like);
		like.setText(String.valueOf(restaurant.getLike()));
		// The buttons get no listener once the restaurant has been voted on, so they show the
		// counts but do nothing.
		if(!Data.likes.contains(id)) like.setOnClickListener(likeListener);
		
		Button dislike = (Button)findViewById(R.id.dislike);
		dislike.setText(String.valueOf(restaurant.getDislike()));
		if(!Data.likes.contains(id)) dislike.setOnClickListener(likeListener);

		View.OnClickListener mapClick = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?daddr="+restaurant.getCoords().x+","+restaurant.getCoords().y));
				
				// daddr carries latitude then longitude, and setPackage limits the intent to the
				// Google Maps app.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setPackage("com.google.android.apps.maps");
				startActivity(intent); 
			}
		};
		// Tapping the map overlay and tapping the directions button both open navigation to the
		// restaurant.
		findViewById(R.id.map_overlay).setOnClickListener(mapClick);
		findViewById(R.id.get_directions).setOnClickListener(mapClick);

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		// The first resume after onCreate keeps the opening slide; later resumes play the slide
		// from the right.
		if(!start) overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		start = false;
		super.onResume();
		myOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myOverlay.disableMyLocation();
	}
	@Override
	public void onButtonClick(View v) {
		// Only the back button is handled; any other id is ignored.
		int id = v.getId();
		switch(id) {
		case R.id.btn_back:
			this.finish();
			break;
		default: break;
		}
	}
}
