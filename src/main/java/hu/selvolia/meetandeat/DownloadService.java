/*
 * Keeps local content in step with the server in two background steps. StatusChecker downloads the
 * status JSON to tmp.json and broadcasts whether any files or the update date differ. Updater then
 * reads that tmp.json, deletes local files it no longer lists, copies it to data.json and
 * downloads each changed file. Progress goes out as broadcasts, with counts and formatted sizes
 * left in public fields for receivers to read. The shared updating flag blocks checks during an
 * update and lets cancel stop the download loop.
 */
package hu.selvolia.meetandeat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService {

	public final static String UPDATE_CHECK_BEGIN = "UPDATE_CHECK_BEGIN";
	public final static String UPDATE_CHECK_ONGOING = "UPDAT_CHECKE_ONGOING";
	public final static String UPDATE_CHECK_SUCCESS = "UPDATE_CHECK_SUCCESS";
	public final static String UPDATE_CHECK_ERROR = "UPDATE_CHECK_ERROR";

	public final static String UPDATE_NEED = "UPDATE_NEED";
	public final static String UPDATE_NONEED = "UPDATE_NONEED";
	
	public final static String UPDATE_BEGIN = "UPDATE_BEGIN";
	public final static String UPDATE_ONGOING = "UPDATE_ONGOING";
	public final static String UPDATE_SUCCESS = "UPDATE_SUCCESS";
	public final static String UPDATE_ERROR = "UPDATE_ERROR";
	
	
	/**
	 * The number of files the update fetches and how many of them are done, e.g. 3 of 8.
	 */
	public int filesToFetch=0;
	public int filesFetched=0;
	/**
	 * These hold human-readable sizes from BaseFunctions.formatBytes, refreshed by the check and
	 * after each finished file; downloadCnt is the raw byte total behind currDownloadSize.
	 */
	public String fullDownSize="";
	public String currDownloadSize="";
	public long downloadCnt = 0;
	
	/**
	 * Both tasks raise this flag. startCheck refuses to run while it is set, and clearing it
	 * through cancel makes Updater stop before its next file.
	 */
	private boolean updating;
	private boolean checkingStatus;
	private Context context;
	private String baseUrl;
	private Updater updater=null;
	
	public DownloadService(Context context) {
		this.context = context;
		baseUrl = this.context.getString(R.string.base_url);
	}

	public void startCheck() {
		if (!isUpdating()){
			new StatusChecker().execute(baseUrl);
		}
	}
	
	/**
	 * Reads the tmp.json that a successful check left behind, so a check must have finished first.
	 */
	public void startUpdate(){
		updating=true;
		updater=new Updater();
		updater.execute(baseUrl);
	}

	public boolean isUpdating() {
		return updating;
	}

	public boolean isCheckingStatus() {
		return checkingStatus;
	}

	/**
	 * Returns true only after a 200 response whose body was fully copied to filename. Any other
	 * status returns false without writing a file, and URL or I/O errors are logged and return
	 * false.
	 */
	private boolean download(String surl, String filename) {
		boolean result = false;
		try {
			URL url = new URL(surl);

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(filename);

				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				result = true;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Canonical paths resolve ".." and symlinks before the prefix test, and the trailing separator
	 * keeps a sibling such as "files2" from matching a base of "files".
	 */
	private boolean isInsideFilesDir(String path) throws IOException {
		String base = context.getFilesDir().getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(base);
	}

	private class StatusChecker extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success;
			String g = baseUrl + "/gendata.inc.php";
			String target = context.getFilesDir().getAbsolutePath() + "/tmp.json";
			if (!download(g, target)) {
				success = false;
			} else {
				try{
					String status = BaseFunctions.readFileToString(new File(target));
					if (status==null){
						success=false;
					}else{
						JSONObject data=new JSONObject(status);
						
						// load db status
						long lastUpdated = context.getSharedPreferences("content", Context.MODE_PRIVATE).getLong("lastUpdated", 0);
						// The stored lastUpdated defaults to 0, so on first run any positive
						// update_date alone reports an update as needed.
						long updateVersion = data.getLong("update_date");
						
						JSONArray differentFiles=BaseFunctions.testFileHashes(context.getFilesDir().getAbsolutePath(), data.getJSONArray("files"));
						if (differentFiles.length()>0 || updateVersion>lastUpdated){
							// Sums the sizes of only the differing files, e.g. 1024 and 2048 bytes
							// give 3072 before formatting.
							long tmpCnt=0;
							for (int i=0;i<differentFiles.length();i++){
								tmpCnt+=differentFiles.getJSONObject(i).getLong("size");
							}
							fullDownSize=BaseFunctions.formatBytes(tmpCnt);
							context.sendBroadcast(new Intent(UPDATE_NEED));
							success=true;
						}else{
							context.sendBroadcast(new Intent(UPDATE_NONEED));
							success=true;
						}
					}
				} catch(IOException e){
					e.printStackTrace();
					success=false;
				} catch(JSONException e){
					e.printStackTrace();
					success=false;
				}
				
			}
			return success;
		}

		@Override
		protected void onPreExecute() {
			updating = true;
			context.sendBroadcast(new Intent(UPDATE_CHECK_BEGIN));
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// An update that this check's UPDATE_NEED started keeps the flag raised.
			updating = updater != null;
			if (result) {
				context.sendBroadcast(new Intent(UPDATE_CHECK_SUCCESS));
			} else {
				context.sendBroadcast(new Intent(UPDATE_CHECK_ERROR));
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Lowers the flag only while an update exists. A file already downloading finishes, and the
	 * loop returns false before starting the next one.
	 */
	public void cancel(){
		if (updater!=null){
			updating=false;
		}
	}
	
	private class Updater extends AsyncTask<String, Integer, Boolean>{

		long lastUpdate=0;
		
		@Override
		protected void onPreExecute() {
			updating=true;
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				String status = BaseFunctions.readFileToString(new File(context.getFilesDir().getAbsolutePath() + "/tmp.json"));
				if (status==null){
					return false;
				}else{
					JSONObject data=new JSONObject(status);
					JSONArray allFiles=data.getJSONArray("files");
					
					// delete unused files
					ArrayList<String> dFiles=BaseFunctions.listFiles(context.getFilesDir());
					for (int cnt=0;cnt<dFiles.size();cnt++){
						boolean delete=true;
						if (dFiles.get(cnt).contains("json")){
							continue;
						}
						for (int i=0;i<allFiles.length();i++){
							String uFile=allFiles.getJSONObject(i).getString("filename");
							if (dFiles.get(cnt).contentEquals(context.getFilesDir().getAbsolutePath()+uFile)){
								delete=false;
							}
						}
						if (delete){
							Log.d("FILES_TO_DELETE",dFiles.get(cnt));
							File d=new File(dFiles.get(cnt));
							d.delete();
						}
					}
					
					// test again
					JSONArray differentFiles=BaseFunctions.testFileHashes(context.getFilesDir().getAbsolutePath(), data.getJSONArray("files"));
					lastUpdate = data.getLong("update_date");
					filesToFetch=differentFiles.length();
					
					boolean error=false;
					
					// copy json to data file
					Log.d("UPDATE","Copying tmp.json to data.json");
					// data.json is replaced before any file is fetched, so it holds the new status
					// even if a later download fails.
					if (!BaseFunctions.saveStringToFile(BaseFunctions.readFileToString(new File(context.getFilesDir().getAbsolutePath() + "/tmp.json")), context.getFilesDir().getAbsolutePath() + "/data.json")){
						return false;
					}
					long tmpCnt=0;
					for (int i=0;i<differentFiles.length();i++){
						tmpCnt+=differentFiles.getJSONObject(i).getLong("size");
					}
					downloadCnt=0;
					fullDownSize=BaseFunctions.formatBytes(tmpCnt);
					currDownloadSize=BaseFunctions.formatBytes(downloadCnt);
					
					for (int i=0;i<differentFiles.length();i++){
						String file=differentFiles.getJSONObject(i).getString("filename");
						// A listed name that resolves outside the files dir ends the whole update
						// as an error, before any directory or download is made for it.
						if (!isInsideFilesDir(context.getFilesDir().getAbsolutePath()+file)){
							error=true;
							break;
						}
						File dir=new File(context.getFilesDir().getAbsolutePath()+file).getParentFile();
						Log.d("DOWNLOAD","file:"+dir.getAbsolutePath());
						if (!dir.exists() || dir.isDirectory()){
							dir.mkdirs();
						}
						if (!updating){
							return false;
						}
						Log.d("DOWNLOADSERVICE",baseUrl+file);
						// Files come from the parent of base_url, e.g. base ".../api" and name
						// "/img/a.png" fetch ".../api/../img/a.png".
						if (!download(baseUrl+ "/.."+file,context.getFilesDir().getAbsolutePath()+file)){
							error=true;
							break;
						}else{
							downloadCnt+=differentFiles.getJSONObject(i).getLong("size");
							currDownloadSize=BaseFunctions.formatBytes(downloadCnt);
							// A one-based count of finished files, e.g. 3 after the third, which
							// receivers pair with filesToFetch.
							filesFetched=i+1;
							context.sendBroadcast(new Intent(DownloadService.UPDATE_ONGOING));
						}
					}
					if (!error){
						return true;
					}
					return false;
				}
			}catch (Exception e){
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result){
			// lastUpdated is stored only on success, so after a failed update the next check still
			// sees the newer update_date and reports an update as needed again.
			updating=false;
			SharedPreferences prefs = context.getSharedPreferences("content", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit=prefs.edit();
			
			if (result){
				edit.putBoolean("contentOK", true);
				if (lastUpdate>0){
					edit.putLong("lastUpdated", lastUpdate);
				}
				edit.commit();
				context.sendBroadcast(new Intent(DownloadService.UPDATE_SUCCESS));
			}else{
				edit.putBoolean("contentOK", false);
				edit.commit();
				context.sendBroadcast(new Intent(DownloadService.UPDATE_ERROR));
			}
			// Clearing updater lets cancel and the next check's onPostExecute see that no update
			// is running.
			updater=null;
			super.onPostExecute(result);
		}
	}
}
