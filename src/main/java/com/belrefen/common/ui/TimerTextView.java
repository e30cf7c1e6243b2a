package com.belrefen.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.util.ui.swipe.ActionListener;

import java.util.Locale;

/**
 * Exam timer: counts the given time down once a second and tells its listener
 * onAction(this, 1) when it runs out. With no time set it counts the elapsed time up.
 */
public class TimerTextView extends TextView implements Runnable {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ActionListener timeListener;
	/** total seconds, 0 for no limit */
	private int total;
	/** seconds run so far */
	private int elapsed;
	private boolean running;

	public TimerTextView(Context context) {
		super(context);
	}

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTimeListener(ActionListener listener) {
		timeListener = listener;
	}

	/**
	 * @param secs time allowed, in seconds
	 */
	public void setTime(int secs) {
		total = Math.max(0, secs);
		elapsed = 0;
		show();
	}

	public void start() {
		if (running || (total > 0 && elapsed >= total)) {
			return;
		}
		running = true;
		show();
		handler.postDelayed(this, 1000);
	}

	public void pause() {
		running = false;
		handler.removeCallbacks(this);
	}

	public boolean isPaused() {
		return !running;
	}

	/**
	 * @return seconds run so far
	 */
	public int getElapsedSeconds() {
		return elapsed;
	}

	@Override
	public void run() {
		if (!running) {
			return;
		}
		elapsed++;
		show();
		if (total > 0 && elapsed >= total) {
			running = false;
			if (timeListener != null) {
				// action 1: time is up
				timeListener.onAction(this, 1);
			}
		} else {
			handler.postDelayed(this, 1000);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(this);
		if (running) {
			handler.postDelayed(this, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	private void show() {
		int secs = total > 0 ? total - elapsed : elapsed;
		int h = secs / 3600;
		int m = secs / 60 % 60;
		int s = secs % 60;
		setText(h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.US, "%02d:%02d", m, s));
	}
}
