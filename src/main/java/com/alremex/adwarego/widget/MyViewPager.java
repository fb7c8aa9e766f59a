/*
 * A ViewPager that intercepts every touch and reports move, release and tap events to an optional
 * OnSingleTouchListener. While it has more than one child page, it also stops its ancestors from
 * stealing drags. The point recorded on ACTION_DOWN is compared with the ACTION_UP point to tell
 * taps from swipes. Both constructors replace the pager's internal scroller through reflection, so
 * page changes decelerate over a fixed time.
 */
package com.alremex.adwarego.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onMove();

		void onUp();

		void onSingleTouch(View v);
	}
	
	OnSingleTouchListener onSingleTouchListener;

	/**
	 * The press position, recorded on ACTION_DOWN and read on ACTION_UP.
	 */
	PointF downPoint = new PointF();

	public MyViewPager(Context context) {
		super(context);
		setMyScroller();
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMyScroller();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			if (getChildCount() > 1) {
				getParent().requestDisallowInterceptTouchEvent(true);
				if (onSingleTouchListener != null)
					onSingleTouchListener.onMove();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getChildCount() > 1) {
				getParent().requestDisallowInterceptTouchEvent(true);
				if (onSingleTouchListener != null)
					onSingleTouchListener.onMove();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (onSingleTouchListener != null)
				onSingleTouchListener.onUp();
			// Example: a press at (100,50) released at (102,51) moves about 2.2 and counts as a
			// tap; a release at (103,54) moves exactly 5 and goes on as a swipe.
			float moveLength = PointF.length(evt.getX() - downPoint.x, evt.getY() - downPoint.y);
			// a release close to the press point counts as a tap and is consumed here
			if(moveLength < 5){
				onSingleTouch(this);
				return true;
			}
			break;
		// Covers ACTION_CANCEL and the other actions, so the listener still learns that the
		// gesture ended.
		default:
			if (onSingleTouchListener != null)
				onSingleTouchListener.onUp();
		}
		if (getChildCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(evt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Always true, so child pages never receive touches and every gesture arrives at
		// onTouchEvent.
		return true;
	}

	public void onSingleTouch(View v) {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch(v);
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
	
	private void setMyScroller() {
		try {
			// Looks up the private field by name; if that fails, the trace is printed and the
			// default scroller stays.
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			f.set(this, new MyScroller(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyScroller extends Scroller {
		public MyScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The duration passed in is ignored, so every page scroll lasts 500 ms.
			super.startScroll(startX, startY, dx, dy, 500);
		}
	}
}
