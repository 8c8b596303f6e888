package hu.selvolia.meetandeat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Rotating banner view. The reklam layout is inflated into a container that is never attached to
 * this view. Its children are drawn here as bitmaps.
 */
public class ReklamView extends RelativeLayout {

	FrameLayout container = null;

	private ArrayList<Banner> banners = Data.banners;

	private String currentClickUrl = "";

	public ReklamView(Context context) {
		this(context, null);
	}

	public ReklamView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReklamView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Software layer, because canvas.clipPath in onDraw is not supported under hardware
		// acceleration on many versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		container = new FrameLayout(getContext());
		LayoutInflater.from(getContext()).inflate(R.layout.reklam, container);
		startLoop();
		setOnClickListener(click);
	}

	private void startLoop() {
		drawBanner.sendEmptyMessage(1);
	}

	private Handler drawBanner = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 shows the next banner and schedules the one after it, 2 carries a
			// downloaded bitmap, 0 triggers a redraw.
			switch (msg.what) {
			case 1:
				/**
				 * Get the next item from the list
				 */
				final Banner b = getNextBanner();
				if (b == null) {
					break;
				}
				/**
				 * Display the next item's data on the screen
				 */
				if (container != null) {
					((ImageView) container.findViewById(R.id.reklam_image)).setImageResource(R.drawable.reklam_progress);
					((TextView) container.findViewById(R.id.reklam_text)).setText(b.getBanner_text());
					currentClickUrl = b.getUrl();
					// The next rotation follows after this banner's duration, in milliseconds.
					drawBanner.sendEmptyMessageDelayed(1, b.getMobile_duration());
				}
				/**
				 * Fetch the image from the url in a separate thread, and send a message to the drawbanner handler to update the image view
				 */
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							URL url = new URL(b.getImagefile());
							URLConnection con = url.openConnection();

							InputStream in = con.getInputStream();
							Bitmap bmp = BitmapFactory.decodeStream(in);
							in.close();
							// A failed decode leaves the progress placeholder in place.
							if (bmp != null) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = bmp;
								drawBanner.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				break;
			case 2:
				if (container != null) {
					((ImageView) container.findViewById(R.id.reklam_image)).setImageBitmap((Bitmap) msg.obj);
					drawBanner.sendEmptyMessage(0);
				}
				break;
			case 0:
				invalidate();
			}
		}
	};

	private OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Empty or very short URLs count as no link.
			if (currentClickUrl != null && currentClickUrl.length() > 2) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(currentClickUrl));
				getContext().startActivity(i);
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d("DRAWNING", "DRAWNING CANVAS");
		Path clipPath = new Path();
		clipPath.reset();
		float radius = dpVal(5);
		int w = getWidth();
		int h = getHeight();

		// Rounded clip with a 5dp radius, inset 5dp horizontally and 2dp vertically.
		clipPath.addRoundRect(new RectF(dpVal(5), dpVal(2), w - dpVal(5), h - dpVal(2)), radius, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Render the image and the text components onto the canvas
		if (container != null) {
			canvas.drawBitmap(offscreenRender(container.findViewById(R.id.reklam_image), 65, 50), dpVal(5), dpVal(2), paint);
			// Text starts at 74dp: the image begins at 5dp and is 65dp wide, leaving a 4dp gap.
			canvas.drawBitmap(offscreenRender(container.findViewById(R.id.reklam_text), 150, 65), dpVal(74), dpVal(2), paint);
		}

		super.onDraw(canvas);
	}

	private Bitmap offscreenRender(View v, int widthDp, int heightDp) {
		// Cache the view
		v.setDrawingCacheEnabled(true);

		// Call layout as looks like some view implementations do not re-layout automatically.
		v.layout(0, 0, dpVal(widthDp), dpVal(heightDp));

		// View.buildCacheDrawing() is called by the View.getDrawingCache().
		v.buildDrawingCache();

		// Render the cache to an actual bitmap
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());

		// Clear the cache
		v.setDrawingCacheEnabled(false);

		return bitmap;
	}

	private int dpVal(float dp) {
		Resources r = getContext().getResources();
		// At density 2.0, 5dp becomes 10px. Fractions are truncated.
		float f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return (int) f;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the rotation that detaching stopped. One still queued, from the constructor
		// or a running loop, is left alone so that only one loop runs.
		if (!drawBanner.hasMessages(1)) startLoop();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		drawBanner.removeMessages(0);
		drawBanner.removeMessages(1);
	}

	/**
	 * Gets the next item from the list
	 */
	private Banner getNextBanner() {
		Banner ret = null;
		if (banners.size() == 0) {
			return ret;
		}
		// get the first object
		ret = banners.get(0);
		/**
		 * Remove and add it again to a later position
		 */
		banners.remove(0);
		// Moves the first banner to the end, so banners cycle in order. The list is Data.banners
		// itself, so every ReklamView advances the same rotation.
		banners.add(ret);
		return ret;
	}
}
