/*
 * An ImageView that loads a picture from a URL through a file cache in the app's cache directory.
 * openHttpImage runs an AsyncTask that names the file from an MD5 digest of the URL and downloads
 * only when that file is missing or under 100 bytes. It then decodes the file at half size, and
 * onPostExecute sets the result on the main thread. Any failure ends as a null bitmap, which
 * clears the image.
 */
package hu.selvolia.meetandeat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

public class WebCacheImageView extends ImageView {

	public WebCacheImageView(Context context) {
		this(context, null);
	}

	public WebCacheImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebCacheImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void openHttpImage(String url) {

		new AsyncTask<String, Integer, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {

				try {
					byte[] bytesOfMessage = params[0].getBytes("UTF-8");
					MessageDigest md = MessageDigest.getInstance("MD5");
					byte[] digest = md.digest(bytesOfMessage);

					// Digest bytes are appended as signed decimals with no separator; for example,
					// bytes 0x1F and 0xF0 give "31-16".
					String hash = "";

					for (byte b : digest)
						hash += b;

					File bitmapFile = new File(getContext().getCacheDir()
									.getAbsolutePath() + "/img_" + hash);

					// A file under 100 bytes is treated as unusable and fetched again.
					if (!bitmapFile.exists()
									|| bitmapFile.length() < 100) {

						Log.d("WEBCACHEIMAGE", "new: "
										+ bitmapFile.getAbsolutePath());

						URLConnection conn = new URL(params[0])
										.openConnection();
						// The file exists before any data arrives, which is why a failed copy must
						// delete it.
						bitmapFile.createNewFile();

						InputStream is = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(
										bitmapFile.getAbsolutePath());
						byte[] buffer = new byte[1024];
						int readBytes = 0;
						try {
							while ((readBytes = is.read(buffer, 0, buffer.length)) > -1) {
								out.write(buffer, 0, readBytes);
							}
						} catch (Exception e) {
							// A cut download is not kept, so the next open fetches it again.
							bitmapFile.delete();
							throw e;
						} finally {
							is.close();
							out.close();
						}
						bitmapFile.deleteOnExit();
					}

					Log.d("WEBCACHEIMAGE", "cache: "
									+ bitmapFile.getAbsolutePath());

					FileInputStream fis = new FileInputStream(bitmapFile);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at half width and height, a quarter of the pixels.
					options.inSampleSize = 2;

					Bitmap bmp = BitmapFactory.decodeStream(fis, null, options);
					fis.close();
					return bmp;

				} catch (Exception e) {
					Log.d("WEBCACHEIMAGE", "ERROR: " + e);
				}

				// Reached after any error; a null result also comes from decodeStream when the
				// bytes are not an image.
				return null;

			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the main thread, so the view can be changed here.
				WebCacheImageView.this.setImageBitmap(result);
				WebCacheImageView.this.invalidate();
			}

		}.execute(url);

	}

}
