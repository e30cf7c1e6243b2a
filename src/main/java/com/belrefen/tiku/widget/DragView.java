/*
 * Turns vertical drags on this image into offsets for an OnDragListener, bounded by the on-screen
 * extent of a target view; it never moves itself. A global layout listener refreshes the bounds
 * from the target after each layout. Each offset is measured from where the gesture started, so
 * the listener gets a running total rather than per-event deltas.
 */
package com.belrefen.tiku.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class DragView extends ImageView {
	private static final int EDGE_MARGIN = 4;//边界外的margin
	private OnDragListener dragListener;
	private View dragTarget;
	private int startTop;
	private int startBottom;
	private int startRawY;
	private int lastRawY;
	private int minTop;
	private int maxBottom;

	public interface OnDragListener {
		void onDragStart(DragView dragView);

		void onDragMove(DragView dragView, int offset);

		void onDragEnd(DragView dragView);
	}

	public DragView(Context context) {
		super(context);
		init();
	}

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		// Without a drag target the bounds stay at 0.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (dragTarget != null) {
					minTop = getScreenTop(dragTarget);
					maxBottom = minTop + dragTarget.getHeight();
				}
			}
		});
	}

	public void setDragTarget(View dragTarget) {
		this.dragTarget = dragTarget;
	}

	public void setOnDragListener(OnDragListener l) {
		dragListener = l;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startRawY = (int) event.getRawY();
				lastRawY = startRawY;
				startTop = getScreenTop(this);
				startBottom = startTop + getHeight();
				if (dragListener != null) {
					dragListener.onDragStart(this);
				}
				ret = true;
				break;
			case MotionEvent.ACTION_UP:
				if (dragListener != null) {
					dragListener.onDragEnd(this);
				}
				ret = true;
				break;
			case MotionEvent.ACTION_MOVE:
				int rawY = (int) event.getRawY();
				int startY = getScreenTop(this);
				int endY = startY + getHeight();

				// When the handle already touches a bound, a move toward or along it is ignored
				// and lastRawY keeps its old value.
				if ((startY <= minTop && rawY <= lastRawY) || (endY >= maxBottom && rawY >= lastRawY)) {
					break;
				}

				int offset = rawY - startRawY;
				// The handle's top may go at most EDGE_MARGIN px above minTop and its bottom no
				// lower than maxBottom; minTop 200, maxBottom 800 and a 40 px handle starting at
				// 500 allow offsets from -304 to 260.
				if (offset < minTop - (startTop + EDGE_MARGIN)) {
					offset = minTop - (startTop + EDGE_MARGIN);
				} else if (offset > maxBottom - startBottom) {
					offset = maxBottom - startBottom;
				}
				if (dragListener != null) {
					dragListener.onDragMove(this, offset);
				}
				lastRawY = rawY;
				ret = true;
				break;
		}
		return ret;
	}

	private int getScreenTop(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[1];
	}

}
