package com.belrefen.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps a scrolling content view (its first child). Pulling the content down from its top asks
 * for a reload (direction 1); pulling it up from its bottom asks for the next page (direction 2)
 * when the direction setting allows it. A spinner shows while refreshing.
 */
public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		/**
		 * @param direction 1 pulled from the top, 2 pulled from the bottom
		 */
		void onRefresh(SwipeRefreshLayout layout, int direction);
	}

	/** distance in dp the content must be pulled to start a refresh */
	private static final int TRIGGER_DP = 64;

	private OnRefreshListener listener;
	/** 0 = top and bottom, 1 = top only */
	private int direction = 1;
	private boolean refreshing;
	private ProgressBar spinner;
	private final int touchSlop;
	private final float trigger;
	private float downY;
	/** 0 none, 1 from the top, 2 from the bottom */
	private int pulling;
	private float offset;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		trigger = TRIGGER_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureSpinner();
	}

	private void ensureSpinner() {
		if (spinner == null) {
			spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			spinner.setVisibility(View.GONE);
			int margin = (int) (16 * getResources().getDisplayMetrics().density);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			lp.topMargin = margin;
			lp.bottomMargin = margin;
			addView(spinner, lp);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * @param direction 0 = pull from top and bottom, 1 = from the top only
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * shows or hides the spinner; does not call the listener
	 */
	public void setRefreshing(boolean refreshing) {
		showSpinner(refreshing, 1);
	}

	/**
	 * Shows the spinner at the top for a load the caller starts itself (callers call this from
	 * their load method, which onRefresh calls too, so the listener is not called here). Runs on
	 * the activity's UI thread.
	 */
	public void startRefreshing(Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setRefreshing(true);
			}
		});
	}

	private void showSpinner(boolean show, int from) {
		ensureSpinner();
		refreshing = show;
		LayoutParams lp = (LayoutParams) spinner.getLayoutParams();
		lp.gravity = Gravity.CENTER_HORIZONTAL | (from == 2 ? Gravity.BOTTOM : Gravity.TOP);
		spinner.setLayoutParams(lp);
		spinner.setVisibility(show ? View.VISIBLE : View.GONE);
		spinner.bringToFront();
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != spinner) {
				return getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * decides on a pull once the finger has moved past the touch slop
	 */
	private boolean checkPull(float y) {
		if (pulling == 0 && isEnabled() && !refreshing) {
			View target = content();
			float dy = y - downY;
			if (dy > touchSlop && (target == null || !target.canScrollVertically(-1))) {
				pulling = 1;
			} else if (dy < -touchSlop && direction == 0
					&& (target == null || !target.canScrollVertically(1))) {
				pulling = 2;
			}
		}
		return pulling != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkPull(ev.getY());
		default:
			return pulling != 0;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkPull(ev.getY())) {
				float dy = (ev.getY() - downY) / 2;
				offset = pulling == 1 ? Math.max(0, dy) : Math.min(0, dy);
				moveContent(offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = pulling;
			boolean fire = from != 0 && Math.abs(offset) >= trigger
					&& ev.getActionMasked() == MotionEvent.ACTION_UP;
			pulling = 0;
			offset = 0;
			moveContent(0);
			if (fire) {
				showSpinner(true, from);
				if (listener != null) {
					listener.onRefresh(this, from);
				}
			}
			return true;
		}
		return true;
	}

	private void moveContent(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != spinner) {
				child.setTranslationY(y);
			}
		}
	}
}
