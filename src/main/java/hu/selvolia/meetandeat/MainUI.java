/*
 * Splash screen that drives the content update: it starts a DownloadService check, listens for the
 * service's broadcast actions and reacts to each one by showing download progress, starting the
 * update, retrying after an error or moving on. Moving on means loadData, which parses data.json
 * from the app files directory into the static Data holders on a background thread and, on
 * success, opens SearchFormActivity and finishes this screen. The receiver is registered in
 * onCreate before the check starts and unregistered in onDestroy. Every button and broadcast
 * handler works through the one DownloadService held in dls.
 */
package hu.selvolia.meetandeat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class MainUI extends Activity {
	/**
	 * The receiver reads this instance's progress counters directly, so it must be the same object
	 * that startCheck and startUpdate run on.
	 */
	private DownloadService dls;
	private ProgressBar updateProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		EasyTracker.getInstance().setContext(this);


		EasyTracker.getTracker().sendView("Update");

		dls = new DownloadService(this);

		Log.d("MainUI", "checking for updates");

		//register updateDownloadService messages
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(DownloadService.UPDATE_CHECK_BEGIN);
		iFilter.addAction(DownloadService.UPDATE_CHECK_ERROR);
		iFilter.addAction(DownloadService.UPDATE_SUCCESS);
		iFilter.addAction(DownloadService.UPDATE_ERROR);
		iFilter.addAction(DownloadService.UPDATE_ONGOING);
		iFilter.addAction(DownloadService.UPDATE_NEED);
		iFilter.addAction(DownloadService.UPDATE_NONEED);


		// Registered before dls.startCheck() below so the check's first broadcasts already have a
		// listener; onDestroy undoes it.
		registerReceiver(receiver, iFilter);

		//OnClickListener for update button
		findViewById(R.id.updateButton).setOnClickListener(startUpdate);

		//OnClickListener for next button
		findViewById(R.id.nextButton).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View p){
				loadData();
			}
		});

		//OnClickListener for cancel button
		findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View p){
				dls.cancel();
			}
		});

		updateProgress = ((ProgressBar)findViewById(R.id.updateProgressBar));
		updateProgress.setInterpolator(this, android.R.anim.linear_interpolator);
		//Starting downloadService to look for updates
		dls.startCheck();

		setTitle("Update");
	}

	OnClickListener startUpdate = new OnClickListener(){
		@Override
		public void onClick(View p) {
			Log.d("UPDATE", "start");
			dls.startUpdate();
		}
	};


	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
	}

	//messages coming from downloadService
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context con, Intent i){
			// The action checks below are separate ifs, not else-ifs; only the first two return
			// early.
			Log.d("MainUI", "received: "+i.getAction());

			//catching message: applied local data is new enough, starting main activity
			if(i.getAction().equals(DownloadService.UPDATE_NONEED)){
				loadData();
				return;
			}

			//catching message: no connectivity or corupt downloaded data,
			//starting main activity with local data
			if(i.getAction().equals(DownloadService.UPDATE_CHECK_ERROR)){
				// contentOK in the private "content" preferences defaults to false, so with no
				// recorded good content nothing is loaded and the screen just closes; with it,
				// loading starts and finish() still runs right after.
				boolean contentOK = getSharedPreferences("content", MODE_PRIVATE).getBoolean("contentOK", false);
				if(contentOK){
					loadData();
				}
				finish();
				return;
			}

			//catching message: dowloaded data is appliable, starts updating UI
			if(i.getAction().equals(DownloadService.UPDATE_NEED)){
				// Starts the download without a tap by reusing the update button's listener; the
				// new View only fills the parameter, and onClick ignores it.
				startUpdate.onClick(new View(MainUI.this));
			}

			//downloading data, displays current progress
			if(i.getAction().equals(DownloadService.UPDATE_ONGOING)){
				// Max and progress are read from dls at the time of each broadcast.
				updateProgress.setMax(dls.filesToFetch);
				// With filesToFetch 20 and filesFetched 5 the bar shows 5 of 20; the text shows
				// currDownloadSize/fullDownSize the same way.
				updateProgress.setProgress(dls.filesFetched);
				Log.d("MainUI", "max: " + dls.filesToFetch + " curr: " + dls.filesFetched);

				((TextView)findViewById(R.id.updateMsg)).setText("Frissítés folyamatban: "
									+ dls.currDownloadSize + "/" + dls.fullDownSize);
			}
			//catching message: download succeded, starts applying downloaded data
			if(i.getAction().equals(DownloadService.UPDATE_SUCCESS)){
				loadData();
			}
			//download failed not interrupted by user, starts over
			if(i.getAction().equals(DownloadService.UPDATE_ERROR)){
				// Each UPDATE_ERROR begins a fresh check, which can lead to another download
				// attempt.
				dls.startCheck();
			}
		}
	};

	//copies the files of assets data/<dir> into <files dir>/<dir>
	private void copyAssets(String dir) {
		//using File.mkdir() because mkdirs() wants to create supfolders it was not needed too.
		File mDir = new File(getFilesDir().getAbsolutePath()+"/"+dir);
		if(!mDir.exists()){
			mDir.mkdir();
			AssetManager assetManager = getAssets();
			String[] files = null;
			try {
				if(dir.contentEquals("")){
					files = assetManager.list("data");
				}else{
					files = assetManager.list("data/"+dir);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			for(String filename : files) {
				Log.w("ASSETS", "data/"+filename);
				InputStream in = null;
				OutputStream out = null;
				try {
					if(dir.contentEquals("")){
						in = assetManager.open("data/"+filename);
					}else{
						in = assetManager.open("data/"+dir+"/"+filename);
					}
					out = new FileOutputStream(getFilesDir().getAbsolutePath()+"/"+dir+"/"+filename);
					Log.d("ASSET", getFilesDir().getAbsolutePath()+"/"+dir+"/"+filename);
					copyFile(in, out);
					in.close();
					out.flush();
					out.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	private void copyJson(){
		AssetManager assets = getAssets();
		InputStream in = null;
		OutputStream out = null;
		try{
			in = assets.open("data/data.json");
			out = new FileOutputStream(getFilesDir().getAbsolutePath()+"/data.json");
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	//UI transitions data and start main activity
	private void loadData(){
		// Takes one File, reports no progress, and returns true to mean go on to the search
		// screen.
		AsyncTask<File, Integer, Boolean> load = new AsyncTask<File, Integer, Boolean>(){
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before loading; the flipper moves on only while the
				// progress bar is on screen.
				if(updateProgress.isShown()){
					((ViewFlipper)findViewById(R.id.updateFlipper)).showNext();
				}
			}

			@Override
			protected Boolean doInBackground(File... params) {
				// A missing file is not an error: the task returns true and the search screen
				// opens with whatever Data already holds.
				if(params[0].exists()){
					JSONObject data;
					try {
						// A parse failure or a missing globals, places, banners or ANDROID_SHARE
						// key lands in the catch and returns false, leaving this screen open;
						// setters that already ran keep their new values.
						data = new JSONObject(BaseFunctions.readFileToString(params[0]));
						Data.setGlobals(data.getJSONObject("globals"));
						Data.setRestaurants(data.getJSONObject("places"));
						Data.setBanners(data.getJSONArray("banners"));
						Data.shareUrl = data.getString("ANDROID_SHARE");
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
				return true;

			}

			@Override
			protected void onPostExecute(Boolean result){
				super.onPostExecute(result);
				if(result){
					// On false nothing happens; on true this activity finishes so Back does not
					// return to the splash.
					startActivity(new Intent(MainUI.this, SearchFormActivity.class));
					finish();
				}
			}
		};
		// The single argument is data.json in the app's private files directory.
		load.execute(new File(getFilesDir().getAbsolutePath()+"/data.json"));
	}
}
