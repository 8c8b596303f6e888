package hu.selvolia.meetandeat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.io.InputStream;
import java.util.List;

/*
 * ViewFlipper specification for showing just pictures
 */

public class PictureFlipper extends ViewFlipper{
	/**
	 * running stops start() from scheduling twice; stop() clears it with the queued messages.
	 */
	private boolean running = false, flip = false;
	private List<String> images;

	private Animation animIn, animOut;

	private ImageView newImageView, oldImageView;

	public PictureFlipper(Context con){
		this(con, null, null);
	}

	public PictureFlipper(Context con, List<String> images){
		this(con, null, images);
	}

	public PictureFlipper(Context con, AttributeSet attrs){
		this(con, attrs, null);
	}

	public PictureFlipper(Context con, AttributeSet attrs, List<String> images){
		super(con, attrs);
		this.images = images;


		// Exactly two ImageViews alternate: one is shown while the other is loaded in the
		// background.
		while(getChildCount() < 2){
			ImageView tmp = new ImageView(getContext());
			tmp.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(tmp);
		}
		showNext();

		animIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		animOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		setInAnimation(animIn);
		setOutAnimation(animOut);
		// Only constructors given a list start at once; the others wait for setImageList.
		if(this.images != null)start();
	}


	public boolean isRunning(){
		return running;
	}

	public void start(){
		if(!running && images != null){
			running = true;
			try{
				BitmapFactory.Options opts = new BitmapFactory.Options(); //For scaling down image
				opts.inSampleSize = 2;
				newImageView = (ImageView)getChildAt(getDisplayedChild());
				InputStream in = getContext().getAssets().open(getNextImage());
				newImageView.setImageBitmap(BitmapFactory.decodeStream(in,null,opts));
				in.close();
				newImageView.invalidate();
			}catch(Exception e){
			}
			// The first load into the hidden view comes after 2 s; from then on loadImage keeps
			// the cycle going.
			swapPictures.sendEmptyMessageDelayed(1, 2000L);
		}
	}

	public void stop(){
		if(running){
			// The queued flip and load go too, so a later start() begins the only chain.
			running = false;
			swapPictures.removeMessages(0);
			swapPictures.removeMessages(1);
		}
	}

	//returns the first image and moves it to the end of the list
	private String getNextImage(){
		// Rotates the list in place, e.g. [a,b,c] returns a and leaves [b,c,a]. An empty or null
		// list gives null.
		String s = null;
		if(images != null && images.size() > 0){
			s = images.get(0);
			images.remove(s);
			images.add(s);
		}
		return s;
	}

	//0: flip to the next view, 1: load the next image into the hidden view
	private Handler swapPictures = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 0){
				showNext();
			}
			if(msg.what == 1){
				loadImage();
			}
		}
	};

	/**
	 * Starts only for a non-empty list. While already running, the new list just feeds the
	 * following images.
	 */
	public void setImageList(List<String> imageList){
		images = imageList;
		if(images != null && images.size() > 0){
			start();
		}
	}

	private void loadImage() {
		if(running){
			int toShow = getDisplayedChild();
			oldImageView = (ImageView) getChildAt(toShow);
			newImageView = (ImageView) getChildAt(1-toShow);

			// Detaching the callback first means the old drawable no longer points back at this
			// view.
			if(newImageView.getDrawable()!=null)newImageView.getDrawable().setCallback(null);
			newImageView.setImageDrawable(null);

			System.gc();
			try{
				// inSampleSize 2 halves width and height, e.g. 800x600 decodes to 400x300, a
				// quarter of the pixels.
				BitmapFactory.Options opts = new BitmapFactory.Options(); //For scaling down image
				opts.inSampleSize = 2;
				InputStream in = getContext().getAssets().open(getNextImage());
				newImageView.setImageBitmap(BitmapFactory.decodeStream(in,null,opts));
				in.close();
				newImageView.invalidate();
			}catch(Exception e){
			}
			// The flip comes 2 s after loading and the next load 4 s after it, so each picture is
			// prepared 2 s before it shows and shows for 4 s.
			swapPictures.sendEmptyMessageDelayed(0, 2000L);
			swapPictures.sendEmptyMessageDelayed(1, 4000L);
		}
	}
}
