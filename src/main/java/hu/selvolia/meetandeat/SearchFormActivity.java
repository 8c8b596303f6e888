/*
 * Builds the search screen: four spinners filled from GlobalAdapter lists, a nearby switch, a
 * rotating spotlight of images, and buttons that share, explain the price range or open the about
 * screen. The result and favorites buttons go straight to getList; the shake button and a detected
 * phone shake reach it through the shake listener. getList packs the selections into a seven-int
 * filters array and starts PlacesListActivity. The accelerometer listener is registered in
 * onCreate and onResume and removed in onStop and right after a detected shake, so one shake opens
 * one list.
 */
package hu.selvolia.meetandeat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchFormActivity extends BaseActivity implements SensorEventListener {

	private Spinner locationArea;
	private Spinner cuisine;
	private Spinner priceRange;
	private Spinner bestFor;
	private Spinner nearby;

	/**
	 * Builds the filters array and starts PlacesListActivity. The slot order is location, cuisine,
	 * price, best-for, nearby, favorites, shake. An int[] carries no names, so that order is the
	 * only key to each slot. Spinner item ids are cast from long to int.
	 */
	View.OnClickListener getList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 1 only for the favorites button; the result button, the shake button and the view
			// built in onSensorChanged all give 0.
			int fav = v.getId() == R.id.btn_favorites ? 1 : 0;
			// The switch's true maps to 0 here and false to 1.
			int nearby = ((Switch) findViewById(R.id.nearby_switch)).getValue() ? 0 : 1;

			Intent i = new Intent(SearchFormActivity.this, PlacesListActivity.class);
			int[] filters = new int[] {
					(int) locationArea.getSelectedItemId(),
					(int) cuisine.getSelectedItemId(),
					(int) priceRange.getSelectedItemId(),
					(int) bestFor.getSelectedItemId(),
					nearby,
					fav,
					0
			};

			// Both the shake button and the synthetic view from onSensorChanged carry R.id.shake,
			// so either one sets the last slot to 1.
			if (v.getId() == R.id.shake)
				filters[6] = 1;
				
			i.putExtra("filters", filters);

			startActivity(i);

		}

	};

	/**
	 * Vibrates for 300 ms and then runs the same path as the result button. The view is passed
	 * through unchanged, because its id decides the favorites and shake slots.
	 */
	private View.OnClickListener shake = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((Vibrator) SearchFormActivity.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
			getList.onClick(v);
		}
	};

	private View.OnClickListener info = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener share = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The URL is opened with ACTION_VIEW, so whichever installed app handles that URI
			// shows it.
			String url = Data.shareUrl;
			Log.d("SHARE", "url: " + url);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	};

	private View.OnClickListener priceRangeQuestion = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder b = new AlertDialog.Builder(SearchFormActivity.this);
			b.setTitle("Price Range");
			b.setMessage("Price range is approximate and relative and are based on the per person price of an average 3-course meal without alcoholic beverages.");
			b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			b.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_form);

		// Passing the container as root attaches the navigation views to it.
		LayoutInflater.from(this).inflate(R.layout.navigation_layout, (ViewGroup) findViewById(R.id.navigationContainer));

		((TextView) findViewById(R.id.title)).setText("Meet & Eat in Crete");

		locationArea = (Spinner) findViewById(R.id.filter_location_area);
		cuisine = (Spinner) findViewById(R.id.filter_cuisine);
		priceRange = (Spinner) findViewById(R.id.filter_price_range);
		bestFor = (Spinner) findViewById(R.id.filter_best_for);

		// Each key names a list for GlobalAdapter; the item id of the chosen entry becomes the
		// matching filter value in getList.
		locationArea.setAdapter(new GlobalAdapter(this, "regions"));
		cuisine.setAdapter(new GlobalAdapter(this, "cusine"));
		priceRange.setAdapter(new GlobalAdapter(this, "prices"));
		bestFor.setAdapter(new GlobalAdapter(this, "bestfor"));

		findViewById(R.id.btn_favorites).setOnClickListener(getList);
		findViewById(R.id.btn_show_result).setOnClickListener(getList);

		// floating images
		PictureFlipper pictureFlipper = (PictureFlipper) findViewById(R.id.spotlightImage);
		// Eighteen image paths, in display order, handed to the PictureFlipper.
		List<String> imageList = new ArrayList<String>();
		imageList.add("spotlight/spot1.jpg");
		imageList.add("spotlight/spot2.jpg");
		imageList.add("spotlight/spot3.jpg");
		imageList.add("spotlight/spot4.jpg");
		imageList.add("spotlight/spot5.jpg");
		imageList.add("spotlight/spot6.jpg");
		imageList.add("spotlight/spot7.jpg");
		imageList.add("spotlight/spot8.jpg");
		imageList.add("spotlight/spot9.jpg");
		imageList.add("spotlight/spot10.jpg");
		imageList.add("spotlight/spot11.jpg");
		imageList.add("spotlight/spot12.jpg");
		imageList.add("spotlight/spot13.jpg");
		imageList.add("spotlight/spot14.jpg");
		imageList.add("spotlight/spot15.jpg");
		imageList.add("spotlight/spot16.jpg");
		imageList.add("spotlight/spot17.jpg");
		imageList.add("spotlight/spot18.jpg");
		pictureFlipper.setImageList(imageList);

		findViewById(R.id.shake).setOnClickListener(shake);
		findViewById(R.id.btn_info).setOnClickListener(info);
		findViewById(R.id.btn_share).setOnClickListener(share);
		findViewById(R.id.price_range_question).setOnClickListener(priceRangeQuestion);

		// Listens to the accelerometer at normal rate; readings arrive in onSensorChanged.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(this, mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		// Both magnitudes start at gravity, so a phone at rest gives a first delta near 0 rather
		// than about 9.8, which would pass the shake threshold of 2 at once.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		// button for about story activity
		findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(SearchFormActivity.this, AboutUsActivity.class));

			}
		});
	}

	private void randomResults() {

	}

	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	/**
	 * Shake state: the time of the first peak, the number of peaks counted, and whether the
	 * filtered value has dropped below 2 since the last peak.
	 */
	private long shake_start = 0;
	private int shake_count = 0;
	private boolean shake_cycle = false;
	private SensorManager mSensorManager;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Counts peaks of the filtered acceleration. A peak above 2 with a count of 0 starts a
	 * gesture. A drop below 2 arms the next count. A later armed peak within 1000 ms of the first
	 * one adds one. Example: peaks at 0, 400 and 800 ms with dips between give counts 1, 2, 3 and
	 * fire a shake. A peak at 1200 ms instead resets the count.
	 */
	@Override
	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		mAccelLast = mAccelCurrent;
		mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
		float delta = mAccelCurrent - mAccelLast;
		// Each step keeps 90% of the previous value and adds the new change, so steady gravity
		// decays it toward 0. Example: a jump from 9.8 to 13 gives 3.2, then steady readings give
		// 2.88, 2.59, 2.33, 2.10 and 1.89.
		mAccel = mAccel * 0.9f + delta; // perform low-cut filter

		// A dip below the threshold after a peak arms the next count, so one long peak is not
		// counted twice.
		if (mAccel < 2 && shake_count > 0) {
			shake_cycle = true;
		}

		if (mAccel > 2 && shake_count > 0) {

			if (new Date().getTime() - 1000 < shake_start && shake_cycle) {

				shake_cycle = false;
				shake_count++;
				Log.d("SHAKE", "incremented: " + shake_count);
			} else {
				// A late or unarmed peak clears the state; the check below then starts a new
				// gesture from this same reading.
				shake_start = 0;
				shake_count = 0;
				shake_cycle = false;
				Log.d("SHAKE", "cancelled");
			}
		}

		if (mAccel > 2 && shake_count == 0) {
			shake_start = new Date().getTime();
			shake_count = 1;
			Log.d("SHAKE", "started");
		}

		// Three counted peaks make a shake. The state is cleared before the click so the next
		// gesture starts fresh.
		if (shake_count >= 3) {
			shake_start = 0;
			shake_count = 0;
			shake_cycle = false;
			Log.d("SHAKE", "Detected");
			// A bare view with the shake id makes getList set the shake slot.
			View v = new View(this);
			v.setId(R.id.shake);
			this.shake.onClick(v);
			// Stops further readings so the gesture opens just one list; onResume registers the
			// listener again on return.
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Favorites can be listed only when Data.favorites holds at least one entry.
		if (Data.favorites.size() > 0) {
			findViewById(R.id.btn_favorites).setEnabled(true);
		} else {
			findViewById(R.id.btn_favorites).setEnabled(false);
		}

		// Restores the listener removed in onStop or after a shake.
		mSensorManager.registerListener(this, mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	protected void onStop() {
		// Readings stop while the screen is hidden, so a shake cannot open a list in the
		// background.
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
