/*
 * Reports swipes that push past the first or last page to an OnEdgeTouchListener, while every
 * event still reaches the normal ViewPager handling. dispatchTouchEvent records the down position
 * and, on lift, fires EDGE_LEFT or EDGE_RIGHT only if the last onInterceptTouchEvent call claimed
 * the gesture and the finger moved more than 50 px outward.
 */
package com.belrefen.tiku.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	public interface OnEdgeTouchListener {
		void onEdgeTouch(CustomViewPager pager, int edge);
	}

	private final static float EDGE_THRESHOLD = 50.f;

	public final static int EDGE_LEFT = 1;
	public final static int EDGE_RIGHT = 2;

	private OnEdgeTouchListener edgeListener;

	private float downX;
	private boolean intercepted = false;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	public void setOnEdgeTouchListener(OnEdgeTouchListener l) {
		edgeListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		intercepted = super.onInterceptTouchEvent(ev);
		return intercepted;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getAdapter() != null) {
			int curIndex = getCurrentItem();
			int lastIndex = getAdapter().getCount() - 1;
			// The first-page check runs first, so with one page or an empty adapter only the left
			// edge can fire; down at x 100 and up at x 160 passes 150 and fires EDGE_LEFT.
			if (curIndex == 0) {
				switch (ev.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						downX = ev.getX();
						break;
					case MotionEvent.ACTION_UP:
						float upX = ev.getX();
						if (intercepted && upX > downX + EDGE_THRESHOLD && edgeListener != null) {
							edgeListener.onEdgeTouch(this, EDGE_LEFT);
						}
						break;
				}
			} else if (curIndex >= lastIndex) {
				switch (ev.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						downX = ev.getX();
						break;
					case MotionEvent.ACTION_UP:
						float upX = ev.getX();
						if (intercepted && upX < downX - EDGE_THRESHOLD && edgeListener != null) {
							edgeListener.onEdgeTouch(this, EDGE_RIGHT);
						}
						break;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}


}
