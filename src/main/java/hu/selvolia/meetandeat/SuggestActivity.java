/*
 * Shows a form for suggesting a restaurant and posts it to a fixed HTTPS address. Each tap on
 * submit starts a background thread that reads six inputs, sends them as a form-encoded POST and
 * reports back on the main thread. A 200 or 205 reply goes through feedbackHandler to a dialog
 * whose OK closes the activity; anything else goes through notSent to a toast. The location
 * spinner uses the regions list without its "All" entry, and the owner spinner offers "No" and
 * "Yes".
 */
package hu.selvolia.meetandeat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SuggestActivity extends BaseActivity {

	/**
	 * On create method to create the user interface.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);

		((Spinner) findViewById(R.id.spinner_location)).setAdapter(new GlobalAdapter(this, "regions"));
		((ArrayAdapter) ((Spinner) findViewById(R.id.spinner_location)).getAdapter()).remove("All");

		// The chosen string, "No" or "Yes", is sent as the owner field.
		OwnerAdapter ownerAdapter = new OwnerAdapter(this);
		ownerAdapter.add("No");
		ownerAdapter.add("Yes");

		((Spinner) findViewById(R.id.spinner_owner)).setAdapter(ownerAdapter);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network call runs off the main thread; each tap starts its own thread, so
				// repeated taps send repeated posts.
				new Thread(new Runnable() {

					@Override
					public void run() {

						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost("https://www.restaurant-suggestions.example/mobile/suggestion.php");

						try {

							// Add your data
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

							nameValuePairs
											.add(new BasicNameValuePair(
															"email",
															((TextView) findViewById(R.id.inp_mail))
																			.getText().toString()));
							nameValuePairs
											.add(new BasicNameValuePair(
															"name",
															((TextView) findViewById(R.id.inp_name))
																			.getText().toString()));
							// The spinner's selected item is sent as text, so the region name
							// itself, not its position, goes to the server.
							nameValuePairs
											.add(new BasicNameValuePair(
															"location",
															(String) ((Spinner) findViewById(R.id.spinner_location))
																			.getSelectedItem()));
							nameValuePairs
											.add(new BasicNameValuePair(
															"rest_name",
															((TextView) findViewById(R.id.inp_restaurant_name))
																			.getText().toString()));
							nameValuePairs
											.add(new BasicNameValuePair(
															"address",
															((TextView) findViewById(R.id.inp_restaurant_address))
																			.getText().toString()));
							nameValuePairs
											.add(new BasicNameValuePair(
															"owner",
															(String) ((Spinner) findViewById(R.id.spinner_owner))
																			.getSelectedItem()));

							// Encodes the six pairs as an application/x-www-form-urlencoded body.
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

							// Execute HTTP Post Request
							HttpResponse response = httpclient.execute(httppost);

							// Only 200 or 205 produce a dialog. Any other status, and any
							// exception, shows a short notice instead, and the activity stays
							// open for another try.
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_RESET_CONTENT) {

								ResponseHandler<String> responseHandler = new BasicResponseHandler();
								String responseBody = responseHandler.handleResponse(response);

								// A header named exactly "response" replaces the body as the text
								// shown; if several are present, the last one wins.
								Header[] head = response.getAllHeaders();
								String feedBack = responseBody;
								
								for (Header header : head) {
									
									if (header.getName().equals("response")) {
										
										feedBack = header.getValue();
									}

								}
								
								Message msg = new Message();
								msg.obj = feedBack;
								// Hands the text to feedbackHandler, which was created with the
								// activity, so the dialog is built on that thread.
								feedbackHandler.sendMessage(msg);
							} else runOnUiThread(notSent);
						} catch (Exception e) {
							runOnUiThread(notSent);
						}
					}
				}).start();
			}

		});

	}
	
	/**
	 * Turns the reply text into a dialog titled with it; OK dismisses the dialog and finishes the
	 * activity.
	 */
	Handler feedbackHandler = new Handler(){ 

		@Override
		public void handleMessage(Message msg) {
		
			AlertDialog.Builder d = new AlertDialog.Builder(SuggestActivity.this);
			d.setTitle((String)msg.obj);
			d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SuggestActivity.this.finish();
					
				}
			});
			// A form closed before the reply has no window for the dialog.
			if (!isFinishing()) d.show();
			
		}
		
		
	};
	
	/**
	 * Posted with runOnUiThread from the worker thread, since a toast must be shown from the main
	 * thread.
	 */
	private final Runnable notSent = new Runnable() {

		@Override
		public void run() {
			Toast.makeText(SuggestActivity.this, "The suggestion could not be sent.", Toast.LENGTH_LONG).show();
		}
	};
}
