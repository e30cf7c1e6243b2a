/*
 * Classifies a touch gesture on a view as a click or a directional swipe. Down resets the
 * tracking. Moves beyond a density-based slop first fix a dominant axis, then set state to a
 * direction along with that step's distance. Up either performs a click for a still finger or
 * marks a swipe. Callers read state and distance from the public fields.
 */
package com.belrefen.util.ui.swipe;

import android.view.MotionEvent;
import android.view.View;

/**
 * swipe listening.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    public final static int STATE_NONE  = 0;
    public final static int STATE_CLICK = 1;
    public final static int STATE_SWIPE = 2;

    public final static int DIRECTION_UP    = 11;
    public final static int DIRECTION_DOWN  = 12;
    public final static int DIRECTION_LEFT  = 13;
    public final static int DIRECTION_RIGHT = 14;

    /** state */
    public int state;

    /** dominant axis: 0 none yet, 1 horizontal, 2 vertical */
    private int axis;

    private float density;

    /** min distance to be seen as moving */
    private int touchSlop;

    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    public int distance;

    public SwipeTouchListener(View v) {
        density = v.getContext().getResources().getDisplayMetrics().density;
        // The slop is 4 density-independent pixels, for example 12 px at a density of 3.
        touchSlop = (int) (density * 4);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                state = STATE_NONE;
                axis = 0;
                distance = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (state == STATE_NONE) {
                    // Compares the last recorded position with the down point. lastX and lastY are
                    // set at the end of each handled event, including the down event itself.
                    if (Math.abs(lastX - downX) <= touchSlop
                            && Math.abs(lastY - downY) <= touchSlop) {
                        state = STATE_CLICK;
                        v.performClick();
                    }
                } else {
                    // Any direction set during moves becomes STATE_SWIPE, so the direction is lost
                    // by the time the finger lifts.
                    state = STATE_SWIPE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int curX = (int) event.getX();
                int curY = (int) event.getY();
                int deltaX = Math.abs(lastX - curX);
                int deltaY = Math.abs(lastY - curY);

                // small moves keep the last position so they add up
                if (deltaX <= touchSlop && deltaY <= touchSlop) {
                    return true;
                }

                // The first move past the slop only picks the axis: for example, dx 20 and dy 5
                // picks horizontal. Direction and distance are set from the next qualifying move.
                if (axis == 0) {
                    if (deltaY < deltaX) {
                        axis = 1;
                    } else {
                        axis = 2;
                    }
                } else if (axis == 2) {
                    if (curY < lastY) {
                        state = DIRECTION_UP;
                        distance = lastY - curY;
                    } else {
                        state = DIRECTION_DOWN;
                        distance = curY - lastY;
                    }
                } else {
                    if (curX < lastX) {
                        state = DIRECTION_LEFT;
                        distance = lastX - curX;
                    } else {
                        state = DIRECTION_RIGHT;
                        distance = curX - lastX;
                    }
                }
                break;
        }
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        return true;
    }
}
