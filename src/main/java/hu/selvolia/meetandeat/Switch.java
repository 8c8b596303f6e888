/*
 * A horizontal scroll view used as an on/off toggle, with its inflated content sliding between
 * scroll 0 (false) and maxScroll (true). Each finger lift snaps it to the nearer end and records
 * that in value. onMeasure uses value to place the content after layout, and getValue exposes it
 * to SearchFormActivity's nearby filter.
 */
package hu.selvolia.meetandeat;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

public class Switch extends HorizontalScrollView {

	/**
	 * Starts true, so the first measure scrolls to the far end.
	 */
	boolean value = true;
	int maxScroll = 0;
	Scroller scroller;

	public Switch(Context context) {
		this(context, null);

	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);

		setBackgroundResource(R.drawable.switch_bg);
		LayoutInflater.from(getContext()).inflate(R.layout.switch_layout, this);

		setFadingEdgeLength(0);
		setScrollbarFadingEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setHapticFeedbackEnabled(false);
		scroller = new Scroller(getContext());
		
		// setOverScrollMode exists from API level 9, the first level above FROYO.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			setOverScrollMode(OVER_SCROLL_NEVER);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			if (!scroller.isFinished())
				scroller.abortAnimation();

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (!scroller.isFinished())
				scroller.abortAnimation();

			// Strictly past the midpoint means true: with maxScroll 100, a release at 60 snaps to
			// 100 and a release at 50 snaps to 0.
			if (getScrollX() > (maxScroll / 2))
				value = true;
			else
				value = false;

			int toScroll = 0;
			if (value)
				toScroll = maxScroll;

			scrollTo(toScroll, 0);

		}

		return super.dispatchTouchEvent(ev);

		
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// While the scroller is still animating, applies its position and redraws to get the next
		// step.
		if (!scroller.isFinished()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the previous limit so the first measure, when it is still 0, can be told apart
		// from later ones.
		int maxScrollMem = maxScroll;
		maxScroll = getMaxScrollAmount();

		// Scrolls to the end that value names on the first measure, or whenever the content can
		// scroll at all.
		if (maxScrollMem == 0 || maxScroll > 0) {
			scrollTo(value ? maxScroll : 0, 0);
		}

	}
	
	public boolean getValue() {
		return value;
	}

}
